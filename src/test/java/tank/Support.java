package tank;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.swing.JTextField;

import org.junit.rules.ExternalResource;

import board.TankBoard;

/** Helpers for the tests: waiting on the panels' threads, typing into fields, a serial line. */
public class Support {
  /** Waits until the condition holds, failing after the given milliseconds. */
  public static void until(String what, long millis, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end)
        fail("timed out waiting for: " + what);
      Thread.sleep(50);
    }
  }

  /** The applet that a main has just shown, checked to lie whole in its window. */
  static Applet shownWhole() {
    Applet applet = (Applet)Frame.getFrames()[0].getComponent(0);
    for (Component part : applet.getComponents())
      assertTrue(part + " lies outside the window", new Rectangle(applet.getSize()).contains(part.getBounds()));
    return applet;
  }

  /** Types text into a field and presses Enter, as a user does. */
  static void enter(JTextField field, String text) {
    field.setText(text);
    field.postActionEvent();
  }

  /**
   * The program's serial stream, with the board's answer to SEND_BLOCK let in before the program's
   * thread goes on from writing it.
   */
  static OutputStream answeredAtOnce(OutputStream out) {
    return new FilterOutputStream(out) {
      public void write(int b) throws IOException {
        super.write(b);
        if (b == 1) {
          try {
            Thread.sleep(200);
          }
          catch (InterruptedException e) {
          }
        }
      }
    };
  }

  /**
   * Opens a first program on a COM1 that is missing, then points COM1 at the pty pair; the open
   * that failed is to be tried again by the next one.
   */
  static void failToOpen(Runnable program, String device) {
    System.setProperty("javax.comm.COM1", device + ".missing");
    program.run();
    System.setProperty("javax.comm.COM1", device);
  }

  /**
   * A socat pty pair, started before each test and stopped after it: the program's end is named
   * COM1 to the javax.comm replacement; on the other end a board runs when one is asked for.
   */
  static class SerialLine extends ExternalResource {
    final boolean withBoard;
    String program, boardEnd;
    Process socat;
    TankBoard board;

    SerialLine(boolean withBoard) {
      this.withBoard = withBoard;
    }

    protected void before() throws Exception {
      Path dir = Files.createTempDirectory("tty");
      program = dir + "/program";
      boardEnd = dir + "/board";
      socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + program, "pty,raw,echo=0,link=" + boardEnd)
          .inheritIO().start();
      until("socat's ptys", 5000, () -> Files.exists(Path.of(program)) && Files.exists(Path.of(boardEnd)));
      System.setProperty("javax.comm.COM1", program);
      if (withBoard) {
        board = new TankBoard(boardEnd);
        new Thread(board).start();
      }
    }

    protected void after() {
      if (board != null)
        board.close();
      socat.destroy();
    }
  }
}
