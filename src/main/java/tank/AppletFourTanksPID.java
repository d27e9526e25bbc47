/*
 * Sets up a window or applet page that simulates four tanks in series under PID control. jbInit
 * places the tank simulator, signal generator, PID panel and signal graph at fixed pixel
 * positions. _init then connects them: the PID panel reads the generator, the simulator feeds the
 * graph and calls the PID panel, and both the generator and the PID panel take the simulator's
 * sample time. paint draws the summing junction and the feedback line from the output back to the
 * input in the gaps between those panels. main runs the same code outside a browser, inside a
 * frame.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;

public class AppletFourTanksPID extends Applet
{
  boolean isStandalone = false;
  XYLayout xYLayout1 = new XYLayout();
  PanelFourTanks panelFourTanks1 = new PanelFourTanks();
  SignalGeneratorPanel signalGeneratorPanel1 = new SignalGeneratorPanel();
  SignalGraphPanel signalGraphPanel1 = new SignalGraphPanel(800,200);
  PanelPID panelPID1 = new PanelPID();

  /**Get a parameter value*/
  public String getParameter(String key, String def) {
    // In standalone mode parameters come from system properties. In a browser the applet parameter
    // is used, and def is returned when that parameter is absent.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  /**Construct the applet*/
  public AppletFourTanksPID() {
  }
  /**Initialize the applet*/
  public void init() {
    try {
      jbInit();
      _init();
    }
    catch(Exception e) {
      // An exception in either step is printed, and the applet stays up with whatever was built
      // before it.
      e.printStackTrace();
    }
  }
  // Component initialization
  private void jbInit() throws Exception  {
    setLayout(xYLayout1);
    panelFourTanks1.setBackground(new Color(240, 240, 255));
    setBackground(Color.white);
    xYLayout1.setWidth(1095);
    xYLayout1.setHeight(1015);
    add(signalGraphPanel1, new XYConstraints(8, 600, 995, 275));
    add(signalGeneratorPanel1, new XYConstraints(4, 315, 315, 198));
    add(panelFourTanks1, new XYConstraints(627, 0, 405, 557));
    add(panelPID1, new XYConstraints(355, 215, 252, 338));
  }

  void _init()
  {
    panelPID1.setSignalGeneratorPanel(signalGeneratorPanel1);

    panelFourTanks1.setSignalGraphPanel(signalGraphPanel1);

    // Index 1 gets a scale ten times the others. Its label below gives 100% as 0.1 m^3/s, while
    // the level labels give 100% as 1 m.
    signalGraphPanel1.setScale(100.0,0);    // y

    signalGraphPanel1.setScale(1000.0,1);     // u

    signalGraphPanel1.setScale(100.0,2);    // r
    signalGraphPanel1.setScale(100.0,3);    // e
    signalGraphPanel1.setScale(100.0,4);    // p
    signalGraphPanel1.setScale(100.0,5);    // i
    signalGraphPanel1.setScale(100.0,6);    // d
    signalGraphPanel1.setScale(100.0,7);

    // These labels name the values in the order PanelFourTanks passes them to updateData: y, u,
    // x1, x2, x3, r and e.
    signalGraphPanel1._control.setTextY("y(t) 100%=1m");
    signalGraphPanel1._control.setTextU("u(t) 100%=0.1m^3/s");
    signalGraphPanel1._control.setTextR("x1(t) 100%=1m");
    signalGraphPanel1._control.setTextE("x2(t) 100%=1m");
    signalGraphPanel1._control.setTextP("x3(t) 100%=1m");
    signalGraphPanel1._control.setTextI("r(t) 100%=1m");
    signalGraphPanel1._control.setTextD("e(t) 100%=1m");

    panelFourTanks1.setPanelPID(panelPID1);

    // The generator and the PID panel use the simulator's step of 0.05 s, the same step that the
    // simulation loop sleeps between iterations.
    signalGeneratorPanel1.SetT(panelFourTanks1.GetT());
    panelPID1.setT(panelFourTanks1.GetT());
    panelPID1.SetFormatPID("#.###");
  }
  /**Start the applet*/
  public void start() {
  }
  /**Stop the applet*/
  public void stop() {
  }
  /**Destroy the applet*/
  public void destroy() {
  }
  /**Get Applet information*/
  public String getAppletInfo() {
    return "Applet Information";
  }
  /**Get parameter info*/
  public String[][] getParameterInfo() {
    return null;
  }
  /**Main method*/
  public static void main(String[] args) {
    AppletFourTanksPID applet = new AppletFourTanksPID();
    // Makes getParameter read system properties, since no browser supplies applet parameters here.
    applet.isStandalone = true;
    Frame frame = new Frame() {
      protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // Closing the window ends the whole program.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          System.exit(0);
        }
      }
      public synchronized void setTitle(String title) {
        super.setTitle(title);
        // processWindowEvent only receives window events once they are enabled. The title is set
        // before the frame is shown, so closing works from the start.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      }
    };
    frame.setTitle("Four tanks system controlled by a PID controller");
    frame.add(applet, BorderLayout.CENTER);
    applet.init();
    applet.start();
    frame.setSize(1095,1015);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the frame. For example, on a 1920x1080 screen it goes to (412, 32).
    frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    // All junction shapes below are offsets from (325, 409). The feedback line's right end (x
    // 1000) and top (y 170) are absolute.
    int x=325,y=409;
    g.setColor(Color.red.darker());
    // This segment runs from x 606 to 626. That bridges the gap between the PID panel, which ends
    // at 607, and the tank panel, which starts at 627.
    g.drawLine(x+281,y+11,x+281+20,y+11);
    g.setColor(Color.blue.darker());
    // The circle spans x 325 to 345, between the generator panel (ending at 319) and the PID
    // panel. The line from it ends at 355, the PID panel's left edge.
    g.drawOval(x,y,20,20);
    g.drawLine(x+20,y+11,x+30,y+11);
    // Feedback enters the circle from below at y+20 = 429, with an arrowhead, coming up from y+160
    // = 569.
    g.drawLine(x+10,y+160,x+10,y+20);
    g.drawLine(x+10,y+20,x+5,y+25);
    g.drawLine(x+10,y+20,x+15,y+25);
    g.drawString("-",x,y+25);
    g.drawLine(x,y+10,x-5,y+15);
    g.drawLine(x,y+10,x-5,y+5);
    g.drawString("+",x-3,y+5);
    // The path runs along y 569 to x 1000 and then up to y 170, inside the tank panel's area.
    g.drawLine(x+10,y+160,1000,y+160);
    g.drawString("\u00c5terkoppling av y(t)",x+200,y+154);
    g.drawLine(1000,y+160,1000,170);

  }
}
