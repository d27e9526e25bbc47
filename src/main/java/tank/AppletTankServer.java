/*
 * Server-side front end for a tank process. PanelTankServerSerial receives the PID panel and the
 * signal generator at field initialization, and this applet lays them out with a signal graph and
 * an update toggle. _init links the generator to the PID panel and gives the tank panel both the
 * PID panel and the graph. It also copies the tank panel's sample time to the generator and the
 * PID panel. The toggle turns the tank panel's update flag on and off. paint asks the PID panel
 * for the open or closed mode instead of keeping its own, so the drawn switch follows that mode
 * however it was set.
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
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.comm.CommDriver;
import javax.swing.JToggleButton;

public class AppletTankServer extends Applet
{
  boolean isStandalone = false;
  XYLayout xYLayout1 = new XYLayout();
  SignalGeneratorPanel signalGeneratorPanel1 = new SignalGeneratorPanel();
  PanelPID panelPID1 = new PanelPID();
  SignalGraphPanel signalGraphPanel1 = new SignalGraphPanel();
  JToggleButton jToggleButton1 = new JToggleButton();

  /**
   * Mirrors the toggle button's selection. The tank panel receives the same value through
   * setFlagUpdate.
   */
  boolean _flagUpdate;

  /**
   * Declared after panelPID1 and signalGeneratorPanel1 because field initializers run in textual
   * order. Declared earlier, it would receive null for both.
   */
  PanelTankServerSerial panelTank1 =
    new PanelTankServerSerial(panelPID1,signalGeneratorPanel1);
  /**
   * Overwritten from the PID panel on every paint.
   */
  boolean _flagOpen = false;

  /**Get a parameter value*/
  public String getParameter(String key, String def) {
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  /**Construct the applet*/
  public AppletTankServer() {
  }
  /**Initialize the applet*/
  public void init() {
    try {
      jbInit();
      _init();
    }
    catch(Exception e) {
      // A failure is printed and the applet keeps whatever was built before it.
      e.printStackTrace();
    }
  }

  void _init()
  {
    panelPID1.setSignalGeneratorPanel(signalGeneratorPanel1);
    panelTank1.setPanelPID(panelPID1);
    panelTank1.setSignalGraphPanel(signalGraphPanel1);

    signalGeneratorPanel1.SetT(panelTank1.GetT());
    signalGeneratorPanel1.SetWorkpoint(50.0);

    panelPID1.setT(panelTank1.GetT());
    // Updates start off: the button is deselected, its label set to match, and the flag passed on,
    // so the button, the field and the tank panel begin in the same state.
    jToggleButton1.setSelected(false);
    _flagUpdate = jToggleButton1.isSelected();
    if(_flagUpdate) jToggleButton1.setText("Update on");
    else            jToggleButton1.setText("Update off");
    panelTank1.setFlagUpdate(_flagUpdate);
  }



  private void jbInit() throws Exception  {

    setBackground(Color.white);
    setLayout(xYLayout1);
    xYLayout1.setWidth(1026);
    xYLayout1.setHeight(939);
    panelTank1.setBackground(new Color(240, 240, 255));
    panelPID1.setBackground(new Color(230, 255, 230));
    // jbInit runs before _init, so this text is replaced at once by "Update off".
    jToggleButton1.setText("Update On/off");
    jToggleButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jToggleButton1_actionPerformed(e);
      }
    });
    add(panelTank1,    new XYConstraints(645, 21, 333, 334));
    add(panelPID1,         new XYConstraints(376, 21, 248, 332));
    add(signalGeneratorPanel1,  new XYConstraints(37, 121, 310, -1));
    add(signalGraphPanel1,    new XYConstraints(53, 396, 975, 495));
    add(jToggleButton1,                    new XYConstraints(49, 14, 124, 27));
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
  public static void main(String[] args)
  {
    // With no security manager installed, the class loading and port access that follow run
    // without permission checks.
    System.setSecurityManager(null);
    String drivername = "com.sun.comm.Win32Driver";
    try
    {
      // Loads and initializes the javax.comm driver class named above by reflection. A failure is
      // printed and start-up continues.
      CommDriver driver =
        (CommDriver)Class.forName(drivername).newInstance();
      driver.initialize();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    AppletTankServer applet = new AppletTankServer();
    applet.isStandalone = true;
    Frame frame = new Frame() {
      protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          System.exit(0);
        }
      }
      public synchronized void setTitle(String title) {
        super.setTitle(title);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      }
    };
    frame.setTitle("Server side");
    frame.add(applet, BorderLayout.CENTER);
    applet.init();
    applet.start();
    frame.setSize(1040,940);
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the frame. For example, on a 1920x1080 screen it goes to (440, 70).
    frame.setLocation((d.width - frame.getSize().width) / 2, (d.height - frame.getSize().height) / 2);
    frame.setVisible(true);
  }

  public void paint(Graphics g)
  {
    super.paint(g);
    g.setColor(Color.red.darker());
    // This segment joins the PID panel's right edge at 624 to the tank panel at 645.
    g.drawLine(620,226,670,226);
    g.setColor(Color.blue.darker());
    g.drawOval(350,215,20,20);
    g.drawLine(370,226,380,226);
    g.drawLine(360,235,360,264);
    g.drawOval(357,264,6,6);
    // Read on every repaint, so the switch shows the PID panel's mode at the time of painting.
    _flagOpen = panelPID1.getModeOpenB();
    // An open mode tilts the blade away from the lower contact. Otherwise the blade joins both
    // contacts.
    if(_flagOpen) g.drawLine(360,270,345,284);
    else g.drawLine(360,270,360,284);
    g.drawOval(357,284,6,6);
    g.drawLine(360,290,360,380);
    g.drawLine(360,235,355,240);
    g.drawLine(360,235,365,240);
    g.drawString("-",350,240);
    g.drawLine(350,225,345,230);
    g.drawLine(350,225,345,220);
    g.drawString("+",347,220);
    // The feedback line runs along y 380 to x 1000, up to y 170, and left to 975, at the tank
    // panel's right edge.
    g.drawLine(360,380,1000,380);
    g.drawString("Återkoppling av y(t)",600,377);
    g.drawLine(1000,380,1000,170);
    g.drawLine(1000,170,975,170);
  }

 void jToggleButton1_actionPerformed(ActionEvent e)
 {
   // No repaint is requested here, since paint does not depend on the update flag.
   _flagUpdate = jToggleButton1.isSelected();
   if(_flagUpdate) jToggleButton1.setText("Update on");
   else            jToggleButton1.setText("Update off");
   panelTank1.setFlagUpdate(_flagUpdate);
 }
}
