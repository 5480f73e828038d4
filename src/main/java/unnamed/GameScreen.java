/*
 * Base canvas that owns the game's screen state and routes painting, keys, timer ticks and music
 * to the screen for the current state. The state is 1 splash, 2 title menu, 3 in game, 4 message
 * or 5 loading; drawLayer and keyPressed switch on it, and subclasses supply the game itself
 * through the abstract methods. The splash screen builds the title menu, help, about and
 * high-score screens while it plays, then moves to state 2. Menu actions 0 and 1 move to state 5
 * and run the splash object on a new thread to start the game.
 */
package unnamed;

import game.DXMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameScreen extends TaskCanvas {

    // ---- 屏幕尺寸 ----
    public static int screenWidth;
    public static int screenHeight;

    // ---- 标志位 ----
    public boolean loaded = false;
    public boolean nameFormShown = false;
    public NameInputScreen overlay = null;
    public boolean hidden = false;

    // ---- MIDlet引用 ----
    public DXMIDlet dxMidlet;

    // ---- 菜单/屏幕 ----
    public SplashScreen splash;
    public TitleMenu titleMenu;
    public HelpScreen helpScreen;
    public AboutScreen aboutScreen;
    public HighScoreScreen highScoreScreen;

    // ---- 音乐 ----
    public Player bgMusic;
    /**
     * Requested music setting, which showNotify replays after the player was closed on hide.
     */
    public boolean musicOn = false;

    // ---- 状态 ----
    public int state = 0;
    public Image titleImage;

    /**
     * Screen size is read before setState(1) because the screens built later size and place
     * themselves from these static fields.
     */
    public GameScreen(DXMIDlet midlet) {
        super(midlet);
        this.dxMidlet = midlet;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        // 初始加载界面
        setState(1);
        addToLayer(null, 0);
        addToLayer(null, 4);
        scheduleTask(null, 0, 50);
    }

    public void sizeChanged(int w, int h) {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }

    // ===== 资源加载 =====

    public final void loadTitleImage() {
        this.titleImage = ImageLoader.load("/res/tBAA/title.png");
    }

    public final void createTitleMenu() {
        this.titleMenu = new TitleMenu(this);
    }

    public final void createHelpScreen() {
        this.helpScreen = new HelpScreen(this);
    }

    public final void createAboutScreen() {
        this.aboutScreen = new AboutScreen(this);
    }

    public final void createHighScoreScreen() {
        this.highScoreScreen = new HighScoreScreen(this);
    }

    /** 子类实现：创建游戏世界 */
    public abstract void startGame();

    /**
     * Loop count -1 repeats indefinitely. Any failure is printed and closes the stream and the
     * player, so bgMusic is null afterwards. The player is prefetched but not started here.
     */
    public final void startBackgroundMusic() {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/res/tBAA/bgwave.mid");
            bgMusic = Manager.createPlayer(is, "audio/midi");
            bgMusic.setLoopCount(-1);
            bgMusic.prefetch();
            bgMusic.realize();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (bgMusic != null) {
                bgMusic.close();
                bgMusic = null;
            }
            try {
                if (is != null) is.close();
            } catch (IOException ex) {
                // ignore
            }
        }
    }

    // ===== 状态切换 =====

    private void showSplash() {
        this.state = 1;
        try {
            this.splash = new SplashScreen(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void enterLoading() {
        this.state = 5;
    }

    public final void enterTitleMenu() {
        this.state = 2;
        // titleMenu must already exist here; the splash screen creates it at frame 5, well before
        // it calls setState(2) at frame 60.
        this.titleMenu.loadMenuImages();
    }

    public final void enterInGame() {
        this.state = 3;
    }

    public final void enterMessage() {
        this.state = 4;
    }

    /**
     * Values other than 1 to 5 change nothing.
     */
    public final void setState(int newState) {
        switch (newState) {
            case 1:
                showSplash();
                break;
            case 2:
                enterTitleMenu();
                break;
            case 5:
                enterLoading();
                break;
            case 3:
                enterInGame();
                break;
            case 4:
                enterMessage();
                break;
        }
    }

    // ===== 定时器处理 =====

    public final void onTaskTick(int taskId, int param) {
        // Id 0 repaints, which leads to drawLayer; ids 1 to 4 are ignored and any other id goes to
        // the subclass through onCustomEvent.
        switch (taskId) {
            case 0:
                this.repaint();
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                onCustomEvent(taskId);
                break;
        }
    }

    /** 子类处理自定义事件 */
    public abstract void onCustomEvent(int eventId);

    // ===== 按键处理 =====

    public final void handleTitleKey(int pressedKey) {
        // Every screen gets the key and ignores it while hidden. The menu goes first, so when help
        // or about closes and reloads the menu images, that same key is not also handled by the
        // menu.
        this.titleMenu.handleKey(pressedKey);
        this.helpScreen.handleKey(pressedKey);
        this.highScoreScreen.onKey(pressedKey);
        this.aboutScreen.handleKey(pressedKey);
    }

    public void keyPressed(int key) {
        super.keyPressed(key);
        // States 1 and 5 take no keys.
        switch (this.state) {
            case 2:
                handleTitleKey(key);
                break;
            case 3:
                onInGameKey(key);
                break;
            case 4:
                onMessageKey(key);
                break;
        }
    }

    /** 子类处理游戏中的按键输入 */
    public abstract void onInGameKey(int key);

    /** 子类处理消息界面的按键输入 */
    public abstract void onMessageKey(int key);

    // ===== 菜单动作处理 =====

    public final void handleMenuAction(int action) {
        Thread thrd;
        switch (action) {
            // Actions 0 to 6 match TitleMenu's cursor index. Actions 0 and 1 enter state 5 and run
            // splash.run on a new thread; it sleeps, calls startGame and sets loaded, and
            // SplashScreen.paint then finishes the switch to state 3.
            case 0:
                this.titleMenu.unloadMenuImages();
                this.setState(5);
                thrd = new Thread(this.splash);
                thrd.start();
                break;

            case 1:
                this.titleMenu.unloadMenuImages();
                // Action 1 differs from action 0 only by setting continueSaved before the load.
                this.titleMenu.continueSaved = true;
                this.setState(5);
                thrd = new Thread(this.splash);
                thrd.start();
                break;

            case 2:
                this.titleMenu.unloadMenuImages();
                this.highScoreScreen.loadRecords();
                break;

            case 3:
                this.titleMenu.unloadMenuImages();
                // Switching to the sub mode before loading makes the next paint draw the music
                // toggle in place of item 3.
                this.titleMenu.mode = this.titleMenu.modeSub;
                this.titleMenu.loadMusicMenu();
                break;

            case 4:
                this.titleMenu.unloadMenuImages();
                this.helpScreen.loadBackImage();
                break;

            case 5:
                this.titleMenu.unloadMenuImages();
                this.aboutScreen.loadBackImage();
                break;

            case 6:
                this.dxMidlet.destroyApp(true);
                this.dxMidlet.notifyDestroyed();
                break;
        }
    }

    // ===== 绘制 =====

    public final void drawLayer(Graphics g, int layerId) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (this.state) {
            case 1:
                this.splash.paint(g, layerId);
                break;
            // The title image is drawn first and the screens over it; the menu, help and about
            // screens paint only when visible and on layer 4. States 1 and 5 both go to the splash
            // object, which branches on state itself.
            case 2:
                g.drawImage(this.titleImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                this.titleMenu.paint(g, layerId);
                this.helpScreen.paint(g, layerId);
                this.aboutScreen.paint(g, layerId);
                this.highScoreScreen.paint(g, layerId);
                break;
            case 3:
                renderInGame(g, layerId);
                break;
            case 4:
                renderMessage(g);
                break;
            case 5:
                this.splash.paint(g, layerId);
                break;
        }
    }

    /** 子类渲染游戏界面 */
    public abstract void renderInGame(Graphics g, int layerId);

    /** 子类渲染消息界面 */
    public abstract void renderMessage(Graphics g);

    /** 子类重置游戏状态 */
    public abstract void resetGame();

    /**
     * Turning music off closes the player, so turning it on again builds a new one through
     * startBackgroundMusic before start.
     */
    public final void setMusicPlaying(boolean on) {
        this.musicOn = on;
        if (on) {
            if (this.bgMusic == null) {
                startBackgroundMusic();
            }
            try {
                // bgMusic is still null if creation failed, so the music stays silent while
                // musicOn remains true.
                if (this.bgMusic != null) this.bgMusic.start();
            } catch (MediaException e) {
                // ignore
            }
        } else if (this.bgMusic != null) {
            try {
                this.bgMusic.stop();
            } catch (MediaException e) {
                // ignore
            }
            this.bgMusic.close();
            this.bgMusic = null;
        }
    }

    // ===== 后台处理 =====

    public void hideNotify() {
        super.hideNotify();
        this.hidden = true;
        // The player is closed rather than paused, and musicOn is left unchanged so showNotify can
        // restore it.
        if (this.bgMusic == null) return;
        try {
            this.bgMusic.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        this.bgMusic.close();
        this.bgMusic = null;
    }

    public void showNotify() {
        super.showNotify();
        // No music change happens during the splash (state 1), where the player may not exist yet;
        // from state 2 on, the saved setting is applied, restarting or closing the player.
        if (this.state > 1) {
            setMusicPlaying(this.musicOn);
        }
    }
}
