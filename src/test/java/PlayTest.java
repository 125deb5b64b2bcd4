/*
 * Plays level 1 through the Phone helper, starting from its instructions screen. While
 * redrawNeeded is set, the instructions show and the balls hold still; Ok, by FIRE or a tap at
 * (205, 186), clears it. Kicks are tested by placing ball 0 with the others out of the way. A key
 * or tap follows in the same step, and the test reads frameCount, the count of black balls saved.
 * Other tests cover chances lost past the net, the timed phases of coloured balls and red balls
 * pushing the keeper back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4: the instructions screen, then the keeper kicks the rolling balls with keys or buttons. */
public class PlayTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void startLevelOne() throws Exception {
        Phone.play(0);
    }

    private static void ok() throws Exception {
        Phone.key(53);
    }

    /** Puts a black ball at (x, y), presses the key and tells how many black balls are saved. */
    private static int kickWithKey(final float x, final float y, final int key) throws Exception {
        // Placing and kicking in one event-thread step keeps the game's own paints from moving the
        // ball in between.
        return Phone.on(() -> {
            Phone.place(0, x, y);
            Phone.game.keyPressed(key);
            Phone.game.keyReleased(key);
            return Phone.game.frameCount;
        });
    }

    private static int kickWithTap(final float x, final float y, final int tapX, final int tapY) throws Exception {
        return Phone.on(() -> {
            Phone.place(0, x, y);
            Phone.game.pointerPressed(tapX, tapY);
            Phone.game.pointerReleased(tapX, tapY);
            return Phone.game.frameCount;
        });
    }

    @Test
    public void instructionsGiveTheLevelsCountsAndHoldTheBallsUntilOk() throws Exception {
        assertTrue(Phone.on(() -> Phone.game.redrawNeeded));
        int chances = Phone.on(() -> Phone.game.spawnMin);
        int toSave = Phone.on(() -> Phone.game.targetMax);
        // At level 1, chances are drawn from 3 to 4 and black balls to save from 10 to 14, upper
        // bounds excluded.
        assertTrue("3 to 5 chances at level 1: " + chances, chances >= 3 && chances < 5);
        assertTrue("10 to 15 black balls at level 1: " + toSave, toSave >= 10 && toSave < 15);
        float x = Phone.on(() -> Phone.game.balls[0].posX);
        Phone.frames(5);
        // A delta of 0 demands the exact same position after five frames.
        assertEquals(x, Phone.on(() -> Phone.game.balls[0].posX), 0);

        Phone.tap(205, 186);
        assertFalse("Ok", Phone.on(() -> Phone.game.redrawNeeded));
        assertEquals(3, Phone.screen());
    }

    @Test
    public void ballsRollInFromTheLeftAndTheMusicPlays() throws Exception {
        ok();
        float moved = Phone.on(() -> {
            float x = Phone.game.balls[1].posX;
            // Four frames at the normal flow of 0.025 per frame move a ball 4 * 0.025 = 0.1 to the
            // right.
            Phone.paint(4);
            return Phone.game.balls[1].posX - x;
        });
        assertEquals(4 * 0.025f, moved, 1e-4);
        assertTrue(Phone.on(() -> Phone.game.players[0].getState() == Player.STARTED));
    }

    @Test
    public void eachKickKeySavesABlackBallAtItsTarget() throws Exception {
        ok();
        // Each key has its own target: 2 at x 0.78, 4 at 0.75 and 6 at 0.84, all at y 0.37, and 8
        // at (0.79, 0.65). Each save adds one, so the counts run 1 to 5.
        assertEquals("2 kicks high", 1, kickWithKey(0.78f, 0.37f, 50));
        assertEquals("4 kicks left", 2, kickWithKey(0.75f, 0.37f, 52));
        assertEquals("6 kicks right", 3, kickWithKey(0.84f, 0.37f, 54));
        assertEquals("8 kicks low", 4, kickWithKey(0.79f, 0.65f, 56));
        assertEquals("the up arrow kicks like 2", 5, kickWithKey(0.78f, 0.37f, -1));
        // At x 0.5 the ball is too far from 6's target, so the count stays at 5.
        assertEquals("a ball away from the kick is missed", 5, kickWithKey(0.5f, 0.37f, 54));
    }

    @Test
    public void eachButtonKicksAtItsTarget() throws Exception {
        ok();
        // The buttons match the keys: right (370, 126) is 6, left (8, 126) is 4, top (290, 210) is
        // 2, and kick (100, 210) is 8.
        assertEquals("right button", 1, kickWithTap(0.84f, 0.37f, 370, 126));
        assertEquals("left button", 2, kickWithTap(0.75f, 0.37f, 8, 126));
        assertEquals("top button", 3, kickWithTap(0.78f, 0.37f, 290, 210));
        assertEquals("kick button", 4, kickWithTap(0.79f, 0.65f, 100, 210));
        assertEquals("a tap beside the buttons kicks nothing", 4, kickWithTap(0.84f, 0.37f, 200, 60));
    }

    @Test
    public void onlyABlackBallPastTheNetCostsAChance() throws Exception {
        ok();
        int chances = Phone.on(() -> Phone.game.spawnMin);
        // Type 5 is blue and type 0 black; at x 1.06 a ball is past the net, and the next painted
        // frame counts it.
        Phone.on(() -> Phone.place(5, 1.06f, 0.4f));
        Phone.frames(1);
        assertEquals("a blue ball", chances, Phone.on(() -> Phone.game.spawnMin).intValue());
        Phone.on(() -> Phone.place(0, 1.06f, 0.4f));
        Phone.frames(1);
        assertEquals("a black ball", chances - 1, Phone.on(() -> Phone.game.spawnMin).intValue());
    }

    /** Kicks a ball of this type and tells the speed of the others on the next frame. */
    private static float flowAfterKicking(final int type) throws Exception {
        return Phone.on(() -> {
            Phone.place(type, 0.84f, 0.37f);
            Phone.game.keyPressed(54);
            Phone.game.keyReleased(54);
            Phone.paint(1);
            return Phone.game.balls[1].speedX;
        });
    }

    @Test
    public void colouredBallsStartTimedPhases() throws Exception {
        ok();
        // Each coloured kick starts a phase that sets every ball's flow: 0.035 after blue, 0.015
        // after yellow and 0.025 after green. Green also widens the net by a netBonus of 0.25.
        assertEquals("blue: faster flow", 0.035f, flowAfterKicking(5), 0);
        assertEquals("yellow: slower flow", 0.015f, flowAfterKicking(6), 0);
        assertEquals("green: normal flow", 0.025f, flowAfterKicking(7), 0);
        assertTrue("and a bigger net", Phone.on(() -> Phone.game.bigNet && Phone.game.netBonus == 0.25f));
        assertEquals("none saved", 0, Phone.on(() -> Phone.game.frameCount).intValue());

        flowAfterKicking(5);
        // Moving startTime back by spawnRate seconds, in milliseconds, makes the next frame find
        // the phase over.
        Phone.on(() -> Phone.game.startTime -= Phone.game.spawnRate * 1000L);
        Phone.frames(1);
        assertFalse("the phase ends after spawnRate seconds", Phone.on(() -> Phone.game.phaseActive));
        assertEquals(0.025f, Phone.on(() -> Phone.game.balls[1].speedX), 0);
    }

    @Test
    public void redBallsPushTheKeeperBack() throws Exception {
        ok();
        flowAfterKicking(8);
        Phone.frames(2);
        // After a red ball (type 8) is kicked, one paint inside flowAfterKicking and two more
        // leave scrollOffset at -0.06.
        assertEquals(-0.06f, Phone.on(() -> Phone.game.scrollOffset), 1e-4);
    }
}
