/*
 * Feeds each waveform of the generator from a workpoint of 20 and checks the values of successive
 * CalculateSignal calls. setSelected picks the waveform: 0 constant, 1 step, 2 square, 3 sine, 4
 * ramp. Entries typed into fields are clamped, and the clamped value is both shown and used.
 */
package tank;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

public class SignalGeneratorPanelTest {
  SignalGeneratorPanel signal = new SignalGeneratorPanel();

  @Before
  public void setUp() {
    signal.setWorkpoint("20");
  }

  void assertSamples(double... expected) {
    for (double value : expected)
      assertEquals(value, signal.CalculateSignal(), 1e-9);
  }

  @Test
  public void constantAndStep() {
    signal.setStepSize("5");
    assertSamples(20, 20);
    signal.setSelected(1);
    // The step adds its size of 5 to the workpoint.
    assertSamples(25, 25);
  }

  @Test
  public void squareWaveIsRaisedByTheAmplitudeInTheSecondHalfOfEachPeriod() {
    signal.setPeriodTime("4");
    signal.setAmplitude("10");
    signal.setSelected(2);
    assertSamples(20, 20, 30, 30, 30, 20, 30);
  }

  @Test
  public void sineWaveAroundTheWorkpointAndZeroWithoutAPeriod() {
    signal.setAmplitude("10");
    signal.setSelected(3);
    // Without a period the sine gives 0, not the workpoint.
    assertSamples(0);
    signal.setPeriodTime("4");
    // With a period of 4 samples, successive samples give 20 ± 10·sin, that is 30, then 20, then
    // 10.
    assertSamples(30, 20, 10);
  }

  @Test
  public void rampStartsAtTheWorkpointAndStopsAtTheMaximum() {
    signal.CalculateSignal();
    signal.setRate("30");
    signal.setSelected(4);
    // The ramp adds 30 a sample from the workpoint, 20 → 50 → 80, and then stops at 100.
    assertSamples(50, 80, 100, 100);
  }

  @Test
  public void enteredValuesOutOfRangeAreUsedAsTheFieldsShowThem() {
    assertSamples(20);
    signal.jRadioButtonRamp.doClick();
    Support.enter(signal.jTextFieldRamp, "-5");
    // A negative rate is shown as 0.0, and the ramp then stays at 20.
    assertEquals("0.0", signal.getRate());
    assertSamples(20, 20);
    signal.jRadioButtonConstant.doClick();
    Support.enter(signal.jTextFieldWorkpoint, "150");
    // A workpoint of 150 is shown as 100.0 and used as 100.
    assertEquals("100.0", signal.getWorkpoint());
    assertSamples(100);
  }
}
