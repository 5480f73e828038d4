/*
 * Plays whole sessions of the game through the emulator and checks its state fields after each
 * step. Most tests write a save into store zcqy and choose Continue, then steer with pick and
 * visit, which press keys until the on-screen scene's cursor reaches an entry, and wait with
 * waitFor, waitForScreen or atHome before the next key. state reads 2 at the title, 3 in play, 4
 * at a verdict and 5 while loading; screenState reads 1 on a menu, 2 in the in-game menu, 3 in the
 * opening scroll, 4 in a dialog, 5 on the status sheet and 6 on the chapter picture.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The playing jobs, each reached from the title menu. */
public class PlayTest {

    /**
     * Item save: the continue test reads positions 0, 1 and 4 back as itemCounts, 6 to 8 as
     * affection and 10 to 12 as talent, so all zeros gives no items, affection or talent.
     */
    static final String NO_ITEMS = "0,0,0,0,0,0,0,0,0,0,0,0,0,0";
    /**
     * The first ten values load into flags and the rest into extraFlags; zeros in the first ten
     * leave no first-visit event to play, where ones make one pending.
     */
    static final String FLAGS_ALL_VISITED = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";

    /** Writes name/value records into store zcqy in the game's format: the name, then the value, each as UTF. */
    static void writeRecords(String... nameValues) throws Exception {
        // Create is true so the store is made again after clearStore; each pair is appended as its
        // own record.
        RecordStore store = RecordStore.openRecordStore("zcqy", true);
        for (int i = 0; i < nameValues.length; i += 2) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(nameValues[i]);
            out.writeUTF(nameValues[i + 1]);
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
    }

    /** Starts with the given save (energy,knowledge,ability,martial,cultivation,day,chapter) and continues it to the home menu. */
    static Object continueGame(String stats, String items, String flags) throws Exception {
        // start clears the store, so the save written next is the only one Continue can find.
        Object game = start();
        writeRecords("sixvalue", stats, "arrayvalue", items, "boolvalue", flags);
        TitleMenuTest.choose(game, 1);
        waitFor("home menu", () -> atHome(game));
        return game;
    }

