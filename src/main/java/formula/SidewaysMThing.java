/*
 * Draws a sign made of a top bar, a middle that points right and a bottom bar, with small limit
 * formulas centred above and below it and a body formula to its right. The sizes, the baseline and
 * the half-size limit font are worked out exactly as in BigSThing; only the drawn sign differs.
 */
package formula;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class SidewaysMThing extends Formula {
    public SidewaysMThing(Formula bottom, Formula top, Formula right) {
        // Formula's constructor makes this object the parent of every non-null argument, so each
        // child's getFont goes through getChildFont below whatever order they are passed in.
        super(bottom, right, top);

        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public int getHeight() {
        return top.getHeight() + bottom.getHeight() + right.getHeight() + 2;
    }

    public int getWidth() {
        return Math.max(top.getWidth(), bottom.getWidth()) + right.getWidth() + 1;
    }

    public int getAscent() {
        return top.getHeight() + 1 + right.getAscent();
    }

    public Font getChildFont(Formula child) {
        if (child == top || child == bottom) {
            Font font = getFont();

            return new Font(font.getFamily(), font.getStyle(), font.getSize() * 2 / 4);
        }
        else {
            return getFont();
        }
    }

    public void paint(Graphics g) {
        int x = 0;
        int y = 0;
        int mwidth = Math.max(top.getWidth(), bottom.getWidth());
        int mheight = right.getHeight();

        Graphics topGraphics = g.create(mwidth/2 - top.getWidth() / 2, y, top.getWidth(), top.getHeight());
        top.paint(topGraphics);
        topGraphics.dispose();
        y += top.getHeight() + 1;

        g.setColor(Color.black);
        // The sign fills a box mwidth wide and as tall as the body. Bars run along its top and
        // bottom rows, and two strokes meet at (mwidth/2, mheight/2); with mwidth 10 and a body 30
        // high the point is 5 across and 15 down.
        g.drawLine(x, y, x + mwidth, y);
        g.drawLine(x, y, x + mwidth/2, y + mheight/2);
        g.drawLine(x + mwidth/2, y + mheight/2, x, y + mheight);
        g.drawLine(x, y + mheight, x + mwidth, y + mheight);
        y += mheight + 1;

        Graphics bottomGraphics = g.create(mwidth/2 - bottom.getWidth() / 2, y, bottom.getWidth(), bottom.getHeight());
        bottom.paint(bottomGraphics);
        bottomGraphics.dispose();

        x += mwidth;

        // y goes back to just below the top limit, so the body starts level with the sign's top
        // bar and covers the same rows.
        y = top.getHeight() + 1;

        Graphics rightGraphics = g.create(x, y, right.getWidth(), right.getHeight());
        right.paint(rightGraphics);
        rightGraphics.dispose();
        x += right.getWidth() + 1;
    }

    private Formula right;
    private Formula top;
    private Formula bottom;
}
