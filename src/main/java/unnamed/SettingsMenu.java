/*
 * Pause-style settings panel, centred on screen, with a five-item list and a two-item music
 * submenu drawn from sprite sheets. The mode field switches paint and handleKey between the list
 * and the submenu, and both methods do nothing while the panel is hidden. Activating a list item
 * may save through game.saveGame, restart at chapter 1, open the music choice, or tear down the
 * scene and switch game state; leaving with back saves and restores game.previousState unless the
 * game is over. show brings the panel back with the first item selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 系统设置菜单，含音乐开关子菜单
 */
public final class SettingsMenu extends Component {

    /**
     * MODE_MENU or MODE_MUSIC; chooses what paint draws and which keys handleKey reads.
     */
    public int mode;
    /**
     * Index 0-4 in the list, matching the RESUME..EXIT constants below.
     */
    public int selected;
    public int itemCount;
    /**
     * 0 means music on and 1 means off, matching MUSIC_ON and MUSIC_OFF.
     */
    public int musicChoice;

    public ExamScene game;
    public Image menuBack;
    public Image menuBackSelected;
    public Image musicIcon;
    public Image musicIconSelected;
    public Image panelImage;
    public SpriteSheet menuItems;
    public SpriteSheet menuItemsSelected;
    public SpriteSheet musicItems;
    public SpriteSheet musicItemsSelected;

    public SettingsMenu(ExamScene game) {
        mode = MODE_MENU;
        selected = 0;
        itemCount = 5;
        musicChoice = 0;
        this.game = game;
        menuBack = ImageLoader.load(RES_BASE + "tBAA/secmenu.png");
        menuBackSelected = ImageLoader.load(RES_BASE + "tBAA/secmenu1.png");
        musicIcon = ImageLoader.load(RES_BASE + "tBAA/music.png");
        musicIconSelected = ImageLoader.load(RES_BASE + "tBAA/music1.png");
        panelImage = ImageLoader.load(RES_BASE + "tBAA/set.png");
        menuItems = new SpriteSheet(menuBack, 1, 5);
        menuItemsSelected = new SpriteSheet(menuBackSelected, 1, 5);
        musicItems = new SpriteSheet(musicIcon, 1, 2);
        musicItemsSelected = new SpriteSheet(musicIconSelected, 1, 2);
        // Centres the panel; for example, a 240 px screen with a 180 px panel gives originX 30.
        originX = (GameScreen.screenWidth - panelImage.getWidth()) / 2;
        originY = (GameScreen.screenHeight - panelImage.getHeight()) / 2;
    }

    /**
     * Resets only the selection and visibility, not mode.
     */
    public final void show() {
        selected = 0;
        visible = true;
    }

    private static final int MODE_MENU = 0;
    private static final int MODE_MUSIC = 1;

    private static final String RES_BASE = "/res/";

    private void hide() { visible = false; }

    public final void paint(Graphics g, int layer) {
        if (!visible) return;
        g.drawImage(panelImage, originX, originY, 0);
        if (mode == MODE_MENU) {
            // The selected item comes from the highlighted sheet and the rest from the plain one,
            // in rows 18 px apart, so item 3 sits at originY+69.
            menuItemsSelected.drawFrame(g, selected, originX + 17, originY + 15 + 18 * selected);
            for (int i = 0; i < 5; i++) {
                if (i != selected) {
                    menuItems.drawFrame(g, i, originX + 17, originY + 15 + 18 * i);
                }
            }
        } else if (mode == MODE_MUSIC) {
            // Both music rows are always drawn; only which row uses the highlighted sheet changes.
            if (musicChoice == 0) {
                musicItemsSelected.drawFrame(g, 0, originX + 20, originY + 40);
                musicItems.drawFrame(g, 1, originX + 20, originY + 40 + 18);
            } else {
                musicItems.drawFrame(g, 0, originX + 20, originY + 40);
                musicItemsSelected.drawFrame(g, 1, originX + 20, originY + 40 + 18);
            }
        }
    }

    /**
     * Each branch returns after the first match, so one press does at most one thing.
     */
    public final void handleKey(int key) {
        if (!visible) return;
        int keys = game.keyState;

        if (mode == MODE_MENU) {
            // 上
            if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
                selected = selected > 0 ? selected - 1 : itemCount - 1;
                return;
            }
            // 下
            if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                selected = (selected + 1) % itemCount;
                return;
            }
            // 确认
            if ((keys & 0x100) != 0 || (keys & 0x800000) != 0 || key == -6) {
                activateItem();
                return;
            }
            // Back saves to slot 0 when in scene 4 or gift mode and to slot -1 otherwise, then
            // restores the previous state. When the game is over it only hides the panel.
            if (key == -7 || key == -11) {
                hide();
                if (!game.gameOver) {
                    if (game.stats.selectedIndex == 4 || game.giftMode) {
                        game.saveGame(0);
                    } else {
                        game.saveGame(-1);
                    }
                    game.screenState = game.previousState;
                }
                return;
            }
        } else if (mode == MODE_MUSIC) {
            if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
                // With two choices, up and down both swap between 0 and 1.
                musicChoice = musicChoice > 0 ? musicChoice - 1 : 1;
                return;
            }
            if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                musicChoice = (musicChoice + 1) % 2;
                return;
            }
            if ((keys & 0x100) != 0 || (keys & 0x800000) != 0 || key == -6) {
                applyMusicChoice();
                return;
            }
            // Back returns to the list without applying the highlighted music choice.
            if (key == -7 || key == -11) {
                mode = MODE_MENU;
            }
        }
    }

    private static final int RESUME = 0;
    private static final int RESTART = 1;
    private static final int SAVE = 2;
    private static final int MUSIC = 3;
    private static final int EXIT = 4;

    private static final byte MUSIC_ON = 0;
    private static final byte MUSIC_OFF = 1;

    /**
     * The selected index maps directly to RESUME..EXIT. RESUME and SAVE pass that index to
     * saveGame, so the slot is 0 or 2.
     */
    private void activateItem() {
        if (selected == RESUME) {
            hide();
            game.saveGame(selected);
            game.screenState = game.previousState;
            return;
        }
        if (selected == SAVE) {
            hide();
            game.saveGame(selected);
            game.screenState = game.previousState;
            return;
        }
        if (selected == RESTART) {
            hide();
            ExamScene.chapter = 1;
            game.startGame();
            game.resetGame();
            return;
        }
        if (selected == MUSIC) {
            musicChoice = game.musicOn ? MUSIC_ON : MUSIC_OFF;
            mode = MODE_MUSIC;
            return;
        }
        if (selected == EXIT) {
            game.scene = null;
            game.backgroundImage = null;
            game.dialog = null;
            game.cancelTask(null, 20);
            System.gc();
            hide();
            game.setState(2);
        }
    }

    /**
     * Returns to the list first, so the panel shows the menu again whichever choice is applied.
     */
    private void applyMusicChoice() {
        mode = MODE_MENU;
        if (musicChoice == MUSIC_ON) {
            game.setMusicPlaying(true);
        } else if (musicChoice == MUSIC_OFF) {
            game.setMusicPlaying(false);
        }
    }
}
