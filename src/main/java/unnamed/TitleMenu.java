/*
 * Draws the seven-item title menu as one row of sprite frames and turns key input into GameScreen
 * menu actions by cursor index. In menu mode, keyState bits move the cursor with wrap-around, and
 * a confirm calls handleMenuAction. Action 3 switches to the sub mode, where the music toggle
 * replaces item 3 and confirm or cancel sets the music and returns to menu mode. Images are loaded
 * by path through ImageLoader and released by the same paths when another screen takes over.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleMenu extends Component {
    public Image titleImage; // 菜单选项图片
    public Image titleImage2; // 选中菜单选项图片

    public GameScreen owner;

    public SpriteSheet itemSheet; // 选项精灵表
    public SpriteSheet selectedItemSheet; // 选中选项精灵表

    public int modeMenu = 1; // 模式1菜单模式
    public int modeSub = 2; // 模式2子菜单模式
    /**
     * Starts in menu mode; in the code shown, only handleMenuAction action 3 and applyMusicOption
     * change it.
     */
    public int mode = this.modeMenu;

    public int cursor = 0; // 当前选中项
    /**
     * This is kept apart from GameScreen.musicOn. It starts false, so the first confirm in the sub
     * mode turns music on.
     */
    public boolean musicOn = false; // 音乐开关状态
    public boolean continueSaved = false;

    public Image musicImage; // 音乐图片
    public int itemCount = 7; // 选项数量 7
    public SpriteSheet musicItem; // 音乐精灵表

    public TitleMenu(GameScreen owner) {
        this.owner = owner;
        this.visible = false;
        this.originX = 67;
        this.originY = 248;
    }

    public final void loadMenuImages() {
        this.titleImage = ImageLoader.load("/res/tBAA/titlemenu.png");
        this.titleImage2 = ImageLoader.load("/res/tBAA/titlemenu2.png");

        this.itemSheet = new SpriteSheet(this.titleImage, 7, 1);
        this.selectedItemSheet = new SpriteSheet(this.titleImage2, 7, 1);

        // 图片加载完成设置为可见
        this.visible = true;
    }

    /**
     * The menu images are loaded again because action 3 released them just before, and the sub
     * mode draws the other six items from them.
     */
    public final void loadMusicMenu() {
        this.musicImage = ImageLoader.load("/res/tBAA/music3.png");
        this.musicItem = new SpriteSheet(this.musicImage, 2, 1);
        this.titleImage = ImageLoader.load("/res/tBAA/titlemenu.png");
        this.titleImage2 = ImageLoader.load("/res/tBAA/titlemenu2.png");
        this.itemSheet = new SpriteSheet(this.titleImage, 7, 1);
        this.selectedItemSheet = new SpriteSheet(this.titleImage2, 7, 1);

        // 图片加载完成设置为可见
        this.visible = true;
    }

    public final void unloadMenuImages() {
        // 释放内存
        ImageLoader.release("/res/tBAA/titlemenu.png");
        ImageLoader.release("/res/tBAA/titlemenu2.png");

        this.titleImage = null;
        this.titleImage2 = null;

        // 清空精灵表
        this.itemSheet = null;
        this.selectedItemSheet = null;
        this.visible = false;
    }

    private void unloadMusicMenu() {
        ImageLoader.release("/res/tBAA/music3.png");
        ImageLoader.release("/res/tBAA/titlemenu.png");
        ImageLoader.release("/res/tBAA/titlemenu2.png");

        this.itemSheet = null;
        this.selectedItemSheet = null;

        this.titleImage = null;
        this.titleImage2 = null;

        this.visible = false;
    }

    public final void show() {
        this.cursor = 0;
        this.visible = true;
    }

    public final void handleKey(int key) {
        if (!this.visible) return;
        // Movement and confirm come from the owner's keyState bits. The raw key code is tested
        // only for -6, which acts with the confirm bits, and for -7 or -11, which cancel in the
        // sub mode.
        int state = this.owner.keyState;
        if (this.mode == this.modeMenu) {
            if ((state & 0x20) != 0 || (state & 0x1000000) != 0) {
                // From 0 the cursor wraps to 6 and from 6 the next step wraps to 0, so it always
                // names an action 0 to 6. Since item 0 is drawn rightmost, decreasing the cursor
                // moves the highlight right.
                this.cursor = this.cursor > 0 ? this.cursor - 1 : this.itemCount - 1;
            } else if ((state & 0x4) != 0 || (state & 0x400000) != 0) {
                this.cursor = (this.cursor + 1) % this.itemCount;
            } else if ((state & 0x100) != 0 || (state & 0x800000) != 0 || key == -6) {
                this.owner.handleMenuAction(this.cursor);
            }
            // 配置参数菜单
        } else if (this.mode == this.modeSub) {
            if ((state & 0x100) != 0 || (state & 0x800000) != 0 || key == -6) {
                applyMusicOption(true);
            } else if (key == -7 || key == -11) {
                applyMusicOption(false);
            }
        }
    }

    public final void paint(Graphics g, int layer) {
        if (!this.visible || layer != 4) return;

        if (this.mode == this.modeMenu) {
            for (int i = 0; i < this.itemCount; i++) {
                if (this.cursor == i) {
                    // Item i sits at originX + (6 - i) * frameWidth and shows frame 6 - i, so the
                    // cursor counts from the right. With frameWidth 20, item 0 is at originX+120
                    // and item 6 at originX. The base offset uses selectedItemSheet's width for
                    // both sheets.
                    this.selectedItemSheet.drawFrame(g, 6 - i, this.originX + (6 * this.selectedItemSheet.frameWidth) - (i * this.selectedItemSheet.frameWidth), this.originY);
                } else {
                    this.itemSheet.drawFrame(g, 6 - i, this.originX + (6 * this.selectedItemSheet.frameWidth) - (i * this.itemSheet.frameWidth), this.originY);
                }
            }
        } else {
            if (this.mode == this.modeSub) {
                for (int i2 = 0; i2 < this.itemCount; i2++) {
                    // Slot 3 shows the music toggle 3 pixels lower: frame 0 when musicOn is true
                    // and frame 1 otherwise. It shows the current setting until a confirm flips
                    // it.
                    if (i2 != 3) {
                        if (this.cursor == i2) {
                            this.selectedItemSheet.drawFrame(g, 6 - i2, this.originX + (6 * this.selectedItemSheet.frameWidth) - (i2 * this.selectedItemSheet.frameWidth), this.originY);
                        } else {
                            this.itemSheet.drawFrame(g, 6 - i2, this.originX + (6 * this.selectedItemSheet.frameWidth) - (i2 * this.itemSheet.frameWidth), this.originY);
                        }
                    } else if (this.musicOn) {
                        this.musicItem.drawFrame(g, 0, this.originX + (6 * this.selectedItemSheet.frameWidth) - (i2 * this.selectedItemSheet.frameWidth), this.originY + 3);
                    } else {
                        this.musicItem.drawFrame(g, 1, this.originX + (6 * this.selectedItemSheet.frameWidth) - (i2 * this.selectedItemSheet.frameWidth), this.originY + 3);
                    }
                }
            }
        }
    }

    private void applyMusicOption(boolean confirmed) {
        // Confirm flips the setting and passes it to GameScreen, which starts or closes the
        // player; cancel leaves the setting unchanged.
        if (confirmed) {
            if (this.musicOn) {
                this.musicOn = false;
            } else {
                this.musicOn = true;
            }
            this.owner.setMusicPlaying(this.musicOn);
            unloadMusicMenu();
            // Menu images are reloaded, and mode returns to menu, only while the owner is on the
            // title screen; otherwise the menu stays hidden in sub mode.
            if (this.owner.state == 2) {
                loadMenuImages();
                this.mode = this.modeMenu;
            }
        } else {
            unloadMusicMenu();
            if (this.owner.state == 2) {
                loadMenuImages();
                this.mode = this.modeMenu;
            }
        }
    }
}
