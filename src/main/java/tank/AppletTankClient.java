/*
 * Client-side front end for a tank process. PanelTankClient receives the PID panel, the signal
 * generator and a server address when it is constructed. This applet lays it out beside those
 * panels and a signal graph. _init links the generator to the PID panel, links the tank panel to
 * the graph, and gives the graph the tank panel's sample time. A toggle button switches between
 * open and closed-loop control: it sets the PID panel's mode, the switch drawn by paint, and a
 * change flag on the tank panel. main loads a serial port driver before building the frame.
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

public class AppletTankClient extends Applet
{
  boolean isStandalone = false;
  XYLayout xYLayout1 = new XYLayout();
  SignalGeneratorPanel signalGeneratorPanel1 = new SignalGeneratorPanel();
  PanelPID panelPID1 = new PanelPID();
  SignalGraphPanel signalGraphPanel1 = new SignalGraphPanel();
  /**
   * This is built in the constructor rather than here, so that all field initializers, including
   * _server, have already run.
   */
  PanelTankClient panelTank1 = null;
  /**
   * This address is read only when panelTank1 is constructed. Changing the field later has no
   * effect on the connection. The system property tank.server overrides the default address.
   */
  String _server = System.getProperty("tank.server", "203.0.113.10");
  JToggleButton jToggleButton1 = new JToggleButton();
  /**
   * True when open-loop control is selected. paint reads it to draw the switch open or closed.
   */
  boolean _flagOpen = false;

  /**Get a parameter value*/
  public String getParameter(String key, String def) {
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  /**Construct the applet*/
  public AppletTankClient() {

    // The PID panel and generator passed here are the same instances placed on the layout, so the
    // tank panel works with the controls the user edits.
    panelTank1 = new PanelTankClient(panelPID1,signalGeneratorPanel1,_server);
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

    panelTank1.setSignalGraphPanel(signalGraphPanel1);

    // The graph takes its time step from the tank panel rather than from a value of its own.
    signalGraphPanel1.setT(panelTank1.GetT());
    signalGraphPanel1.setNT(1);
  }

  private void jbInit() throws Exception  {

    setBackground(Color.white);
    setLayout(xYLayout1);
    xYLayout1.setWidth(1026);
    xYLayout1.setHeight(939);
    panelTank1.setBackground(new Color(240, 240, 255));
    panelPID1.setBackground(new Color(230, 255, 230));
    jToggleButton1.setText("Återkopplad styrning");
    jToggleButton1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jToggleButton1_actionPerformed(e);
      }
    });
    add(panelTank1,    new XYConstraints(645, 21, 333, 334));
    add(panelPID1,         new XYConstraints(376, 21, 248, 332));
    add(signalGeneratorPanel1,  new XYConstraints(37, 121, 310, -1));
    add(signalGraphPanel1,    new XYConstraints(53, 396, 975, 495));
    add(jToggleButton1,              new XYConstraints(43, 25, 167, 30));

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
    // With no security manager installed, the class loading and port access that follow run
    // without permission checks.
    System.setSecurityManager(null);
    String drivername = "com.sun.comm.Win32Driver";
    try
    {
      // Loads and initializes the javax.comm driver class named above by reflection. If this
      // fails, the error is printed and start-up continues without that driver.
      CommDriver driver =
        (CommDriver)Class.forName(drivername).newInstance();
      driver.initialize();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    // Construction creates the tank panel with the default server address.
    AppletTankClient applet = new AppletTankClient();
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
    frame.setTitle("Client side");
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
    // The summing junction spans x 350 to 370. Its output line ends at 380, just inside the PID
    // panel, which starts at 376.
    g.drawOval(350,215,20,20);
    g.drawLine(370,226,380,226);
    g.drawLine(360,235,360,264);
    // The small circles at y 264 and y 284 are the switch contacts, and the blade is drawn between
    // them.
    g.drawOval(357,264,6,6);
    // When open, the blade tilts away from the lower contact, breaking the drawn feedback path.
    // When closed, it is drawn straight down, joining both contacts.
    if(_flagOpen)
      g.drawLine(360,270,345,284);
    else
      g.drawLine(360,270,360,284);
    g.drawOval(357,284,6,6);
    g.drawLine(360,290,360,380);
    g.drawLine(360,235,355,240);
    g.drawLine(360,235,365,240);
    g.drawString("-",350,240);
    g.drawLine(350,225,345,230);
    g.drawLine(350,225,345,220);
    g.drawString("+",347,220);
    // The feedback line runs along y 380 to x 1000, up to y 170, and back left to 975, just inside
    // the tank panel's right edge at 978.
    g.drawLine(360,380,1000,380);
    g.drawString("Återkoppling av y(t)",600,377);
    g.drawLine(1000,380,1000,170);
    g.drawLine(1000,170,975,170);
  }

  void jToggleButton1_actionPerformed(ActionEvent e)
  {
    // isSelected already holds the state after the click, so the label names the mode now in
    // force.
    _flagOpen = jToggleButton1.isSelected();
    if(_flagOpen) jToggleButton1.setText("Öppen styrning");
    else          jToggleButton1.setText("Återkopplad styrning");
    // Only the 40x40 area at (340, 260) is redrawn. The switch blade, the only drawing that
    // depends on _flagOpen, lies inside it.
    repaint(340,260,40,40);
    panelPID1.setModeOpen(_flagOpen);
    // The tank panel is flagged only after the PID panel's mode has been changed.
    panelTank1.setFlagChangeOfParameters(true);
  }
}
