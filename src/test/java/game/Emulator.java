/*
 * Boots the game MIDlet in the headless MicroEmulator, drives it with key events, and reads or
 * writes its private fields by reflection so tests can check its state. start destroys any running
 * MIDlet, can delete store zcqy, launches the game from target/classes on a 240x320 resizable
 * device and blocks until isTitle sees the title menu. hold and press post key events and then
 * wait for a callSerially marker, so each key has been handled before the test reads state.
 * waitFor polls a Condition every 20 ms for up to 20 seconds, and get and set search the
 * superclass chain, with a Class target selecting static fields.
 */
package game;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the game in the headless emulator, with its own MIDlet class loader, and drives it with
 * keys. The game's classes live in that loader, so their fields are read by reflection.
 */
public final class Emulator {

    /**
     * The five positive codes are MIDP keypad digit codes, '2', '8', '4', '6' and '5', so tests
     * steer with the number pad; the two negative codes are sent as they stand.
     */
    public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, FIRE = 53, MENU = -6, BACK = -7;

    private Emulator() {
    }

    /** Starts a fresh MIDlet and waits for the title menu. */
    public static Object start() throws Exception {
        return start(true);
    }

    public static Object start(boolean clearStore) throws Exception {
        // Destroying the MIDlet left by an earlier test first leaves only the new game on the
        // bridge, which display() and current() read.
        MIDlet previous = MIDletBridge.getCurrentMIDlet();
        if (previous != null) {
            MIDletBridge.getMIDletAccess(previous).destroyApp(true);
        }
        if (clearStore) {
            clearStore();
        }
        // The app classpath is the compiled game, loaded through its own MIDlet class loader,
        // which is why tests reach its types only by reflection.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath",
                new File("target/classes").getAbsolutePath(), "game.DXMIDlet"});
        // Headless.main returns before the title is up, so start blocks until the title menu is
        // visible.
        waitFor("title menu", () -> isTitle(current()));
        return current();
    }

    public static void clearStore() {
        try {
            // Deleting a store that does not exist throws; catching it lets a first run start with
            // no save.
            RecordStore.deleteRecordStore("zcqy");
        } catch (Exception e) {
            // no store yet
        }
    }

    public static boolean isTitle(Object screen) throws Exception {
        return screen != null && screen.getClass().getName().equals("unnamed.ExamScene")
                && intOf(screen, "state") == 2 && bool(get(screen, "titleMenu"), "visible");
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /**
     * Presses and releases a key, holding it for the given time, and returns once the game has
     * handled both: key events and callSerially share the display's one event queue.
     */
    public static void hold(int code, long millis) throws Exception {
        display().keyPressed(code);
        Thread.sleep(millis);
        display().keyReleased(code);
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        // The 10 second bound turns a stuck event thread into a failed assertion instead of a
        // hang.
        assertTrue("key " + code + " handled", handled.await(10, TimeUnit.SECONDS));
    }

    public static void press(int... codes) throws Exception {
        for (int code : codes) {
            hold(code, 30);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // The deadline is checked only after the condition fails, so a condition already true
        // returns at once without sleeping.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static Object get(Object target, String name) throws Exception {
        // A Class target selects a static field of that class; any other target selects an
        // instance field, searched from its runtime class upward.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target instanceof Class ? null : target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static int intOf(Object target, String name) throws Exception {
        // Field.get boxes an int field as Integer; a field of any other type fails this cast with
        // ClassCastException.
        return ((Integer) get(target, name)).intValue();
    }

    public static boolean bool(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }
}
