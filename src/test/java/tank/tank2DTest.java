/*
 * Checks tank2D's rungeKutta4 step: the level is kept between 0 and 1, and one 1 s step from 0.5
 * matches Torricelli draining.
 */
package tank;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class tank2DTest {
  @Test
  public void levelStaysWithinTheTank() {
    tank2D tank = new tank2D();
    tank.setT(1);
    tank.setInputFlow(100);
    // 100 would overfill in 1 s, so exactly 1.0 shows the cap at the top.
    assertEquals(1.0, tank.rungeKutta4(), 0);
    tank.setInputFlow(0);
    tank.setT(100);
    assertEquals(0.0, tank.rungeKutta4(), 0);
  }

  @Test
  public void aStepDrainsTheLevelAsTorricelliGivesIt() {
    tank2D tank = new tank2D();
    tank._y = 0.5;
    // In the step of 1 s, sqrt(y) falls by a/A sqrt(2g)/2.
    assertEquals(Math.pow(Math.sqrt(0.5) - 0.01 / 0.5 * Math.sqrt(19.62) / 2, 2), tank.rungeKutta4(), 1e-6);
  }
}
