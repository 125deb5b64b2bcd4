/*
 * Starts the phone and follows the first screens: a 400 by 240 canvas shows the info screen (0),
 * which the game's own thread replaces with the splash (1). A second startApp must keep the same
 * canvas. Then any key, here 35, opens the main menu (2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Job 1: the application manager starts RealSC, the info screen gives way to the splash, a key opens the menu. */
public class StartTest {

    @Test
    public void startShowsInfoThenSplashThenMenuOnAKey() throws Exception {
        Phone.start();
        assertNotNull("startApp shows GameCanvas2", Phone.game);
        assertEquals(400, Phone.game.getWidth());
        assertEquals(240, Phone.game.getHeight());
        assertEquals("the info screen first", 0, Phone.screen());

        assertEquals("the game's thread repaints it on to the splash", 1, Phone.afterInfo());

        Phone.on(() -> {
            Phone.midlet.startApp();
            return null;
        });
        assertSame("a second startApp starts no second game", Phone.game, Display.getDisplay(Phone.midlet).getCurrent());

        // 35 is the MIDP code for the # key, neither FIRE nor a number key.
        Phone.key(35);
        assertEquals("any key opens the main menu", 2, Phone.screen());
    }
}
