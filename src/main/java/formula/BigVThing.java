/*
 * Draws a root sign around one formula: a small slanted tick, a stroke up the left side and a bar
 * across the top, with the content placed 2 pixels right of the stroke and 2 pixels down.
 */
package formula;

import java.awt.Color;
import java.awt.Graphics;

public class BigVThing extends Formula {
    public BigVThing(Formula content) {
        super(content);
        this.content = content;
    }

    public int getHeight() {
        return content.getHeight() + 2;
    }

    public int getWidth() {
        // With content 40 high and 30 wide, the stroke sits at x 5 (40/8), and the width is 30 + 4
        // + 5 = 39.
        return content.getWidth() + 2 + 2 + content.getHeight()/8;
    }

    public int getAscent() {
        return content.getAscent() + 2;
    }

    public void paint(Graphics g) {
        g.setColor(Color.black);

        g.drawLine(0, getHeight() - content.getHeight() / 4,
            content.getHeight()/8, getHeight() - 1);
        g.drawLine(content.getHeight()/8, getHeight() - 1,
            content.getHeight()/8, 0);
        g.drawLine(content.getHeight() / 8, 0, getWidth() - 1, 0);

        Graphics contentGraphics = g.create(2 + content.getHeight()/8, 2, content.getWidth(), content.getHeight());
        content.paint(contentGraphics);
        contentGraphics.dispose();
    }

    private Formula content;
}
