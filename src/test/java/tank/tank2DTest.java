package tank;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class tank2DTest {
  @Test
  public void levelStaysWithinTheTank() {
    tank2D tank = new tank2D();
    tank.setT(1);
    tank.setInputFlow(100);
    assertEquals(1.0, tank.rungeKutta4(), 0);
    tank.setInputFlow(0);
    tank.setT(100);
    assertEquals(0.0, tank.rungeKutta4(), 0);
  }
}
