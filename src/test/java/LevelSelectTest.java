/*
 * Checks the level-select grid (screen 12) opened from Play. Only levels up to highestLevel start,
 * and arrow keys and taps pick cells. 8 and the side arrows turn between two pages, and Back
 * returns to the menu. The taps put cells 50 wide and 32 high from (55, 20), five to a row.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: level select, two pages of 25, levels up to the highest reached open, Back to the menu. */
public class LevelSelectTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Before
    public void openLevelSelect() throws Exception {
        Phone.menu();
        Phone.key(53);
        Phone.frames(1);
    }

    @Test
    public void aLockedLevelCannotBeStarted() throws Exception {
        // highestLevel is an index: 2 opens levels 1 to 3, so three moves right from level 1 land
        // on locked level 4.
        Phone.set("highestLevel", 2);
        Phone.key(-4);
        Phone.key(-4);
        Phone.key(-4);
        Phone.key(53);
        assertEquals("level 4 is locked", 12, Phone.screen());
        Phone.tap(55 + 3 * 50, 20);
        assertEquals("so is its cell", 12, Phone.screen());
        Phone.key(-3);
        Phone.key(53);
        assertEquals("level 3 is open", 3, Phone.screen());
        assertEquals(2, Phone.on(() -> Phone.game.levelIndex).intValue());
    }

    @Test
    public void aTapOnAnOpenCellStartsThatLevel() throws Exception {
        Phone.set("highestLevel", 7);
        // Column 2 of the second row is index 1 * 5 + 2 = 7, which equals highestLevel and so is
        // open.
        Phone.tap(55 + 2 * 50, 20 + 32);
        assertEquals(3, Phone.screen());
        assertEquals(7, Phone.on(() -> Phone.game.levelIndex).intValue());
    }

    @Test
    public void pageArrowsTurnToLevels26To50AndBack() throws Exception {
        Phone.set("highestLevel", 30);
        Phone.key(56);
        assertEquals(1, Phone.get("levelPage"));
        Phone.key(56);
        assertEquals("there is no third page", 1, Phone.get("levelPage"));
        // The page arrows sit at the left and right edges, at y 120.
        Phone.tap(10, 120);
        assertEquals("the left arrow", 0, Phone.get("levelPage"));
        Phone.tap(385, 120);
        assertEquals("the right arrow", 1, Phone.get("levelPage"));
        Phone.tap(55, 20);
        assertEquals(25, Phone.on(() -> Phone.game.levelIndex).intValue());
        Phone.menu();
        Phone.key(53);
        Phone.key(50);
        // Reopening level select shows page 0 again, whatever page was last open.
        assertEquals(0, Phone.get("levelPage"));
    }

    @Test
    public void backReturnsToTheMenu() throws Exception {
        Phone.key(-7);
        assertEquals(2, Phone.screen());
        Phone.key(53);
        // (360, 230) is the Back button here, the same spot as on About Us.
        Phone.tap(360, 230);
        assertEquals(2, Phone.screen());
    }
}
