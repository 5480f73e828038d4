/*
 * Checks that launching lands on the title menu and that pausing and resuming the MIDlet shows the
 * same game's title again.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startReachesTitleMenu() throws Exception {
        Object game = start();
        assertEquals("unnamed.ExamScene", game.getClass().getName());
        assertEquals(2, intOf(game, "state"));
        assertTrue(bool(get(game, "titleMenu"), "visible"));

        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        waitFor("the game shown again", () -> current() == game && isTitle(game));
    }
}
