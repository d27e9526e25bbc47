/*
 * Simulates four tanks in series, each draining into the next, on its own thread. Each step takes
 * the control signal from the signal generator if one is attached and feeds it as inflow to the
 * top tank. It then integrates each tank with rungeKutta4, passing each outflow to the next tank
 * down. After that, the PID panel computes a new signal from the bottom level, the values go to
 * the graph, and the panel repaints. Collaborators are attached through setters after
 * construction, and until then the loop skips the steps that need them.
 */
package tank;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * This is a simulator of the Four tanks.
 */
public class PanelFourTanks extends JPanel implements Runnable
{
  SignalGraphPanel _graph = null;
  PanelPID _pid = null;
  SignalGeneratorPanel _signal = null;
  /**
   * The constructor starts this thread, so the loop runs before any setter has attached the graph,
   * PID panel or generator.
   */
  Thread _thread = new Thread(this);
  boolean _toggle = false;
  
  double _T=0.05;
  tank2D tank1 = new tank2D();
  tank2D tank2 = new tank2D();
  tank2D tank3 = new tank2D();
  tank2D tank4 = new tank2D();
  
  double _input_flow=0.0;

  /**
   * _u and _y carry over between iterations, so the generator sees the bottom level from the
   * previous step.
   */
  double _u=0.0;
  double _y=0.0;

  BorderLayout borderLayout1 = new BorderLayout();
  
  public PanelFourTanks()
  {
    try
    {
      jbInit();
      _init();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }   
  }

  void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
  }

  void _init()
  {  
    _thread.start(); 
    tank1.setT(_T);
    tank1.setYstring("x1=");
    tank2.setT(_T);
    tank2.setYstring("x2=");
    tank3.setT(_T);
    tank3.setYstring("x3=");
    tank4.setT(_T);
    tank4.setyHighLight(true);
    tank4.setYstring("y=x4=");
  }
  
  public void paint(Graphics g)
  {
    super.paint(g);
    g.drawRect(1,1,400,550);  
    tank1.drawTank(g,100,40);
    // The pump is drawn with the latest control signal.
    tank1.setU(_u);
    tank1.drawPump(g,60,10);
    tank2.drawTank(g,122,165);
    tank3.drawTank(g,144,290);
    tank4.drawTank(g,166,415);
    tank4.drawPool(g,40,535);
  }

  public void run()
  {
    double x1,x2,x3;

    for(;;)
    {
      try
      {
        // Read input

        if (_signal != null){
            _u = _signal.CalculateControlSignal(_y);
        }
        // When no generator is attached, as in AppletFourTanksPID, the top tank's inflow is the
        // PID output from the previous iteration.
        _input_flow = _u;
        tank1.setInputFlow(_input_flow);
        x1 = tank1.rungeKutta4();

        // Second tank flow
        tank2.setInputFlow(tank1.getOutputFlow());
        x2 = tank2.rungeKutta4();

        // Third tank flow
        tank3.setInputFlow(tank2.getOutputFlow());
        x3 = tank3.rungeKutta4();

        // Fourth tank flow
        tank4.setInputFlow(tank3.getOutputFlow());
        _y = tank4.rungeKutta4();

        // Do the control actions
        if (_pid != null)
            _u = _pid.CalculateControlSignal(_y);
        
        // Write data graphs

        _toggle = !_toggle;

        // With a PID panel attached, the graph shows the PID panel's own y, u, r and e fields
        // rather than the local values.
        if (_pid != null)
        {
          if (_graph != null) 
            _graph.updateData(_pid._y,_pid._u,x1,x2,x3,_pid._r,_pid._e,0.0);
        }
        else
        {
          if (_graph != null) 
            _graph.updateData(_y,_u,x1,x2,x3,0.0,0.0,0.0);
        }

        repaint();

        // Sleeps 50 ms for _T = 0.05. The time spent computing adds to this, so real steps run
        // slightly longer than _T.
        Thread.sleep((int)(1000*_T));
      }
      catch(Exception ex) { }
    }
  }

  /**
   * The value is replaced on the loop's next step whenever a generator or PID panel is attached.
   */
  public void setInputFlow(double in)
  { 
    // Open control
    _input_flow = in; 
    _u=in;
  }

  public void setSignalGraphPanel(SignalGraphPanel graph)
  {
    _graph=graph;
  }

  public void setSignalGeneratorPanel(SignalGeneratorPanel signal)
  {
    _signal=signal;
  }
  public void setPanelPID(PanelPID pid)
  {
    _pid=pid;
  }
  public double GetT()
  {
    return _T;
  }
}
