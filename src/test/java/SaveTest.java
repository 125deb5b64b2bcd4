/*
 * Checks the record stores the game keeps. On a first start, Realsc holds one record with the text
 * 1, and Score holds seven records. Record 6 of Score holds the highest level reached as an int.
 * Completing level 1 writes 1 into record 6. The MIDlet is then destroyed and started again on the
 * same phone, and level select must open level 2 but not level 3.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 11: the highest level reached is kept in the phone's record store and is open again after a restart. */
public class SaveTest {

    private static int score(int record) throws Exception {
        return Phone.on(() -> {
            RecordStore store = RecordStore.openRecordStore("Score", false);
            // Each record is read as a single int from the start of its bytes, through
            // DataInputStream.
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(record))).readInt();
        });
    }

    private static int records(final String name) throws Exception {
        return Phone.on(() -> RecordStore.openRecordStore(name, false).getNumRecords());
    }

    @Test
    public void theHighestLevelReachedIsSavedAndStillOpenAfterARestart() throws Exception {
        Phone.start();
        assertEquals("a first start writes the initial records", 1, records("Realsc"));
        assertEquals("1", Phone.on(() -> new String(RecordStore.openRecordStore("Realsc", false).getRecord(1))));
        assertEquals(7, records("Score"));
        assertEquals(0, score(6));

        Phone.play(0);
        Phone.key(53);
        Phone.saveTheLastBlackBall();
        Phone.tap(250, 186);
        assertEquals("Next saves level 2 as reached", 1, score(6));
        Phone.on(() -> {
            // writeInt2(value, record) is called directly: record 3 becomes 9 while record 6 keeps
            // 1.
            new SaveManager().writeInt2(9, 3);
            return null;
        });
        assertEquals("writeInt2 writes the record it is given", 9, score(3));
        assertEquals(1, score(6));

        Phone.on(() -> {
            Phone.midlet.destroyApp(true);
            // Clearing gamestart lets this startApp begin a new game, which a second startApp
            // otherwise does not (StartTest). The new canvas then replaces Phone.game.
            Phone.midlet.gamestart = false;
            Phone.midlet.startApp();
            Phone.game = (GameCanvas2) Display.getDisplay(Phone.midlet).getCurrent();
            return null;
        });
        assertEquals("a second start writes no initial records again", 1, records("Realsc"));
        assertEquals(7, records("Score"));
        Phone.menu();
        Phone.key(53);
        // Two presses of 6 move from level 1 to level 3, which is locked, so FIRE leaves level
        // select showing; 4 then steps back to level 2.
        Phone.key(54);
        Phone.key(54);
        Phone.key(53);
        assertEquals("level 3 is locked", 12, Phone.screen());
        Phone.key(52);
        Phone.key(53);
        assertEquals("level 2 is open", 1, Phone.on(() -> Phone.game.levelIndex).intValue());
        assertEquals(3, Phone.screen());
    }
}
