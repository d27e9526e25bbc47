/*
 * Fills the graph with samples and checks saving and drawing. The save button writes nothing while
 * the graph runs. Once stopped, it writes the stored samples as 800 lines of eight numbers, a time
 * column and seven signals, and leaves out any sample added after the stop. A 150-pixel-high plot
 * still maps +100 % onto its top edge.
 */
package tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class SignalGraphPanelTest {
  @Test
  public void spararWritesTheStoppedGraphOnly() throws Exception {
    SignalGraphPanel graph = new SignalGraphPanel();
    graph.setNT(1);
    for (int k = 1; k <= 9; k++)
      graph.updateData(k, 2 * k, 3 * k, 4 * k, 5 * k, 6 * k, 7 * k, 0);
    File file = File.createTempFile("graph", ".txt");
    file.delete();
    graph.jTextFieldSave.setText(file.getPath());

    graph.jButtonSave.doClick();
    // The graph is still running, so saving writes no file.
    assertFalse(file.exists());

    graph.jToggleButtonStop.doClick();
    graph.updateData(99, 99, 99, 99, 99, 99, 99, 99);
    graph.jButtonSave.doClick();
    List<String> lines = Files.readAllLines(file.toPath());
    file.delete();
    // All 800 lines are written even though only nine samples were added; the rest stay zero.
    assertEquals(800, lines.size());
    assertEquals("0 0 0 0 0 0 0 0", lines.get(0));
    assertTrue(lines.get(10).startsWith("1 "));
    // The sample for k = 5 is saved as a time followed by k, 2k, …, 7k; the eighth value passed,
    // 0, is not in the file.
    assertTrue(lines.stream().anyMatch(line -> line.matches("[0-9.]+ 5 10 15 20 25 30 35")));
    // The 99 sample came after the stop and must not be saved.
    assertFalse(lines.stream().anyMatch(line -> line.endsWith(" 99")));
  }

  @Test
  public void curvesSpanAPlotWhoseHeightIsNoMultipleOf200() {
    SignalGraphPanel graph = new SignalGraphPanel(800, 150);
    graph.setNT(1);
    for (int k = 0; k < 900; k++)
      graph.updateData(100, 0, 0, 0, 0, 0, 0, 0);
    BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_INT_RGB);
    graph.paint(image.getGraphics());
    // y(t) at +100 % is drawn on the plot's top edge, 10 px down.
    assertEquals(Color.blue.darker().getRGB(), image.getRGB(400, 10));
  }
}
