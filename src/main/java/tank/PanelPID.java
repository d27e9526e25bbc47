/*
 * Runs a sampled PID controller and shows it as a Swing panel, with text fields for gains and
 * limits and a drawn block diagram of the current P, I, D and error values. Edits in the fields,
 * or the string setters, update the parameter fields, and CalculateParameters turns K, Td, alfa
 * and T into the coefficients of the filtered derivative term. Each call to CalculateControlSignal
 * advances the controller one sample, taking the reference from an optional SignalGeneratorPanel.
 * CalculateParameters must run again after K, Td, alfa or T change, since the D coefficients
 * depend on all four. _flagParametersChanged records a user edit until a caller polls it.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import formula.Formula;
import formula.FormulaBuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class PanelPID extends JPanel {
	
	double _K = 1;
	/**
	 * The default of 1e20 is above the 1e10 threshold in CalculateControlSignal, so the integral
	 * term starts switched off.
	 */
	double _Ti = 1e20;
	/**
	 * Zero makes CalculateControlSignal force the D term to zero.
	 */
	double _Td = 0;
	double _umax = 100;
	double _umin = 0;
	double _alfa = 0.1;
	/**
	 * Sample time in seconds, used both for integration and for the Tustin coefficients.
	 */
	double _T = 0.1;

	double _e = 0;
	/**
	 * Error from the previous sample, needed for the derivative difference e - eOld.
	 */
	double _eOld = 0;
	double _r = 0;
	double _y = 0;
	double _u = 0;
	double _P = 0;
	double _I = 0;
	double _D = 0;
	/**
	 * Derivative filter coefficients, written only by CalculateParameters and read on every
	 * sample.
	 */
	double _a1D = 0;
	double _b0D = 0;
	double _b1D = 0;
	
	/**
	 * Set by readTextFields and cleared when getFlagParametersChanged reads it.
	 */
	boolean _flagParametersChanged = false;
	boolean _flagUpdate = true;
	boolean _flagOpen = false;
	
	/**
	 * Supplies the reference r each sample; while null, r keeps its last value.
	 */
	SignalGeneratorPanel _signal = null;
	
	String _s;
	Image _image;
	Graphics _g;
	Formula _f;
	String _formatPID = "###.#";

	JLabel jLabelK = new JLabel();
  JLabel jLabelTi = new JLabel();
  XYLayout xYLayout1 = new XYLayout();
  XYLayout xYLayout2 = new XYLayout();
  JLabel jLabelAlfa = new JLabel();
  JLabel jLabelTd = new JLabel();
  JLabel jLabelUmax = new JLabel();
  JLabel jLabelUmin = new JLabel();
  JTextField jTextFieldK = new JTextField();
  JTextField jTextFieldTi = new JTextField();
  JTextField jTextFieldTd = new JTextField();
  JTextField jTextFieldAlfa = new JTextField();
  JTextField jTextFieldUmax = new JTextField();
  JTextField jTextFieldUmin = new JTextField();

  /**
   * jbInit runs first and sets the alfa field to "0"; _init then overwrites every field with the
   * defaults above. If either step throws, the trace is printed and the panel may be only partly
   * built.
   */
  public PanelPID() {
		try {
			jbInit();
			_init();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
  
  void _init() {
  	jTextFieldK.setText(Double.toString(_K));
    jTextFieldTi.setText(Double.toString(_Ti));
    jTextFieldTd.setText(Double.toString(_Td));
    jTextFieldUmax.setText(Double.toString(_umax));
    jTextFieldUmin.setText(Double.toString(_umin));
    jTextFieldAlfa.setText(Double.toString(_alfa));
    CalculateParameters();
  }
  
	/**
	 * Places labels and fields at absolute positions, with K, Ti and Td in the left column and
	 * uMax, uMin and alfa in the right. Pressing Enter in any field fires its ActionListener.
	 */
	private void jbInit() throws Exception {
    jLabelK.setBackground(Color.white);
    jLabelK.setText("K");
    jLabelTi.setText("Ti");
    this.setLayout(xYLayout1);
    jLabelAlfa.setLabelFor(jLabelTd);
    jLabelAlfa.setText("alfa");
    jLabelTd.setText("Td");
    jLabelTd.setBackground(Color.white);
    jLabelUmax.setText("uMax");
    jLabelUmax.setLabelFor(jLabelTd);
    jLabelUmin.setText("uMin");
    jLabelUmin.setLabelFor(jLabelTd);
    jTextFieldAlfa.setText("0");
    jTextFieldAlfa.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldAlfa_actionPerformed(e);
      }
    });
    jTextFieldUmin.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldUmin_actionPerformed(e);
      }
    });
    jTextFieldUmax.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldUmax_actionPerformed(e);
      }
    });
    jTextFieldK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldK_actionPerformed(e);
      }
    });
    jTextFieldTi.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldTi_actionPerformed(e);
      }
    });
    jTextFieldTd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jTextFieldTd_actionPerformed(e);
      }
    });
		this.setBackground(new Color(230, 255, 230));
    this.add(jTextFieldK, new XYConstraints(38, 8, 57, -1));
    this.add(jTextFieldTd, new XYConstraints(38, 67, 57, -1));
    this.add(jLabelK, new XYConstraints(14, 7, -1, -1));
    this.add(jLabelTi, new XYConstraints(14, 38, -1, -1));
    this.add(jLabelTd, new XYConstraints(14, 69, -1, -1));
    this.add(jTextFieldTi, new XYConstraints(38, 38, 57, -1));
    this.add(jTextFieldUmin, new XYConstraints(180, 38, 57, -1));
    this.add(jLabelUmax, new XYConstraints(141, 7, -1, -1));
    this.add(jLabelUmin, new XYConstraints(141, 38, -1, -1));
    this.add(jTextFieldUmax, new XYConstraints(180, 8, 57, -1));
    this.add(jTextFieldAlfa, new XYConstraints(180, 67, 57, -1));
    this.add(jLabelAlfa, new XYConstraints(142, 69, -1, -1));
	}
	
  /**
   * Draws a 245 by 330 border and a divider at y=100 between the input fields and the diagram.
   */
  public void paint(Graphics g) {
  	int w = 245;
  	int h = 330;
  	super.paint(g);
  	g.drawRect(1, 1, w, h);
  	g.drawLine(1,100,w,100);
  	drawPID(g, 45, 125);
  }
  
  void drawPID(Graphics g, int x, int y) {
  	DecimalFormat f = new DecimalFormat(_formatPID);
  	int w = 100;
  	int h = 40;
  	// P
  	g.setColor(Color.white);
  	g.fillRect(x + 10, y + 10, w, h);
  	g.setColor(Color.black);
  	g.drawString("P=K", x + 15, y + 10 + h/2);
  	g.drawRect(x + 10, y + 10, w, h);
  	_image = createImage(95, 40);
  	_g = _image.getGraphics();
  	_f = FormulaBuilder.buildFormula(" I K 1 Ti s * / * =");
  	_f.paint(_g);
  	_g.dispose();
  	g.drawImage(_image, x + 15, y + 20 + 1 * h, this);
  	//I
    g.setColor(Color.white);
    g.fillRect(x + 10, y + 20 + h, 5, h);
    g.setColor(Color.black);
  	g.drawRect(x + 10, y + 20 + h, w, h);
  	_image = createImage(95, 40);
  	_g = _image.getGraphics();
  	_f = FormulaBuilder.buildFormula("D K Td s * 1 alfa Td * s * + / * =");
  	_f.paint(_g);
  	_g.dispose();
  	g.drawImage(_image, x + 15, y + 30 + 2 * h, this);
    //D
    g.setColor(Color.white);
    g.fillRect(x + 10, y + 30 + 2 * h, 5, h);
    g.setColor(Color.black);
  	g.drawRect(x + 10, y + 30 + 2 * h, w, h);
  	//signaaler
  	g.setColor(Color.red.darker());
  	//P
  	int x1 = x + 10 + w;
  	int y1 = y + 10 + h/2;
  	g.drawLine(x1, y1, x1 + 70, y1);
  	g.drawLine(x1 + 70, y1, x1 + 70, y1 + 40);
  	g.drawLine(x1 + 70, y1 + 40, x1 + 70 - 5, y1 + 40 - 5);
  	g.drawLine(x1 + 70, y1 + 40, x1 + 70 + 5, y1 + 40 - 5);
  	g.drawString(f.format(_P), x1 + 10, y1 + 15);
  	g.drawString("p(t)", x1 + 10, y1 - 3);
  	//I
  	x1 = x + 10 + w;
  	y1 = y + 20 + 3 * h/2;
  	g.drawLine(x1, y1, x1 + 60, y1);
  	g.drawLine(x1 + 60, y1, x1 + 60 - 5, y1 - 5);
  	g.drawLine(x1 + 60, y1, x1 + 60 - 5, y1 + 5);
  	g.drawLine(x1 + 60 + 20, y1, x1 + 60 + 20 + 30, y1);
  	g.drawString(f.format(_I), x1 + 10, y1 + 15);
  	g.drawString("i(t)", x1 + 10, y1 - 3);
    //D
  	x1 = x + 10 + w;
  	y1 = y + 30 + 5 * h/2;
  	g.drawLine(x1, y1, x1 + 70, y1);
  	g.drawLine(x1 + 70, y1, x1 + 70, y1 - 40);
  	g.drawLine(x1 + 70, y1 - 40, x1 + 70 - 5, y1 - 40 + 5);
  	g.drawLine(x1 + 70, y1 - 40, x1 + 70 + 5, y1 - 40 + 5);
  	g.drawString(f.format(_D), x1 + 10, y1 + 15);
  	g.drawString("d(t)", x1 + 10, y1 - 3);
    //summeringspunkt
  	g.setColor(Color.white);
  	g.fillOval(x + 10 + w + 60, y + 10 + 3 * h/2, 20, 20);
  	g.setColor(Color.black);
  	g.drawOval(x + 10 + w + 60, y + 10 + 3 * h/2, 20, 20);
  	//e(t) inn
  	g.setColor(Color.blue.darker());
  	//P
  	x1 = x + 10;
  	y1 = y + 10 + h/2;
  	g.drawLine(x1, y1, x1 - 15, y1);
  	g.drawLine(x1, y1, x1 - 5, y1 + 5);
  	g.drawLine(x1, y1, x1 - 5, y1 - 5);
  	// One vertical line joins the P and D inputs on the left, so e(t) appears to feed all three
  	// blocks.
  	g.drawLine(x1 - 15, y1, x1 - 15, y + 30 + 5 * h/2);
  	//I
  	x1 = x + 10;
  	y1 = y + 20 + 3 * h/2;
  	g.drawLine(x1, y1, x1 - 55, y1);
  	g.drawLine(x1, y1, x1 - 5, y1 + 5);
  	g.drawLine(x1, y1, x1 - 5, y1 - 5);
  	g.drawString("e(t)", x1 - 50, y1 - 3);
  	g.drawString(f.format(_e), x1 - 50, y1 + 15);
    //D
  	x1 = x + 10;
  	y1 = y + 30 + 5 * h/2;
  	g.drawLine(x1, y1, x1 - 15, y1);
  	g.drawLine(x1, y1, x1 - 5, y1 + 5);
  	g.drawLine(x1, y1, x1 - 5, y1 - 5);
  	//tekst
  	x1 = x - 40;
  	y1 = y + 195;
  	g.drawString("T=" +  f.format(_T) + "sekunder", x1 , y1);
	}
  
    /**
     * Every field handler calls readTextFields, so Enter in any one field rereads all six.
     */
    void jTextFieldAlfa_actionPerformed(ActionEvent e) {
    	readTextFields();
    }

    void jTextFieldUmin_actionPerformed(ActionEvent e) {
    	readTextFields();
    }

    void jTextFieldUmax_actionPerformed(ActionEvent e) {
    	readTextFields();
    }

    void jTextFieldK_actionPerformed(ActionEvent e) {
    	readTextFields();
    }

    void jTextFieldTi_actionPerformed(ActionEvent e) {
    	readTextFields();
    }

    void jTextFieldTd_actionPerformed(ActionEvent e) {
    	readTextFields();    	
    }
    
    /**
     * If a field does not parse, Double.parseDouble throws NumberFormatException. Fields parsed
     * before it keep their new values, the coefficients are not recomputed and the flag stays
     * unset.
     */
    void readTextFields() {
    	_alfa = Double.parseDouble( jTextFieldAlfa.getText() );
    	_umin = Double.parseDouble( jTextFieldUmin.getText() );
    	_umax = Double.parseDouble( jTextFieldUmax.getText() );
    	_K = Double.parseDouble( jTextFieldK.getText() );
    	_Ti = Double.parseDouble( jTextFieldTi.getText() );
    	_Td = Double.parseDouble( jTextFieldTd.getText() );
    	CalculateParameters();
    	_flagParametersChanged = true;
    }

    // diskret filtrert D-ledd (Tustin)
    void CalculateParameters() {
			double h = 1 + _alfa * _Td * 2 / _T;
			_b0D =  _K * _Td * 2 / _T / h;
			// b1D equals -b0D because the numerator is b0D(1 - z^-1), which is why the update
			// below multiplies b0D by (e - eOld).
			_b1D =  - _b0D;
			_a1D = (1 - _alfa * _Td * 2 / _T) / h;
    }
    
    public double CalculateControlSignal(double y) {
    	if(_flagOpen) {
	    	_y = y;
	    	if(_signal != null)
	    		_r = _signal.CalculateSignal();
	    	// Must be saved before _e is overwritten, or the derivative difference would always be
	    	// zero.
	    	_eOld = _e;
	    	_e = _r - 0;// åpen sløyfe, ingen tilbakekobling fra y
	    	_P = _K * _e;
	    	// I
	    	_I = _I + _K * _e * _T / _Ti;
	    	if(_I > _umax)
	    		_I = _umax;
	    	if(_I < _umin)
	    		_I = _umin; 
	    	// A Ti this large counts as no integral action, and this also avoids accumulating the
	    	// tiny increments K*e*T/Ti.
	    	if(_Ti > 1e10)
	    		_I = 0;
	    	// D
	    	_D = - _a1D * _D + _b0D * (_e - _eOld);
	    	if(_Td == 0) // for å skru av D-delen
	    		_D = 0;
	    	// u
	    	_u = _P + _I + _D;
	    	if(_u > _umax) 
	    		_u = _umax;
	    	if(_u < _umin) 
	    		_u = _umin;
    	}
    	else {
	    	_y = y;
	    	if(_signal != null)
	    		_r = _signal.CalculateSignal();
	    	_eOld = _e;
	    	_e = _r - _y;
	    	_P = _K * _e;
	    	// I
	    	_I = _I + _K * _e * _T / _Ti;
	    	if(_I > _umax)
	    		_I = _umax;
	    	if(_I < _umin)
	    		_I = _umin; 
	    	if(_Ti > 1e10)
	    		_I = 0;
	    	// D
	    	_D = - _a1D * _D + _b0D * (_e - _eOld);
	    	if(_Td == 0) // for å skru av D-delen
	    		_D = 0;
	    	// u
	    	_u = _P + _I + _D;
	    	if(_u > _umax) 
	    		_u = _umax;
	    	if(_u < _umin) 
	    		_u = _umin;    		
    	}
    	// setFlagUpdate(false) skips the redraw on each sample while still returning u.
    	if(_flagUpdate)
    		repaint();
    	return _u;
    }
    
    public void setSignalGeneratorPanel(SignalGeneratorPanel signal) {
    	_signal = signal;
    }
    
    /**
     * Recomputes because the D coefficients depend on T.
     */
    public void setT(double T) {
    	_T = T;
    	CalculateParameters();
    }

    public void SetFormatPID(String s) {
    	_formatPID = s;
    }
    
    /**
     * Each of these string setters parses with Double.parseDouble and throws on non-numeric text.
     * Setters for values that have a text field also copy the text into it, and those for K, Td, T
     * and alfa recompute the coefficients. None of them sets _flagParametersChanged.
     */
    public void setY(String s) {	_y = Double.parseDouble(s);	}
    public void setU(String s) {_u = Double.parseDouble(s); }
    public void setE(String s) {_e = Double.parseDouble(s); }
    public void setR(String s) {_r = Double.parseDouble(s); }
    public void setP(String s) {_P = Double.parseDouble(s); }
    public void setI(String s) {_I = Double.parseDouble(s); }
    public void setD(String s) {_D = Double.parseDouble(s); }
    public void setK(String s) {_K = Double.parseDouble(s); jTextFieldK.setText(s); CalculateParameters(); } 
    public void setTi(String s) {_Ti = Double.parseDouble(s); jTextFieldTi.setText(s); }
    public void setTd(String s) {_Td = Double.parseDouble(s); jTextFieldTd.setText(s); CalculateParameters(); }
    public void setT(String s) {_T = Double.parseDouble(s); CalculateParameters(); }
    public void setAlfa(String s) {_alfa = Double.parseDouble(s);jTextFieldAlfa.setText(s); CalculateParameters(); }
    public void setUmax(String s) {_umax = Double.parseDouble(s);jTextFieldUmax.setText(s); }
    public void setUmin(String s) {_umin = Double.parseDouble(s);jTextFieldUmin.setText(s); }
    /**
     * "1" selects open loop and any other integer selects closed loop; text that is not an integer
     * throws NumberFormatException.
     */
    public void setModeOpen(String s) {_flagOpen = Integer.parseInt(s) == 1; }
    public void setModeOpen(boolean flagOpen) {_flagOpen = flagOpen; }

    public String getK() {	return jTextFieldK.getText(); }
    public String getTi() { return jTextFieldTi.getText(); }
    public String getTd() { return jTextFieldTd.getText(); }
    /**
     * Scientific notation, so a T of 0.1 becomes "1E-1".
     */
    public String getT() { DecimalFormat f = new DecimalFormat("0.###E0"); return f.format(_T); }
    public String getAlfa() {return jTextFieldAlfa.getText(); } 
    public String getUmax() { return jTextFieldUmax.getText(); }
    public String getUmin() { return jTextFieldUmin.getText(); }
    public String getModeOpen() {if(_flagOpen) return "1"; else return "0"; }
    public boolean getModeOpenB() {return _flagOpen; }
    /**
     * Produces y u e r P I D separated by spaces. DecimalFormat uses the default locale, whose
     * decimal separator may be a comma.
     */
    public String getStringYUERPID() {
    	DecimalFormat f = new DecimalFormat("0.###E0");
			String s = f.format(_y) + " " + f.format(_u) + " " + f.format(_e) + " " + f.format(_r) + " " + f.format(_P) + " " + f.format(_I) + " " + f.format(_D);
			// erstatt komma med punktum
			s = s.replace(',', '.');
			return s;
    }
    /**
     * Order is K Ti Td T alfa umax umin. Every value except T is the field text as typed.
     */
    public String getStringParameters() {    
      String s = null;
      s = getK();
      s = s + " " + getTi();
      s = s + " " + getTd();
      s = s + " " + getT();
      s = s + " " + getAlfa();
      s = s + " " + getUmax();
      s = s + " " + getUmin();
    	return s;
    }
    /**
     * Reads and clears the flag, so only the first poll after an edit returns true.
     */
    public boolean getFlagParametersChanged() {
    	boolean flag = _flagParametersChanged;
    	_flagParametersChanged = false;
    	return flag;
    }
    public void setFlagUpdate(boolean update) {_flagUpdate = update; }
}
