package formula;

import java.awt.Font;
import java.awt.Graphics;

/**
 * <p>A <code>Formula</code> object represents an abstract formula.  It
 * maintains knowledge of how to represent the formula visually, and of
 * how to position its subformulas and text.
 */
public abstract class Formula {

	public abstract int getHeight();
	public abstract int getWidth();
	public abstract int getAscent();
	public abstract void paint(Graphics g);

	/**
	 * Subclasses override this to change the font for some children, such as exponents. The
	 * default passes this formula's own font unchanged.
	 */
	public Font getChildFont(Formula child)
	{ return getFont(); }

	/**
	 * The font is resolved up the parent chain on every call, so a formula's size depends on where
	 * it sits. A root uses 12-point plain Dialog.
	 */
	protected final Font getFont()
	{ return getParent() == null ? new Font("Dialog", Font.PLAIN, 12) : getParent().getChildFont(this); }

	/**
	 * Each non-null child records this formula as its parent. A child placed in two parents keeps
	 * only the last one.
	 */
	protected Formula(Formula a, Formula b, Formula c, Formula d) {
		if (a != null)
			a.setParent(this);
		if (b != null)
			b.setParent(this);
		if (c != null)
			c.setParent(this);
		if (d != null)
			d.setParent(this);
	}

	protected Formula(Formula a, Formula b, Formula c)
	{ this(a, b, c, null); }

	protected Formula(Formula a, Formula b)
	{ this(a, b, null); }

	protected Formula(Formula a)
	{ this(a, null); }

	protected Formula()
	{ this(null); }

	private void setParent(Formula parent)
	{ theParent = parent; }

	public Formula getParent()
	{ return theParent; }

	private Formula theParent;
}
