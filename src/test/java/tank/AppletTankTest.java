package tank;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppletTankTest {
  @Test
  public void pidFillsTheTankToTheLevelItsModelGivesForU() throws Exception {
    AppletTank applet = new AppletTank();
    applet.init();
    Support.enter(applet.panelPID1.jTextFieldK, "5");
    Support.enter(applet.signalGeneratorPanel1.jTextFieldWorkpoint, "50");
    PanelTank tank = applet.panelTank1;
    PanelPID pid = applet.panelPID1;
    // At rest the outflow a*sqrt(2g*y) equals the pump's inflow gamma*u.
    Support.until("the level to settle", 20000, () -> tank._y > 30
        && Math.abs(tank._y - Math.pow(tank._gamma * pid._u / tank._a, 2) / 19.62) < 0.5);
  }

  @Test
  public void levelIsKeptWithin0And100FallsAsTorricelliGivesAndTheValveDoublesTheOutflow() throws Exception {
    PanelTank tank = new PanelTank();
    // After one more step its own thread sleeps for good, leaving the model to this test.
    tank._T = 1e6;
    Thread.sleep(300);
    tank._T = 0.1;
    tank._y = 50;
    tank._u = 1e4;
    assertEquals(100, tank.rungeKutta4(), 0);
    tank._u = 0;
    tank._y = 0.001;
    assertEquals(0, tank.rungeKutta4(), 0);

    // One step of 0.1 s from 50 % with the pump off: sqrt(y) falls by a/A sqrt(2g)/2 a second.
    tank._y = 50;
    assertEquals(Math.pow(Math.sqrt(50) - 0.2 * Math.sqrt(19.62) / 2 * 0.1, 2), tank.rungeKutta4(), 1e-6);

    double closed = tank.f(25, 0);
    tank.jRadioButtonValve.doClick();
    assertEquals(2 * closed, tank.f(25, 0), 1e-9);
  }
}