    /** Reads a record the game wrote into store zcqy, or null. */
    static String readRecord(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore("zcqy", true);
        String value = null;
        // Ids run from 1 to getNextRecordID minus 1; a deleted id throws and is skipped, and a
        // later record with the same name overwrites value, so the last match wins.
        for (int id = 1; id < store.getNextRecordID(); id++) {
            try {
                java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(id)));
                if (in.readUTF().equals(name)) {
                    value = in.readUTF();
                }
            } catch (javax.microedition.rms.InvalidRecordIDException e) {
                // deleted id
            }
        }
        store.closeRecordStore();
        return value;
    }

    static boolean atHome(Object game) throws Exception {
        Object stats = get(game, "stats");
        // Place lists and character places also show screenState 1; only the home menu has
        // stats.selectedIndex 5.
        return intOf(game, "state") == 3 && intOf(game, "screenState") == 1 && stats != null
                && intOf(stats, "selectedIndex") == 5 && get(game, "scene") != null;
    }

    static Object stats(Object game) throws Exception {
        return get(game, "stats");
    }

    static int stat(Object game, String name) throws Exception {
        return intOf(stats(game), name);
    }

    static int[] counters(Object game, String name) throws Exception {
        return (int[]) get(stats(game), name);
    }

    static String dialogText(Object game) throws Exception {
        return (String) get(get(game, "dialog"), "text");
    }

    static int chapter(Object game) throws Exception {
        // chapter is a static field, so the game's Class is passed to read it.
        return intOf(game.getClass(), "chapter");
    }

    /** Moves the cursor of the scene on screen to the entry and confirms it. */
    static void pick(Object game, int entry) throws Exception {
        Object scene = get(game, "scene");
        // stats.selectedIndex 4 is the shop, whose entries form a grid stepped with RIGHT;
        // everywhere else entries form a list stepped with DOWN.
        boolean grid = stat(game, "selectedIndex") == 4;
        while (intOf(scene, "selectedIndex") != entry) {
            press(grid ? RIGHT : DOWN);
        }
        press(FIRE);
    }

    /** From the home menu, opens the place list and visits the character at the given entry. */
    static void visit(Object game, int entry) throws Exception {
        // Home entry 2 opens the place list (stats.selectedIndex 6); which entry is which depends
        // on the chapter, the exam being entry 5 in chapter 1 and entry 6 in chapter 3.
        pick(game, 2);
        waitFor("place list", () -> stat(game, "selectedIndex") == 6);
        pick(game, entry);
    }

    /** Skips the opening scroll with back and the chapter picture with confirm. */
    static void skipOpeningToHome(Object game) throws Exception {
        waitFor("opening scroll", () -> intOf(game, "state") == 3 && intOf(game, "screenState") == 3);
        // BACK ends the opening scroll early and shows the chapter picture, which FIRE dismisses
        // to the home menu.
        press(BACK);
        waitForScreen(game, 6);
        press(FIRE);
        waitFor("home menu", () -> atHome(game));
    }

    static void waitForScreen(Object game, int screenState) throws Exception {
        waitFor("screen state " + screenState, () -> intOf(game, "screenState") == screenState);
    }

    @Test
    public void newGamePlaysTheOpeningThenChapterPictureThenHome() throws Exception {
        Object game = start();
        // FIRE on title item 0 starts a new game, which passes through loading before the opening.
        press(FIRE);
        waitFor("loading", () -> intOf(game, "state") == 5);
        skipOpeningToHome(game);
        assertEquals(1, stat(game, "turn"));
        assertEquals(100, stat(game, "energy"));
        assertEquals(1, chapter(game));
    }

    @Test
    public void statusSheetOpensAndBackCloses() throws Exception {
        // Home entry 0 is the status sheet, which loads stateImage.
        Object game = continueGame("60,30,20,0,0,4,1", NO_ITEMS, FLAGS_ALL_VISITED);
        pick(game, 0);
        waitForScreen(game, 5);
        assertNotNull(get(game, "stateImage"));
        press(BACK);
        waitForScreen(game, 1);
        assertTrue(atHome(game));
    }

    @Test
    public void sleepMovesToNextDayWithFullEnergy() throws Exception {
        // Home entry 1 is sleep: from day 5 with 30 energy it shows a dialog with turn 6 and
        // energy back to 100.
        Object game = continueGame("30,0,0,0,0,5,1", NO_ITEMS, FLAGS_ALL_VISITED);
        pick(game, 1);
        waitForScreen(game, 4);
        assertEquals(6, stat(game, "turn"));
        assertEquals(100, stat(game, "energy"));
        press(FIRE);
        waitForScreen(game, 1);
    }

    @Test
    public void placesListTheChapterAndLeftReturnsHome() throws Exception {
        // In chapter 2 the place list has seven entries; LEFT leaves it and puts the home cursor
        // back on entry 2.
        Object game = continueGame("100,0,0,0,0,1,2", NO_ITEMS, FLAGS_ALL_VISITED);
        pick(game, 2);
        waitFor("place list", () -> stat(game, "selectedIndex") == 6);
        assertEquals(7, intOf(get(game, "scene"), "optionCount"));
        press(LEFT);
        waitFor("home menu", () -> atHome(game));
        assertEquals(2, intOf(get(game, "scene"), "selectedIndex"));
    }

    @Test
    public void firstVisitPlaysTheEventLinesOnlyOnce() throws Exception {
        // Ones in the first ten flags make each place's first-visit event pending. Entry 2's event
        // plays three lines before its place opens; on a second visit the place opens at once, so
        // the event ran only once.
        Object game = continueGame("100,0,0,0,0,1,1", NO_ITEMS,
                "1,1,1,1,1,1,1,1,1,1,0,0,0,0,0,0,0,0,0,0");
        visit(game, 2);
        waitForScreen(game, 4);
        assertEquals("薛宝钗：宝兄弟，听说你要去应考了？", dialogText(game));
        press(FIRE);
        assertEquals("贾宝玉：正是，还望姐姐多多指点。", dialogText(game));
        press(FIRE, FIRE);
        waitForScreen(game, 1);
        assertEquals(2, stat(game, "selectedIndex"));
        pick(game, 5);
        waitFor("home menu", () -> atHome(game));
        visit(game, 2);
        waitFor("Baochai's place", () -> stat(game, "selectedIndex") == 2);
        assertEquals(1, intOf(game, "screenState"));
        assertFalse(bool(game, "eventPlaying"));
    }

    @Test
    public void studyAsksABankQuestionAndAppliesTheChosenAnswer() throws Exception {
        Object game = start();
        press(FIRE);
        skipOpeningToHome(game);
        // A new game has first-visit events pending, so entry 1 first plays its three-line event.
        visit(game, 1);
        waitForScreen(game, 4);
        assertEquals("林黛玉：宝哥哥，你又上哪里去了？", dialogText(game));
        press(FIRE, FIRE, FIRE);
        waitForScreen(game, 1);
        // Place entry 1 is study: a greeting line, then a question from a two-question bank whose
        // index answerIndex holds.
        pick(game, 1);
        waitForScreen(game, 4);
        assertEquals("林黛玉：宝哥哥来了，坐下说会儿话吧。", dialogText(game));
        press(FIRE);
        int question = intOf(game, "answerIndex");
        String[] bank = {"“文房四宝”是哪四样？", "初学写字，宜先练哪种字体？"};
        assertEquals("林黛玉：" + bank[question], dialogText(game));
        press(FIRE);
        assertEquals(3, ((String[]) get(get(game, "dialog"), "options")).length);
        // The answer cursor goes 0, 1, 2, 1, ending on the second of three options.
        press(DOWN, DOWN, UP);
        assertEquals(1, intOf(game, "optionIndex"));
        press(FIRE);
        // Each question has its own talent change per option; the second option moves talent[1]
        // from 0 to -2 or 2, and study costs 25 energy, 100 to 75.
        int[] offsets = question == 0 ? new int[] {5, -2, 2} : new int[] {4, 2, -2};
        assertEquals(offsets[1], counters(game, "talent")[1]);
        assertEquals(75, stat(game, "energy"));
        press(FIRE);
        waitForScreen(game, 1);
    }

    @Test
    public void studyIsRefusedBelow25Energy() throws Exception {
        // With 20 energy study shows one refusal line at dialogStage 0 and leaves energy and
        // talent[1] as they were.
        Object game = continueGame("20,0,0,0,0,3,1", NO_ITEMS, FLAGS_ALL_VISITED);
        visit(game, 1);
        waitFor("Daiyu's place", () -> stat(game, "selectedIndex") == 1);
        pick(game, 1);
        waitForScreen(game, 4);
        assertEquals("你看起来很累，快回去好好休息吧！", dialogText(game));
        assertEquals(0, intOf(game, "dialogStage"));
        press(FIRE);
        waitForScreen(game, 1);
        assertEquals(20, stat(game, "energy"));
        assertEquals(0, counters(game, "talent")[1]);
    }

    @Test
    public void shopSellsForEnergyAndRefusesWhenTooTired() throws Exception {
        // Place entry 4 is the shop. From 30 energy, item 1 costs 10 and adds one to
        // itemCounts[1]; from 20 energy, item 5 is refused with nothing changed.
        Object game = continueGame("30,0,0,0,0,2,1", NO_ITEMS, FLAGS_ALL_VISITED);
        visit(game, 4);
        waitFor("shop", () -> stat(game, "selectedIndex") == 4);
        pick(game, 1);
        waitForScreen(game, 4);
        assertEquals("二爷，这是您要的虾须镯（您现有虾须镯1对）", dialogText(game));
        assertEquals(20, stat(game, "energy"));
        assertEquals(1, counters(game, "itemCounts")[1]);
        press(FIRE);
        waitForScreen(game, 1);
        pick(game, 5);
        waitForScreen(game, 4);
        assertEquals("二爷，您的体力不够！", dialogText(game));
        assertEquals(20, stat(game, "energy"));
        assertEquals(0, counters(game, "itemCounts")[5]);
        press(FIRE);
        waitForScreen(game, 1);
        // BACK leaves the shop straight to home, where other places leave through their entry 5.
        press(BACK);
        waitFor("home menu", () -> atHome(game));
    }

    @Test
    public void giftRaisesAffectionByItsPriceAndAGiftYouLackIsRefused() throws Exception {
        // This save gives itemCounts[1] 1, affection[1] 20 and knowledge 10. The grid's second
        // item raises affection[1] to 25 and costs 10 energy, 50 to 40.
        Object game = continueGame("50,10,0,0,0,2,1", "0,1,0,0,0,0,0,20,0,0,0,0,0,0", FLAGS_ALL_VISITED);
        visit(game, 1);
        waitFor("Daiyu's place", () -> stat(game, "selectedIndex") == 1);
        pick(game, 2);
        waitFor("gift grid", () -> bool(game, "giftMode"));
        press(RIGHT, FIRE);
        waitForScreen(game, 4);
        assertEquals(25, counters(game, "affection")[1]);
        assertEquals(40, stat(game, "energy"));
        assertEquals(0, counters(game, "itemCounts")[1]);
        press(FIRE);
        waitForScreen(game, 1);
        // The gift grid stays open with its cursor unchanged after the dialog, so FIRE offers the
        // same item, now none left, and is refused with affection and energy unchanged.
        press(FIRE);
        waitForScreen(game, 4);
        assertEquals("二爷好像没有虾须镯可送了,还是送点别的吧！", dialogText(game));
        assertEquals(25, counters(game, "affection")[1]);
        assertEquals(40, stat(game, "energy"));
        press(FIRE);
        waitForScreen(game, 1);
        press(BACK);
        waitFor("gift grid closed", () -> !bool(game, "giftMode"));
        pick(game, 5);
        waitFor("home menu", () -> atHome(game));
        visit(game, 2);
        waitFor("Baochai's place", () -> stat(game, "selectedIndex") == 2);
        // At place 2, whose affection is 0 in this save, giving is refused before any grid opens,
        // so giftMode stays false.
        pick(game, 2);
        waitForScreen(game, 4);
        assertEquals("薛宝钗：我不能接受您的礼物（需要好感度二十，知识十）", dialogText(game));
        assertFalse(bool(game, "giftMode"));
    }

    @Test
    public void holdingHandsNeedsAffectionAndTalentOfAHundred() throws Exception {
        // affection[1] and affection[2] are 100 and talent[1] is 100 but talent[2] is 99: place 1
        // grants option 3 and sets extraFlags[1], while place 2 refuses over that one point and
        // leaves extraFlags[2] false.
        Object game = continueGame("100,0,0,0,0,9,1", "0,0,0,0,0,0,0,100,100,0,0,100,99,0", FLAGS_ALL_VISITED);
        visit(game, 1);
        waitFor("Daiyu's place", () -> stat(game, "selectedIndex") == 1);
        pick(game, 3);
        waitForScreen(game, 4);
        assertEquals("宝玉，我们一块儿去逛园子吧！", dialogText(game));
        assertTrue(((boolean[]) get(stats(game), "extraFlags"))[1]);
        press(FIRE);
        waitForScreen(game, 1);
        pick(game, 5);
        waitFor("home menu", () -> atHome(game));
        visit(game, 2);
        waitFor("Baochai's place", () -> stat(game, "selectedIndex") == 2);
        pick(game, 3);
        waitForScreen(game, 4);
        assertEquals("宝玉，你的努力还不够，还是用功读书吧！（需要好感度一百，才艺值一百）", dialogText(game));
        assertFalse(((boolean[]) get(stats(game), "extraFlags"))[2]);
    }

    @Test
    public void passingTheExamOpensTheNextChapter() throws Exception {
        // knowledge 100 and ability 100 on day 30 of chapter 1, with itemCounts[0] 1; place entry
        // 5 is the exam.
        Object game = continueGame("40,100,100,0,0,30,1", "1,0,0,0,0,0,9,9,9,0,9,9,9,0",
                "0,0,0,0,0,0,0,0,0,0,1,0,1,1,1,0,1,1,1,0");
        visit(game, 5);
        waitFor("verdict", () -> intOf(game, "state") == 4);
        assertEquals("恭喜您，通过了乡试！", dialogText(game));
        press(FIRE);
        // Passing shows the chapter 2 picture and resets turn, energy, knowledge and all ten
        // affection values, while itemCounts[0] is kept.
        waitForScreen(game, 6);
        assertEquals(2, chapter(game));
        assertEquals(1, stat(game, "turn"));
        assertEquals(100, stat(game, "energy"));
        assertEquals(0, stat(game, "knowledge"));
        assertArrayEquals(new int[10], counters(game, "affection"));
        waitFor("home menu", () -> atHome(game));
        assertEquals(1, counters(game, "itemCounts")[0]);

        // Sleeping past day 60 with the goal met passes the chapter as well.
        Object slept = continueGame("40,100,100,0,0,60,1", NO_ITEMS, "0,0,0,0,0,0,0,0,0,0,1,0,1,1,1,0,1,1,1,0");
        // On day 60, sleeping with the goal met reaches the same verdict and chapter 2 rather than
        // ending the game.
        pick(slept, 1);
        waitFor("verdict", () -> intOf(slept, "state") == 4);
        press(FIRE);
        waitForScreen(slept, 6);
        assertEquals(2, chapter(slept));
        waitFor("home menu", () -> atHome(slept));
        assertFalse(bool(slept, "gameOver"));
    }

    @Test
    public void failedExamNamesTheFirstUnmetRequirementAndDayLimitEndsAtTitle() throws Exception {
        // ability is 60 here, with knowledge 100 as in the passing save, so the verdict names
        // ability. After FIRE the place list is back with its cursor on entry 5.
        Object game = continueGame("40,100,60,0,0,60,1", NO_ITEMS, FLAGS_ALL_VISITED);
        visit(game, 5);
        waitFor("verdict", () -> intOf(game, "state") == 4);
        assertEquals("抱歉，您的能力还不够，没有通过乡试！", dialogText(game));
        press(FIRE);
        waitFor("place list", () -> intOf(game, "state") == 3 && intOf(game, "screenState") == 1);
        assertEquals(6, stat(game, "selectedIndex"));
        assertEquals(5, intOf(get(game, "scene"), "selectedIndex"));
        press(UP, UP, UP, UP, UP);
        press(LEFT);
        waitFor("home menu", () -> atHome(game));
        // Sleeping on day 60 without the goal ends the game at the title, still in chapter 1.
        pick(game, 1);
        waitFor("verdict", () -> intOf(game, "state") == 4);
        assertEquals("整整六十天过去了，你未能通过本阶段的考试！功夫还没到家，还得努力啊！", dialogText(game));
        press(FIRE);
        waitFor("title menu", () -> isTitle(game));
        assertEquals(1, chapter(game));
    }

    static final String CHAPTER_3_PASSED_FLAGS = "0,0,0,0,0,0,0,0,0,0,1,0,1,1,1,0,1,1,1,0";

    /**
     * From the title, continues a chapter 3 game that meets the requirements on the given day and
     * passes it up to the name form: by the exam, or by sleeping past day 60 when the day is 60.
     */
    static Form passFinalExam(Object game, String ranking, int day) throws Exception {
        // Clearing first removes records of earlier rounds, so each round starts from exactly the
        // ranking passed in.
        clearStore();
        // Stats 100,200,200,0,100 in chapter 3 meet the final goal; the day is the score entered
        // into the ranking.
        writeRecords("sixvalue", "100,200,200,0,100," + day + ",3", "arrayvalue", NO_ITEMS,
                "boolvalue", CHAPTER_3_PASSED_FLAGS);
        if (ranking != null) {
            writeRecords("record", ranking);
        }
        TitleMenuTest.choose(game, 1);
        waitFor("home menu", () -> atHome(game));
        // Day 60 reaches the verdict by sleeping at home; any other day through the chapter 3 exam
        // at place entry 6.
        if (day == 60) {
            pick(game, 1);
        } else {
            visit(game, 6);
        }
        waitFor("verdict", () -> intOf(game, "state") == 4);
        assertTrue(dialogText(game).endsWith("入榜！"));
        press(FIRE);
        // FIRE on the verdict replaces the game with a Form asking for the player's name.
        waitFor("name form", () -> current() instanceof Form);
        return (Form) current();
    }

    static void answerForm(Object game, Form form, String name, String command) throws Exception {
        ((TextField) form.get(0)).setString(name);
        // The commands are fields of the game's overlay, fired through the display as a player's
        // choice would be.
        display().commandAction((Command) get(get(game, "overlay"), command), form);
    }

    static String rankWith(Object game, String ranking, int day) throws Exception {
        Form form = passFinalExam(game, ranking, day);
        // Enters the name P, confirms, and reads back the ranking the game then stores.
        answerForm(game, form, "P", "okCommand");
        waitFor("title menu", () -> current() == game && isTitle(game));
        return readRecord("record");
    }

    @Test
    public void finalPassOpensTheNameFormWhichStoresTheRanking() throws Exception {
        Object game = start();
        Form form = passFinalExam(game, null, 10);
        // Pausing and resuming while the form is up must show the form again rather than the game.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
        org.microemu.MIDletBridge.getMIDletAccess().startApp();
        waitFor("the name form shown again", () -> current() == form);
        // A name containing a full-width comma is refused with an Alert, the form returns and
        // nothing is stored.
        answerForm(game, form, "宝，玉", "okCommand");
        waitFor("alert", () -> current() instanceof javax.microedition.lcdui.Alert);
        waitFor("name form again", () -> current() == form);
        assertNull(readRecord("record"));
        answerForm(game, form, "宝玉", "okCommand");
        waitFor("title menu", () -> current() == game && isTitle(game));
        assertEquals("宝玉,10", readRecord("record"));

        // Cancelling the form after a day 60 pass returns to the title with the stored ranking
        // unchanged.
        answerForm(game, passFinalExam(game, "宝玉,10", 60), "黛玉", "cancelCommand");
        waitFor("title menu", () -> current() == game && isTitle(game));
        assertEquals("宝玉,10", readRecord("record"));
    }

    @Test
    public void rankingKeepsAscendingDaysWithTiesAfterAndFiveReadBack() throws Exception {
        Object game = start();
        // Day 10 goes before A,20; day 35 ties B,35 and goes after it; day 30 goes between 20 and
        // 35; day 25 among five pairs stores all six in order.
        assertEquals("P,10,A,20", rankWith(game, "A,20", 10));
        assertEquals("A,20,B,35,P,35", rankWith(game, "A,20,B,35", 35));
        assertEquals("A,20,P,30,B,35", rankWith(game, "A,20,B,35", 30));
        assertEquals("A,10,B,20,P,25,C,30,D,40,E,50", rankWith(game, "A,10,B,20,C,30,D,40,E,50", 25));
        // Title item 2 shows the ranking, read from the stored record, with P,25 in row 2 and D,40
        // in row 4.
        TitleMenuTest.choose(game, 2);
        Object ranking = get(game, "highScoreScreen");
        waitFor("ranking", () -> bool(ranking, "visible"));
        String[][] rows = (String[][]) get(ranking, "rankRows");
        assertArrayEquals(new String[] {"P", "25"}, rows[2]);
        assertArrayEquals(new String[] {"D", "40"}, rows[4]);
    }

    @Test
    public void inGameMenuClosesRestartsSavesSwitchesMusicAndLeaves() throws Exception {
        Object game = continueGame("70,5,6,0,0,8,1", NO_ITEMS, FLAGS_ALL_VISITED);
        Object menu = get(game, "menuView");
        // MENU opens the in-game menu; FIRE on its first item closes it.
        press(MENU);
        waitForScreen(game, 2);
        assertTrue(bool(menu, "visible"));
        press(FIRE);
        waitForScreen(game, 1);
        assertFalse(bool(menu, "visible"));

        // With the store cleared, the three records read back can only come from the menu's third
        // item, save.
        clearStore();
        press(MENU, DOWN, DOWN, FIRE);
        waitForScreen(game, 1);
        assertEquals("70,5,6,0,0,8,1", readRecord("sixvalue"));
        assertEquals(NO_ITEMS, readRecord("arrayvalue"));
        assertEquals(FLAGS_ALL_VISITED, readRecord("boolvalue"));

        // UP twice from the first item reaches the music item, whose submenu is mode 1; there UP
        // and FIRE turn music on, and BACK closes the menu.
        press(MENU, UP, UP, FIRE);
        assertEquals(1, intOf(menu, "mode"));
        press(UP, FIRE);
        assertTrue(bool(game, "musicOn"));
        assertNotNull(get(game, "bgMusic"));
        press(BACK);
        waitForScreen(game, 1);

        press(MENU, BACK);
        waitForScreen(game, 1);
        assertFalse(bool(menu, "visible"));

        // The second item restarts at chapter 1, turn 1, with the opening scroll.
        press(MENU, DOWN, FIRE);
        waitForScreen(game, 3);
        assertEquals(1, chapter(game));
        assertEquals(1, stat(game, "turn"));
        skipOpeningToHome(game);

        // UP from the first item wraps to the last, which returns to the title and drops the
        // scene.
        press(MENU, UP, FIRE);
        waitFor("title menu", () -> isTitle(game));
        assertNull(get(game, "scene"));
    }

    @Test
    public void continueResumesTheGameSavedFromTheMenu() throws Exception {
        String items = "1,2,0,0,3,0,21,22,23,0,31,32,33,0";
        String flags = "0,1,0,1,0,0,0,0,1,0,1,0,1,1,1,0,1,1,1,0";
        // Sleeping from day 17 with 55 energy, then saving, stores day 18 and energy 100 with the
        // other stats kept; Continue then loads that save back into the stats and the item and
        // flag arrays.
        Object game = continueGame("55,12,34,7,0,17,2", items, flags);
        pick(game, 1);
        waitForScreen(game, 4);
        press(FIRE);
        waitForScreen(game, 1);
        clearStore();
        press(MENU, DOWN, DOWN, FIRE);
        waitForScreen(game, 1);
        assertEquals("100,12,34,7,0,18,2", readRecord("sixvalue"));
        assertEquals(items, readRecord("arrayvalue"));
        assertEquals(flags, readRecord("boolvalue"));
        press(MENU, UP, FIRE);
        waitFor("title menu", () -> isTitle(game));

        TitleMenuTest.choose(game, 1);
        waitFor("home menu", () -> atHome(game));
        assertEquals(18, stat(game, "turn"));
        assertEquals(100, stat(game, "energy"));
        assertEquals(34, stat(game, "ability"));
        assertEquals(7, stat(game, "martial"));
        assertEquals(2, chapter(game));
        assertEquals(3, counters(game, "itemCounts")[4]);
        assertEquals(23, counters(game, "affection")[2]);
        assertEquals(33, counters(game, "talent")[2]);
        assertTrue(((boolean[]) get(stats(game), "extraFlags"))[0]);
        assertFalse(((boolean[]) get(stats(game), "flags"))[2]);
    }

    @Test
    public void continueWithoutACompleteSaveStartsANewGame() throws Exception {
        Object game = start();
        // With only sixvalue written and no arrayvalue or boolvalue, Continue starts a new game at
        // the opening scroll.
        writeRecords("sixvalue", "55,12,34,7,0,17,2");
        TitleMenuTest.choose(game, 1);
        waitFor("opening scroll", () -> intOf(game, "state") == 3 && intOf(game, "screenState") == 3);
        assertEquals(1, stat(game, "turn"));
        assertEquals(0, stat(game, "knowledge"));
    }
}
