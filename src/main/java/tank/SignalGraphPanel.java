/*
 * Plots up to seven channels of a control loop as scrolling percent curves and can save the shown
 * window to a text file. Samples arrive through either updateData overload and go into a 1024-row
 * ring buffer whose newest row is _i. Only every _nT-th call is kept, and none while stopped. A
 * Swing Timer repaints once a second, and paint draws the grid, then the last _l samples at one
 * per pixel column, each channel only while its flag in the SignalControlPanel is on. The slider
 * sets _nT and clears the buffer, and the Stop button freezes the buffer so Save can write it out.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;

public class SignalGraphPanel extends JPanel implements ActionListener{
	XYLayout xYLayout1 = new XYLayout();
  SignalControlPanel _control;
  boolean _flagUpdate = true;
  private Timer _timer;
  private boolean _toggle = false;
  // ring buffer size for the sampled data
  private final int _SIZE = 1024;
  /**
   * Rows are samples and columns are channels. Values are read as percent, so ±100 fills the plot
   * height.
   */
  private  int[][] _data = new int[_SIZE][8];
  private double[] _scale = new double[8];
  /**
   * Row of the newest sample. Drawing and saving start _l rows back from it.
   */
  private  int _i = 0;
  private boolean _test = false;
  private int _offset_dx = 50;
  private int _offset_dy = 10;
  private int _l = 800;
  private int _h = 400;
  /**
   * Computed from the initial _h of 400. The (w, h) constructor recomputes _origo_y.
   */
  private int _origo_x =_offset_dx, _origo_y = _h/2+_offset_dy;
  private int[] _xv = new int[8], _xvold = new int[8];
  private int[] _yv = new int[8], _yvold = new int[8];
  /**
   * Seconds per updateData call as used by the time labels and the saved time column. _nT calls
   * make one stored sample.
   */
  private double _T = 0.1;
  private int _nT = 1;
  /**
   * Counts every updateData call, including calls made while stopped, to pick every _nT-th one.
   */
  private int _n = 0;
  private boolean _stopped = false;
  /**
   * Scratch values that drawGrid and drawCurve both overwrite.
   */
  int _x, _y, _xO, _yO, _dx, _dy;

	public SignalGraphPanel() {
    _control = new SignalControlPanel();
		try {
			jbInit();
      // init
      _init();
    }
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
  public SignalGraphPanel(boolean showR, boolean showE) {
    _control = new SignalControlPanel(showR,showE);
    try {
      jbInit();
      // init
      _init();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Field initializers already ran with _h = 400, so _origo_y is recomputed here. Both sizes must
   * be set before jbInit, which places the slider and buttons below the plot using them.
   */
  public SignalGraphPanel(int w, int h) {
    this._l = w;
    this._h = h;
    this._origo_y = _h/2+_offset_dy;
    _control = new SignalControlPanel();
    try {
      jbInit();
      // init
      _init();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void _init() {
    for (int i=0;i<8;i++) _scale[i] = 1.0;
  }

	void jbInit() throws Exception {
		xYLayout1.setWidth(1026);

    xYLayout1.setHeight(545);
    // this
		this.setBackground(Color.white);
		this.setEnabled(true);
		this.setLayout(xYLayout1);
    jSliderT.setMaximum(10);
    jSliderT.setMinimum(1);
    jSliderT.setMinorTickSpacing(1);
    jSliderT.setPaintTicks(true);
    jSliderT.setBackground(Color.white);
    jSliderT.setForeground(Color.darkGray);
    jSliderT.addChangeListener(new javax.swing.event.ChangeListener()
                                           {
                                               public void stateChanged(javax.swing.event.ChangeEvent e)
                                               {
                                                   jSliderT_stateChanged(e);
                                               }
                                           }
             );


    jToggleButtonStop.setToolTipText("Start");
    jToggleButtonStop.setText("Stopp");
    jToggleButtonStop.addActionListener(new ActionListener()
                               {
                                       public void actionPerformed(ActionEvent e)
                                       {
                                               jToggleButtonStop_actionPerformed(e);
                                       }
                               }
                               );
    // jbuttonSave
    jButtonSave.setRolloverEnabled(true);
    jButtonSave.setSelected(true);
    jButtonSave.setText("Spara");
    jButtonSave.addActionListener(new ActionListener()
                              {
                                      public void actionPerformed(ActionEvent e)
                                      {
                                              jButtonSave_actionPerformed(e);
                                      }
                              }
                              );
		this.add(jSliderT, new XYConstraints(this._l-20, this._h+34, 80, 26));
    this.add(_control, new XYConstraints(865, 6, 128, 211));
    this.add(jToggleButtonStop,  new XYConstraints(124, this._h+34, 90, 27));
    this.add(jButtonSave,  new XYConstraints(256, this._h+34, 75, -1));
    this.add(jTextFieldSave,  new XYConstraints(347, this._h+34, 288, 28));

		// data
    jSliderT.setValue(4);
    _nT = 4;

    for (int j=0; j<8; j++) for (int i=0; i<_SIZE;i++) _data[i][j] = 0;

    // start
    _timer = new Timer(1000,this);
    _timer.start();

	}
  public void setFlagUpdate(boolean update) {
    this._flagUpdate = update;
  }
  public void setT(double T) {this._T = T;}
  /**
   * The slider's listener fires only if the value changes, and then it clears the buffer. _nT is
   * then set from n itself, so n must not be 0, because updateData takes _n % _nT.
   */
  public void setNT(int n) {
    jSliderT.setValue(n);
    this._nT = n;
  }
  /**
   * Keeps one call in _nT. With _nT = 4, the 4th, 8th and 12th calls are stored, each in the next
   * ring row, and the oldest row is overwritten after 1024 rows. _i moves only after the whole row
   * is written.
   */
  public void updateData(int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7) {
  int __i = _i;
  _n++;
   if ((_n % _nT == 0) && (!_stopped)) {
     __i = (__i + 1)%_SIZE;
     _data[__i][0] =  v0 ;
     _data[__i][1] =  v1;
     _data[__i][2] =  v2;
     _data[__i][3] =  v3;
     _data[__i][4] =  v4;
     _data[__i][5] =  v5;
     _data[__i][6] =  v6;
     _data[__i][7] =  v7;
     _i = __i;
   }
  }
  /**
   * Works like the int version, but each value is first multiplied by its channel's setScale
   * factor and truncated toward zero. For example, 0.734 with scale 100 gives 73.
   */
  public void updateData(double v0, double v1, double v2, double v3, double v4, double v5, double v6, double v7) {
    int __i = _i;
    _n++;
    if ((_n % _nT == 0) && (!_stopped)) {
      __i = (__i + 1)%_SIZE;
      _data[__i][0] =  (int)(v0*_scale[0]) ;
      _data[__i][1] =  (int)(v1*_scale[1]);
      _data[__i][2] =  (int)(v2*_scale[2]);
      _data[__i][3] =  (int)(v3*_scale[3]);
      _data[__i][4] =  (int)(v4*_scale[4]);
      _data[__i][5] =  (int)(v5*_scale[5]);
      _data[__i][6] =  (int)(v6*_scale[6]);
      _data[__i][7] =  (int)(v7*_scale[7]);
      _i = __i;
    }
  }

/**
 * _toggle flips on every tick but isn't read in this class. Repaint is skipped while _flagUpdate
 * is false. In test mode each tick also advances _i, which scrolls the stored data without new
 * samples.
 */
public void actionPerformed(ActionEvent e) {
    if (this._toggle) this._toggle = false;
    else this._toggle = true;
    if (this._flagUpdate) this.repaint();
    if (this._test) _i = (_i + 1)%_SIZE;
  }
  public void paint(Graphics g) {
    super.paint(g);
    drawGrid(g);
    drawCurve(g);
  }
  private void drawGrid(Graphics g) {
    g.setColor(Color.black);
    g.drawString("+100%",_origo_x-40, _origo_y-this._h/2+5);
    g.drawString("0%", _origo_x-20, _origo_y+4);
    g.drawString("-100%",  _origo_x-36, _origo_y+this._h/2+5);
    g.drawString("0",  _origo_x-0, _origo_y+this._h/2+15);
    // End of the time axis: _l columns of _nT*_T seconds each, e.g. 800*4*0.1 = 320.0.
    g.drawString(Double.toString(_l*this._nT*this._T), _origo_x+_l-15, _origo_y+this._h/2+15);
    String s = Double.toString(_nT*_T);
    // Cuts the value to one decimal. For example, _nT = 3 and _T = 0.1 give 0.30000000000000004,
    // shown as T=0.3.
    g.drawString("T="+s.substring(0, s.indexOf(".")+2), _origo_x+_l+15, _origo_y+this._h/2+35);
   // grid lines
    for (int i=-9; i<=9; i++) {
      g.setColor(Color.lightGray);
      // Horizontal lines every 10 %, which is _h/20 px. The 0 % line is darker, and ±100 % is the
      // border drawn below.
      _dy = i*_h/20;
      if (i == 0) g.setColor(Color.gray);
      g.drawLine(_origo_x, _origo_y+_dy , _origo_x+_l, _origo_y+_dy);
      g.setColor(Color.lightGray);
      // Vertical lines every _l/10 px, tenths of the time axis.
      _dx = i * _l / 10;
      g.drawLine(_origo_x+ _dx,_origo_y-_h/2 , _origo_x+_dx, _origo_y+_h/2);
    }
    g.setColor(Color.gray);
    g.drawRect(_offset_dx, _offset_dy, _l, _h);
  }
  private void drawCurve(Graphics g) {
    int __i = _i;
    // Start of the last _l samples up to the newest at _i, wrapped, e.g. _i = 100, _l = 800 gives
    // 325. _l must not exceed _SIZE, or the index goes negative.
    if (-_l+__i+1 < 0) __i = _SIZE-_l+__i+1; else __i = __i-_l+1;
    // With _h = 400 each percent is 2 px, with _h = 150 it is 0.75 px.
    double dy = _h/200.0; // +-100 %
    int i;
    // Reuses the field _dx as the column counter, so the value left by drawGrid is overwritten.
    for (_dx=0; _dx<_l; _dx++) {
      // Column _dx shows the sample _dx rows after the start row, so the newest sample lands in
      // column _l-1.
      i = (_dx+ __i)%_SIZE;
      // Each value is scaled by dy, e.g. 50 with _h = 400 gives 100 px. The lines subtract it from
      // _origo_y, so positive values go up.
      _yv[0] = (int)(_data[i][0]*dy);
      _yv[1] = (int)(_data[i][1]*dy);
      _yv[2] = (int)(_data[i][2]*dy);
      _yv[3] = (int)(_data[i][3]*dy);
      _yv[4] = (int)(_data[i][4]*dy);
      _yv[5] = (int)(_data[i][5]*dy);
      _yv[6] = (int)(_data[i][6]*dy);

      // Makes the first segment of each channel a single point instead of a line from the previous
      // frame.
      if (_dx == 0) System.arraycopy(_yv, 0, _yvold, 0, 7); // initialize
      // Each channel is drawn as a segment from the previous column to this one.
      if (_control.showY()) {
        g.setColor(Color.blue.darker());
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[0], _origo_x+_dx,_origo_y-_yv[0]);
      }
      // control
      if (_control.showU()) {
        g.setColor(Color.red.darker()); // system input
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[1], _origo_x+_dx,_origo_y-_yv[1]);
      }
      if (_control.showR()) {
        g.setColor(Color.green.darker());
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[2], _origo_x+_dx,_origo_y-_yv[2]);
      }
      if (_control.showE()) {
        g.setColor(Color.lightGray);
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[3], _origo_x+_dx,_origo_y-_yv[3]);
      }
      // control parts
      if (_control.showP()) {
        g.setColor(Color.yellow);
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[4], _origo_x+_dx,_origo_y-_yv[4]);
      }
      if (_control.showI()) {
        g.setColor(Color.yellow.darker());
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[5], _origo_x+_dx,_origo_y-_yv[5]);
      }
      if (_control.showD()) {
        g.setColor(Color.yellow.darker().darker());
        g.drawLine(_origo_x+_dx-1, _origo_y-_yvold[6], _origo_x+_dx,_origo_y-_yv[6]);
      }
      // Saved after drawing so that the next column joins onto this one.
      _yvold[0] = _yv[0];
      _yvold[1] = _yv[1];
      _yvold[2] = _yv[2];
      _yvold[3] = _yv[3];
      _yvold[4] = _yv[4];
      _yvold[5] = _yv[5];
      _yvold[6] = _yv[6];
    }
  }
  private void testData() {
    for (int i=0;i<_SIZE;i++) {
      _data[i][0] = i%100;
      _data[i][1] = (25+i)%100;
      _data[i][2] = (50+i)%100;
      _data[i][3] = (75+i)%100;
    }
  }
  //Components
	JSlider jSliderT = new JSlider();
  JToggleButton jToggleButtonStop = new JToggleButton();
  JButton jButtonSave = new JButton();
  JTextField jTextFieldSave = new JTextField();

  /**
   * Any slider move clears all samples, so data kept at the old rate doesn't mix with the new.
   */
  void jSliderT_stateChanged(ChangeEvent e) {
          _nT = jSliderT.getValue();
          // reset data
          for (int i=0; i<_SIZE;i++) for (int j=0; j<8; j++) _data[i][j] = 0;
        }
    /**
     * Stopping freezes the buffer, because updateData skips writes while _stopped, and it enables
     * Save.
     */
    void jToggleButtonStop_actionPerformed(ActionEvent e) {
      if (jToggleButtonStop.isSelected())  {
        jToggleButtonStop.setText("Start");
        jButtonSave.enable();
        jButtonSave.repaint();
        _stopped = true;
      }
      else  {
        jToggleButtonStop.setText("Stopp");
        jButtonSave.disable();
        jButtonSave.repaint();
        _stopped = false;
      }

    }
  /**
   * Saving only works while stopped, so the file matches the frozen plot.
   */
  void jButtonSave_actionPerformed(ActionEvent e) {
    if (this._stopped)
      saveOfFile(this.jTextFieldSave.getText());
  }
  /**
   * Writes one line per column, from oldest to newest: the time dx*_nT*_T followed by channels 0
   * to 6, separated by spaces. For example, dx = 10, _nT = 4 and _T = 0.1 give a time of 4. The
   * named file is created or overwritten, and on failure the text field shows ERROR in place of
   * the name.
   */
  void saveOfFile(String name) {
    DecimalFormat f = new DecimalFormat("####.##");
    f.getDecimalFormatSymbols().setGroupingSeparator('.');
    int __i = _i;
    // Uses the same start row as drawCurve, so the file rows match the plotted columns.
    if (-_l+__i+1 < 0) __i = _SIZE-_l+__i+1; else __i = __i-_l+1;

    try {
      FileWriter fw = new FileWriter( name);
      BufferedWriter bw = new BufferedWriter( fw );  // bufferade tecken
      PrintWriter of = new PrintWriter(bw);

      // print
      int i;
      for (int dx=0; dx<_l; dx++) {
        String s = f.format(dx*this._nT*this._T);
        for (int j=0; j<7;j++) {
          i = (dx+ __i)%_SIZE;
          s = s + " "+f.format(_data[i][j]);
        }
        // DecimalFormat uses the default locale's decimal mark, and the pattern has no grouping.
        // Turning commas into points gives the same output in locales that use a comma.
        s = s.replace(',','.');
        of.println(s);
      }
      of.close();
      // PrintWriter keeps write errors to itself until asked.
      if (of.checkError()) this.jTextFieldSave.setText("ERROR");
    }
    catch (IOException e) {
      this.jTextFieldSave.setText("ERROR");
    }
  }
  /**
   * Factors apply only to later calls of the double updateData, and index must be 0 to 7.
   */
  void setScale(double factor, int index) {
    _scale[index] = factor;
  }
}
