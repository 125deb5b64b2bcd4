/*
 * Keeps game data in two MIDP record stores that the constructor opens. "Realsc" holds scores as
 * text, which addRecord appends and loadScore reads back. "Score" holds seven four-byte big-endian
 * ints: resetRecords creates them, and readInt and writeInt2 read and replace them by record id.
 * Ids start at 1, so ids 1 to 7 exist only after resetRecords has added them. Every exception is
 * swallowed, leaving fields and stores as they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveManager
{
	public RecordStore scoreStore = null;
	private RecordStore realscStore = null;
	
    private int score;
 
    private int value;
    
    /**
     * Passing true creates each store if it is missing. If opening fails, the field stays null,
     * and later calls throw inside their own try and do nothing.
     */
    public SaveManager()
	{
        try{
        realscStore = RecordStore.openRecordStore("Realsc", true);
        } catch (Exception e) { }
        try{
        scoreStore = RecordStore.openRecordStore("Score", true);
        } catch (Exception e) { }
	}
    
    public final synchronized void addRecord(String newRecord) 
    {
        byte[] byte_record = newRecord.getBytes();
        
        try
        {
            realscStore.addRecord(byte_record, 0, byte_record.length);
        } 
        catch (Exception e) { }
    }
    
    /**
     * Reads ids 1 to getNumRecords in turn, so score ends as the last record that parses; records
     * "120" then "450" return 450. A non-numeric record stops the loop and keeps the value parsed
     * before it.
     */
    public final int loadScore()
    {
        try
        {
            byte[] tmp_record = new byte[6];
            for (int i = 1; i <= realscStore.getNumRecords (); i++)
            {
                // The six-byte buffer is replaced only when a record is larger, so longer scores
                // still fit.
                if (realscStore.getRecordSize (i) > tmp_record.length)
                    tmp_record = new byte[realscStore.getRecordSize (i)];
                int len = realscStore.getRecord (i, tmp_record, 0);
                String recBuff = new String (tmp_record, 0, len);
                score = Integer.parseInt (recBuff);
            }
        }
        catch (Exception e) { }
        
        return score;
	}
    
    /**
     * Each call appends seven more zero records and never overwrites, so a second call adds ids 8
     * to 14.
     */
    public final void resetRecords()
    {
    	int Counter_Value[] = new int[7];
        for (int i = 0; i<Counter_Value.length; i++)
        {
        	Counter_Value[i] = 0;
        }
    	ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        byte[] bs = null;
        try
        {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            
            for(int i=0;i<Counter_Value.length;++i)
            {
                dataOut.writeInt(Counter_Value[i]);
                dataOut.flush();
                bs = byteOut.toByteArray();
                scoreStore.addRecord(bs, 0, bs.length);
                // Clearing the buffer makes each record exactly the four bytes of one int.
                byteOut.reset();
            }        	
            byteOut.close();
            dataOut.close();
        } 
        catch (Exception e) { }
    }

    /**
     * On failure this returns the value from the last successful read, not zero.
     */
    public final int readInt(int nameRecord)
    {
        // Инициализация.
        ByteArrayInputStream byteInput = null;
        DataInputStream dataInput = null;
        byte[] bs = null;

        try
        {
            // Чтение.
            bs = new byte[50];
            byteInput = new ByteArrayInputStream(bs);
            dataInput = new DataInputStream(byteInput);
            // The stream already wraps bs and reads it only on demand, so filling bs afterwards
            // works. A record over 50 bytes throws and is ignored.
            scoreStore.getRecord(nameRecord, bs, 0);
            value = dataInput.readInt();

            // Освобождение ресурсов.
            byteInput.reset();
            byteInput.close();
            dataInput.close();
        } catch (Exception e) { }
        return value;
    }
    
    public final void writeInt2(int Value, int NameRecord)
    {
        ByteArrayOutputStream byteOutput = null;
        DataOutputStream dataOutput = null;
        byte[] bs = null;
        try
        {
            byteOutput = new ByteArrayOutputStream();
            dataOutput = new DataOutputStream(byteOutput);
            dataOutput.writeInt(Value);
            dataOutput.flush();
            bs = byteOutput.toByteArray();
            // setRecord replaces an existing id only, so a missing id leaves the store unchanged.
            scoreStore.setRecord(NameRecord, bs, 0, bs.length);
            byteOutput.reset();
            byteOutput.close();
            dataOutput.close();
        }
        catch (Exception e) { }
    }
}
