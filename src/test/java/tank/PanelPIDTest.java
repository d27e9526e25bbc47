/*
 * Checks the PID's control law on a 50 workpoint with T = 0.1 s. Each CalculateControlSignal call
 * takes the measured level and returns the clamped output. Calls carry state between them, so the
 * order of calls in each test is part of what it checks.
 */
package tank;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class PanelPIDTest {
  PanelPID pid = new PanelPID();
  SignalGeneratorPanel signal = new SignalGeneratorPanel();

  @Before
  public void setUp() {
    signal.SetWorkpoint(50);
    pid.setSignalGeneratorPanel(signal);
    pid.setT(0.1);
  }

  @Test
  public void controlSignalIsClampedToUminAndUmax() {
    pid.setK("10");
    // K = 10 and y = 0 give an error of 50 and 500 unclamped, which is cut to 100.
    assertEquals(100, pid.CalculateControlSignal(0), 0);
    pid.setUmin("-20");
    // y = 100 gives −500, held at the new Umin of −20.
    assertEquals(-20, pid.CalculateControlSignal(100), 0);
  }

  @Test
  public void hugeTiSwitchesTheIntegralOff() {
    pid.CalculateControlSignal(40);
    // With the default gain an error of 10 gives an output of 10, and no integral builds up.
    assertEquals(10, pid.CalculateControlSignal(40), 1e-9);
    assertEquals(0, pid._I, 0);
    pid.setTi("1");
    pid.CalculateControlSignal(40);
    // With Ti = 1 each call adds K·T/Ti·e = 1·0.1·10 = 1 to I, so two calls give I = 2 and an
    // output of 12.
    assertEquals(12, pid.CalculateControlSignal(40), 1e-9);
    assertEquals(2, pid._I, 1e-9);
  }

  @Test
  public void dPartActsOnAChangedErrorOnceTdIsEntered() {
    Support.enter(pid.jTextFieldTd, "0.5");
    pid.CalculateControlSignal(50);
    pid.CalculateControlSignal(40);
    // The error steps from 0 to 10, and D comes out at 50.
    assertEquals(50, pid._D, 1e-9);
    Support.enter(pid.jTextFieldTd, "0");
    pid.CalculateControlSignal(30);
    assertEquals(0, pid._D, 0);
  }

  @Test
  public void openLoopIgnoresTheMeasuredLevel() {
    pid.setModeOpen("1");
    // In open loop the output is the reference of 50, and the error is reported as that reference.
    assertEquals(50, pid.CalculateControlSignal(30), 0);
    assertEquals(50, pid._e, 0);
    pid.setModeOpen(false);
    // Back in closed loop, 50 − 30 gives 20.
    assertEquals(20, pid.CalculateControlSignal(30), 0);
  }
}
