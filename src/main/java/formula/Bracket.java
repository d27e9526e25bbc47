/*
 * Wraps one formula in square brackets, each a vertical line with 3-pixel serifs at the top and
 * bottom, adding 8 pixels of width and no height.
 */
package formula;

import java.awt.Color;
import java.awt.Graphics;

public class Bracket extends Formula {
    public Bracket(Formula content) {
        super(content);
        this.content = content;
    }

    public int getHeight() {
        return content.getHeight();
    }

    public int getWidth() {
        return content.getWidth() + 8;
    }

    public int getAscent() {
        return content.getAscent();
    }

    public void paint(Graphics g) {
        int x = 0;

        g.setColor(Color.black);

        // top left
        g.drawLine(x, 0, x + 2, 0);

        // left
        g.drawLine(x, 0, x, getHeight() - 1);

        // bottom left
        g.drawLine(x + 2, getHeight() - 1, x, getHeight() - 1);

        x += 4;

        Graphics contentGraphics = g.create(4, 0, content.getWidth(), content.getHeight());
        content.paint(contentGraphics);
        contentGraphics.dispose();

        // x ends one pixel past the content, so the right bracket's serifs span x to x+2 and its
        // stroke sits at x+2; content 20 wide puts them at columns 25 to 27 of a 28-wide box.
        x += content.getWidth()+1;

        // top right
        g.setColor(Color.black);
        g.drawLine(x, 0, x + 2, 0);

        // right
        g.drawLine(x + 2, 0, x + 2, getHeight() - 1);

        // bottom right
        g.drawLine(x + 2, getHeight() - 1, x, getHeight() - 1);
    }

    private Formula content;
}
