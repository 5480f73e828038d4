/*
 * Checks the title menu's seven items, each reached by moving the cursor as a player does; choose
 * is also how PlayTest reaches Continue and the ranking. Item 0 starts a game, 1 continues, 2
 * shows the ranking, 3 opens the music submenu, 4 help, 5 about and 6 exits.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title menu's items, each reached from the title as a player reaches it. */
public class TitleMenuTest {

    /** Moves the title cursor to the item ('4' counts up, '6' counts down) and confirms. */
    static void choose(Object game, int item) throws Exception {
        Object menu = get(game, "titleMenu");
        // LEFT adds one to the cursor and wraps from 6 to 0, so any item is reached within seven
        // presses.
        while (intOf(menu, "cursor") != item) {
            press(LEFT);
        }
        press(FIRE);
    }

    @Test
    public void cursorWrapsBothWaysAndConfirmRunsTheItem() throws Exception {
        Object game = start();
        Object menu = get(game, "titleMenu");
        // RIGHT from 0 wraps to 6, and LEFT from 6 wraps back to 0.
        press(RIGHT);
        assertEquals(6, intOf(menu, "cursor"));
        press(LEFT);
        assertEquals(0, intOf(menu, "cursor"));
        press(LEFT, LEFT);
        assertEquals(2, intOf(menu, "cursor"));
        press(FIRE);
        waitFor("ranking", () -> bool(get(game, "highScoreScreen"), "visible"));
        assertFalse(bool(menu, "visible"));
    }

    @Test
    public void rankingListsStoredPairsAndBackReturns() throws Exception {
        Object game = start();
        // Stored pairs fill rows in record order; rows past the last pair keep a null name.
        PlayTest.writeRecords("record", "林,12,宝玉,30");
        choose(game, 2);
        Object ranking = get(game, "highScoreScreen");
        waitFor("ranking", () -> bool(ranking, "visible"));
        String[][] rows = (String[][]) get(ranking, "rankRows");
        assertArrayEquals(new String[] {"林", "12"}, rows[0]);
        assertArrayEquals(new String[] {"宝玉", "30"}, rows[1]);
        assertNull(rows[2][0]);
        press(BACK);
        waitFor("title", () -> isTitle(game));
        assertFalse(bool(ranking, "visible"));
        assertNotNull(get(get(game, "titleMenu"), "titleImage"));
    }

    @Test
    public void musicSubmenuTogglesAndBackLeavesItUnchanged() throws Exception {
        Object game = start();
        Object menu = get(game, "titleMenu");
        // Item 3 opens the music submenu in mode 2; FIRE toggles music and returns to mode 1, BACK
        // returns without a change. Turning music on creates bgMusic and turning it off clears it.
        choose(game, 3);
        assertEquals(2, intOf(menu, "mode"));
        press(FIRE);
        assertTrue(bool(game, "musicOn"));
        assertNotNull(get(game, "bgMusic"));
        assertEquals(1, intOf(menu, "mode"));
        choose(game, 3);
        press(BACK);
        assertTrue(bool(game, "musicOn"));
        assertEquals(1, intOf(menu, "mode"));
        choose(game, 3);
        press(FIRE);
        assertFalse(bool(game, "musicOn"));
        assertNull(get(game, "bgMusic"));
        assertTrue(isTitle(game));
    }

    @Test
    public void helpScrollsAndBackReturns() throws Exception {
        Object game = start();
        choose(game, 4);
        Object help = get(game, "helpScreen");
        waitFor("help", () -> bool(help, "visible"));
        // The help text scrolls while the key is held, so scrollY grows over 600 ms of DOWN and
        // drops during UP.
        hold(DOWN, 600);
        int scrolled = intOf(help, "scrollY");
        assertTrue(scrolled > 0);
        hold(UP, 300);
        assertTrue(intOf(help, "scrollY") < scrolled);
        press(BACK);
        waitFor("title", () -> isTitle(game));
        assertFalse(bool(help, "visible"));
    }

    @Test
    public void aboutShowsWithinItsBoxAndBackReturns() throws Exception {
        Object game = start();
        choose(game, 5);
        Object about = get(game, "aboutScreen");
        waitFor("about", () -> bool(about, "visible"));
        // The about text is shorter than its box, so holding down does not scroll past it.
        hold(DOWN, 600);
        assertTrue(intOf(about, "contentHeight") < intOf(about, "height"));
        assertEquals(0, intOf(about, "scrollY"));
        press(BACK);
        waitFor("title", () -> isTitle(game));
        assertFalse(bool(about, "visible"));
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        Object game = start();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // Item 6 destroys the MIDlet, after which the bridge no longer reports it as current.
        choose(game, 6);
        waitFor("the game to be gone", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
