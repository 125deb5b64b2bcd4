/*
 * Checks two ways the MIDlet winds down: destroyApp during a level must stop the music in
 * players[0], and choosing Exit in the main menu must hand the phone back to the application
 * manager.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 12: Exit in the main menu ends the MIDlet; destroyApp stops the music. */
public class ExitTest {

    @Test
    public void destroyAppStopsTheMusicAndExitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.play(0);
        Phone.key(53);
        Phone.frames(1);
        assertTrue(Phone.on(() -> Phone.game.players[0].getState() == Player.STARTED));
        // destroyApp and the state check run in one step on the event thread, so the state is read
        // right after destroyApp returns.
        assertFalse(Phone.on(() -> {
            Phone.midlet.destroyApp(true);
            return Phone.game.players[0].getState() == Player.STARTED;
        }));

        Phone.menu();
        // From Play, up wraps round to Exit (MenuTest checks the wrap), and FIRE then picks it.
        Phone.key(50);
        Phone.key(53);
        assertNotSame("the application manager takes the phone back", Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
