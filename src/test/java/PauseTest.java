/*
 * Checks that a running level (screen 3) reaches the pause menu (screen 7) four ways: the button
 * at (190, 225), the soft key -7, hideNotify and pauseApp. A snapshot of two ball positions and
 * frameCount must not change while paused or after Resume. The pause menu wraps up from Resume to
 * Sound, and the level's music in players[0] must stop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 8: pausing a running game, by the pause button, the right soft key, the phone or the MIDlet's pause. */
public class PauseTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void playLevelOne() throws Exception {
        Phone.play(0);
        Phone.key(53);
        Phone.frames(1);
    }

    /** On the event thread: the ball positions and saved count, to tell that Resume goes back to the same game. */
    private static String game() {
        // The snapshot is a string so that two of them compare with assertEquals.
        return Phone.game.balls[1].posX + " " + Phone.game.balls[2].posX + " " + Phone.game.frameCount;
    }

    private static boolean bgMusicPlays() throws Exception {
        return Phone.on(() -> Phone.game.players[0].getState() == Player.STARTED);
    }

    @Test
    public void thePauseButtonStopsTheMusicAndResumeGoesBackToTheSameGame() throws Exception {
        assertTrue(bgMusicPlays());
        Phone.tap(190, 225);
        String paused = Phone.on(PauseTest::game);
        // Three painted frames show that painting moves nothing while paused.
        Phone.frames(3);
        assertEquals(7, Phone.screen());
        assertFalse(bgMusicPlays());
        assertEquals("the game holds still", paused, Phone.on(PauseTest::game));

        Phone.key(56);
        Phone.key(-5);
        assertEquals("Resume", 3, Phone.screen());
        assertEquals(paused, Phone.on(PauseTest::game));
    }

    @Test
    public void theRightSoftKeyPauses() throws Exception {
        Phone.key(-7);
        assertEquals(7, Phone.screen());
        // (200, 95) is the Resume item of the pause menu.
        Phone.tap(200, 95);
        assertEquals("Resume", 3, Phone.screen());
    }

    @Test
    public void thePhoneHidingTheGamePauses() throws Exception {
        Phone.on(() -> {
            // hideNotify is called directly, in place of the phone covering the game.
            Phone.game.hideNotify();
            return null;
        });
        assertEquals(7, Phone.screen());
    }

    @Test
    public void pausingTheMidletPausesTheGame() throws Exception {
        String running = Phone.on(() -> {
            // The snapshot is taken in the same step as pauseApp, before any paint of the game's
            // own can run.
            Phone.midlet.pauseApp();
            return game();
        });
        assertEquals(7, Phone.screen());
        assertEquals(running, Phone.on(PauseTest::game));
        Phone.tap(200, 95);
        assertEquals("Resume", 3, Phone.screen());
        assertEquals(running, Phone.on(PauseTest::game));
    }

    @Test
    public void thePauseMenuTogglesSoundAndGoesToLevelSelect() throws Exception {
        Phone.key(-7);
        Phone.key(50);
        // Selection 3 is Sound: FIRE turns it off and a tap at y 145 turns it on again.
        assertEquals("up from Resume wraps to Sound", 3, Phone.on(() -> Phone.game.selection).intValue());
        Phone.key(-5);
        assertFalse(Phone.on(() -> Phone.game.soundOn));
        Phone.tap(200, 145);
        assertTrue(Phone.on(() -> Phone.game.soundOn));
        // The tap at y 120 hits Menu, which leads to level select (12), not the main menu.
        Phone.tap(200, 120);
        assertEquals("Menu", 12, Phone.screen());
    }
}
