/*
 * Shows the scrollable help and controls text over a background image on the title screen.
 * GameScreen opens it with loadBackImage from menu action 4 and paints it every title-screen
 * frame; it draws and reacts only while visible. handleKey closes it on key code -7 or -11,
 * releasing the background and, if the owner is still in state 2, reloading the title menu images
 * released when it opened.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends WrappedText {

    public static String helpText =
        "游戏描述：\n"
        + "  望子成龙的贾政，看到儿子整天游手好闲，不思进取，心里一片焦急。每看到不争气的儿子，就想责骂，指责。无奈之下硬逼着宝玉去参加科举考试，也算是自己对他的最后希望了。\n"
        + "  一向叛逆的贾宝玉，最害怕他的父亲了。父亲的话他不敢不听，只好被迫参加科举考试。以便让自己脱离父亲的打骂！同时也尽自己的一份孝心。\n"
        + "  于是，宝玉下定决心要通过可怕的科举考试...\n"
        + "游戏规则：\n"
        + "  游戏中，玩家以贾宝玉的身份参加科举考试，通过回答不同人物不同类型的问题来获得相应的分值。在六十天时间内完成当前阶段的考试要求方可进入下一阶段考试，否则游戏结束。带着你的聪明才智进入这款充满古代文化气息的游戏中吧！\n"
        + "操作说明：\n"
        + "键2或上：向上\n"
        + "键8或下：向下\n"
        + "键4或左：向左\n"
        + "键6或右：向右\n"
        + "键5或确定：确定\n"
        + "左软键：确定或弹出菜单\n"
        + "右软键：返回或取消";

    public Image backImage;
    public GameScreen owner;
    public static int marginX = 11;
    public static int marginY = 54;

    /**
     * The size comes from the screen: width screenWidth - 22 and height screenHeight - 108. The
     * static screen size must therefore be set before construction, as GameScreen's constructor
     * does.
     */
    public HelpScreen(GameScreen owner) {
        super(helpText, null,
                GameScreen.screenWidth - 2 * marginX,
                GameScreen.screenHeight - 2 * marginY);
        this.setAnchor(Graphics.TOP | Graphics.LEFT);
        this.setPosition(marginX, marginY);
        this.color = 0;
        this.owner = owner;
        this.visible = false;
    }

    public final void loadBackImage() {
        this.scrollY = 0;
        try {
            this.backImage = Image.createImage("/res/back.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.visible = true;
    }

    private void releaseBackImage() {
        this.backImage = null;
        System.gc();
        this.visible = false;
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
        // The text is drawn after the fill and the background, so it sits on top of both.
        super.paint(g, layerId);

        if ((this.owner.keyState & 2) != 0
                || (this.owner.keyState & 0x100000) != 0) {
            if (this.scrollY > 0) {
                super.scroll(-4);
            }
        } else if ((this.owner.keyState & 0x40) != 0
                || (this.owner.keyState & 0x4000000) != 0) {
            // Downward steps are asked for only while the visible window, scrollY plus
            // screenHeight - 2 * marginY, ends above contentHeight. With 212 visible and 300 of
            // content, that holds while scrollY is below 88.
            if (this.scrollY + GameScreen.screenHeight - 2 * marginY < this.contentHeight) {
                super.scroll(4);
            }
        }
    }
}
