/*
 * Stacks two formulas as a fraction: the top is centred, then comes a rule across the full width,
 * then the bottom is centred, in a box 3 pixels wider than the wider part.
 */
package formula;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;

public class Pile extends Formula {
    public Pile(Formula top, Formula bottom) {
        super(top, bottom);

        this.top = top;
        this.bottom = bottom;
    }

    public int getHeight() {
        return top.getHeight() + bottom.getHeight() + 3;
    }

    public int getWidth() {
        return Math.max(top.getWidth(), bottom.getWidth()) + 3;
    }

    public int getAscent() {
        // The baseline lies half a font ascent below the top part, so the rule sits about halfway
        // up neighbouring text; a top 20 high with ascent 12 gives 26, while the rule is at row
        // 21.
        return top.getHeight() + Toolkit.getDefaultToolkit().getFontMetrics(getFont()).getAscent()/2;
    }

    public Font getChildFont(Formula child) {
        Font font = getFont();

        // Both children get a new Font of the same family, style and size, so the parts of a
        // fraction do not shrink.
        return new Font(font.getFamily(), font.getStyle(), font.getSize());
    }

    public void paint(Graphics g) {
        int centerx = getWidth() / 2;
        int y = 0;

        Graphics topGraphics = g.create( centerx - top.getWidth() / 2, y,
            top.getWidth(), top.getHeight());
        top.paint(topGraphics);
        topGraphics.dispose();
        y += top.getHeight() + 1;

        g.setColor(Color.black);
        g.drawLine(0,y,getWidth(),y);
        // One blank row, the rule row and one blank row make up the 3 extra pixels that getHeight
        // adds.
        y += 2;

        Graphics bottomGraphics = g.create( centerx - bottom.getWidth() / 2, y,
            bottom.getWidth(), bottom.getHeight());
        bottom.paint(bottomGraphics);
        bottomGraphics.dispose();
        y += bottom.getHeight() + 1;
    }

    private Formula top;
    private Formula bottom;
}
