/*
 * Starts the four-tank applet through main, sets the workpoint to 0.5 and Umax to 0.1 by typing
 * into the fields, and waits for tank 4 to fill. It checks that tank 1 is above tank 4, that the
 * PID's reference is the workpoint, that its measurement follows tank 4, and that its error keeps
 * falling.
 */
package tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AppletFourTanksPIDTest {
  @Test
  public void pidDrivesTankFourTowardsTheWorkpoint() throws Exception {
    AppletFourTanksPID.main(new String[0]);
    AppletFourTanksPID applet = (AppletFourTanksPID)Support.shownWhole();
    Support.enter(applet.signalGeneratorPanel1.jTextFieldWorkpoint, "0.5");
    Support.enter(applet.panelPID1.jTextFieldUmax, "0.1");
    PanelFourTanks tanks = applet.panelFourTanks1;
    PanelPID pid = applet.panelPID1;

    Support.until("tank 4 to fill", 30000, () -> tanks.tank4._y > 0.05);
    assertTrue(tanks.tank1._y > tanks.tank4._y);
    assertEquals(0.5, pid._r, 0);
    assertEquals(tanks.tank4._y, pid._y, 0.01);
    double e = pid._e;
    // The error seen now is the baseline; within 5 s it must drop by more than 0.01.
    Support.until("the error to shrink", 5000, () -> pid._e < e - 0.01);
  }
}
