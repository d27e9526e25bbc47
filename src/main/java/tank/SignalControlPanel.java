package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SignalControlPanel
    extends JPanel
{
  /**
   * Places every box at a fixed pixel position, so the order of the add calls does not move any
   * box.
   */
  XYLayout      xYLayout1  = new XYLayout();
  JCheckBox     jCheckBoxY = new JCheckBox();
  JCheckBox     jCheckBoxR = new JCheckBox();
  JCheckBox     jCheckBoxU = new JCheckBox();
  JCheckBox     jCheckBoxE = new JCheckBox();
  JCheckBox     jCheckBoxP = new JCheckBox();
  JCheckBox     jCheckBoxI = new JCheckBox();
  JCheckBox     jCheckBoxD = new JCheckBox();
  /**
   * These flags are read only by jbInit, so they must be set before it runs; because they default
   * to true, the no-argument constructor adds all seven boxes.
   */
  private boolean _showR = true;
  private boolean _showE = true;
  private boolean _showP = true;
  private boolean _showI = true;
  private boolean _showD = true;

  public SignalControlPanel()
  {
    try
	{
      // An exception here is only printed, which can leave the panel partly built.
      jbInit();
    }
    catch(Exception ex)
	{
      ex.printStackTrace();
    }
  }

  public SignalControlPanel(boolean r, boolean e)
  {
    _showR = r;
    _showE = e;
    // Without reference and error signals the P, I and D boxes are hidden too
    if (!_showR && !_showE) _showP = _showI = _showD = false;

    try
	{
      jbInit();
    }
    catch(Exception ex)
	{
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception
  {
    jCheckBoxY.setBackground(Color.white);
    jCheckBoxY.setForeground(Color.blue.darker());
    jCheckBoxY.setSelected(true);
    jCheckBoxY.setText("y(t)");
    jCheckBoxY.addActionListener(new java.awt.event.ActionListener()
	{
      public void actionPerformed(ActionEvent e)
	  {
        jCheckBoxY_actionPerformed(e);
      }
    });
    setBackground(Color.white);
    setLayout(xYLayout1);
    if (_showR)
	{
      jCheckBoxR.addActionListener(new java.awt.event.ActionListener()
	  {
        public void actionPerformed(ActionEvent e)
		{
          jCheckBoxR_actionPerformed(e);
        }
      });
      jCheckBoxR.setText("r(t)");
      jCheckBoxR.setBackground(Color.white);
      jCheckBoxR.setForeground(Color.green.darker());
      jCheckBoxR.setSelected(true);
      add(jCheckBoxR,  new XYConstraints(0, 40, -1, -1));
    }
    jCheckBoxU.setBackground(Color.white);
    jCheckBoxU.setForeground(Color.red.darker());
    jCheckBoxU.setSelected(true);
    jCheckBoxU.setText("u(t)");
    jCheckBoxU.addActionListener(new java.awt.event.ActionListener()
	{
      public void actionPerformed(ActionEvent e)
	  {
        jCheckBoxU_actionPerformed(e);
      }
    });
    if(_showE)
    {
      jCheckBoxE.addActionListener(new java.awt.event.ActionListener()
	  {
        public void actionPerformed(ActionEvent e)
		{
          jCheckBoxE_actionPerformed(e);
        }
      });
      jCheckBoxE.setText("e(t)");
      jCheckBoxE.setBackground(Color.white);
      jCheckBoxE.setForeground(Color.lightGray);
      add(jCheckBoxE,  new XYConstraints(0, 60, -1, -1));
    }
    if(_showP)
	{
      jCheckBoxP.setText("P(t)");
      jCheckBoxP.addActionListener(new java.awt.event.ActionListener()
	  {
        public void actionPerformed(ActionEvent e)
		{
          jCheckBoxP_actionPerformed(e);
        }
      });
      jCheckBoxP.setBackground(Color.white);
      jCheckBoxP.setForeground(Color.yellow);
      add(jCheckBoxP,  new XYConstraints(0, 80, -1, -1));
      jCheckBoxI.setText("I(t)");
      jCheckBoxI.addActionListener(new java.awt.event.ActionListener()
	  {
        public void actionPerformed(ActionEvent e)
		{
          jCheckBoxI_actionPerformed(e);
        }
      });
      jCheckBoxI.setBackground(Color.white);
      jCheckBoxI.setForeground(Color.yellow.darker());
      add(jCheckBoxI,  new XYConstraints(0, 100, -1, -1));
      jCheckBoxD.setText("D(t)");
      jCheckBoxD.addActionListener(new java.awt.event.ActionListener()
	  {
        public void actionPerformed(ActionEvent e)
		{
          jCheckBoxD_actionPerformed(e);
        }
      });
      jCheckBoxD.setBackground(Color.white);
      jCheckBoxD.setForeground(Color.yellow.darker().darker());
      add(jCheckBoxD,  new XYConstraints(0, 120, -1, -1));
    }
    // A 55 by 164 size fits the seven 20 px rows, whose last row starts at 120.
    xYLayout1.setWidth(55);
    xYLayout1.setHeight(164);
    add(jCheckBoxY,  new XYConstraints(0, 0, -1, -1));
    add(jCheckBoxU,  new XYConstraints(0, 20, -1, -1));
  }

  public void setTextY(String text) { jCheckBoxY.setText(text); }

  public void setTextU(String text) { jCheckBoxU.setText(text); }

  /**
   * This also works on a box that was never added; its text changes but nothing on screen does.
   */
  public void setTextR(String text) { jCheckBoxR.setText(text); }
  
  public void setTextE(String text) { jCheckBoxE.setText(text); }
  
  public void setTextP(String text) { jCheckBoxP.setText(text); }
  
  public void setTextI(String text) { jCheckBoxI.setText(text); }
  
  public void setTextD(String text) { jCheckBoxD.setText(text); }

  /**
   * Each show method reports its box's current selection; a box that was never added keeps its
   * initial state, so showR returns false when R was hidden.
   */
  public boolean showY() { return jCheckBoxY.isSelected(); }

  public boolean showR() { return jCheckBoxR.isSelected(); }

  public boolean showU() { return jCheckBoxU.isSelected(); }
  
  public boolean showE() { return jCheckBoxE.isSelected(); }
  
  public boolean showP() { return jCheckBoxP.isSelected(); }
  
  public boolean showI() { return jCheckBoxI.isSelected(); }
  
  public boolean showD() { return jCheckBoxD.isSelected(); }

  void jCheckBoxY_actionPerformed(ActionEvent e) { }

  void jCheckBoxR_actionPerformed(ActionEvent e) { }

  void jCheckBoxU_actionPerformed(ActionEvent e) { }
  
  void jCheckBoxE_actionPerformed(ActionEvent e) { }
  
  void jCheckBoxP_actionPerformed(ActionEvent e) { }
  
  void jCheckBoxI_actionPerformed(ActionEvent e) { }
  
  void jCheckBoxD_actionPerformed(ActionEvent e) { }
}
