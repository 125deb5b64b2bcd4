/*
 * Checks the Help (6) and About Us (8) screens, each left by the soft key -7 or by Back at (360,
 * 230). It also checks the Sound item, second in the menu. anyTrackPlays scans every non-null
 * Player for STARTED, so sound off must keep the menu and play silent. At game over, no new
 * players[3] may be made, and turning sound on brings the menu music back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 9 and 10: Help and About Us with their Back button, and sound on and off. */
public class ScreensTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void openMenu() throws Exception {
        Phone.menu();
    }

    private static boolean anyTrackPlays() throws Exception {
        return Phone.on(() -> {
            for (Player player : Phone.game.players) {
                if (player != null && player.getState() == Player.STARTED) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void helpAndAboutUsGoBackToTheMenu() throws Exception {
        // Three moves down from Play reach Help, the fourth item.
        Phone.key(56);
        Phone.key(56);
        Phone.key(56);
        Phone.key(53);
        assertEquals("Help", 6, Phone.screen());
        Phone.key(-7);
        assertEquals(2, Phone.screen());

        Phone.tap(200, 120);
        assertEquals("About Us", 8, Phone.screen());
        Phone.tap(360, 230);
        assertEquals(2, Phone.screen());
    }

    @Test
    public void soundOffStopsEveryTrackUntilItIsTurnedOn() throws Exception {
        Phone.frames(1);
        assertTrue("menu music", anyTrackPlays());
        // 8 moves to Sound, and FIRE turns it off.
        Phone.key(56);
        Phone.key(53);
        assertFalse(Phone.on(() -> Phone.game.soundOn));
        assertFalse(anyTrackPlays());
        Phone.frames(2);
        assertFalse("the menu starts no music", anyTrackPlays());

        Phone.play(0);
        Phone.key(53);
        Phone.frames(2);
        assertFalse("nor does play", anyTrackPlays());
        Player gameOver = Phone.on(() -> Phone.game.players[3]);
        Phone.loseTheLastChance();
        assertEquals(4, Phone.screen());
        // assertSame shows that no new game-over Player was made while sound is off.
        assertSame("nor game over", gameOver, Phone.on(() -> Phone.game.players[3]));

        Phone.menu();
        Phone.key(56);
        Phone.key(53);
        Phone.frames(1);
        assertTrue("sound on: the menu music again", anyTrackPlays());
    }
}
