package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The record store rules that saving, continuing and the ranking rest on. */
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
        assertEquals("1,2,3", load.invoke(null, "zcqy", "sixvalue"));
        save.invoke(saveStore, "zcqy", "sixvalue", "4,5,6");
        assertEquals("4,5,6", load.invoke(null, "zcqy", "sixvalue"));
        assertEquals("宝玉,10", load.invoke(null, "zcqy", "record"));
        RecordStore store = RecordStore.openRecordStore("zcqy", false);
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
        assertNull(load.invoke(null, "zcqy", "arrayvalue"));
    }
}
