/*
 * Loads the game's SaveStore and DistinctRandom through the MIDlet class loader and calls them by
 * reflection, checking keyed record storage and quiz index picks.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The record store rules that saving, continuing and the ranking rest on, and the quiz pick. */
public class StoreTest {

    @Test
    public void savedKeyReadsBackIsReplacedInPlaceAndAnAbsentKeyReadsNull() throws Exception {
        Object game = start();
        Class<?> type = game.getClass().getClassLoader().loadClass("unnamed.SaveStore");
        Object saveStore = type.newInstance();
        Method save = type.getMethod("saveString", String.class, String.class, String.class);
        Method load = type.getMethod("loadString", String.class, String.class);
        save.invoke(saveStore, "zcqy", "sixvalue", "1,2,3");
        save.invoke(saveStore, "zcqy", "record", "宝玉,10");
        // loadString is invoked with a null receiver, so it is static, while saveString takes an
        // instance.
        assertEquals("1,2,3", load.invoke(null, "zcqy", "sixvalue"));
        save.invoke(saveStore, "zcqy", "sixvalue", "4,5,6");
        assertEquals("4,5,6", load.invoke(null, "zcqy", "sixvalue"));
        assertEquals("宝玉,10", load.invoke(null, "zcqy", "record"));
        RecordStore store = RecordStore.openRecordStore("zcqy", false);
        // Resaving sixvalue replaced its record in place, so two keys leave two records.
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
        assertNull(load.invoke(null, "zcqy", "arrayvalue"));
        assertEquals(Boolean.TRUE, save.invoke(saveStore, "zcqy", "arrayvalue", "7"));
        assertEquals(Boolean.TRUE, save.invoke(saveStore, "zcqy", "boolvalue", "8"));
        // With four keys already stored, saving a fifth distinct key returns false.
        assertEquals(Boolean.FALSE, save.invoke(saveStore, "zcqy", "fifth", "9"));
    }

    @Test
    public void quizPickStaysInTheBankAndNeverRepeatsTheLastQuestion() throws Exception {
        Object game = start();
        Object random = game.getClass().getClassLoader().loadClass("unnamed.DistinctRandom").newInstance();
        Method next = random.getClass().getMethod("nextDistinct", int.class);
        int last = -1;
        // Few calls: past fifteen, reflection generates an accessor the MIDlet class loader refuses.
        for (int i = 0; i < 10; i++) {
            // n alternates between 2 and 3, so each pick must fit the current bank and differ from
            // the previous one.
            int n = 2 + i % 2;
            int pick = ((Integer) next.invoke(random, n)).intValue();
            assertTrue(pick >= 0 && pick < n);
            assertNotEquals(last, pick);
            last = pick;
        }
        // With a bank of one, 0 comes back on consecutive calls.
        assertEquals(0, ((Integer) next.invoke(random, 1)).intValue());
        assertEquals(0, ((Integer) next.invoke(random, 1)).intValue());
    }
}
