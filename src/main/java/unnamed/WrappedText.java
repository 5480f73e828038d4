/*
 * Word-wrapping text box. While dirty is set, paint first reads the font height and calls
 * relayout. relayout splits the text at newlines and wraps each piece to the width, filling
 * lineBounds, then sets contentHeight and reapplies the alignment and height. paint then draws
 * only the lines that intersect the box, clipped to it and shifted up by scrollY, and restores the
 * caller's clip and font afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WrappedText extends Component {

    /**
     * Upper bound on how many characters past the line start one wrap search tries; relayout
     * resets it to 32.
     */
    private static int maxChunkChars = 32;

    public Font font;
    public int color;
    public String text;
    public int contentHeight;
    public int scrollY;
    public int lineHeight;
    /**
     * One row per wrapped line: start index, character count, pixel width and alignment x offset.
     * The table doubles when full.
     */
    public short[][] lineBounds;
    public int lineCount;
    public int align;
    public boolean dirty;
    public boolean autoHeight;

    public WrappedText(String text, Font font, int width, int height) {
        color = 0;
        contentHeight = 0;
        scrollY = 0;
        lineBounds = new short[5][4];
        lineCount = 0;
        align = 0;
        dirty = true;
        this.text = text;
        // A null font falls back to the small plain system font.
        this.font = font == null ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL) : font;
        setWidth(width);
        setHeight(height);
    }

    /**
     * A new width needs a new wrap, so it marks dirty and recomputes the anchor offsets.
     */
    public final void setWidth(int w) {
        width = w;
        dirty = true;
        setAnchor(anchor);
    }

    public final void setHeight(int h) {
        // A height of zero or less means fit to content. contentHeight is 0 before the first
        // layout, and relayout calls this again, so an automatic height picks up the real content
        // height on every layout.
        autoHeight = h <= 0;
        height = autoHeight ? contentHeight : h;
        scrollY = 0;
        setAnchor(anchor);
    }

    /**
     * Clamps scrollY to 0..contentHeight; for example, contentHeight 90, scrollY 80 and dy 20 give
     * 90.
     */
    public final void scroll(int dy) {
        scrollY += dy;
        if (scrollY > contentHeight) {
            scrollY = contentHeight;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    public final void setAlign(int a) {
        align = a;
        int i = lineCount;
        // Alignment 1 centres and 2 right-aligns; anything else is flush left. A 60 px line in a
        // 100 px box gets offset 20 or 40.
        while (--i >= 0) {
            lineBounds[i][3] = a == 1 ? (short) ((width - lineBounds[i][2]) / 2) :
                               a == 2 ? (short) (width - lineBounds[i][2]) :
                               (short) 0;
        }
    }

    public final void setPosition(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * Text between two adjacent newlines adds no line, because wrapLine does nothing on an empty
     * range.
     */
    public final void relayout() {
        maxChunkChars = 32;
        lineCount = 0;
        int start = 0;
        int i = text.indexOf('\n');
        char[] chars = text.toCharArray();
        int totalLen = chars.length;
        while (i != -1) {
            wrapLine(chars, start, i);
            start = i + 1;
            i = text.indexOf('\n', start);
        }
        if (start < totalLen) {
            wrapLine(chars, start, totalLen);
        }
        // Depends on lineHeight, which paint sets before calling relayout.
        contentHeight = lineCount * lineHeight;
        setAlign(align);
        setHeight(autoHeight ? 0 : height);
    }

    private void wrapLine(char[] chars, int lineStart, int lineEnd) {
        int maxWidth = width;
        int cursor = lineStart;
        while (cursor < lineEnd) {
            // The search window ends at the lesser of lineEnd, cursor plus width/2 and cursor plus
            // maxChunkChars; for example, width 120 with long text gives cursor+32.
            int cap = lineEnd > cursor + (maxWidth >> 1) ? cursor + (maxWidth >> 1) : lineEnd;
            int hi = cap;
            int center = cap;
            if (cap - cursor > maxChunkChars) {
                center = cursor + maxChunkChars;
                hi = center;
            }
            int measured = cursor;
            // 二分查找能放进一行的字符数
            while (measured < center && center <= hi) {
                int w = font.charsWidth(chars, cursor, center - cursor);
                if (w < maxWidth) {
                    measured = center;
                    center = center + hi >> 1;
                } else if (w <= maxWidth) {
                    break;
                } else {
                    hi = center;
                    center = measured + hi >> 1;
                }
            }
            int breakEnd;
            boolean forcedBreak = false;
            // Prefer breaking at a space in the last third of the chunk, dropping the space from
            // the line's length. Otherwise cut mid-word at the measured point, or after one char
            // when not even one fits the width.
            if (center < lineEnd) {
                // Reached only when text remains after the measured point on this line.
                if (chars[center] != ' ') {
                    int backStart = center;
                    // The space search reaches back only through the last third; for cursor 0 and
                    // center 30, the limit is 20 and spaces at 21..29 qualify.
                    int limit = center - (center - cursor) / 3;
                    while (--center > limit && chars[center] != ' ') ;
                    if (center > limit) {
                        breakEnd = center + 1;
                        forcedBreak = true;
                    } else {
                        breakEnd = backStart > cursor ? backStart : cursor + 1;
                    }
                } else {
                    breakEnd = center + 1;
                    forcedBreak = true;
                }
            } else {
                breakEnd = center;
            }
            if (lineCount == lineBounds.length) {
                short[][] newBounds = new short[lineCount * 2][4];
                System.arraycopy(lineBounds, 0, newBounds, 0, lineCount);
                lineBounds = newBounds;
            }
            lineBounds[lineCount][0] = (short) cursor;
            // For a break at a space, the next line starts after the space, and the minus one
            // keeps the space out of this line's length.
            lineBounds[lineCount][1] = (short) ((breakEnd - cursor) + (forcedBreak ? -1 : 0));
            lineBounds[lineCount][2] = (short) font.charsWidth(chars, cursor, lineBounds[lineCount][1]);
            lineCount++;
            cursor = breakEnd;
        }
    }

    public void paint(Graphics g, int layer) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        Font oldFont = g.getFont();

        if (dirty) {
            lineHeight = font.getHeight();
            relayout();
            dirty = false;
        }

        // clipRect intersects with the caller's clip, which is restored at the end.
        g.clipRect(originX + offsetX, originY + offsetY, width, height);

        int firstLine = scrollY / lineHeight;
        int lastLine = (scrollY + height + lineHeight - 1) / lineHeight;
        if (lastLine > lineCount) {
            lastLine = lineCount;
        }

        g.setColor(color);
        g.setFont(font);
        // Starts at the first visible line's top, so a partly scrolled line is cut by the clip.
        int y = originY + offsetY - scrollY + firstLine * lineHeight;
        char[] chars = text.toCharArray();
        for (int j = firstLine; j < lastLine; j++) {
            short[] bound = lineBounds[j];
            g.drawChars(chars, bound[0], bound[1], originX + offsetX + bound[3], y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
        g.setFont(oldFont);
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }
}
