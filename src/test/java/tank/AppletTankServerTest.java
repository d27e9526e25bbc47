/*
 * Starts the server applet on a pty pair with a simulated board, turns it on with its toggle
 * button, and waits until the board's level is above 20 and agrees with the PID's y and u to
 * within 0.5. It then checks that the valve button reaches the board.
 */
package tank;

import org.junit.Rule;
import org.junit.Test;

public class AppletTankServerTest {
  @Rule
  public Support.SerialLine line = new Support.SerialLine(true);

  @Test
  public void serverPidControlsTheBoardsTank() throws Exception {
    AppletTankServer.main(new String[0]);
    AppletTankServer applet = (AppletTankServer)Support.shownWhole();
    // After each SEND_BLOCK byte the program's thread pauses 200 ms, so the board's answer is in
    // before the program goes on.
    PanelTankServerSerial._txStream = Support.answeredAtOnce(PanelTankServerSerial._txStream);
    applet.jToggleButton1.doClick();
    PanelPID pid = applet.panelPID1;
    Support.until("the level to settle under the PID", 20000, () -> line.board.level > 20
        && Math.abs(pid._y - line.board.level) < 0.5 && Math.abs(line.board.u - pid._u) < 0.5);
    applet.panelTank1.jRadioButtonValve.doClick();
    Support.until("the valve to open", 5000, () -> line.board.valve);
  }
}
