/*
 * Shows one in-game scene, chosen by game.stats.selectedIndex and ExamScene.chapter. The
 * constructor loads that scene's backdrop and cursor and sets optionCount, paint draws them, and
 * handleKey moves selectedIndex according to bits in game.keyState. Scene 4 is a three-wide grid
 * whose numbers come from PlayerData.shopCosts through listPainter, with slot 6 refreshed from the
 * player's energy; the other scenes are vertical lists. Leaving scene 4, or pressing left on the
 * first entry of scene 6, replaces game.scene with a new HomeScene built for scene 5. Confirming
 * hands over to game.runSelectedEntry.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HomeScene extends Component {

    /**
     * Cursor position within this scene, kept in 0..optionCount-1 by handleKey's wrapping.
     */
    public int selectedIndex = 0;
    /**
     * Replaced in the constructor for scenes 0-6 and 8; any other scene number keeps this default
     * and leaves the images unloaded.
     */
    public int optionCount = 6;
    // 每章各场景的选项数，按 [章节 - 1][场景编号] 索引
    public int[][] optionSteps = {
            {4, 6, 6, 6, 6, 3, 6, 0},
            {4, 3, 6, 6, 6, 3, 7, 0, 6},
            {4, 3, 6, 6, 6, 3, 7, 0, 6},
    };
    // 每章各场景的背景图，按 [章节 - 1][场景编号] 索引，"" 表示无图
    public String[][] optionImages = {
            {"zuoshi.png", "shufa.png", "xiaqi.png", "tanqin.png", "", "home.png", "xiangshi.png", ""},
            {"zuoshi.png", "lianwu.png", "shufa.png", "xiaqi.png", "", "home.png", "huishi.png", "", "tanqin.png"},
            {"zuoshi.png", "xiulian.png", "shufa.png", "xiaqi.png", "", "home.png", "dianshi.png", "", "tanqin.png"},
    };
    // 场景 4 中各数值的显示坐标
    public int[] optionX = {74, 131, 188, 74, 131, 188, 139};
    /**
     * Pairs with optionX by index. The first six entries form the two-row grid, and the seventh
     * shows the current energy.
     */
    public int[] optionY = {147, 147, 147, 253, 253, 253, 285};
    /**
     * Drawn at imageX, imageY. In list scenes its height is split evenly into optionCount cursor
     * rows.
     */
    public Image backdrop;
    /**
     * Loaded only for scene 6, where it both positions the backdrop and is drawn over it at the
     * screen origin.
     */
    public Image homeIcon;
    public Image cursorImage;
    /**
     * Created only for scene 4 and re-fed the cost values on every paint.
     */
    public DigitRenderer listPainter;
    public int imageX;
    public int imageY;
    /**
     * paint and confirm act only while checkTokenA equals GameCanvas.keys[18]. handleKey acts only
     * while checkTokenB equals keys[19].
     */
    public static int checkTokenA = 49225;
    public static int checkTokenB = 38118;

    /**
     * Owning scene. Its stats.selectedIndex chooses the layout here, and its keyState supplies the
     * key bits read by handleKey.
     */
    public ExamScene game;
    /**
     * Top-left of the first grid cell inside the backdrop; used only by scene 4.
     */
    public int cursorOffsetX;
    public int cursorOffsetY;

    /**
     * ExamScene.chapter must be 1 to 3, because the tables have three rows. A failed image load
     * only prints the trace.
     */
    public HomeScene(ExamScene game) {
        cursorOffsetX = 61;
        cursorOffsetY = 67;
        this.game = game;
        switch (game.stats.selectedIndex) {
            case 4:
                try {
                    backdrop = Image.createImage("/res/buy.png");
                    cursorImage = Image.createImage("/res/cursor2.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                // Centres the backdrop. For example, a 240 px screen with a 200 px image gives
                // imageX 20.
                imageX = (GameScreen.screenWidth - backdrop.getWidth()) / 2;
                imageY = (GameScreen.screenHeight - backdrop.getHeight()) / 2;
                listPainter = new DigitRenderer();
                // Slot 6 is written before setupBar so that the seventh value shows the current
                // energy.
                PlayerData.shopCosts[6] = game.stats.energy;
                ExamScene.setupBar(listPainter, optionX, optionY, PlayerData.shopCosts);
                break;
            case 5:
                try {
                    backdrop = Image.createImage("/res/home.png");
                    cursorImage = Image.createImage("/res/cursor1.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                imageX = 0;
                imageY = 0;
                break;
            case 6:
                try {
                    // Builds the resource path from "/res/" and the chapter's image name for this
                    // scene.
                    backdrop = Image.createImage(new StringBuffer("/res/").append(optionImages[ExamScene.chapter - 1][game.stats.selectedIndex]).toString());
                    cursorImage = Image.createImage("/res/cursor1.png");
                    homeIcon = Image.createImage("/res/home.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                // Places the backdrop to the right of the home icon at two thirds of its height;
                // for example, a 60x90 icon gives 60, 60.
                imageX = homeIcon.getWidth();
                imageY = (homeIcon.getHeight() / 3) * 2;
                break;
            case 8: {
                try {
                    backdrop = Image.createImage(new StringBuffer("/res/").append(optionImages[ExamScene.chapter - 1][game.stats.selectedIndex]).toString());
                    cursorImage = Image.createImage("/res/cursor1.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                // Right-aligns the backdrop to the screen edge.
                imageX = GameScreen.screenWidth - backdrop.getWidth();
                imageY = 0;
                break;
            }
            default:
                break;
            // Scenes 0 to 3 share one layout: the chapter's image at the origin, with cursor1.
            case 0:
                try {
                    backdrop = Image.createImage(new StringBuffer("/res/").append(optionImages[ExamScene.chapter - 1][game.stats.selectedIndex]).toString());
                    cursorImage = Image.createImage("/res/cursor1.png");
                } catch (IOException e) { e.printStackTrace(); }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                imageX = 0; imageY = 0;
                break;
            case 1:
                try {
                    backdrop = Image.createImage(new StringBuffer("/res/").append(optionImages[ExamScene.chapter - 1][game.stats.selectedIndex]).toString());
                    cursorImage = Image.createImage("/res/cursor1.png");
                } catch (IOException e) { e.printStackTrace(); }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                imageX = 0; imageY = 0;
                break;
            case 2:
                try {
                    backdrop = Image.createImage(new StringBuffer("/res/").append(optionImages[ExamScene.chapter - 1][game.stats.selectedIndex]).toString());
                    cursorImage = Image.createImage("/res/cursor1.png");
                } catch (IOException e) { e.printStackTrace(); }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                imageX = 0; imageY = 0;
                break;
            case 3:
                try {
                    backdrop = Image.createImage(new StringBuffer("/res/").append(optionImages[ExamScene.chapter - 1][game.stats.selectedIndex]).toString());
                    cursorImage = Image.createImage("/res/cursor1.png");
                } catch (IOException e) { e.printStackTrace(); }
                optionCount = optionSteps[ExamScene.chapter - 1][game.stats.selectedIndex];
                imageX = 0; imageY = 0;
                break;
        }
    }

    public final void paint(Graphics g, int layer) {
        if (checkTokenA != GameCanvas.keys[18]) {
            return;
        }
        g.drawImage(backdrop, imageX, imageY, 0);
        if (game.stats.selectedIndex == 4) {
            // 网格光标：每行 3 项
            if (game.screenState != 2 && game.cursorVisible) {
                // Column is selectedIndex % 3 and row is selectedIndex / 3. The % 3 / 2 term is 1
                // only in the third column, shifting it one pixel left. With a 40x20 cursor, index
                // 4 lands at imageX+95, imageY+117. The cursor is hidden while screenState is 2 or
                // cursorVisible is false.
                g.drawImage(cursorImage,
                        imageX + cursorOffsetX + (cursorImage.getWidth() - 6) * (selectedIndex % 3) - selectedIndex % 3 / 2,
                        imageY + cursorOffsetY + (selectedIndex / 3) * (cursorImage.getHeight() + 30),
                        0);
            }
            // Refreshed on each paint so the energy shown follows changes made elsewhere.
            PlayerData.shopCosts[6] = game.stats.energy;
            ExamScene.setupBar(listPainter, optionX, optionY, PlayerData.shopCosts);
            listPainter.draw(g);
        } else {
            // 普通菜单：绘制光标
            // The backdrop height is split evenly into optionCount rows, e.g. 180 px and 6 options
            // put index 2 at imageY + 62.
            g.drawImage(cursorImage,
                    imageX + 2,
                    imageY + selectedIndex * (backdrop.getHeight() / optionCount) + 2,
                    0);
        }
        // Drawn last so the icon covers the backdrop and cursor.
        if (game.stats.selectedIndex == 6) {
            // 叠加绘制 home 图
            g.drawImage(homeIcon, 0, 0, 0);
        }
    }

    /**
     * Each branch returns after the first matching key bit, so one press makes at most one move.
     * Only the back check reads the key code itself.
     */
    public final void handleKey(int key) {
        if (checkTokenB != GameCanvas.keys[19]) {
            return;
        }
        int keys = game.keyState;

        if (game.stats.selectedIndex == 4) {
            // 上
            if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
                // With two rows of three, up and down both toggle rows, e.g. index 1 becomes 4 and
                // 4 becomes 1.
                selectedIndex = selectedIndex >= 3 ? selectedIndex - 3 : selectedIndex + 3;
                return;
            }
            // 下
            if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                selectedIndex = selectedIndex >= 3 ? selectedIndex - 3 : selectedIndex + 3;
                return;
            }
            // 左
            if ((keys & 4) != 0 || (keys & 0x400000) != 0) {
                // Left and right run through all cells in order and wrap at the ends, so left from
                // 3 reaches 2 on the row above.
                selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : optionCount - 1;
                return;
            }
            // 右
            if ((keys & 0x20) != 0 || (keys & 0x1000000) != 0) {
                selectedIndex = selectedIndex == optionCount - 1 ? 0 : selectedIndex + 1;
                return;
            }
            // 确认
            if ((keys & 0x100) != 0 || (keys & 0x800000) != 0) {
                confirm();
                return;
            }
            if (key == -7 || key == -11) {
                // 返回 home 场景
                game.backgroundImage = null;
                System.gc();
                try {
                    game.dayImage = Image.createImage("/res/dayimg.png");
                    game.backgroundImage = Image.createImage("/res/homeback.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The scene number must be set before the new HomeScene is built, because its
                // constructor reads it to choose the home layout.
                game.stats.selectedIndex = 5;
                game.scene = new HomeScene(game);
                return;
            }
        } else {
            // 普通页面
            if (game.stats.selectedIndex == 6) {
                // 在第一项按左键时切回场景 5
                if (((keys & 4) != 0 || (keys & 0x400000) != 0) && game.scene.selectedIndex == 0) {
                    game.stats.selectedIndex = 5;
                    game.scene = null;
                    game.scene = new HomeScene(game);
                    // The new home scene opens with its third entry highlighted.
                    game.scene.selectedIndex = 2;
                }
            }
            if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
                // Up wraps from 0 to the last entry. Down uses modulo, e.g. 5 of 6 becomes 0.
                selectedIndex = selectedIndex > 0 ? selectedIndex - 1 : optionCount - 1;
                return;
            }
            if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                selectedIndex = (selectedIndex + 1) % optionCount;
                return;
            }
            if ((keys & 0x100) != 0 || (keys & 0x800000) != 0) {
                confirm();
                return;
            }
        }
    }

    /**
     * Repeats the paint check because handleKey, its caller, checks only the second token.
     */
    private void confirm() {
        if (checkTokenA != GameCanvas.keys[18]) {
            return;
        }
        // Confirming always hands control to the game, which runs the highlighted entry.
        game.runSelectedEntry();
    }
}
