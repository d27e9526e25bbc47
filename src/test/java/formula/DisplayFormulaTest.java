/*
 * Starts the formula applets through AppletHost.main, passing the class name and then name=value
 * parameters, and checks them by their pixels. Each picture is a 400x100 image first filled white
 * and then painted into. Applet output is compared with what the same formula, built directly,
 * paints. An operator that lacks operands must make startup throw.
 */
package formula;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.EmptyStackException;

import org.junit.After;
import org.junit.Test;

import applethost.AppletHost;
import tank.Support;

public class DisplayFormulaTest {
  /**
   * Every frame is disposed after each test, so host, which returns the first displayable frame,
   * finds only the one just opened.
   */
  @After
  public void closeFrames() {
    for (Frame frame : Frame.getFrames())
      frame.dispose();
  }

  /** Starts the applet as the host stand-in does and returns it from its frame. */
  static Applet host(String... args) throws Exception {
    AppletHost.main(args);
    for (Frame frame : Frame.getFrames())
      if (frame.isDisplayable())
        return (Applet)frame.getComponent(0);
    // Reached only if AppletHost.main opened no frame that is still displayable.
    throw new AssertionError("no frame");
  }

  /** The pixels of what paint draws on a white 400x100 picture. */
  static int[] picture(Component c) {
    return picture(g -> c.paint(g));
  }

  static int[] picture(java.util.function.Consumer<Graphics> painter) {
    BufferedImage image = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, 400, 100);
    painter.accept(g);
    // The array is row-major with a row length of 400, so pixel (x, y) is at y*400 + x;
    // FormulaBuilderTest scans it this way.
    return image.getRGB(0, 0, 400, 100, null, 0, 400);
  }

  static boolean blank(int[] pixels) {
    for (int p : pixels)
      if (p != Color.white.getRGB())
        return false;
    return true;
  }

  @Test
  public void displayFormulaDrawsTheFormulaParameter() throws Exception {
    DisplayFormula applet = (DisplayFormula)host("formula.DisplayFormula", "formula=a b + 2 ^");
    // The applet is polled until it draws something non-white, then left a further 200 ms before
    // the exact pixel-by-pixel comparison.
    Support.until("the formula to be drawn", 5000, () -> !blank(picture(applet)));
    Thread.sleep(200);
    Formula expected = FormulaBuilder.buildFormula("a b + 2 ^");
    assertArrayEquals(picture(expected::paint), picture(applet));
  }

  @Test
  public void displayFormulaWithoutAParameterDrawsItsSample() throws Exception {
    DisplayFormula applet = (DisplayFormula)host("formula.DisplayFormula");
    // With no formula parameter, the applet keeps the Concatenation it starts with.
    assertTrue(applet.formula instanceof Concatenation);
    Support.until("the sample to be drawn", 5000, () -> !blank(picture(applet)));
  }

  @Test
  public void displayFormulaFailsOnAnOperatorShortOfOperands() {
    // The EmptyStackException from building "a +" comes out of AppletHost.main itself.
    assertThrows(EmptyStackException.class, () -> host("formula.DisplayFormula", "formula=a +"));
  }

  @Test
  public void displayTextFormulaDrawsTheText() throws Exception {
    Applet applet = host("formula.DisplayTextFormula", "text=Hello formula");
    Formula expected = new Text("Hello formula");
    int[] drawn = picture(applet);
    assertTrue(!blank(drawn));
    // The text applet draws its text shifted by 2 pixels right and down, so the expected picture
    // is translated the same way.
    assertArrayEquals(picture(g -> { g.translate(2, 2); expected.paint(g); }), drawn);
  }
}
