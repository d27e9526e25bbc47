/*
 * Leaf formula that draws one string, taking each measurement from the AWT font metrics of the
 * font that its parents hand down.
 */
package formula;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;

public class Text extends Formula {
    public Text(String text) {
        this.text = text;
    }

    public int getHeight() {
        return Toolkit.getDefaultToolkit().getFontMetrics(getFont()).getHeight();
    }

    public int getWidth() {
        return Toolkit.getDefaultToolkit().getFontMetrics(getFont()).stringWidth(text);
    }

    public int getAscent() {
        return Toolkit.getDefaultToolkit().getFontMetrics(getFont()).getAscent();
    }

    public void paint(Graphics g) {
        g.setColor(Color.black);
        g.setFont(getFont());
        // Drawing at y equal to the ascent puts the top of the text at the top of its box, as
        // getAscent reports.
        g.drawString(text, 0, getAscent());
    }

    private String text;
}
