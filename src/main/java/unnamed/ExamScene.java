/*
 * Runs the play screens of a three-chapter study game with affection, gifts and visits: an opening
 * animation, the home and places scenes, study quizzes, a status screen and chapter results. A
 * single screenState value decides both what renderInGame paints and how onInGameKey reads input,
 * while timer events handled by onCustomEvent drive the opening and blink the cursors. Menu
 * entries are described by tables indexed by chapter - 1 and by the scene index kept in
 * stats.selectedIndex, and runSelectedEntry turns the chosen entry into a call through
 * dispatchAction. End results go into the static outcome, which onMessageKey acts on. Progress and
 * the turn ranking are saved through SaveStore.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ExamScene extends GameScreen {
   /**
    * Created just before SaveStore work; renderMessage, resetGame and saveGame set it back to null
    * once they are done.
    */
   public SaveStore recordStore = null;
   /**
    * Result of the last end-of-chapter or end-of-session check, read by onMessageKey when the
    * message is confirmed: 0 returns to the title menu, 1 goes back to the places menu, 2 opens
    * name entry and 3 starts the next chapter.
    */
   public static int outcome = 0;
   /**
    * When set, the next renderMessage call writes playerName and the current turn into the saved
    * ranking instead of drawing, then returns to the title menu.
    */
   public static boolean saveScore = false;
   /**
    * When set, renderMessage returns to the title menu instead of drawing anything.
    */
   public static boolean exitRequested = false;
   /**
    * Name stored together with the turn count in the ranking that renderMessage writes.
    */
   public static String playerName = null;

   /**
    * Fills the per-chapter tables. Each outer row is chosen with chapter - 1, so chapter must stay
    * in 1..3 while any of them is read.
    */
   public ExamScene(DXMIDlet midlet) {
      super(midlet);
      this.recordStore = null;
      this.actionPending = false;
      this.selectedIndex = -1;
      this.menuView = null;
      this.screenState = 1;
      this.previousState = 1;
      // Six item counts, copied from PlayerData on every frame in gift mode and drawn by slotBar
      // at slotX/slotY.
      this.slotValues = new int[6];
      // These one-element arrays feed the day counter, whose digits are drawn at y 8.
      this.dayBarX = new int[] { 0 };
      this.dayBarY = new int[] { 8 };
      this.dayBarValue = new int[1];
      // Speaker name for each place, used as the prefix of study, gift and refusal messages; empty
      // strings fill places that have no character.
      this.characterNames = new String[][]{{"教书先生", "林黛玉", "薛宝钗", "贾探春", "", "", "", "", ""}, {"教书先生", "练武先生", "林黛玉", "薛宝钗", "", "", "", "", "史湘云"}, {"教书先生", "妙玉", "林黛玉", "薛宝钗", "", "", "", "", "贾元春"}};
      this.itemDescriptions = new String[][]{{"宝玉，我们一块儿去采花吧！", "宝玉，我们一块儿去逛园子吧！", "宝玉，我们一块儿去放风筝吧！"}, {"宝玉，我们一块去采花吧！", "宝玉，我们一块儿去逛园子吧！", "宝玉，这是姐姐亲自为你做的鞋子！"}, {"宝玉，我们一块去采花吧！", "宝玉，我们一块儿去逛园子吧！", "宝玉，看在你够努力的份上，这是姐姐给你的奖品！"}};
      // Background image for each place under /res/, loaded by visitCharacter and when a pending
      // action finishes in state 4.
      this.characterImages = new String[][]{{"xuetang.png", "daiyu.png", "baochai.png", "tanchun.png", "", "", "", "", ""}, {"xuetang.png", "wuguan.png", "daiyu.png", "baochai.png", "", "", "", "", "xiangyun.png"}, {"xuetang.png", "miaoyu.png", "daiyu.png", "baochai.png", "", "", "", "", "yuanchun.png"}};
      // Maps a place to the scene index stored in stats.selectedIndex, which is also that place's
      // first-visit flag index. Chapter 1's row has six entries, and only chapters 2 and 3 pass 8
      // to visitCharacter through actionArgs.
      this.characterIndex = new int[][]{{0, 1, 2, 3, -1, -1}, {0, 1, 2, 3, -1, -1, -1, -1, 8}, {0, 1, 2, 3, -1, -1, -1, -1, 8}};
      // The affection slot a place feeds, or -1 where there is none. Each slot number also matches
      // that character's talent slot in addTalent, so holdHands(slot) can test both counters with
      // one index.
      this.affectionSlot = new int[][]{{-1, 1, 2, 0, -1, -1, -1, -1, -1}, {-1, -1, 1, 2, -1, -1, -1, -1, 0}, {-1, -1, 1, 2, -1, -1, -1, -1, 0}};
      // Row of DistinctRandom.dialogueLines played by visitCharacter and stepped through while
      // eventPlaying is set.
      this.eventIndex = new int[][]{{4, 0, 1, 7, -1, -1, -1, -1, -1}, {4, 5, 0, 1, -1, -1, -1, -1, 2}, {4, 6, 0, 1, -1, -1, -1, -1, 3}};
      // For each place, the question number of each study entry, indexed by the scene's selected
      // entry; it picks the rows of DistinctRandom.quizQuestions, quizOptions and offsetTable. The
      // -1 entries sit under entries that are not study actions, and empty arrays mark places
      // without study. Example: chapter 1, place 1, entry 1 gives question 4.
      this.questionIndex = new int[][][]{{{0, 2, -1, -1}, {18, 4, -1, -1, -1}, {20, 10, -1, -1, -1}, {17, 7, -1, -1, -1}, new int[0], new int[0], new int[0], new int[0], new int[0]}, {{1, 3, -1, -1}, {13, -1, -1}, {16, 5, -1, -1, -1}, {19, 11, -1, -1, -1}, new int[0], new int[0], new int[0], new int[0], {21, 8, -1, -1, -1}}, {{24, 25, -1, -1}, {14, -1, -1}, {15, 6, -1, -1, -1}, {22, 12, -1, -1, -1}, new int[0], new int[0], new int[0], new int[0], {23, 9, -1, -1, -1}}};
      // Parallel to questionIndex: the label at the same position decides which PlayerData counter
      // receives the answer's delta, and it is also spliced into the result message. Example:
      // chapter 1, place 1, entry 1 holds the label that onInGameKey sends to addTalent(1).
      this.attributeNames = new String[][][]{{{"知识", "能力", "", ""}, {"好感度", "书法", "", "", ""}, {"好感度", "下棋", "", "", ""}, {"好感度", "弹琴", "", "", ""}, new String[0], new String[0], new String[0], new String[0], new String[0]}, {{"知识", "能力", "", ""}, {"武术", "", ""}, {"好感度", "书法", "", "", ""}, {"好感度", "下棋", "", "", ""}, new String[0], new String[0], new String[0], new String[0], {"好感度", "弹琴", "", "", ""}}, {{"知识", "能力", ""}, {"修行", "", ""}, {"好感度", "书法", "", "", ""}, {"好感度", "下棋", "", "", ""}, new String[0], new String[0], new String[0], new String[0], {"好感度", "弹琴", "", "", ""}}};
      // Number of menu entries for each scene index. runSelectedEntry ignores any selection at or
      // past this count.
      this.slotCount = new int[][]{{4, 6, 6, 6, 6, 3, 6, 0}, {4, 3, 6, 6, 6, 3, 7, 0, 6}, {4, 3, 6, 6, 6, 3, 7, 0, 6}};
      // Action code for each menu entry, decoded by dispatchAction. Scene 4 holds the six gift
      // purchases, scene 5 the home menu, and scene 6 the visits, showShop and finishChapter.
      this.actionTypes = new int[][][]{{{0, 0, 4, 2}, {0, 0, 1, 10, 4, 2}, {0, 0, 1, 10, 4, 2}, {0, 0, 1, 10, 4, 2}, {8, 8, 8, 8, 8, 8}, {4, 5, 6}, {7, 7, 7, 7, 3, 9}, new int[0]}, {{0, 0, 4, 2}, {0, 4, 2}, {0, 0, 1, 10, 4, 2}, {0, 0, 1, 10, 4, 2}, {8, 8, 8, 8, 8, 8}, {4, 5, 6}, {7, 7, 7, 7, 7, 3, 9}, new int[0], {0, 0, 1, 10, 4, 2}}, {{0, 0, 4, 2}, {0, 4, 2}, {0, 0, 1, 10, 4, 2}, {0, 0, 1, 10, 4, 2}, {8, 8, 8, 8, 8, 8}, {4, 5, 6}, {7, 7, 7, 7, 7, 3, 9}, new int[0], {0, 0, 1, 10, 4, 2}}};
      // Argument passed with each action code. Example: chapter 1, scene 1, entry 3 has type 10
      // and argument 1, which calls holdHands(1).
      this.actionArgs = new int[][][]{{{0, 0, -1, -1}, {1, 1, -1, 1, -1, -1}, {2, 2, -1, 2, -1, -1}, {3, 3, -1, 0, -1, -1}, {0, 1, 2, 3, 4, 5}, {-1, -1, -1}, {0, 1, 2, 3, -1, -1}, new int[0]}, {{0, 0, -1, -1}, {1, -1, -1}, {2, 2, -1, 1, -1, -1}, {3, 3, -1, 2, -1, -1}, {0, 1, 2, 3, 4, 5, 6}, {-1, -1, -1}, {0, 1, 2, 3, 8, -1, -1}, new int[0], {4, 4, -1, 0, -1, -1}}, {{0, 0, -1, -1}, {1, -1, -1}, {2, 2, -1, 1, -1, -1}, {3, 3, -1, 2, -1, -1}, {0, 1, 2, 3, 4, 5, 6}, {-1, -1, -1}, {0, 1, 2, 3, 8, -1, -1}, new int[0], {4, 4, -1, 0, -1, -1}}};
      // Purchase message fragments for item indexes 0..5; purchaseGift follows one of them with
      // the new count and the matching itemUnits entry.
      this.itemNames = new String[]{"胭脂膏（您现有胭脂膏", "虾须镯（您现有虾须镯", "上等宫扇（您现有上等宫扇", "玉钗（您现有玉钗", "夜明珠（您现有夜明珠", "玉如意（您现有玉如意"};
      this.itemUnits = new String[]{"盒）", "对）", "把）", "个）", "个）", "柄）"};
      this.randomSource = null;
      this.dialog = null;
      this.stats = null;
      this.scene = null;
      this.eventPlaying = false;
      this.dialogIndex = 0;
      this.dialogStage = 0;
      this.optionIndex = 0;
      this.answerIndex = -1;
      this.messageBuffer = null;
      this.gameOver = false;
      this.giftMode = false;
      this.giftImage = null;
      this.giftCursor = 0;
      this.cursorImage = null;
      this.dayImage = null;
      this.backgroundImage = null;
      this.skyImage = null;
      this.topImage = null;
      this.topX = topStartX;
      this.topY = topStartY;
      this.middleImage = null;
      this.middleX = middleStartX;
      this.middleY = middleStartY;
      this.middleHeight = middleStartHeight;
      this.bottomImage = null;
      this.stateImage = null;
      this.cursorSelectImage = null;
      // Starts the sky strip 18 pixels above the bottom piece. With the static start of 68 that is
      // 50.
      this.skyScroll = bottomY - 18;
      this.cursorVisible = true;
   }

   /**
    * Prepares a chapter start. The random source and the settings menu are built once and kept
    * across chapters, and the home background and the chapter title image are loaded. The title
    * file name carries the chapter number, so chapter 2 loads /res/xumu2.png. A failed load is
    * only printed.
    */
   public final void startGame() {
      if (checkSeed10 != GameCanvas.keys[10]) {
         return;
      }

      if (this.randomSource == null) {
         this.randomSource = new DistinctRandom();
      }

      if (this.menuView == null) {
         this.menuView = new SettingsMenu(this);
      }

      this.backgroundImage = null;

      try {
         this.backgroundImage = Image.createImage("/res/homeback.png");
         chapterImage = Image.createImage(new StringBuffer().append("/res/xumu").append(chapter).append(".png").toString());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Timer callbacks that run the opening as a chain: 22 grows the middle piece and then schedules
    * 24, 24 starts 21 to scroll the sky, 21 schedules 23 to show the chapter title, and 23
    * schedules 25 to load the home scene. Event 20 only toggles the blinking cursor. Each
    * repeating task cancels itself before it schedules the next step, so one step of the chain
    * runs at a time.
    */
   public final void onCustomEvent(int event) {
      if (checkSeed12 != GameCanvas.keys[12]) {
         return;
      }

      if (event == 21) {
         // Moves the sky up one pixel per 100 ms tick. Starting from 50 it reaches -60 after 110
         // ticks.
         --this.skyScroll;
         if (this.skyScroll <= -60) {
            this.cancelTask(null, 21);
            this.scheduleOnce(null, 23, 5000);
         }
      } else {
         if (event == 20) {
            this.cursorVisible = !this.cursorVisible;
            return;
         }

         if (event == 22) {
            // The test runs before growing, so the height can end up to ten pixels past the limit.
            // For example, a 320-pixel screen and a 40-pixel top image give a limit of 220, so
            // middleHeight steps 20, 30, … 230 and the next tick stops. bottomY moves with it so
            // the bottom piece stays under the last tile.
            if (this.middleHeight <= screenHeight - 2 * this.topImage.getHeight() - 20) {
               bottomY += 10;
               this.middleHeight += 10;
            } else {
               this.cancelTask(null, 22);
               this.scheduleOnce(null, 24, 4000);
            }
         } else if (event == 23) {
            // Dropping skyImage also makes resetGame reload the four opening images next time,
            // because it loads them only while skyImage is null.
            this.skyImage = null;
            this.screenState = 6;
            this.scheduleOnce(null, 25, 3500);
         } else if (event == 24) {
            this.scheduleTask(null, 21, 100);
         } else if (event == 25) {
            try {
               this.dayImage = Image.createImage("/res/dayimg.png");
               this.backgroundImage = Image.createImage("/res/homeback.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            // Scene index 5 is the home menu, whose entries run showState, sleepRest and
            // showPlaces.
            this.stats.selectedIndex = 5;
            this.scene = new HomeScene(this);
            this.screenState = 1;
         }
      }
   }

   /**
    * Puts the three opening pieces back at their start positions. bottomX and bottomY are static
    * and event 22 moves bottomY, so this must run before skyScroll is derived from bottomY.
    */
   private void resetState() {
      if (checkSeed10 != GameCanvas.keys[10]) {
         return;
      }

      this.topX = topStartX;
      this.topY = topStartY;
      this.middleX = middleStartX;
      this.middleY = middleStartY;
      this.middleHeight = middleStartHeight;
      bottomX = bottomStartX;
      bottomY = bottomStartY;
   }

   /**
    * Routes a key by screenState: 3 is the opening, 1 the scene or gift grid, 2 the settings menu,
    * 5 the status screen, 4 a message with its follow-up steps and 6 the chapter title. Direction
    * and confirm tests read bits of keyState, while the codes -6, -7 and -11 are compared against
    * key.
    */
   public final void onInGameKey(int key) {
      if (checkSeed12 != GameCanvas.keys[12]) {
         return;
      }

      if (this.screenState == 3) {
         // Skipping the opening cancels every step of the timer chain, then schedules 25 to reach
         // home after 1500 ms while the title image shows.
         if (key == -7 || key == -11) {
            this.cancelTask(null, 22);
            this.cancelTask(null, 24);
            this.cancelTask(null, 21);
            this.cancelTask(null, 23);
            this.scheduleOnce(null, 25, 1500);
            this.skyImage = null;
            System.gc();
            this.screenState = 6;
            return;
         }
      } else if (this.screenState == 1) {
         if (this.giftMode) {
            // The gift cursor 0..5 is two rows of three. The first two bit pairs both jump to the
            // other row (1 becomes 4, and 4 becomes 1). The next two step backward and forward,
            // wrapping between 0 and 5.
            if ((keyState & 2) != 0 || (keyState & 1048576) != 0) {
               this.giftCursor = this.giftCursor >= 3 ? this.giftCursor - 3 : this.giftCursor + 3;
            } else if ((keyState & 64) != 0 || (keyState & 67108864) != 0) {
               this.giftCursor = this.giftCursor >= 3 ? this.giftCursor - 3 : this.giftCursor + 3;
            } else if ((keyState & 4) != 0 || (keyState & 4194304) != 0) {
               this.giftCursor = this.giftCursor > 0 ? this.giftCursor - 1 : 5;
            } else if ((keyState & 32) != 0 || (keyState & 16777216) != 0) {
               this.giftCursor = this.giftCursor == 5 ? 0 : this.giftCursor + 1;
            } else if ((keyState & 256) != 0 || (keyState & 8388608) != 0) {
               // The gift is refused with a message when none of that item is left or energy is
               // below 10. Otherwise the current place's affection slot gains the item's price,
               // one item is removed and 10 energy is spent. Each result moves to state 4 while
               // giftMode stays set.
               if (this.stats.getItemCount(this.giftCursor) == 0) {
                  this.dialog = null;
                  this.messageBuffer = null;
                  this.messageBuffer = new StringBuffer("二爷好像没有");
                  this.messageBuffer.append(PlayerData.getItemName(this.giftCursor));
                  this.messageBuffer.append("可送了,还是送点别的吧！");
                  this.dialog = new MessageBox(this.messageBuffer.toString());
                  this.screenState = 4;
               } else if (this.stats.energy < 10) {
                  this.dialog = null;
                  this.dialog = new MessageBox("二爷脸色苍白，看来是需要休息了！");
                  this.screenState = 4;
               } else {
                  this.dialog = null;
                  this.messageBuffer = null;
                  // place is the current scene index; affectionSlot maps it to the PlayerData
                  // slot.
                  int place = this.stats.selectedIndex;
                  this.stats.addAffection(this.affectionSlot[chapter - 1][place], this.stats.getItemPrice(this.giftCursor));
                  this.stats.decrementItem(this.giftCursor);
                  this.stats.consumeEnergy(10);
                  this.messageBuffer = new StringBuffer(this.characterNames[chapter - 1][place]);
                  this.messageBuffer.append("：看来你还是有心之人啊！");
                  this.messageBuffer.append(PlayerData.getItemName(this.giftCursor));
                  this.messageBuffer.append("给我（好感度加");
                  this.messageBuffer.append(PlayerData.getNumberText(this.giftCursor));
                  this.messageBuffer.append("，体力减少十）");
                  this.dialog = new MessageBox(this.messageBuffer.toString());
                  this.screenState = 4;
               }
            } else if (key == -6) {
               this.previousState = this.screenState;
               this.screenState = 2;
               this.menuView.show();
            } else if (key == -7 || key == -11) {
               this.giftImage = null;
               this.cursorImage = null;
               System.gc();
               this.giftMode = false;
            }

            System.gc();
            return;
         }

         if (key == -6) {
            this.previousState = this.screenState;
            this.screenState = 2;
            this.menuView.show();
            return;
         }

         // Outside gift mode, every other key goes to the scene's own menu handling.
         this.scene.handleKey(key);
      } else if (this.screenState == 2) {
         this.menuView.handleKey(key);
      } else if (this.screenState == 5) {
         if (key == -6) {
            this.previousState = this.screenState;
            this.screenState = 2;
            this.menuView.show();
            return;
         }

         if (key == -7 || key == -11) {
            this.stateImage = null;
            System.gc();
            this.screenState = 1;
            return;
         }
      } else if (this.screenState == 4) {
         // While the goal is reached, -6 no longer opens the menu from a message.
         if (key == -6 && !this.stats.isGoalReached()) {
            this.previousState = this.screenState;
            this.screenState = 2;
            this.menuView.show();
            return;
         }

         // A pending action is finished on confirm. If clampTurnLimit reports the limit, the
         // session ends here. Otherwise selectedIndex chooses the next scene: 0 and 1 rebuild it
         // over the current character's background, 2 to 4 return to the home scene at index 5,
         // and any other value only clears the flag.
         if (this.actionPending && ((keyState & 256) != 0 || (keyState & 8388608) != 0)) {
            this.dialog = null;
            System.gc();
            if (this.stats.clampTurnLimit()) {
               this.finishSession();
               return;
            }

            switch(this.selectedIndex) {
            case 0:
               this.backgroundImage = null;
               this.scene = null;
               System.gc();
               try {
                  this.backgroundImage = Image.createImage(
                        new StringBuffer()
                           .append("/res/")
                           .append(this.characterImages[chapter - 1][this.stats.selectedIndex])
                           .toString()
                     );
               } catch (IOException e) {
                  e.printStackTrace();
               }
               this.scene = new HomeScene(this);
               break;
            case 1:
               this.backgroundImage = null;
               this.scene = null;
               System.gc();
               try {
                  this.backgroundImage = Image.createImage(
                     new StringBuffer()
                        .append("/res/")
                        .append(this.characterImages[chapter - 1][this.stats.selectedIndex])
                        .toString()
                  );
               } catch (IOException e) {
                  e.printStackTrace();
               }
               this.scene = new HomeScene(this);
               break;
            case 2:
               this.backgroundImage = null;
               this.scene = null;
               System.gc();
               this.stats.selectedIndex = 5;
               try {
                  this.backgroundImage = Image.createImage("/res/homeback.png");
                  this.dayImage = Image.createImage("/res/dayimg.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }
               this.scene = new HomeScene(this);
               break;
            case 3:
               this.backgroundImage = null;
               this.scene = null;
               System.gc();
               this.stats.selectedIndex = 5;
               try {
                  this.backgroundImage = Image.createImage("/res/homeback.png");
                  this.dayImage = Image.createImage("/res/dayimg.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }
               this.scene = new HomeScene(this);
               break;
            case 4:
               this.backgroundImage = null;
               this.scene = null;
               System.gc();
               this.stats.selectedIndex = 5;
               try {
                  this.backgroundImage = Image.createImage("/res/homeback.png");
                  this.dayImage = Image.createImage("/res/dayimg.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }
               this.scene = new HomeScene(this);
               break;
            default:
               break;
            }

            this.actionPending = false;
         }

         // After a gift result, confirm drops the message. When no event or quiz step is pending,
         // the last branch below then returns to state 1 with the grid still open.
         if (this.giftMode && ((keyState & 256) != 0 || (keyState & 8388608) != 0)) {
            this.dialog = null;
            System.gc();
         }

         // place is the scene index set by visitCharacter, goHome or the other scene changes, and
         // it selects the event and quiz rows below.
         int place = this.stats.selectedIndex;
         if (this.eventPlaying) {
            if ((keyState & 256) != 0 || (keyState & 8388608) != 0) {
               this.dialog = null;
               System.gc();
               ++this.dialogIndex;
               if (this.dialogIndex < DistinctRandom.dialogueLines[this.eventIndex[chapter - 1][place]].length) {
                  this.dialog = new MessageBox(DistinctRandom.dialogueLines[this.eventIndex[chapter - 1][place]][this.dialogIndex]);
                  return;
               }

               try {
                  if (place == 0) {
                     this.backgroundImage = null;
                     System.gc();
                     this.backgroundImage = Image.createImage(
                        new StringBuffer()
                           .append("/res/")
                           .append(this.characterImages[chapter - 1][this.stats.selectedIndex])
                           .toString()
                     );
                  } else if (place == 1) {
                     this.backgroundImage = null;
                     System.gc();
                     this.backgroundImage = Image.createImage(
                        new StringBuffer()
                           .append("/res/")
                           .append(this.characterImages[chapter - 1][this.stats.selectedIndex])
                           .toString()
                     );
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }

               this.eventPlaying = false;
               this.dialogIndex = 0;
               this.screenState = 1;
               return;
            }
         } else if (this.dialogStage == 1) {
            if ((keyState & 256) != 0 || (keyState & 8388608) != 0) {
               this.dialog = null;
               System.gc();
               this.answerIndex = this.randomSource.nextDistinct(
                  DistinctRandom.quizQuestions[this.questionIndex[chapter - 1][place][this.scene.selectedIndex]].length
               );
               this.dialog = new MessageBox(
                  new StringBuffer()
                     .append(this.characterNames[chapter - 1][place])
                     .append("：")
                     .append(
                        DistinctRandom.quizQuestions[this.questionIndex[chapter - 1][place][this.scene.selectedIndex]][this.answerIndex]
                     )
                     .toString()
               );
               ++this.dialogStage;
               return;
            }
         } else if (this.dialogStage == 2) {
            // Step 2 to 3 shows the three options for the same variant and loads the option cursor
            // image once; scoring clears it again.
            if ((keyState & 256) != 0 || (keyState & 8388608) != 0) {
               this.dialog = null;
               System.gc();
               this.dialog = new MessageBox(DistinctRandom.quizOptions[this.questionIndex[chapter - 1][place][this.scene.selectedIndex]][this.answerIndex]);
               ++this.dialogStage;

               try {
                  if (this.cursorSelectImage != null) {
                     return;
                  }

                  this.cursorSelectImage = Image.createImage("/res/diacur.png");
               } catch (Exception e) {
                  e.printStackTrace();
               }

               return;
            }
         } else if (this.dialogStage == 3) {
            // optionIndex cycles over the three options in both directions: from 0 one direction
            // gives 2, and from 2 the other gives 0.
            if ((keyState & 2) != 0 || (keyState & 1048576) != 0) {
               this.optionIndex = this.optionIndex > 0 ? this.optionIndex - 1 : 2;
               return;
            }

            if ((keyState & 64) != 0 || (keyState & 67108864) != 0) {
               this.optionIndex = (this.optionIndex + 1) % 3;
               return;
            }

            if ((keyState & 256) != 0 || (keyState & 8388608) != 0) {
               // The delta comes from offsetTable[question][variant][option]. The label at the
               // same position in attributeNames picks the counter: three labels go to talent
               // slots 1, 2 and 0, and the affection label uses the place's affection slot. Every
               // answer costs 25 energy, whatever the delta.
               int delta = DistinctRandom.offsetTable[
                  this.questionIndex[chapter - 1][place][this.scene.selectedIndex]
               ][this.answerIndex][this.optionIndex];
               String attribute = this.attributeNames[chapter - 1][place][this.scene.selectedIndex];
               if (attribute.equals("好感度")) {
                  this.stats.addAffection(this.affectionSlot[chapter - 1][place], delta);
               } else if (attribute.equals("书法")) {
                  this.stats.addTalent(1, delta);
               } else if (attribute.equals("下棋")) {
                  this.stats.addTalent(2, delta);
               } else if (attribute.equals("弹琴")) {
                  this.stats.addTalent(0, delta);
               } else if (attribute.equals("武术")) {
                  this.stats.addMartial(delta);
               } else if (attribute.equals("知识")) {
                  this.stats.addKnowledge(delta);
               } else if (attribute.equals("能力")) {
                  this.stats.addAbility(delta);
               } else if (attribute.equals("修行")) {
                  this.stats.addCultivation(delta);
               }

               this.stats.consumeEnergy(25);
               // The message is chosen by delta: 2, 4 and 5 have their own text, and any other
               // value uses the text that reports a decrease of two.
               if (delta == 2) {
                  this.messageBuffer = null;
                  this.messageBuffer = new StringBuffer()
                     .append(this.characterNames[chapter - 1][place])
                     .append("：")
                     .append("回答可以（")
                     .append(this.attributeNames[chapter - 1][place][this.scene.selectedIndex])
                     .append("增加二，体力减少二十五）");
               } else if (delta == 4) {
                  this.messageBuffer = null;
                  this.messageBuffer = new StringBuffer()
                     .append(this.characterNames[chapter - 1][place])
                     .append("：")
                     .append("说的很对（")
                     .append(this.attributeNames[chapter - 1][place][this.scene.selectedIndex])
                     .append("增加四，体力减少二十五）");
               } else if (delta == 5) {
                  this.messageBuffer = null;
                  this.messageBuffer = new StringBuffer()
                     .append(this.characterNames[chapter - 1][place])
                     .append("：")
                     .append("说的很对（")
                     .append(this.attributeNames[chapter - 1][place][this.scene.selectedIndex])
                     .append("增加五，体力减少二十五）");
               } else {
                  this.messageBuffer = null;
                  this.messageBuffer = new StringBuffer()
                     .append(this.characterNames[chapter - 1][place])
                     .append("：")
                     .append("回答欠妥（")
                     .append(this.attributeNames[chapter - 1][place][this.scene.selectedIndex])
                     .append("减少二，体力减少二十五）");
               }

               this.dialog = null;
               System.gc();
               this.dialog = new MessageBox(this.messageBuffer.toString());
               // -1 is not a quiz step, so the next confirm falls through to the last branch and
               // returns to the scene.
               this.dialogStage = -1;
               this.cursorSelectImage = null;
               return;
            }
         } else if ((keyState & 256) != 0 || (keyState & 8388608) != 0) {
            this.dialog = null;
            System.gc();
            this.screenState = 1;
            return;
         }
      } else if (this.screenState == 6 && ((keyState & 256) != 0 || (keyState & 8388608) != 0)) {
         this.cancelTask(null, 25);

         try {
            this.dayImage = Image.createImage("/res/dayimg.png");
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.stats.selectedIndex = 5;
         this.scene = new HomeScene(this);
         this.screenState = 1;
      }
   }

   /**
    * Handles confirm on an end-of-chapter or end-of-session message, acting on the value left in
    * outcome.
    */
   public final void onMessageKey(int key) {
      if (checkSeed8 != GameCanvas.keys[8]) {
         return;
      }

      if (this.screenState == 4 && ((keyState & 256) != 0 || (keyState & 8388608) != 0)) {
         this.dialog = null;
         // Outcome 0 drops the background and returns to the title menu.
         if (outcome == 0) {
            this.backgroundImage = null;
            System.gc();
            this.setState(2);
            this.titleMenu.show();
            return;
         }

         if (outcome == 1) {
            try {
               this.dayImage = Image.createImage("/res/dayimg.png");
               this.backgroundImage = Image.createImage("/res/homeback.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.dialog = null;
            // Outcome 1 reopens the places menu (scene 6) with the selection on its finishChapter
            // entry. That is entry 5 in chapter 1's six-entry list and entry 6 in the seven-entry
            // list of later chapters.
            this.stats.selectedIndex = 6;
            this.scene = new HomeScene(this);
            if (chapter == 1) {
               this.scene.selectedIndex = 5;
            } else {
               this.scene.selectedIndex = 6;
            }

            this.setState(3);
            this.screenState = 1;
            return;
         }

         // Outcome 2 opens name entry through NameInputScreen.
         if (outcome == 2) {
            this.backgroundImage = null;
            System.gc();
            this.overlay = new NameInputScreen(this);
            this.overlay.showForm();
            return;
         }

         // Outcome 3 moves to the next chapter. chapter is raised before startGame so the new
         // title image is loaded, the counters are reset with turn back to 1, and event 25 brings
         // up the home scene after 1500 ms unless a confirm skips it.
         if (outcome == 3) {
            this.setState(3);
            this.screenState = 6;
            this.gameOver = false;
            ++chapter;

            // All flags are set again so each visit event plays once in the new chapter. The extra
            // flags earned through holdHands have to be earned again.
            for (int index = 0; index < this.stats.flags.length; ++index) {
               this.stats.flags[index] = true;
            }

            for (int index = 0; index < this.stats.extraFlags.length; ++index) {
               this.stats.extraFlags[index] = false;
            }

            this.stats.turn = 1;
            this.stats.reset();
            this.scheduleOnce(null, 25, 1500);
            this.startGame();
         }
      }
   }

   /**
    * Paints one frame in layers: the background and day counter, then the screen for screenState,
    * then the settings menu on top in state 2. While the menu is open, the screen under it is
    * drawn only when hidden is set, and each branch clears hidden after drawing once.
    */
   public final void renderInGame(Graphics graphics, int frame) {
      if (checkSeed11 != GameCanvas.keys[11]) {
         return;
      }

      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if (this.backgroundImage != null && (this.screenState != 2 || this.hidden)) {
         graphics.drawImage(this.backgroundImage, 0, 0, 0);
      }

      // The day counter is hidden once gameOver is set. Its x is recomputed each frame from the
      // screen width so the digits sit dayBarOffset pixels into the day image. For example, a
      // 240-pixel screen and a 60-pixel image put the image at 181 and the digits at 216.
      if (this.dayImage != null && !this.gameOver && (this.screenState != 2 || this.hidden)) {
         graphics.drawImage(this.dayImage, screenWidth - this.dayImage.getWidth() + 1, 0, 0);
         this.dayBarX[0] = screenWidth - this.dayImage.getWidth() + this.dayBarOffset;
         this.dayBarValue[0] = this.stats.turn;
         setupBar(this.dayBar, this.dayBarX, this.dayBarY, this.dayBarValue);
         this.dayBar.draw(graphics);
      }

      graphics.setColor(0);
      // Opening: the middle image is tiled every 10 pixels, middleHeight / 10 times (230 gives 23
      // tiles), and the sky image is drawn through a clip over the middle area. The clip height
      // middleY + middleHeight - 48 equals middleHeight while middleY stays at its start of 48.
      // The previous clip is restored afterwards.
      if (this.screenState == 3) {
         graphics.setColor(16578018);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         graphics.drawImage(this.topImage, this.topX, this.topY, 0);

         for (int row = 0; row < this.middleHeight / 10; ++row) {
            graphics.drawImage(this.middleImage, this.middleX, this.middleY + row * 10, 0);
         }

         graphics.drawImage(this.bottomImage, bottomX, bottomY, 0);
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         graphics.clipRect(this.middleX, this.middleY, this.middleImage.getWidth(), this.middleY + this.middleHeight - 48);
         graphics.drawImage(this.skyImage, 35, this.skyScroll, 0);
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      } else if (this.screenState == 6) {
         graphics.setColor(255);
         graphics.drawImage(chapterImage, 0, 0, 0);
         graphics.setColor(16777215);
      } else if (this.screenState != 1 && (this.screenState != 2 || this.previousState != 1 || this.gameOver || !this.hidden)) {
         if (this.screenState == 4 || this.screenState == 2 && this.previousState == 4 && !this.gameOver && this.hidden) {
            if (this.hidden) {
               this.hidden = false;
            }

            if (this.scene != null) {
               this.scene.paint(graphics, frame);
            }

            // In quiz step 3 the options replace the text. The cursor is drawn at the chosen
            // option's line: steady under the menu, and blinking with cursorVisible otherwise.
            if (this.dialogStage == 3) {
               if (this.dialog != null) {
                  this.dialog.drawOptions(graphics);
                  if (this.screenState == 2) {
                     graphics.drawImage(
                        this.cursorSelectImage,
                        this.dialog.textIndent - 1,
                        this.dialog.optionStart[this.optionIndex] * MessageBox.lineHeight + MessageBox.getBoxY() + 18,
                        0
                     );
                  } else if (this.cursorVisible) {
                     graphics.drawImage(
                        this.cursorSelectImage,
                        this.dialog.textIndent - 1,
                        this.dialog.optionStart[this.optionIndex] * MessageBox.lineHeight + MessageBox.getBoxY() + 18,
                        0
                     );
                  }
               }
            } else if (this.dialog != null) {
               this.dialog.drawText(graphics);
            }
         } else if (this.screenState == 5 || this.screenState == 2 && this.previousState == 5 && !this.gameOver && this.hidden) {
            // Status screen: affection and talent values are drawn for slots 1, 2 and 0 at fixed
            // positions over state.png. The row at y 92 shows martial in chapter 2 and cultivation
            // in chapter 3, and chapters 1 and 3 add their own images.
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.drawImage(this.stateImage, 0, 0, 0);
            graphics.setColor(709756);
            graphics.drawString(Integer.toString(this.stats.getAffection(1)), 109, 128, 0);
            graphics.drawString(Integer.toString(this.stats.getAffection(2)), 109, 155, 0);
            graphics.drawString(Integer.toString(this.stats.getAffection(0)), 109, 182, 0);
            graphics.setColor(15336390);
            graphics.drawString(Integer.toString(this.stats.getTalent(1)), 92, 224, 0);
            graphics.drawString(Integer.toString(this.stats.getTalent(2)), 92, 252, 0);
            graphics.drawString(Integer.toString(this.stats.getTalent(0)), 92, 277, 0);
            graphics.setColor(6227382);
            graphics.drawString(Integer.toString(this.stats.knowledge), 151, 19, 0);
            graphics.drawString(Integer.toString(this.stats.ability), 151, 44, 0);
            graphics.drawString(Integer.toString(this.stats.energy), 151, 67, 0);
            if (chapter == 1) {
               try {
                  portraitImage = Image.createImage("/res/stanchun.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }

               graphics.drawImage(portraitImage, 27, 181, 0);
            } else if (chapter == 2) {
               graphics.drawString(Integer.toString(this.stats.martial), 151, 92, 0);
            } else if (chapter == 3) {
               try {
                  portraitImage = Image.createImage("/res/syuanchun.png");
                  cultivationImage = Image.createImage("/res/sxiuxing.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }

               graphics.drawImage(portraitImage, 25, 181, 0);
               graphics.drawImage(cultivationImage, 81, 91, 0);
               graphics.drawString(Integer.toString(this.stats.cultivation), 151, 92, 0);
            }

            if (this.hidden) {
               this.hidden = false;
            }
         }
      } else {
         if (this.hidden) {
            this.hidden = false;
         }

         if (this.scene != null) {
            this.scene.paint(graphics, frame);
         }

         // Gift grid: the cursor x steps by the cursor width minus 6 per column, one pixel less in
         // the third column, and each row adds the cursor height plus 30. Example: with a
         // 50-pixel-wide cursor, cell 5 (row 1, column 2) is at x 12 + 88 - 1 = 99.
         if (this.giftMode) {
            graphics.drawImage(this.giftImage, 0, 0, 0);
            if (this.screenState != 2 && this.cursorVisible) {
               graphics.drawImage(
                  this.cursorImage,
                  12 + (this.cursorImage.getWidth() - 6) * (this.giftCursor % 3) - this.giftCursor % 3 / 2,
                  76 + this.giftCursor / 3 * (this.cursorImage.getHeight() + 30),
                  0
               );
            }

            // Counts are copied every frame so the digits follow purchases and gifts.
            for (int slot = 0; slot < 6; ++slot) {
               this.slotValues[slot] = this.stats.getItemCount(slot);
            }

            setupBar(this.slotBar, this.slotX, this.slotY, this.slotValues);
            this.slotBar.draw(graphics);
         }
      }

      // With gameOver set, the dialog text is drawn once under the menu, when hidden is set.
      if (this.screenState == 2) {
         if (this.gameOver && this.hidden) {
            if (this.dialog != null) {
               this.dialog.drawText(graphics);
            }

            this.hidden = false;
         }

         this.menuView.paint(graphics, frame);
      }
   }

   /**
    * Runs in message mode. With saveScore it writes the ranking and returns to the title menu,
    * with exitRequested it only returns to the title menu, and otherwise it draws the background
    * and the dialog.
    */
   public final void renderMessage(Graphics graphics) {
      if (checkSeed8 != GameCanvas.keys[8]) {
         return;
      }

      if (saveScore) {
         int turn = this.stats.turn;
         this.recordStore = new SaveStore();
         String[][] entries = new String[5][2];
         String record = SaveStore.loadString("zcqy", "record");
         StringBuffer buffer = new StringBuffer();
         int count = 0;

         // The saved ranking is read as alternating name and turn fields. count is the number of
         // pairs whose turn field exists, at most 5, and a missing record leaves it at 0.
         for (int index = 0; index < 5; ++index) {
            if (record != null) {
               entries[index][0] = SaveStore.splitField(record, index * 2);
               entries[index][1] = SaveStore.splitField(record, index * 2 + 1);
               if (entries[index][1] != null) {
                  ++count;
               }
            }
         }

         // Rebuild the ranking (name, days pairs in ascending order), keeping at most five entries
         if (count == 0) {
            buffer.append(playerName).append(",").append(turn);
         } else if (count == 1) {
            if (Integer.parseInt(entries[0][1]) > turn) {
               buffer.append(playerName).append(",").append(turn).append(",").append(entries[0][0]).append(",").append(entries[0][1]);
            } else {
               buffer.append(entries[0][0]).append(",").append(entries[0][1]).append(",").append(playerName).append(",").append(turn);
            }
         } else if (count <= 5) {
            if (turn < Integer.parseInt(entries[0][1])) {
               buffer.append(playerName).append(",").append(turn);

               for (int index = 0; index < count; ++index) {
                  buffer.append(",").append(entries[index][0]).append(",").append(entries[index][1]);
               }
            } else if (turn >= Integer.parseInt(entries[count - 1][1]) && count < 5) {
               for (int index = 0; index < count; ++index) {
                  buffer.append(entries[index][0]).append(",").append(entries[index][1]).append(",");
               }

               buffer.append(playerName).append(",").append(turn);
            } else {
               for (int index = 0; index < count - 1; ++index) {
                  if (turn >= Integer.parseInt(entries[index][1]) && turn < Integer.parseInt(entries[index + 1][1])) {
                     buffer.append(entries[index][0]).append(",").append(entries[index][1]).append(",");
                     buffer.append(playerName).append(",").append(turn).append(",");
                  } else {
                     buffer.append(entries[index][0]).append(",").append(entries[index][1]).append(",");
                  }
               }

               buffer.append(entries[count - 1][0]).append(",").append(entries[count - 1][1]);
            }
         }

         // The rebuilt text replaces the whole ranking record, and saveScore is cleared so this
         // runs once.
         this.recordStore.saveString("zcqy", "record", buffer.toString());
         this.recordStore = null;
         this.backgroundImage = null;
         System.gc();
         saveScore = false;
         this.setState(2);
         this.titleMenu.show();
      } else {
         if (exitRequested) {
            this.backgroundImage = null;
            System.gc();
            this.setState(2);
            this.titleMenu.show();
            return;
         }

         if (this.backgroundImage != null) {
            graphics.drawImage(this.backgroundImage, 0, 0, 0);
         }

         if (this.dialog != null) {
            this.dialog.drawText(graphics);
         }
      }
   }

   /**
    * Hands the position and value arrays to the renderer, then has it split each entry of
    * renderer.digits_values into digits. It must be called again whenever a value changes, as
    * renderInGame does every frame.
    */
   public static void setupBar(DigitRenderer renderer, int[] xs, int[] ys, int[] values) {
      if (checkSeed9 != GameCanvas.keys[9]) {
         return;
      }

      renderer.setPositions(xs, ys, values);

      for (int index = 0; index < renderer.digits_values.length; ++index) {
         renderer.splitDigits(renderer.digits_values[index]);
      }
   }

   /**
    * Starts a new game, or a saved one when the title menu's continueSaved flag is set.
    */
   public final void resetGame() {
      if (checkSeed10 != GameCanvas.keys[10]) {
         return;
      }

      // Both digit renderers are rebuilt and primed before PlayerData exists; the day bar gets its
      // real value at the first paint.
      this.slotBar = new DigitRenderer();
      setupBar(this.slotBar, this.slotX, this.slotY, this.slotValues);
      this.dayBar = new DigitRenderer();
      setupBar(this.dayBar, this.dayBarX, this.dayBarY, this.dayBarValue);
      this.stats = null;
      this.scene = null;
      this.dayImage = null;
      System.gc();
      this.stats = new PlayerData();
      outcome = 0;
      this.resetState();
      this.skyScroll = bottomY - 18;
      this.eventPlaying = false;
      this.dialogIndex = 0;
      this.dialogStage = 0;
      this.optionIndex = 0;
      this.gameOver = false;
      this.giftMode = false;
      exitRequested = false;
      outcome = 0;
      saveScore = false;
      this.giftCursor = 0;
      this.actionPending = false;
      this.selectedIndex = -1;
      // Event 20 blinks the cursors every 300 ms for the whole game.
      this.scheduleTask(null, 20, 300);
      // A new game shows the opening: state 3, with event 22 growing the middle piece every 50 ms.
      // The four opening images are loaded only while skyImage is null.
      if (!this.titleMenu.continueSaved) {
         try {
            if (this.skyImage == null) {
               this.skyImage = Image.createImage("/res/dubai.png");
               this.topImage = Image.createImage("/res/top.png");
               this.middleImage = Image.createImage("/res/middle.png");
               this.bottomImage = Image.createImage("/res/bottom.png");
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

         this.screenState = 3;
         this.scheduleTask(null, 22, 50);
      } else {
         // The continueSaved flag is used once. All three saved records must exist to resume,
         // otherwise this falls back to the new-game opening.
         this.titleMenu.continueSaved = false;
         this.recordStore = new SaveStore();
         String statsText = SaveStore.loadString("zcqy", "sixvalue");
         String itemsText = SaveStore.loadString("zcqy", "arrayvalue");
         String flagsText = SaveStore.loadString("zcqy", "boolvalue");
         this.recordStore = null;
         System.gc();
         // The three records are read back into PlayerData, the same three keys saveGame writes,
         // and play resumes at the home scene (index 5).
         if (statsText != null && itemsText != null && flagsText != null) {
            this.stats.loadStats(statsText);
            this.stats.loadItems(itemsText);
            this.stats.loadFlags(flagsText);

            try {
               this.dayImage = Image.createImage("/res/dayimg.png");
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.stats.selectedIndex = 5;
            this.scene = new HomeScene(this);
            this.screenState = 1;
         } else {
            try {
               if (this.skyImage == null) {
                  this.skyImage = Image.createImage("/res/dubai.png");
                  this.topImage = Image.createImage("/res/top.png");
                  this.middleImage = Image.createImage("/res/middle.png");
                  this.bottomImage = Image.createImage("/res/bottom.png");
               }
            } catch (IOException e) {
               e.printStackTrace();
            }

            this.screenState = 3;
            this.scheduleTask(null, 22, 50);
         }
      }
   }

   /**
    * Ends the session at the turn limit, unless chapter 1 or 2 is passed, which opens the next
    * chapter (outcome 3). gameOver hides the day counter and changes how the menu is drawn.
    */
   private void finishSession() {
      if (checkSeed10 != GameCanvas.keys[10]) {
         return;
      }

      // outcome starts at 0, so a failed session, or a chapter 3 result that does not enter the
      // ranking, returns to the title menu.
      this.gameOver = true;
      outcome = 0;
      this.setState(4);
      this.backgroundImage = null;
      this.dialog = null;
      System.gc();

      try {
         this.backgroundImage = Image.createImage("/res/homeback.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      if (this.stats.isGoalReached()) {
         // Passing chapter 1 or 2 sets outcome 3, so confirming moves on to the next chapter.
         if (chapter == 1) {
            this.dialog = new MessageBox("祝贺你，你已经顺利的通过了乡试！祝愿你下面的会试也能顺利通过！");
            outcome = 3;
         } else if (chapter == 2) {
            this.dialog = new MessageBox("恭喜恭喜！你已经顺利的通过了会试！还有最后一关殿试！为你鼓劲加油！");
            outcome = 3;
         } else if (chapter == 3) {
            this.recordStore = new SaveStore();
            String record = SaveStore.loadString("zcqy", "record");
            // Field 9 is the turn of the fifth ranking pair. The result ranks only when that pair
            // is missing or its turn is greater. For example, with a fifth pair at 30, finishing
            // at turn 35 gives no entry, while turn 25 sets outcome 2 for name entry.
            if (record != null
               && SaveStore.splitField(record, 9) != null
               && Integer.parseInt(SaveStore.splitField(record, 9)) <= this.stats.turn) {
               this.dialog = new MessageBox("祝贺祝贺！你已经顺利的通过了最后的殿试！");
            } else {
               this.dialog = new MessageBox("祝贺祝贺！你已经顺利的通过了最后的殿试，并成功入榜！");
               outcome = 2;
            }
         }

         this.screenState = 4;
         this.recordStore = null;
         System.gc();
      } else {
         this.messageBuffer = null;
         this.messageBuffer = new StringBuffer("整整六十天过去了，你未能通过本阶段的考试！功夫还没到家，还得努力啊！");
         this.dialog = new MessageBox(this.messageBuffer.toString());
         this.screenState = 4;
      }
   }

   /**
    * Turns an action code from actionTypes into a call, passing the actionArgs value to the
    * actions that take one (study place, visit place, item and slot). Unknown codes do nothing.
    */
   private void dispatchAction(int action, int argument) {
      if (checkSeed9 != GameCanvas.keys[9]) {
         return;
      }

      switch(action) {
      case 0:
         this.startStudy(argument);
         break;
      case 1:
         this.giveGift();
         break;
      case 2:
         this.goHome();
         break;
      case 3:
         this.showShop();
         break;
      case 4:
         this.showState();
         break;
      case 5:
         this.sleepRest();
         break;
      case 6:
         this.showPlaces();
         break;
      case 7:
         this.visitCharacter(argument);
         break;
      case 8:
         this.purchaseGift(argument);
         break;
      case 9:
         this.finishChapter();
         break;
      case 10:
         this.holdHands(argument);
         break;
      default:
         break;
      }
   }

   /**
    * Unlocks the extra flag for a slot once affection and talent in that same slot both reach 100;
    * finishChapter checks these flags. After unlocking, later calls just repeat the slot's text
    * from itemDescriptions. Example: chapter 1, scene 3, entry 3 calls holdHands(0), which reads
    * affection 0 and talent 0.
    */
   private void holdHands(int slot) {
      if (checkSeed12 != GameCanvas.keys[12]) {
         return;
      }

      if (!this.stats.isExtraFlag(slot)) {
         if (this.stats.getAffection(slot) >= 100 && this.stats.getTalent(slot) >= 100) {
            this.stats.setExtraFlag(slot, true);
            this.dialog = new MessageBox(this.itemDescriptions[chapter - 1][slot]);
         } else {
            this.dialog = new MessageBox("宝玉，你的努力还不够，还是用功读书吧！（需要好感度一百，才艺值一百）");
         }
      } else {
         this.dialog = new MessageBox(this.itemDescriptions[chapter - 1][slot]);
      }

      this.screenState = 4;
   }

   /**
    * Judges the chapter from the places menu. The checks run in a fixed order and the first
    * failing one sets its message with outcome 1: isGoalReached, then knowledge, ability, the
    * chapter's extra counter, and last the extra flags of slots 1, 2 and 0. Chapter 1 needs
    * knowledge and ability of 100; chapter 2 needs knowledge 200, ability 100 and martial 100;
    * chapter 3 needs knowledge and ability of 200 and cultivation 100.
    */
   private void finishChapter() {
      if (checkSeed13 != GameCanvas.keys[13]) {
         return;
      }

      this.backgroundImage = null;
      this.dayImage = null;
      this.scene = null;
      System.gc();
      this.scene = new HomeScene(this);
      this.setState(4);
      if (chapter == 1) {
         if (this.stats.isGoalReached()) {
            this.dialog = new MessageBox("恭喜您，通过了乡试！");
            outcome = 3;
         } else if (this.stats.knowledge < 100) {
            this.dialog = new MessageBox("抱歉，您的知识还不够，没有通过乡试！");
            outcome = 1;
         } else if (this.stats.ability < 100) {
            this.dialog = new MessageBox("抱歉，您的能力还不够，没有通过乡试！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(1)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到黛玉妹妹的手才行啊！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(2)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到宝姐姐的手才行啊！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(0)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到探春姐姐的手才行啊！");
            outcome = 1;
         }
      } else if (chapter == 2) {
         if (this.stats.isGoalReached()) {
            this.dialog = new MessageBox("恭喜您，通过了会试！");
            outcome = 3;
         } else if (this.stats.knowledge < 200) {
            this.dialog = new MessageBox("抱歉，您的知识还不够，没有通过会试！");
            outcome = 1;
         } else if (this.stats.ability < 100) {
            this.dialog = new MessageBox("抱歉，您的能力还不够，没有通过会试！");
            outcome = 1;
         } else if (this.stats.martial < 100) {
            this.dialog = new MessageBox("抱歉，您的武力还不够，没有通过会试！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(1)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到黛玉妹妹的手才行啊！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(2)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到宝姐姐的手才行啊！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(0)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到湘云妹妹的手才行啊！");
            outcome = 1;
         }
      } else if (chapter == 3) {
         // A passed final chapter ranks only when the fifth ranking pair is missing or slower, as
         // in finishSession; outcome 2 then leads to name entry.
         if (this.stats.isGoalReached()) {
            this.recordStore = new SaveStore();
            String record = SaveStore.loadString("zcqy", "record");
            if (record != null
               && SaveStore.splitField(record, 9) != null
               && Integer.parseInt(SaveStore.splitField(record, 9)) <= this.stats.turn) {
               this.dialog = new MessageBox("恭喜您，通过了殿试！");
               outcome = 0;
            } else {
               this.dialog = new MessageBox("恭喜您，通过了殿试！并成功入榜！");
               outcome = 2;
            }
         } else if (this.stats.knowledge < 200) {
            this.dialog = new MessageBox("抱歉，您的知识还不够，没有通过殿试！");
            outcome = 1;
         } else if (this.stats.ability < 200) {
            this.dialog = new MessageBox("抱歉，您的能力还不够，没有通过殿试！");
            outcome = 1;
         } else if (this.stats.cultivation < 100) {
            this.dialog = new MessageBox("抱歉，您的修行还不够，没有通过殿试！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(1)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到黛玉妹妹的手才行啊！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(2)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到宝姐姐的手才行啊！");
            outcome = 1;
         } else if (!this.stats.isExtraFlag(0)) {
            this.dialog = new MessageBox("光有知识和能力还不够，还得牵到元春姐姐的手才行啊！");
            outcome = 1;
         }
      }

      this.screenState = 4;
   }

   /**
    * Begins a quiz at a place. Any unfinished quiz state is reset first. With at least 25 energy,
    * the place's prompt line is shown and dialogStage 1 lets onInGameKey continue; with less, only
    * a message is shown. The 25 energy are taken when the answer is scored.
    */
   private void startStudy(int place) {
      if (checkSeed12 != GameCanvas.keys[12]) {
         return;
      }

      this.dialog = null;
      System.gc();
      if (this.dialogStage != 0) {
         this.dialogStage = 0;
         this.optionIndex = 0;
      }

      if (this.stats.energy < 25) {
         this.dialog = new MessageBox("你看起来很累，快回去好好休息吧！");
         this.screenState = 4;
      } else {
         this.dialogStage = 1;
         this.dialog = new MessageBox(DistinctRandom.promptLines[chapter - 1][place]);
         this.screenState = 4;
      }
   }

   /**
    * Opens the gift grid when energy is at least 10, the place's affection is at least 20 and
    * knowledge is at least 10; giftMode then takes over key handling and drawing in state 1.
    * Otherwise a refusal message is shown in state 4.
    */
   private void giveGift() {
      if (checkSeed9 != GameCanvas.keys[9]) {
         return;
      }

      if (this.stats.energy < 10) {
         this.dialog = null;
         System.gc();
         this.dialog = new MessageBox("您的体力不够，还是回去休息吧。");
         this.screenState = 4;
      } else if (this.stats.getAffection(this.affectionSlot[chapter - 1][this.stats.selectedIndex]) >= 20 && this.stats.knowledge >= 10) {
         this.giftMode = true;

         try {
            this.giftImage = Image.createImage("/res/give.png");
            this.cursorImage = Image.createImage("/res/cursor2.png");
         } catch (Exception e) {
            e.printStackTrace();
         }
      } else {
         this.dialog = null;
         System.gc();
         this.dialog = new MessageBox(
            new StringBuffer(this.characterNames[chapter - 1][this.stats.selectedIndex])
               .append("：我不能接受您的礼物（需要好感度二十，知识十）")
               .toString()
         );
         this.screenState = 4;
      }
   }

   /**
    * Returns to the home scene (index 5) with its background and the day image; screenState is
    * left as it is.
    */
   private void goHome() {
      if (checkSeed9 != GameCanvas.keys[9]) {
         return;
      }

      this.backgroundImage = null;
      this.scene = null;
      System.gc();

      try {
         this.backgroundImage = Image.createImage("/res/homeback.png");
         this.dayImage = Image.createImage("/res/dayimg.png");
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.stats.selectedIndex = 5;
      this.scene = new HomeScene(this);
   }

   /**
    * Switches to the shop scene, index 4, whose six entries buy items through purchaseGift. The
    * day image is dropped while the shop shows.
    */
   private void showShop() {
      if (checkSeed11 != GameCanvas.keys[11]) {
         return;
      }

      this.backgroundImage = null;
      this.dayImage = null;
      this.scene = null;
      System.gc();
      this.stats.selectedIndex = 4;
      this.scene = new HomeScene(this);
   }

   /**
    * Loads the status background and switches to state 5; leaving with -7 or -11 drops the image
    * again.
    */
   private void showState() {
      if (checkSeed8 != GameCanvas.keys[8]) {
         return;
      }

      try {
         this.stateImage = Image.createImage("/res/state.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.screenState = 5;
   }

   /**
    * Advances the turn through PlayerData. At the limit the session is judged by finishSession;
    * otherwise a rest message is shown.
    */
   private void sleepRest() {
      if (checkSeed11 != GameCanvas.keys[11]) {
         return;
      }

      this.stats.addTurn();
      if (this.stats.isTurnLimitReached()) {
         this.finishSession();
      } else {
         this.dialog = null;
         System.gc();
         this.dialog = new MessageBox("睡了个好觉，体力值加满到一百点。");
         this.screenState = 4;
      }
   }

   private void showPlaces() {
      if (checkSeed12 != GameCanvas.keys[12]) {
         return;
      }

      // Scene 6 lists the character visits, showShop and finishChapter.
      this.stats.selectedIndex = 6;
      this.scene = null;
      this.scene = new HomeScene(this);
   }

   /**
    * Moves to a character's place and loads its background. On the first visit since its flag was
    * set, the event dialogue starts and eventPlaying hands the following confirms to onInGameKey.
    * Later visits just show the scene without changing screenState.
    */
   private void visitCharacter(int place) {
      if (checkSeed13 != GameCanvas.keys[13]) {
         return;
      }

      this.backgroundImage = null;
      this.dayImage = null;
      this.scene = null;
      System.gc();

      try {
         this.backgroundImage = Image.createImage(
            new StringBuffer().append("/res/").append(this.characterImages[chapter - 1][place]).toString()
         );
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.stats.selectedIndex = this.characterIndex[chapter - 1][place];
      this.scene = new HomeScene(this);
      // The flag is cleared right away, so the event plays once per chapter until onMessageKey
      // sets all flags again.
      if (this.stats.isFlag(this.characterIndex[chapter - 1][place])) {
         this.eventPlaying = true;
         this.stats.setFlag(this.characterIndex[chapter - 1][place], false);
         this.dialog = null;
         System.gc();
         this.dialog = new MessageBox(DistinctRandom.dialogueLines[this.eventIndex[chapter - 1][place]][this.dialogIndex]);
         this.screenState = 4;
      }
   }

   /**
    * Nothing is bought when energy is short. Either way the result is shown as a message in state
    * 4. Example: buying item 1 while holding two gives the item fragment followed by 3 and its
    * unit.
    */
   private void purchaseGift(int item) {
      if (checkSeed10 != GameCanvas.keys[10]) {
         return;
      }

      // Each item costs its PlayerData.shopCosts entry in energy.
      if (this.stats.energy < PlayerData.shopCosts[item]) {
         this.dialog = new MessageBox("二爷，您的体力不够！");
      } else {
         this.stats.consumeEnergy(PlayerData.shopCosts[item]);
         this.stats.incrementItem(item);
         this.messageBuffer = null;
         this.messageBuffer = new StringBuffer("二爷，这是您要的").append(this.itemNames[item]);
         this.messageBuffer.append(this.stats.getItemCount(item)).append(this.itemUnits[item]);
         this.dialog = new MessageBox(this.messageBuffer.toString());
      }

      this.screenState = 4;
   }

   /**
    * Runs the action of the scene's current entry, reading actionTypes and actionArgs at [chapter
    * - 1][scene index][entry]. At most one entry matches, and a negative selection runs nothing.
    * Example: chapter 1, scene 5, entry 1 is code 5, which calls sleepRest.
    */
   public final void runSelectedEntry() {
      if (checkSeed13 != GameCanvas.keys[13]) {
         return;
      }

      for (int index = 0; index < this.slotCount[chapter - 1][this.stats.selectedIndex]; ++index) {
         if (index == this.scene.selectedIndex) {
            this.dispatchAction(
               this.actionTypes[chapter - 1][this.stats.selectedIndex][this.scene.selectedIndex],
               this.actionArgs[chapter - 1][this.stats.selectedIndex][this.scene.selectedIndex]
            );
         }
      }
   }

   /**
    * Only mode 2 writes anything. The stats, item and flag texts go to the three keys that
    * resetGame reads back when continuing a saved game.
    */
   public final void saveGame(int mode) {
      if (checkSeed8 != GameCanvas.keys[8]) {
         return;
      }

      switch(mode) {
      case 0:
         return;
      case 1:
         return;
      case 2:
         this.recordStore = new SaveStore();
         String statsText = this.stats.serializeStats();
         this.recordStore.saveString("zcqy", "sixvalue", statsText);
         String itemsText = this.stats.serializeItems();
         this.recordStore.saveString("zcqy", "arrayvalue", itemsText);
         String flagsText = this.stats.serializeFlags();
         this.recordStore.saveString("zcqy", "boolvalue", flagsText);
         this.recordStore = null;
         System.gc();
         break;
      default:
         break;
      }
   }

   static {
      // Static start values. chapter begins at 1, and the bottom piece's position lives in static
      // fields shared by every instance, which resetState puts back.
      chapter = 1;
      topStartX = 2;
      topStartY = 8;
      middleStartX = 2;
      middleStartY = 48;
      middleStartHeight = 20;
      bottomStartX = 2;
      bottomStartY = 68;
      bottomX = ExamScene.bottomStartX;
      bottomY = ExamScene.bottomStartY;
   }

   // Each method only runs while its seed matches the corresponding entry of GameCanvas.keys
   public static int checkSeed8 = 14431;
   public static int checkSeed9 = 48262;
   public static int checkSeed10 = 14602;
   public static int checkSeed11 = 60603;
   public static int checkSeed12 = 41562;
   public static int checkSeed13 = 30866;
   /**
    * Marks that the next confirm in state 4 finishes an action, with selectedIndex choosing the
    * scene to rebuild.
    */
   public boolean actionPending = false;
   /**
    * Scene choice for a pending action: 0..4 are handled, and -1 matches none.
    */
   public int selectedIndex = -1;
   public SettingsMenu menuView = null;
   /**
    * 1 scene, 2 settings menu, 3 opening, 4 message, 5 status, 6 chapter title.
    */
   public int screenState = 1;
   /**
    * The state to draw behind the settings menu, recorded whenever -6 opens it.
    */
   public int previousState = 1;
   public static Image chapterImage;
   public static Image portraitImage;
   public static Image cultivationImage;
   /**
    * 1 to 3; the tables are indexed with chapter - 1.
    */
   public static int chapter;
   /**
    * Positions of the six item counts: two rows of three, matching the gift grid cells.
    */
   public int[] slotX = new int[]{31, 89, 144, 31, 89, 144};
   public int[] slotY = new int[]{157, 157, 157, 264, 264, 264};
   public int[] slotValues;
   public DigitRenderer dayBar;
   public DigitRenderer slotBar;
   public int[] dayBarX;
   /**
    * Distance from the day image's left edge to the day digits.
    */
   public int dayBarOffset = 36;
   public int[] dayBarY;
   public int[] dayBarValue;
   public String[][] characterNames;
   public String[][] itemDescriptions;
   public String[][] characterImages;
   public int[][] characterIndex;
   public int[][] affectionSlot;
   public int[][] eventIndex;
   public int[][][] questionIndex;
   public String[][][] attributeNames;
   public int[][] slotCount;
   public int[][][] actionTypes;
   public int[][][] actionArgs;
   public String[] itemNames;
   public String[] itemUnits;
   public DistinctRandom randomSource;
   public MessageBox dialog;
   public PlayerData stats;
   public HomeScene scene;
   /**
    * Set by visitCharacter while a first-visit dialogue is running.
    */
   public boolean eventPlaying;
   /**
    * Line of the running event dialogue, back to 0 when the event ends.
    */
   public int dialogIndex;
   /**
    * Quiz step: 1 shows the question next, 2 the options, and 3 waits for a choice; 0 and -1 mean
    * no quiz step is pending.
    */
   public int dialogStage;
   /**
    * Chosen option 0..2 in quiz step 3.
    */
   public int optionIndex;
   /**
    * Question variant from nextDistinct, kept for the options and for scoring.
    */
   public int answerIndex;
   public StringBuffer messageBuffer;
   /**
    * Set by finishSession; it hides the day counter and changes how the menu is drawn over the
    * dialog.
    */
   public boolean gameOver;
   public boolean giftMode;
   public Image giftImage;
   /**
    * Gift grid cell 0..5, which is also the item index.
    */
   public int giftCursor;
   public Image cursorImage;
   public Image dayImage;
   public Image backgroundImage;
   public Image skyImage;
   public Image topImage;
   private static int topStartX;
   private static int topStartY;
   private int topX;
   private int topY;
   public Image middleImage;
   private static int middleStartX;
   private static int middleStartY;
   private static int middleStartHeight;
   private int middleX;
   private int middleY;
   private int middleHeight;
   public Image bottomImage;
   private static int bottomStartX;
   private static int bottomStartY;
   private static int bottomX;
   private static int bottomY;
   public Image stateImage;
   public Image cursorSelectImage;
   /**
    * Vertical offset of the sky image during the opening, counted down by event 21 to -60.
    */
   private int skyScroll;
   /**
    * Toggled by event 20 to blink the gift and option cursors.
    */
   public boolean cursorVisible;
}
