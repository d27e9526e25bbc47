/*
 * Places two, three or four formulas side by side with one pixel between them, lining up their
 * baselines.
 */
package formula;

import java.awt.Graphics;

public class Concatenation extends Formula {
    public Concatenation(Formula left, Formula right) {
	super(left, right);
	parts = new Formula[2];
	parts[0] = left;
	parts[1] = right;
    }

    public Concatenation(Formula first, Formula second, Formula third) {
	super(first,second,third);
	parts = new Formula[3];
	parts[0] = first;
	parts[1] = second;
	parts[2] = third;
    }

    public Concatenation(Formula first, Formula second, Formula third, Formula fourth) {
	super(first,second,third,fourth);
	parts = new Formula[4];
	parts[0] = first;
	parts[1] = second;
	parts[2] = third;
	parts[3] = fourth;
    }

    /**
     * The height is the greatest ascent plus the greatest depth below the baseline, not the
     * tallest part: parts with ascent 10 and height 14 and with ascent 6 and height 12 give 10 + 6
     * = 16.
     */
    public int getHeight() {
	int maxup = 0;
	int maxdn = 0;
	for(int i=0; i<parts.length; ++i) {
	    maxup = Math.max(maxup, parts[i].getAscent());
	    maxdn = Math.max(maxdn, parts[i].getHeight() - parts[i].getAscent());
	}

	return maxup + maxdn;
    }

    public int getWidth() {
	int retval =0;

	for(int i=0; i<parts.length; ++i) {
	    // Gaps go only between parts, so n parts add n-1 pixels.
	    if (i!=0) retval++;
	    retval+=parts[i].getWidth();
	}

	return retval;
    }

    public int getAscent() {
	int maxup = 0;
	for(int i=0; i<parts.length; ++i) {
	    maxup = Math.max(maxup, parts[i].getAscent());
	}

	return maxup;
    }

    public void paint(Graphics g) {
	int x = 0;

	for(int i=0; i<parts.length; ++i) {
	    // Each part is moved down by the shared ascent minus its own, so every baseline lands on
	    // getAscent(). x then moves on by the same one-pixel gap that getWidth counts.
	    Graphics partGraphics = g.create(x, getAscent() - parts[i].getAscent(), parts[i].getWidth(), parts[i].getHeight());
	    parts[i].paint(partGraphics);
	    partGraphics.dispose();
	    x+=parts[i].getWidth()+1;
	}
    }

    private Formula[] parts;
}
