/*
 * Signal generator that ignores the measured output and always computes its signal from zero.
 */
package tank;

public class ModelOpenControl extends SignalGeneratorPanel
{
  public ModelOpenControl()
  {
  }

  public double CalculateControlSignal(double y)
  {
    return super.CalculateControlSignal(0.0);
  }
}
