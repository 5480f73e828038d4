/*
 * Base for the game's drawable pieces. It holds a position, a size, a visibility flag, an anchor
 * and a timers table of three-int rows, and it offers empty onEvent and paint hooks for subclasses
 * to override. setAnchor turns the anchor bits into negative draw offsets based on the current
 * width and height, so it must be called again after a size change.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Component {

    public int[][] timers;
    public int activeTimers;
    public boolean visible;
    public int originX;
    public int originY;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public int anchor;

    public Component() {
        this(4);
    }

    public Component(int capacity) {
        timers = null;
        activeTimers = 0;
        visible = true;
        anchor = Graphics.TOP | Graphics.LEFT;
        timers = new int[capacity][3];
    }

    public void onEvent(int taskID, int time) {
    }

    public void paint(Graphics g, int layer) {
    }

    /**
     * For example, width 80 with HCENTER gives offsetX -40 and with RIGHT gives -80; with neither
     * bit set, both offsets stay 0.
     */
    public final void setAnchor(int a) {
        anchor = a;
        offsetX = 0;
        offsetY = 0;
        if ((a & Graphics.HCENTER) != 0) {
            offsetX = -(width >> 1);
        } else if ((a & Graphics.RIGHT) != 0) {
            offsetX = -width;
        }
        if ((a & Graphics.VCENTER) != 0) {
            offsetY = -(height >> 1);
        } else if ((a & Graphics.BOTTOM) != 0) {
            offsetY = -height;
        }
    }

    /**
     * Doubles the row count; existing rows move across by reference, and the new rows start as
     * zeroed int[3].
     */
    public final void enlarge() {
        int[][] newSlots = new int[timers.length * 2][3];
        System.arraycopy(timers, 0, newSlots, 0, timers.length);
        timers = newSlots;
    }
}
