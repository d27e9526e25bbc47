/*
 * Runs the simulated server applet in this JVM and a client started through main, pointed at it by
 * the tank.server property. The test covers three exchanges: the client first shows the server's
 * parameters, then its y, u, e and P data once the tank settles. Last, the client's changes to K,
 * Td, the valve and the loop mode reach the server.
 */
package tank;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppletTankClientTest {
  @Test
  public void clientFollowsTheSimulatedServerAndItsChangesReachIt() throws Exception {
    AppletTankServerSimulation server = new AppletTankServerSimulation();
    server.init();
    PanelPID serverPid = server.panelPID1;
    serverPid.setK("3");
    serverPid.setUmax("90");
    server.signalGeneratorPanel1.setStepSize("5");
    // The client connects as soon as main runs, so the server socket must exist first.
    Support.until("the server to listen", 5000, () -> server.panelTank1._server._serverSocket != null);

    System.setProperty("tank.server", "localhost");
    AppletTankClient.main(new String[0]);
    AppletTankClient client = (AppletTankClient)Support.shownWhole();
    PanelPID pid = client.panelPID1;

    // PARAMETERS
    Support.until("the server's parameters", 5000, () -> "3".equals(pid.getK()));
    assertEquals("90", pid.getUmax());
    assertEquals("5", client.signalGeneratorPanel1.getStepSize());
    // The workpoint arrives as the server's 50.0, set when the server applet was wired.
    assertEquals("50.0", client.signalGeneratorPanel1.getWorkpoint());

    // DATA: y, u, e, r, P, I, D
    Support.until("the client to show the settled tank", 20000, () -> serverPid._y > 38
        && Math.abs(pid._y - serverPid._y) < 0.1 && Math.abs(pid._u - serverPid._u) < 0.1
        && Math.abs(pid._e - serverPid._e) < 0.1 && Math.abs(pid._P - serverPid._P) < 0.1);
    // The client's reference matches the server workpoint of 50.
    assertEquals(50, pid._r, 0);

    // SET
    Support.enter(pid.jTextFieldK, "4");
    Support.enter(pid.jTextFieldTd, "0.5");
    // The server's D part is worked out from them: K Td 2/T / (1 + alfa Td 2/T) = 20
    Support.until("K, Td and the D part on the server", 5000, () -> serverPid._K == 4
        && serverPid._Td == 0.5 && Math.abs(serverPid._b0D - 20) < 1e-9);
    assertEquals("90", serverPid.getUmax());
    // Clicking the client's valve button must open the server's valve.
    client.panelTank1.jRadioButtonValve.doClick();
    Support.until("the server's valve to open", 5000, () -> server.panelTank1._valve);
    client.jToggleButton1.doClick();
    // The client's toggle button switches the server's PID to open loop.
    Support.until("the server's PID in open loop", 5000, () -> serverPid.getModeOpenB());
  }
}
