package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTitleMenu() throws Exception {
        Object game = start();
        assertEquals("unnamed.ExamScene", game.getClass().getName());
        assertEquals(2, intOf(game, "state"));
        assertTrue(bool(get(game, "titleMenu"), "visible"));
    }
}
