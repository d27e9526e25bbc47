package tank;

import org.junit.Rule;
import org.junit.Test;

public class SerialTankTest {
  @Rule
  public Support.SerialLine line = new Support.SerialLine(true);

  @Test
  public void serialTankKeepsTheHandshakeGoing() throws Exception {
    Support.failToOpen(SerialTank::new, line.program);
    new SerialTank();
    // SerialTank's blocks open the valve, so each block the board takes sets it again.
    for (int i = 0; i < 3; i++) {
      Support.until("an actuator block", 5000, () -> line.board.valve);
      line.board.valve = false;
    }
  }
}
