/*
 * Builds the same four-panel window as the simulated tank, but around a tank panel that, per its
 * class comment, talks to the tank on serial port COM1. The PID panel is handed the generator, and
 * the tank panel is handed the PID panel and the graph. The generator and the PID panel then take
 * the tank panel's sampling time, and the generator's workpoint is set to 50. Run standalone, main
 * hosts the applet in a frame whose closing exits the program.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Start for PanelTankSerial: the tank on the serial port (COM1) controlled from this computer alone.
 */
public class AppletTankSerial extends Applet
{
  XYLayout xYLayout1 = new XYLayout();
  SignalGeneratorPanel signalGeneratorPanel1 = new SignalGeneratorPanel();
  PanelPID panelPID1 = new PanelPID();
  SignalGraphPanel signalGraphPanel1 = new SignalGraphPanel();
  PanelTankSerial panelTank1 = new PanelTankSerial();

  /**Initialize the applet*/
  public void init() {
    try {
      jbInit();
      _init();
    }
    catch(Exception e) {
      // An exception from layout or wiring is only printed, so a failed _init leaves the panels
      // unwired without stopping the applet.
      e.printStackTrace();
    }
  }

  void _init()
  {
    panelPID1.setSignalGeneratorPanel(signalGeneratorPanel1);
    panelTank1.setPanelPID(panelPID1);
    panelTank1.setSignalGraphPanel(signalGraphPanel1);

    signalGeneratorPanel1.SetT(panelTank1.GetT());
    // With the workpoint at 50 from the start, the PID has a reference to drive toward as soon as
    // the tank panel runs, without the user typing one in.
    signalGeneratorPanel1.SetWorkpoint(50.0);
    // T is read from the tank panel once, here, so a later change to the tank panel's period does
    // not reach the PID.
    panelPID1.setT(panelTank1.GetT());
  }

  private void jbInit() throws Exception  {
    setBackground(Color.white);
    setLayout(xYLayout1);
    xYLayout1.setWidth(1026);
    xYLayout1.setHeight(939);
    panelTank1.setBackground(new Color(240, 240, 255));
    panelPID1.setBackground(new Color(230, 255, 230));
    add(panelTank1,    new XYConstraints(645, 21, 333, 334));
    add(panelPID1,         new XYConstraints(376, 21, 248, 332));
    add(signalGeneratorPanel1,  new XYConstraints(37, 121, 310, -1));
    add(signalGraphPanel1,    new XYConstraints(53, 396, 975, 495));
  }

  /**Main method*/
  public static void main(String[] args) {
    AppletTankSerial applet = new AppletTankSerial();
    Frame frame = new Frame() {
      protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          // Closing the frame ends the JVM, including any serial traffic still under way.
          System.exit(0);
        }
      }
      public synchronized void setTitle(String title) {
        super.setTitle(title);
        // Window events must be enabled for processWindowEvent to see WINDOW_CLOSING when no
        // listener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      }
    };
    frame.setTitle("Tank on the serial port");
    frame.add(applet, BorderLayout.CENTER);
    applet.init();
    applet.start();
    frame.setSize(1040,940);
    frame.setVisible(true);
  }
}
