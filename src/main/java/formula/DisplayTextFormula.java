package formula;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Shows the "text" parameter as a single Text formula in the default root font.
 */
public class DisplayTextFormula extends Applet {
	public void init() {
		f = new Text(getParameter("text"));
		setBackground(Color.white);
	}

	public void paint(Graphics g) {
		// Leaves a two-pixel margin at the top and left.
		g.translate(2,2);
		f.paint(g);
	}

        /**
         * <p>This applet draws a single formula representing a single piece
         * of text, using default formatting (you might get nicer-looking
         * results with a closer connection to the text's context).  In
         * order to determine what it draws, it uses the "text" applet
         * tag parameter.  The value of that tag parameter is taken as the
         * text to display.
         */

    public String[][] getParameterInfo() {
	String[][] retval = {
		{"text", "string", "text to represent as a formula"}
	};
	return retval;
    }

    public String getAppletInfo() {
	return "(c)2001 by Alex Sample; All rights reserved.";
    }

	private Formula f;
}
