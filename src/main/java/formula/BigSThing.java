/*
 * Lays out a tall S-shaped sign with a small formula centred above it, another centred below it,
 * and a body formula to its right. The size methods add up the children's sizes so a parent can
 * place this box. getChildFont shrinks the two limit formulas. paint draws the top limit, the
 * sign, the bottom limit and then the body, each child into its own clipped Graphics sized from
 * what the child reports.
 */
package formula;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class BigSThing extends Formula {
    public BigSThing(Formula bottom, Formula top, Formula right) {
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

            // Integer division halves the size, so a 12-point parent gives 6-point limits and a
            // 13-point parent also gives 6.
            return new Font(font.getFamily(), font.getStyle(), font.getSize() * 2 / 4);
        }
        else {
            return getFont();
        }
    }

    public void paint(Graphics g) {
        int x = 0;
        int y = 0;
        // The sign's column is as wide as the wider limit; with a top 10 wide and a bottom 6 wide,
        // mwidth is 10, the top is drawn at x 0 and the bottom at x 2.
        int mwidth = Math.max(top.getWidth(), bottom.getWidth());
        int mheight = right.getHeight();

        Graphics topGraphics = g.create(mwidth/2 - top.getWidth() / 2, y, top.getWidth(), top.getHeight());
        top.paint(topGraphics);
        topGraphics.dispose();
        y += top.getHeight() + 1;

        // The stroke runs down the column centre, inset by mwidth/4 at each end, which is exactly
        // where the upper half-circle (right of centre) and the lower one (left of centre), each
        // mwidth/2 across, end.
        g.setColor(Color.black);
        // left middle bit
        g.drawLine(x + mwidth / 2, y + mwidth/4, x + mwidth / 2, y + mheight - mwidth/4);

	// left top bit
	g.drawArc(x + mwidth / 2, y, mwidth/2, mwidth/2, 0, 180);

	// left bottom bit
	g.drawArc(x, y + mheight - mwidth / 2, mwidth/2, mwidth/2, 0, -180);
        y += mheight + 1;

        Graphics bottomGraphics = g.create(mwidth/2 - bottom.getWidth() / 2, y, bottom.getWidth(), bottom.getHeight());
        bottom.paint(bottomGraphics);
        bottomGraphics.dispose();

        x += mwidth;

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
