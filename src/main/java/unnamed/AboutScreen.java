/*
 * Shows the scrollable about text over a background image on the title screen. GameScreen opens it
 * with loadBackImage from menu action 5. While it is visible, handleKey closes it on key code -7
 * or -11 and, if the owner is still in state 2, reloads the title menu images that were released
 * when it opened. paint scrolls the text in 4-pixel steps while the owner's keyState holds the
 * matching bits.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen extends WrappedText {

    public static String aboutText =
        "名称：红楼梦中幻梦香\n"
        + "版本号：V1.0\n"
        + "发行商：\n"
        + "示例游戏工作室\n"
        + "客服电话：\n"
        + "4000000000\n"
        + "客服邮箱：\n"
        + "support@publisher.example\n"
        + "网址：\n"
        + "http://www.publisher.example\n";

    public Image backImage;
    public GameScreen owner;
    public static int marginX = 11;
    public static int marginY = 54;

    /**
     * The text area is the screen minus marginX on each side and marginY at top and bottom. On a
     * 240 by 320 screen that is 218 by 212, placed at (11, 54). It stays hidden until
     * loadBackImage.
     */
    public AboutScreen(GameScreen owner) {
        super(aboutText, null,
                GameScreen.screenWidth - 2 * marginX,
                GameScreen.screenHeight - 2 * marginY);
        this.setAnchor(Graphics.TOP | Graphics.LEFT);
        this.setPosition(marginX, marginY);
        this.color = 0;
        this.owner = owner;
        this.visible = false;
    }

    public final void loadBackImage() {
        // Scrolling is reset so each opening starts at the top of the text.
        this.scrollY = 0;
        this.visible = true;
        try {
            this.backImage = Image.createImage("/res/back.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseBackImage() {
        this.visible = false;
        this.backImage = null;
        System.gc();
    }

    public final void handleKey(int pressedKey) {
        if (!this.visible) return;
        if (pressedKey == -7 || pressedKey == -11) {
            releaseBackImage();
            if (this.owner.state == 2) {
                this.owner.titleMenu.loadMenuImages();
            }
        }
    }

    public final void paint(Graphics g, int layerId) {
        if (!this.visible) return;
        if (layerId != 4) return;

        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(3105631);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(0);
        g.drawImage(this.backImage, 0, 0, 0);
        super.paint(g, layerId);

        if ((this.owner.keyState & 2) != 0
                || (this.owner.keyState & 0x100000) != 0) {
            if (this.scrollY > 0) {
                super.scroll(-4);
            }
        } else if ((this.owner.keyState & 0x40) != 0
                || (this.owner.keyState & 0x4000000) != 0) {
            // Downward steps are asked for only while scrollY plus the visible height
            // (screenHeight - 2 * marginY) is below contentHeight. With 212 visible and 300 of
            // content, that holds while scrollY is below 88.
            if (this.scrollY + GameScreen.screenHeight - 2 * marginY < this.contentHeight) {
                super.scroll(4);
            }
        }
    }
}
