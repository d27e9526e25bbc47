package formula;

import java.awt.Font;
import java.awt.Graphics;

/**
 * Places a right formula beside the left one. The right formula uses three quarters of the font
 * size, for example 12 to 9.
 */
public class Index extends Formula {
    public Index(Formula left, Formula right) {
        super(left, right);

        this.left = left;
        this.right = right;
    }

    /**
     * A left formula 15 high with a right ascent of 9 gives 4 + 15 = 19.
     */
    public int getHeight() {
        return right.getAscent()/2 + left.getHeight();
    }

    public int getWidth() {
        return left.getWidth() + right.getWidth() + 1;
    }

    public int getAscent() {
        return left.getAscent();
    }

    public Font getChildFont(Formula child) {
        if (child == right) {
            Font font = getFont();

            return new Font(font.getFamily(), font.getStyle(), font.getSize() * 3 / 4);
        }
        else {
            return getFont();
        }
    }

    public void paint(Graphics g) {
        int x = 0;

        // The left formula is drawn from the top edge, keeping its baseline; the right formula is
        // drawn with its bottom at the bottom of the Index, in the room below the left one.
        Graphics leftGraphics = g.create(x, 0, left.getWidth(), left.getHeight());
        left.paint(leftGraphics);
        leftGraphics.dispose();
        x += left.getWidth() + 1;

        Graphics rightGraphics = g.create(x, getHeight() - right.getHeight(), right.getWidth(), right.getHeight());
        right.paint(rightGraphics);
        rightGraphics.dispose();
        x += right.getWidth() + 1;
    }

    private Formula left;
    private Formula right;
}
