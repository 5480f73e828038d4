/*
 * Draws integers with a digit strip image cut into ten frames, using the digit itself as the frame
 * index. setPositions supplies parallel arrays of x, y and values, and draw splits each value into
 * decimal digits and paints them left to right, 12 pixels apart.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DigitRenderer {

    public DigitRenderer() {
        try {
            digits_image = Image.createImage("/res/shuzi.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        renderer = new SpriteSheet(digits_image, 10, 1);
    }

    public final void setPositions(int x[], int y[], int val[]) {
        digits_x = x;
        digits_y = y;
        digits_values = val;
    }

    public int[] digitsResult = new int[10];

    public int digitCount;

    /**
     * Fills digitsResult least significant digit first and sets digitCount. For example, 305 gives
     * [5,0,3] with count 3. The loop stops once a single digit is left, so 0 still yields [0] with
     * count 1.
     */
    public final int[] splitDigits(int v) {
        digitCount = 0;
        while (v / 10 != 0) {
            digitsResult[digitCount] = v % 10;
            digitCount++;
            v /= 10;
        }
        digitsResult[digitCount] = v;
        digitCount++;
        return digitsResult;
    }

    /**
     * Reads digitsResult backwards so the most significant digit lands at digits_x[i]. digits_y
     * and digits_values must be at least as long as digits_x.
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < digits_x.length; i++) {
            splitDigits(digits_values[i]);
            int count = 0;
            for (int j = digitCount - 1; j >= 0; j--) {
                renderer.drawFrame(g, digitsResult[j], digits_x[i] + count * 12, digits_y[i]);
                count++;
            }
        }
    }

    public SpriteSheet renderer = null;
    public int digits_x[] = new int[0];
    public int digits_y[] = new int[0];
    public int digits_values[] = new int[0];
    public Image digits_image = null;

}
