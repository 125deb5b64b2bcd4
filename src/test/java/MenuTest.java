/*
 * Checks the main menu (screen 2), which Phone.menu opens with selection 1 on Play. 2 and left
 * step up, and 8 and right step down, all wrapping over five items. FIRE or a tap picks an item,
 * and players[1] plays after a frame is painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: the main menu, with keys that wrap around, taps, and its music. */
public class MenuTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void openMenu() throws Exception {
        Phone.menu();
    }

    private static int selection() throws Exception {
        return Phone.on(() -> Phone.game.selection);
    }

    @Test
    public void keysMoveAndWrapAroundTheFiveItems() throws Exception {
        assertEquals(1, selection());
        Phone.key(50);
        assertEquals("up from Play wraps to Exit", 5, selection());
        Phone.key(56);
        assertEquals("down from Exit wraps to Play", 1, selection());
        Phone.key(-3);
        assertEquals("left wraps like up", 5, selection());
        Phone.key(-4);
        Phone.key(-4);
        assertEquals("right moves like down", 2, selection());
    }

    @Test
    public void fireOnPlayOpensLevelSelect() throws Exception {
        // -5 is the FIRE code these tests use alongside 5.
        Phone.key(-5);
        assertEquals(12, Phone.screen());
    }

    @Test
    public void tapsPickTheItemUnderThem() throws Exception {
        // The taps put Play at y 76, Sound at 100, About Us at 120 and Help at 146.
        Phone.tap(200, 146);
        assertEquals("Help", 6, Phone.screen());
        Phone.menu();
        Phone.tap(200, 120);
        assertEquals("About Us", 8, Phone.screen());
        Phone.menu();
        Phone.tap(200, 100);
        assertFalse("Sound On/Off", Phone.on(() -> Phone.game.soundOn));
        // The second tap on Sound turns it back on before Play is tapped.
        Phone.tap(200, 100);
        Phone.tap(200, 76);
        assertEquals("Play", 12, Phone.screen());
    }

    @Test
    public void menuMusicPlaysWhileTheMenuShows() throws Exception {
        // A frame is painted before the check, as in every music check in these tests.
        Phone.frames(1);
        assertTrue(Phone.on(() -> Phone.game.players[1].getState() == Player.STARTED));
    }
}
