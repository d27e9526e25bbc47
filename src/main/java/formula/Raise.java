/*
 * Draws a superscript: the exponent, in a smaller font, goes to the right of the base and starts
 * at the top of the box.
 */
package formula;

import java.awt.Font;
import java.awt.Graphics;

public class Raise extends Formula {
    public Raise(Formula left, Formula right) {
        super(left, right);

        this.left = left;
        this.right = right;
    }

    public int getHeight() {
        return right.getAscent()/2 + left.getHeight();
    }

    public int getWidth() {
        return left.getWidth() + right.getWidth() + 1;
    }

    /**
     * The box grows upward by half the exponent's ascent, and paint pushes the base down by that
     * amount. An exponent ascent of 9 and a base ascent of 12 put the baseline at 4 + 12 = 16.
     */
    public int getAscent() {
        return right.getAscent()/2 + left.getAscent();
    }

    public Font getChildFont(Formula child) {
        if (child == right) {
            Font font = getFont();

            // Integer division scales the size to three quarters, so 12 points gives 9.
            return new Font(font.getFamily(), font.getStyle(), font.getSize() * 3 / 4);
        }
        else {
            return getFont();
        }
    }

    public void paint(Graphics g) {
        int x = 0;

        Graphics leftGraphics = g.create(x, getAscent() - left.getAscent(), left.getWidth(), left.getHeight());
        left.paint(leftGraphics);
        leftGraphics.dispose();
        x += left.getWidth() + 1;

        Graphics rightGraphics = g.create(x, 0, right.getWidth(), right.getHeight());
        right.paint(rightGraphics);
        rightGraphics.dispose();
        x += right.getWidth() + 1;
    }

    private Formula left;
    private Formula right;
}
