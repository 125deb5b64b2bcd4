/*
 * Drives level 1 to each of its ends through the Phone helper. Saving the last black ball shows
 * level complete (screen 14), and losing the last chance or being pushed off shows game over (4).
 * Clearing index 49 shows the congratulations (13). Before each test, level 1 is started and its
 * instructions are dismissed with FIRE. Taps at y 186 hit the buttons of these end screens. The
 * end sounds are checked through players[4] and players[3] pointing to new Player objects.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 5 to 7: level complete, game over, and the congratulations after the last level. */
public class LevelEndTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void playLevelOne() throws Exception {
        Phone.play(0);
        Phone.key(53);
    }

    /** Saves the last black ball of the level; the level-complete sound starts. */
    private static void saveTheLastBlackBall() throws Exception {
        // A changed reference in players[4] is the sign that a new level-complete Player was made.
        Player before = Phone.on(() -> Phone.game.players[4]);
        Phone.saveTheLastBlackBall();
        assertNotSame("the level-complete sound starts", before, Phone.on(() -> Phone.game.players[4]));
    }

    @Test
    public void savingAllBlackBallsCompletesTheLevelAndNextStartsTheNextOne() throws Exception {
        int toSave = Phone.on(() -> Phone.game.targetMax);
        Phone.on(() -> {
            // frameCount is set two below targetMax, so the one right kick raises it to targetMax
            // - 1. For example, with targetMax 12, 10 becomes 11 and one black ball is left.
            Phone.game.frameCount = toSave - 2;
            Phone.place(0, 0.84f, 0.37f);
            Phone.game.keyPressed(54);
            return null;
        });
        assertEquals("one black ball still to save", 3, Phone.screen());
        saveTheLastBlackBall();
        assertEquals(14, Phone.screen());

        // On level complete, x 250 hits Next, and x 150 on the same row hits Menu.
        Phone.tap(250, 186);
        assertEquals("Next", 3, Phone.screen());
        assertEquals(1, Phone.on(() -> Phone.game.levelIndex).intValue());
        assertEquals("level 2 is saved as reached", 1, Phone.get("highestLevel"));
        assertTrue("its instructions show", Phone.on(() -> Phone.game.redrawNeeded));

        // This FIRE dismisses level 2's instructions before the kick.
        Phone.key(53);
        saveTheLastBlackBall();
        // On level complete, the first FIRE only marks Next and the second acts on it, so FIRE is
        // pressed twice here.
        Phone.key(53);
        Phone.key(53);
        assertEquals("Next with keys: the first FIRE marks Next", 2, Phone.on(() -> Phone.game.levelIndex).intValue());

        Phone.key(53);
        saveTheLastBlackBall();
        Phone.tap(150, 186);
        assertEquals("Menu", 2, Phone.screen());
    }

    @Test
    public void runningOutOfChancesIsGameOverAndReplayDrawsTheCountsAfresh() throws Exception {
        int level = Phone.on(() -> Phone.game.levelIndex);
        Player before = Phone.on(() -> Phone.game.players[3]);
        // loseTheLastChance leaves one chance and paints a frame with a black ball past the net.
        Phone.loseTheLastChance();
        assertEquals(4, Phone.screen());
        assertNotSame("the game-over sound starts", before, Phone.on(() -> Phone.game.players[3]));

        // On game over, x 140 hits Replay and x 260 hits Menu.
        Phone.tap(140, 186);
        assertEquals("Replay", 3, Phone.screen());
        assertEquals("the same level", level, Phone.on(() -> Phone.game.levelIndex).intValue());
        assertTrue("with its instructions", Phone.on(() -> Phone.game.redrawNeeded));
        int chances = Phone.on(() -> Phone.game.spawnMin);
        // The range 3 to 4 is the same one PlayTest checks for level 1's first draw.
        assertTrue("and its chances drawn afresh: " + chances, chances >= 3 && chances < 5);

        Phone.key(53);
        Phone.loseTheLastChance();
        Phone.tap(260, 186);
        assertEquals("Menu", 2, Phone.screen());
    }

    @Test
    public void beingPushedOffIsGameOver() throws Exception {
        Phone.on(() -> {
            // A scrollOffset of -0.98 stands for the keeper pushed far back; PlayTest sees -0.06
            // after one red ball. The ball is shifted by the same amount from the save spot, and
            // the kick plus three painted frames must lead to game over.
            Phone.game.scrollOffset = -0.98f;
            Phone.place(8, 0.84f - 0.98f, 0.37f);
            Phone.game.keyPressed(54);
            return Phone.paint(3);
        });
        assertEquals(4, Phone.screen());
        // On game over, 6 moves the mark to Menu and FIRE picks it.
        Phone.key(54);
        Phone.key(53);
        assertEquals("Menu with keys", 2, Phone.screen());
    }

    @Test
    public void clearingTheLastLevelShowsTheCongratulations() throws Exception {
        // Index 49 is the last of the 50 levels on two pages of 25, so saving its last ball shows
        // the congratulations instead of level complete.
        Phone.on(() -> Phone.game.levelIndex = 49);
        saveTheLastBlackBall();
        assertEquals(13, Phone.screen());
        // On the congratulations, a single FIRE returns to the main menu.
        Phone.key(53);
        assertEquals("Menu", 2, Phone.screen());
    }
}
