/*
 * Builds formulas from reverse Polish strings and writes each tree back as text, reading the
 * nodes' private fields by reflection, to check which operand each operator takes. Tokens are
 * operands pushed on a stack or operators that pop them. Too few operands surfaces as
 * EmptyStackException. It also checks the widths, heights and ascents that the layout nodes derive
 * from their parts, and that an index is drawn below the baseline.
 */
package formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.EmptyStackException;

import org.junit.Test;

public class FormulaBuilderTest {
  static Object field(Object o, String name) {
    try {
      // getDeclaredField looks only in the object's own class, so each field must be declared by
      // that node type, not inherited.
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    }
    catch (ReflectiveOperationException e) {
      // A renamed or missing field fails the test as an AssertionError, not as a checked
      // exception.
      throw new AssertionError(e);
    }
  }

  /** Writes a formula tree out as text. */
  static String show(Object f) {
    if (f instanceof Text)
      return (String)field(f, "text");
    if (f instanceof Concatenation) {
      String s = "";
      for (Formula part : (Formula[])field(f, "parts"))
        s += show(part);
      return s;
    }
    if (f instanceof Pile)
      return "(" + show(field(f, "top")) + ")/(" + show(field(f, "bottom")) + ")";
    if (f instanceof Raise)
      return "{" + show(field(f, "left")) + "}^{" + show(field(f, "right")) + "}";
    if (f instanceof Index)
      return "{" + show(field(f, "left")) + "}_{" + show(field(f, "right")) + "}";
    if (f instanceof Bracket)
      return "[" + show(field(f, "content")) + "]";
    if (f instanceof BigVThing)
      return "R(" + show(field(f, "content")) + ")";
    // Any node not matched above falls through to here and is written as S(...) unless it is a
    // SidewaysMThing.
    String sign = f instanceof SidewaysMThing ? "M" : "S";
    return sign + "(" + show(field(f, "bottom")) + "," + show(field(f, "top")) + "," + show(field(f, "right")) + ")";
  }

  static String build(String s) {
    return show(FormulaBuilder.buildFormula(s));
  }

  @Test
  public void reversePolishOperatorsTakeTheirOperandsInOrder() {
    // The operand pushed first is the left one: "a b +" pops b, then a, and gives a+b.
    assertEquals("a+b", build("a b +"));
    assertEquals("a-b", build("a b -"));
    assertEquals("a=b", build("a b ="));
    // A product is joined with no sign between its operands.
    assertEquals("ab", build("a b *"));
    assertEquals("(a)/(b)", build("a b /"));
    // ")" wraps the single operand on top of the stack in a Bracket.
    assertEquals("[a]", build("a )"));
    assertEquals("R(a)", build("a R"));
    assertEquals("{a}^{b}", build("a b ^"));
    assertEquals("{a}_{b}", build("a b @"));
    assertEquals("a!", build("a !"));
    assertEquals("-a", build("a ~"));
    assertEquals("M(a,b,c)", build("a b c M"));
    assertEquals("S(a,b,c)", build("a b c S"));
    assertEquals("\u03c0", build("pi"));
    // Trace: "a b +" gives a+b, ")" brackets it, "2 ^" raises it, and "c =" appends =c; the extra
    // spaces make no tokens.
    assertEquals("{[a+b]}^{2}=c", build("  a b + ) 2 ^ c =  "));
    // Operands left over are ignored: the result is the top of the stack, here b.
    assertEquals("b", build("a b"));
  }

  @Test
  public void tooFewOperandsFail() {
    assertThrows(EmptyStackException.class, () -> FormulaBuilder.buildFormula("a +"));
    assertThrows(EmptyStackException.class, () -> FormulaBuilder.buildFormula("a b M"));
    // A blank string pushes nothing, so taking the result pops an empty stack.
    assertThrows(EmptyStackException.class, () -> FormulaBuilder.buildFormula(" "));
  }

  @Test
  public void transferFunctionHasTheNumeratorOnTop() {
    // Arguments (0,1,2,1,3,4) give the numerator 1·s + 2 and the denominator 1·s² + 3·s + 4; the
    // zero s² coefficient of the numerator drops its term.
    assertEquals("(1.0{s}^{1}+2.0)/(1.0{s}^{2}+3.0{s}^{1}+4.0)",
        show(FormulaBuilder.buildFormulaTF2(0, 1, 2, 1, 3, 4)));
    // With (1,0,0,2,0,5) the zero terms vanish, leaving s² over 2·s² + 5.
    assertEquals("({s}^{2})/(2.0{s}^{2}+5.0)", show(FormulaBuilder.buildFormulaTF2(1, 0, 0, 2, 0, 5)));
  }

  @Test
  public void sizesOfConcatenationPileRaiseAndBracket() {
    Text a = new Text("a"), b = new Text("bbb"), x = new Text("x"), two = new Text("2");
    Raise raise = new Raise(x, two);
    Concatenation line = new Concatenation(a, raise, b);
    // The row's width is the three widths plus 2, and its ascent is that of its tallest part, the
    // raise.
    assertEquals(a.getWidth() + raise.getWidth() + b.getWidth() + 2, line.getWidth());
    assertEquals(raise.getAscent(), line.getAscent());
    // The height is the raise's ascent plus the part that a reaches below its baseline.
    assertEquals(raise.getAscent() + a.getHeight() - a.getAscent(), line.getHeight());
    assertTrue(two.getHeight() < x.getHeight());
    // A raise is its base's height plus half the exponent's ascent, and 1 pixel wider than its two
    // parts together.
    assertEquals(two.getAscent() / 2 + x.getHeight(), raise.getHeight());
    assertEquals(x.getWidth() + two.getWidth() + 1, raise.getWidth());

    Text top = new Text("top"), bottom = new Text("longer bottom");
    Pile pile = new Pile(top, bottom);
    // A pile stacks its parts with 3 pixels more in height and is 3 wider than its wider part.
    assertEquals(top.getHeight() + bottom.getHeight() + 3, pile.getHeight());
    assertEquals(bottom.getWidth() + 3, pile.getWidth());

    Text c = new Text("c");
    Bracket bracket = new Bracket(c);
    // Brackets add 8 pixels of width and no height.
    assertEquals(c.getWidth() + 8, bracket.getWidth());
    assertEquals(c.getHeight(), bracket.getHeight());
  }

  @Test
  public void indexKeepsTheLeftBaselineAndDrawsItsIndexBelowIt() {
    Text x = new Text("x"), n = new Text("n");
    Index index = new Index(x, n);
    assertEquals(x.getAscent(), index.getAscent());

    // Only the columns to the right of the base are scanned, and the lowest non-white row there
    // must lie below x's baseline.
    int[] pixels = DisplayFormulaTest.picture(index::paint);
    int lowest = -1;
    for (int row = 0; row < 100; row++)
      for (int col = x.getWidth() + 1; col < index.getWidth(); col++)
        if (pixels[row * 400 + col] != Color.white.getRGB())
          lowest = row;
    assertTrue("lowest row of the index " + lowest, lowest > x.getAscent());
  }
}
