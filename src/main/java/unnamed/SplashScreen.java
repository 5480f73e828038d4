/*
 * Runs the opening sequence and the loading screen, both painted through GameScreen.drawLayer and
 * timed in layer-4 paint calls. In state 1 it shows two images in turn, building the title menu
 * and other screens along the way, and after 60 frames switches to state 2. In state 5 it waits
 * for run, started on another thread by a menu action, to set owner.loaded, then restarts the game
 * at chapter 1 and switches to state 3.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Component implements Runnable {
    public Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

    public GameScreen owner;
    public Image loadingBg;
    public Image warningImage;
    
    public int frame;

    public SplashScreen(GameScreen owner) {
        this.owner = owner;

        this.loadingBg = ImageLoader.load("/res/tBAA/ydmw.png");
        this.warningImage = ImageLoader.load("/res/tBAA/bbx.png");
    }

    private void unloadImages() {

        // 释放内存
        ImageLoader.release("/res/tBAA/ydmw.png");
        ImageLoader.release("/res/tBAA/bbx.png");

        this.loadingBg = null;
        this.warningImage = null;
    }

    public final void run() {
        try {
            try {
                Thread.sleep(700L);
            } catch (InterruptedException e) {
            }
            owner.startGame();
            owner.loaded = true;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public final void paint(Graphics g, int layer) {
        if (this.owner.state == 1 && layer == 4) {
            // frame advances once per layer-4 paint, so timing follows the repaint rate: frames 1
            // to 30 show loadingBg and frames 31 to 60 show warningImage.
            this.frame++;
            if (this.frame > 30) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                g.drawImage(this.warningImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The null checks build each set of screens only once, in the first paint that
                // reaches that frame.
                if (this.frame >= 34 && this.owner.aboutScreen == null) {
                    this.owner.startBackgroundMusic();
                    this.owner.loadTitleImage();
                    this.owner.createHighScoreScreen();
                    this.owner.createAboutScreen();
                }
            } else {
                g.drawImage(this.loadingBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (this.frame >= 5 && this.owner.helpScreen == null) {
                    this.owner.createTitleMenu();
                    this.owner.createHelpScreen();
                }
            }
            // At frame 60 the images are dropped and the state changes; frame returns to 0, so a
            // later state 1 would replay the sequence.
            if (this.frame >= 60) {
                unloadImages();
                this.owner.setState(2);
                this.frame = 0;
                return;
            }
            return;
        }
        if (this.owner.state != 5) {
            return;
        }
        // loaded is cleared first, so this branch runs once per load.
        if (this.owner.loaded) {
            this.owner.loaded = false;
            ExamScene.chapter = 1;
            this.owner.startGame();
            this.owner.resetGame();
            this.owner.setState(3);
            return;
        }
        g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
        g.setColor( 0 );
        g.fillRect( 0, 0, GameScreen.screenWidth, GameScreen.screenHeight );
        g.setColor( 0xacd373 );
        // The text is centred on an estimated width of four '载' glyphs: with a 240-pixel screen
        // and 12-pixel glyphs, x is (240 - 48) / 2 = 96.
        g.drawString( "载入中...", (GameScreen.screenWidth - 4 * this.font.charWidth('载')) / 2,
                (GameScreen.screenHeight - this.font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }
}
