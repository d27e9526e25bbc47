/*
 * Runs a simulated tank server with static PID and signal panels shared at workpoint 50, connects
 * one client, and checks the data line, the model rate and the SET round trip.
 */
package tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs the SET test last, so the data test still sees workpoint 50.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class tankServerTest {
  static PanelPID pid = new PanelPID();
  static SignalGeneratorPanel signal = new SignalGeneratorPanel();
  static PanelTankServerSimulation tank;
  static tankClient client;

  @BeforeClass
  public static void startServer() throws Exception {
    signal.SetWorkpoint(50);
    pid.setSignalGeneratorPanel(signal);
    tank = new PanelTankServerSimulation(pid, signal);
    // The client can only connect once the server socket exists.
    Support.until("the server to listen", 5000, () -> tank._server._serverSocket != null);
    client = new tankClient(null, "localhost");
    client.open();
  }

  @Test
  public void dataIsAnsweredWithYUERPID() throws Exception {
    Support.until("the tank to fill", 5000, () -> pid._y > 5);
    String[] f = client.messageData().split(" ");
    assertEquals(7, f.length);
    // Fields 0, 2 and 3 are y, e and r, with e equal to r minus y, and field 4 follows e.
    double y = Double.parseDouble(f[0]), e = Double.parseDouble(f[2]), r = Double.parseDouble(f[3]);
    assertEquals(50, r, 0);
    assertEquals(r - y, e, 0.1);
    assertEquals(e, Double.parseDouble(f[4]), 0.1);
  }

  @Test
  public void modelRateIsTakenAtTheLevelAndInputItIsGiven() {
    // At level 25 and input 10: (0.01 - a times 22.147) / 0.005.
    assertEquals((10 * 0.001 - tank._a * Math.sqrt(19.62 * 25)) / 0.005, tank.f(25, 10), 1e-9);
  }

  @Test
  public void setPositionsComeBackInTheSameOrderFromParameters() {
    client._out.println("SET 2 10 0.5 0.1 0.2 90 5 1 30 4 8 6 2 3 1");
    // The fourth value, 0.1, comes back as 1E-1, and the fifteenth value is not echoed.
    assertEquals("2 10 0.5 1E-1 0.2 90 5 1 30 4 8 6 2 3", client.messageParameters());
    assertTrue(pid.getModeOpenB());
    assertEquals(0.002, tank._a, 0);
    // The D part is worked out from what SET gave: K Td 2/T / (1 + alfa Td 2/T)
    assertEquals(2 * 0.5 * 2 / 0.1 / 3, pid._b0D, 1e-9);
  }
}
