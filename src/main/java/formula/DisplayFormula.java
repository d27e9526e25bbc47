/*
 * Applet that builds one formula in init, either from the "formula" parameter via FormulaBuilder
 * or as a default binomial expansion of (a+b)^n. It then paints the formula once into an
 * off-screen image on a background thread, and every later paint or update copies that image to
 * the screen.
 */
package formula;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class DisplayFormula extends Applet {

        /**
         * <p>This applet displays a single formula.  In order to determine
         * what it draws, it uses the "formula" applet tag parameter.  The
         * value of that tag parameter should be a string that the
         * FormulaBuilder class can decode into a formula object.
         */

	Formula formula;

	public void init() {
		setBackground(Color.white);
		if (getParameter("formula")!=null) {
			formula = FormulaBuilder.buildFormula(getParameter("formula"));
			// Prints the source string and the built formula's measured width and height to
			// standard output.
			System.out.println(getParameter("formula")+"\n"+formula.getWidth()+" "+formula.getHeight());
		}
		else {
			// SidewaysMThing takes the bottom, top and body in that order, so k=0 is the lower
			// limit, n the upper one and the product of the fraction and the two powers is the
			// body.
			formula = new Concatenation(
				new Raise(
					new Bracket(new Concatenation(
						new Text("a"), new Text("+"), new Text("b")
					)),
					new Text("n")
				),
				new Text("="),
				new SidewaysMThing(
					new Concatenation(
						new Text("k"),
						new Text("="),
						new Text("0")
					),
					new Text("n"),
					new Concatenation(new Pile(
						new Concatenation(
							new Text("n"),
							new Text("!")
						),
						new Concatenation(
							new Text("k"),
							new Text("!"),
							new Bracket(
		new Concatenation(new Text("n"),new Text("-"), new Text("k"))
							),
							new Text("!")
						)),
						new Raise(new Text("a"), new Text("k")),
						new Raise(
							new Text("b"),
							new Concatenation(
								new Text("n"),
								new Text("-"),
								new Text("k")
							)
						)
	      			)
				)
			);
		}
	}

	private Image offImage;
	private Dimension offDimension;
	/**
	 * A non-null offGraphics is the sign that the off-screen image exists; it stays null until the
	 * first update creates it.
	 */
	Graphics offGraphics;
	private Thread drawingThread;

	/**
	 * Before the image exists, paint passes to update, so the first paint starts the drawing.
	 */
	public void paint(Graphics g) {
		if (offGraphics!=null)
			g.drawImage(offImage, 0, 0, this);
		else
			update(g);
	}
	public void update(Graphics g) {
		if (offGraphics!=null)
			g.drawImage(offImage, 0, 0, this);
		else {
			offImage = createImage(getSize().width, getSize().height);
			offGraphics = offImage.getGraphics();
			// The formula is drawn on a separate thread, and its repaint makes the next update
			// copy the finished image. A paint that arrives earlier copies whatever has been drawn
			// so far.
			new Thread() {
				public void run() {
					formula.paint(offGraphics);
					repaint();
				}
			}.start();
		}
	}

    public String[][] getParameterInfo() {
        String[][] retval = {
            {"formula", "string",
	      "representation of a formula, in the format described in FormulaBuilder.java"
	    }
        };
        return retval;
    }

    public String getAppletInfo() {
        return "(c)2001 by Alex Sample; All rights reserved.";
    }

}
