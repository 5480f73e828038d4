package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into columns x rows equal cells, counted along the rows.
 */
public final class SpriteSheet {

    private Image image;
    private int columns;
    public int frameWidth;
    private int frameHeight;

    public SpriteSheet(Image image, int columns, int rows) {
        this.image = image;
        this.columns = columns;
        this.frameWidth = image.getWidth() / columns;
        this.frameHeight = image.getHeight() / rows;
    }

    /**
     * Draws cell frame with its top-left at x, y and leaves the clip as it found it.
     */
    public final void drawFrame(Graphics g, int frame, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, frameWidth, frameHeight);
        g.drawImage(image, x - (frame % columns) * frameWidth, y - (frame / columns) * frameHeight, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
