/*
 * A Swing panel for choosing one of five signal shapes (constant, step, square, sine, ramp) with
 * radio buttons and editing their parameters in text fields. It then produces one sample of the
 * chosen signal per call. Clicking a radio button, or pressing Enter in a text field, leads to
 * readTextInputFields, which parses and clamps the fields into the numeric parameters and raises a
 * change flag that a caller polls with getFlagParametersChanged. CalculateControlSignal reads
 * those parameters and an internal clock that advances by the sampling time on each call, so it
 * should be called once per sample. Parameters can also be set from strings and saved as one
 * space-separated string.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class SignalGeneratorPanel extends JPanel
{
  /**
   * Holds one of the _CONSTANT.._RAMP codes; CalculateControlSignal switches on it, and it is set
   * by the radio button handlers, setSelected and jbInit.
   */
  int _signal = 0;

  // intern tid
	double _t = 0.0;				// gräns <Tp
  // parametrar
  double _T	    = 1.0;			// samplingstid
  double _workpoint = 0.0;		// arbetspunkt
  double _step	= 0.0;			// stegfunktion
  double _A     = 0.0;			// sinus
  double _Tp    = 0.0;			// fyrkantsvåg period tid
  double _rate  = 0.0;			// ramp lutning
  /**
   * Current ramp output, kept between calls; every non-ramp shape resets it to _workpoint, so a
   * later ramp starts from the work point.
   */
  double _ramp  = 0.0;			// value of ramp
	/**
	 * readTextInputFields clamps work point, step, period and amplitude to [_min, _max]; for the
	 * ramp only _max is used, as the cap on its output.
	 */
	double _max	  = 100.0;		// max
  double _min	  = 0.0;			// min

	/**
	 * These codes are also the strings written by getSelected and the values accepted by
	 * setSelected.
	 */
	final int _CONSTANT	= 0;
	final int _STEP		= 1;
	final int _SQUARE	= 2;
	final int _SINE		= 3;
	final int _RAMP		= 4;

  /**
   * Set by readTextInputFields and cleared by getFlagParametersChanged.
   */
  boolean _flagParametersChanged = false;

  XYLayout xYLayout1	= new XYLayout();

	JRadioButton jRadioButtonConstant = new JRadioButton();
  JRadioButton jRadioButtonSquare 	= new JRadioButton();
  JRadioButton jRadioButtonSine 		= new JRadioButton();
  JRadioButton jRadioButtonStep 		= new JRadioButton();
  JRadioButton jRadioButtonRamp 		= new JRadioButton();

  JTextField jTextFieldWorkpoint   = new JTextField();  // arbetspunkt
  JTextField jTextFieldStep        = new JTextField();  // stegfunktion
  JTextField jTextFieldSquare      = new JTextField();  // fyrkantsvåg
  JTextField jTextFieldSinus         = new JTextField();  // sinus
  JTextField jTextFieldRamp        = new JTextField();  // ramp

  JLabel jLabelWorkpoint       = new JLabel();
  JLabel jLabelStep          = new JLabel();
  JLabel jLabelPeriod				= new JLabel();
  JLabel jLabelAmplitude     = new JLabel();
  JLabel jLabelRate   				= new JLabel();

  /**
   * Putting the five buttons in one group makes selecting one deselect the others.
   */
  ButtonGroup buttonGroup1 = new ButtonGroup();

  public SignalGeneratorPanel()
  {
    // If jbInit throws, the stack trace is printed and the panel is left with whatever was built
    // before the failure.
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
    jRadioButtonConstant.setBackground(Color.white);
    jRadioButtonConstant.setText("Konstant");
    jRadioButtonConstant.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButtonConstant_actionPerformed(e);
      }
    });
    this.setBackground(Color.white);
    this.setLayout(xYLayout1);
    jRadioButtonSquare.setText("Fyrkantvåg");
    jRadioButtonSquare.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButtonSquare_actionPerformed(e);
      }
    });
    jRadioButtonSquare.setBackground(Color.white);
    jRadioButtonSine.setText("Sinusvåg");
    jRadioButtonSine.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButtonSine_actionPerformed(e);
      }
    });
    jRadioButtonSine.setBackground(Color.white);
    jRadioButtonStep.setText("Steg");
    jRadioButtonStep.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButtonStep_actionPerformed(e);
      }
    });
    jRadioButtonStep.setBackground(Color.white);
    jRadioButtonRamp.setText("Ramp");
    jRadioButtonRamp.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButtonRamp_actionPerformed(e);
      }
    });
    jRadioButtonRamp.setBackground(Color.white);
    jTextFieldWorkpoint.setText("0");
    jTextFieldWorkpoint.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldWorkpoint_actionPerformed(e);
      }
    });
    jTextFieldStep.setText("0");
    jTextFieldStep.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldStep_actionPerformed(e);
      }
    });
    jTextFieldSquare.setText("0");
    jTextFieldSquare.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldSquare_actionPerformed(e);
      }
    });
    jTextFieldSinus.setText("0");
    jTextFieldSinus.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldSinus_actionPerformed(e);
      }
    });
    jTextFieldRamp.setText("0");
    jTextFieldRamp.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jTextFieldRamp_actionPerformed(e);
      }
    });
    jLabelWorkpoint.setText("Arbetspunkt");
    jLabelStep.setText("Stegstorlek");
    jLabelPeriod.setText("Periodtid");
    jLabelAmplitude.setText("Amplitud");
    jLabelRate.setText("Lutning");

    // These positions line up with the end points in paint; for example the step button spans x
    // 157 to 208 and y 40 to 63, and paint draws to (205, 55). Moving a button therefore means
    // changing paint too.
    this.add(jLabelWorkpoint,   new XYConstraints(8, 9, 72, 25));
    this.add(jTextFieldWorkpoint,        new XYConstraints(87, 11, 60, 20));
    this.add(jTextFieldStep,        new XYConstraints(87, 41, 60, 20));
    this.add(jTextFieldSquare,       new XYConstraints(87, 86, 60, 20));
    this.add(jTextFieldSinus,    	new XYConstraints(87, 110, 60, 20));
    this.add(jLabelStep,   	 				new XYConstraints(8, 39, 72, 25));
    this.add(jLabelPeriod,   			new XYConstraints(8, 84, 72, 25));
    this.add(jLabelAmplitude,   	new XYConstraints(8, 108, 72, 25));
    this.add(jRadioButtonStep, new XYConstraints(157, 40, 51, 23));
    this.add(jRadioButtonSquare, new XYConstraints(157, 85, 79, 23));
    this.add(jRadioButtonSine, new XYConstraints(157, 109, 75, 23));
    this.add(jRadioButtonConstant, new XYConstraints(157, 10, 76, 23));
    this.add(jTextFieldRamp,    	new XYConstraints(87, 158, 60, 20));
    this.add(jLabelRate,   			new XYConstraints(8, 156, 72, 25));
    this.add(jRadioButtonRamp, new XYConstraints(157, 157, 58, 23));
    buttonGroup1.add(jRadioButtonConstant);
    buttonGroup1.add(jRadioButtonSine);
    buttonGroup1.add(jRadioButtonRamp);
    buttonGroup1.add(jRadioButtonStep);
    buttonGroup1.add(jRadioButtonSquare);

    // Starting with the constant button selected keeps the button and _signal consistent before
    // any user action.
    jRadioButtonConstant.setSelected(true);
    _signal = _CONSTANT;
  }

  /**
   * Draws a fixed stub, then a line from (275, 105) to each button. The selected button's line is
   * dark red, and each other line is drawn in white over the white background to erase a
   * previously selected line.
   */
  public void paint(Graphics g)
  {
    super.paint(g);
    g.setColor(Color.red.darker());
    g.drawLine(275, 105, 332, 105);
    // rita linjen till vald signal, sudda de övriga
    if(jRadioButtonConstant.isSelected())
    {
      g.setColor(Color.red.darker());
      g.drawLine(275, 105, 225, 20);
    }
    else
    {
      g.setColor(Color.white);
      g.drawLine(275, 105, 225, 20);
    }
    if(jRadioButtonStep.isSelected())
    {
      g.setColor(Color.red.darker());
      g.drawLine(275, 105, 205, 55);
    }
    else
    {
      g.setColor(Color.white);
      g.drawLine(275, 105, 205, 55);
    }
    if(jRadioButtonSquare.isSelected())
    {
      g.setColor(Color.red.darker());
      g.drawLine(275, 105, 235, 97);
    }
    else
    {
      g.setColor(Color.white);
      g.drawLine(275, 105, 235, 97);
    }
    if(jRadioButtonSine.isSelected())
    {
      g.setColor(Color.red.darker());
      g.drawLine(275, 105, 235, 120);
    }
    else
    {
      g.setColor(Color.white);
      g.drawLine(275, 105, 235, 120);
    }
    if(jRadioButtonRamp.isSelected())
    {
      g.setColor(Color.red.darker());
      g.drawLine(275, 105, 215, 170);
    }
    else
    {
      g.setColor(Color.white);
      g.drawLine(275, 105, 215, 170);
    }
    // Every case is empty, so this switch has no effect on the drawing.
    switch(_signal)
    {
      case _CONSTANT	:
      {
        break;
      }
      case _STEP			:
      {
        break;
      }
			case _SQUARE		:
      {
        break;
      }
      case _SINE			:
      {
        break;
      }
			case _RAMP	  	:
      {
        break;
      }
      default :
      {

      }
    }
  }

  // sättare och hämtare

  public void SetT(double T)
  {
    // Sampling time; each CalculateControlSignal call adds it to the clock _t and uses it to scale
    // the ramp increment.
    _T = T;
  }

  /**
   * Sets the field and the value directly, without clamping and without raising the change flag.
   */
  public void SetWorkpoint(double wp)
  {
    _workpoint = wp;
    jTextFieldWorkpoint.setText(Double.toString(_workpoint));
  }

  /**
   * The string setters parse first, so non-numeric text throws NumberFormatException before the
   * field is updated; none of them clamp or raise the change flag.
   */
  public void setWorkpoint(String s)
  {
    _workpoint = Double.parseDouble(s);
    jTextFieldWorkpoint.setText(s);
  }

  public void setStepSize(String s)
  {
    _step = Double.parseDouble(s);
    jTextFieldStep.setText(s);
  }

  public void setAmplitude(String s)
  {
    _A = Double.parseDouble(s);
    jTextFieldSinus.setText(s);
  }

  public void setPeriodTime(String s)
  {
    _Tp = Double.parseDouble(s);
    jTextFieldSquare.setText(s);
  }

  public void setRate(String s)
  {
    _rate = Double.parseDouble(s);
    jTextFieldRamp.setText(s);
  }

  /**
   * Clears every button and then selects the one matching i; an unknown code leaves no button
   * selected and _signal unchanged. Nothing here repaints.
   */
  public void setSelected(int i)
  {
    jRadioButtonConstant.setSelected(false);
    jRadioButtonSquare.setSelected(false);
    jRadioButtonSine.setSelected(false);
    jRadioButtonStep.setSelected(false);
    jRadioButtonRamp.setSelected(false);
    switch(i)
    {
      case _CONSTANT	:
      {
        jRadioButtonConstant.setSelected(true);
        _signal = _CONSTANT;
        break;
      }
      case _STEP			:
      {
        jRadioButtonStep.setSelected(true);
        _signal = _STEP;
        break;
      }
			case _SQUARE		:
      {
        jRadioButtonSquare.setSelected(true);
        _signal = _SQUARE;
        break;
      }
      case _SINE			:
      {
        jRadioButtonSine.setSelected(true);
        _signal = _SINE;
        break;
      }
			case _RAMP	  	:
      {
        jRadioButtonRamp.setSelected(true);
        _signal = _RAMP;
        break;
      }
      default :
      {

      }
    }
  }

  /**
   * The getters return the raw field text, which can differ from the numeric parameters if text
   * was typed but not yet committed with Enter or a radio button click.
   */
  public String getWorkpoint()
  {
    return jTextFieldWorkpoint.getText();
  }

  public String getStepSize()
  {
    return jTextFieldStep.getText();
  }

  public String getAmplitude()
  {
    return jTextFieldSinus.getText();
  }

  public String getPeriodTime()
  {
    return jTextFieldSquare.getText();
  }

  public String getRate()
  {
    return jTextFieldRamp.getText();
  }

  /**
   * Checks each button in code order and returns the code of the selected one as a string, or null
   * if none is selected; for example, with the step button selected the result is "1".
   */
  public String getSelected()
  {
    String s = null;
    for(int i = 0; i < 5; i++)
    {
      switch(i)
      {
        case _CONSTANT	:
        {
          if(jRadioButtonConstant.isSelected())
            s = "0";
          break;
        }
        case _STEP			:
        {
          if(jRadioButtonStep.isSelected())
            s = "1";
          break;
        }
        case _SQUARE		:
        {
          if(jRadioButtonSquare.isSelected())
            s = "2";
          break;
        }
        case _SINE			:
        {
          if(jRadioButtonSine.isSelected())
            s = "3";
          break;
        }
        case _RAMP	  	:
        {
          if(jRadioButtonRamp.isSelected())
            s = "4";
          break;
        }
        default :
      }
    }
    return s;
  }

  /**
   * At startup every field holds "0" and the constant button is selected, so this returns "0 0 0 0
   * 0 0".
   */
  public String getStringParameters()
  {
    String s = null;

    // Fälten sparas mellanslagsseparerade i denna ordning

    // Arbetspunkten
    s = getWorkpoint();
		// Stegsignalens stegstorlek
    s = s + " " + getStepSize();
    // Fyrkantsignalens periodtid
    s = s + " " + getPeriodTime();
    // Sinussignalens amplitud
    s = s + " " + getAmplitude();
    // Lutningen för en ramp
    s = s + " " + getRate();
    // Den utvalda signaltypen
    s = s + " " + getSelected();
		return s;
  }

  /**
   * The argument y is not used by CalculateControlSignal, so passing 0.0 has no effect on the
   * result.
   */
  public double CalculateSignal()
  {
		return CalculateControlSignal(0.0);
  }

  public double CalculateControlSignal(double y)
  {
    double value = 0.0;

    // Only one period is subtracted per call. With _T = 1 and _Tp = 4, _t runs 0, 1, 2, 3, 4, then
    // 5 wraps to 1, giving a repeating cycle of 1, 2, 3, 4.
    if(_t > _Tp)
      _t = _t - _Tp;

		switch(_signal)
    {
			case _CONSTANT	:
      {
				value = _workpoint;
				_ramp = _workpoint;
        break;
      }
			case _STEP			:
      {
				value = _workpoint + _step;
				_ramp = _workpoint;
        break;
      }
			case _SQUARE		:
      {
				// The first half of the period is at the work point and the rest is raised by _A,
				// the amplitude field. With _Tp = 4, _t values 0 and 1 are low and 2, 3 and 4 are
				// high.
				if((_t) < _Tp/2)
					value = _workpoint;   			// on or off
				else
					value = _workpoint + _A;
				_ramp = _workpoint;
        break;
      }
      case _SINE			:
      {
				// This guard avoids dividing by zero; with a period of 0 the output is 0, not the
				// work point.
				if(_Tp != 0)
        	value = _workpoint + _A * Math.sin(2.0 * Math.PI * _t / _Tp);
				else
					value = 0;
				_ramp = _workpoint;
        break;
      }
			case _RAMP	  	:
      {
				// The ramp grows by _rate * _T on each call and is capped at _max. For example,
				// with work point 10, rate 2 and T 1 the outputs are 12, 14, 16 and so on, up to
				// 100.
				_ramp = _ramp + _rate * _T;
				if(_ramp > _max)	_ramp = _max;
				value = _ramp;
        break;
      }
      default :
      {

      }
    }
		// The clock advances on every call, whatever shape is selected.
		_t += _T;					// add sampling time to the internal clock
    return value;
  }

  /**
   * Each radio handler records the shape, repaints to move the indicator line, and re-reads all
   * fields. Choosing a shape therefore also commits any typed parameter text and raises the change
   * flag.
   */
  void jRadioButtonStep_actionPerformed(ActionEvent e)
  {
    _signal = _STEP;
		repaint();
		readTextInputFields();
  }

  void jRadioButtonConstant_actionPerformed(ActionEvent e)
  {
    _signal = _CONSTANT;
		repaint();
		readTextInputFields();
  }

  void jRadioButtonSquare_actionPerformed(ActionEvent e)
  {
    _signal = _SQUARE;
		repaint();
		readTextInputFields();
  }

  void jRadioButtonSine_actionPerformed(ActionEvent e)
  {
    _signal = _SINE;
		repaint();
		readTextInputFields();
  }

  void jRadioButtonRamp_actionPerformed(ActionEvent e)
  {
    _signal = _RAMP;
  	repaint();
		readTextInputFields();
  }

  /**
   * A JTextField fires its action event when Enter is pressed, so edits take effect only then or
   * on a radio click.
   */
  void jTextFieldWorkpoint_actionPerformed(ActionEvent e)
  {
    readTextInputFields();
  }

  void jTextFieldStep_actionPerformed(ActionEvent e)
  {
    readTextInputFields();
  }

  void jTextFieldSquare_actionPerformed(ActionEvent e)
  {
    readTextInputFields();
  }

  void jTextFieldSinus_actionPerformed(ActionEvent e)
  {
    readTextInputFields();
  }

  void jTextFieldRamp_actionPerformed(ActionEvent e)
  {
    readTextInputFields();
  }

  /**
   * Parses each field in turn, clamps it, and writes any clamped value back to its field; for
   * example, a work point of "150" becomes 100.0 and is shown as "100.0". If a field fails to
   * parse, the exception stops the method, so later fields and the flag are left as they were.
   */
  void readTextInputFields()
  {
		_workpoint = Double.parseDouble(jTextFieldWorkpoint.getText());
		if(_workpoint > _max)
		{
			jTextFieldWorkpoint.setText(Double.toString(_max));
			_workpoint = _max;
		}
		if(_workpoint < _min)
		{
			jTextFieldWorkpoint.setText(Double.toString(_min));
			_workpoint = _min;
		}

    _step = Double.parseDouble(jTextFieldStep.getText());
    if(_step > _max)
    {
      jTextFieldStep.setText(Double.toString(_max));
      _step = _max;
    }
    if(_step < _min)
    {
      jTextFieldStep.setText(Double.toString(_min));
      _step = _min;
    }

    _Tp = Double.parseDouble(jTextFieldSquare.getText());
    if(_Tp > _max)
    {
      jTextFieldSquare.setText(Double.toString(_max));
      _Tp = _max;
    }
		if(_Tp < _min)
    {
      jTextFieldSquare.setText(Double.toString(_min));
      _Tp = _min;
    }

    _A = Double.parseDouble(jTextFieldSinus.getText());
    if(_A > _max)
    {
      jTextFieldSinus.setText(Double.toString(_max));
      _A = _max;
    }
    if(_A < _min)
    {
      jTextFieldSinus.setText(Double.toString(_min));
      _A = _min;
    }

    _rate = Double.parseDouble(jTextFieldRamp.getText());
		// The rate is only limited below, at 0, so a ramp never falls; its output is bounded by
		// the cap in CalculateControlSignal.
		if(_rate < 0)
    {
			jTextFieldRamp.setText(Double.toString(0.0));
			_rate = 0.0;
    }
    // The flag is raised even when every value is unchanged.
    _flagParametersChanged = true;
  }

  /**
   * Reading the flag clears it, so a second call returns false until the fields are read again.
   */
  public boolean getFlagParametersChanged()
  {
    boolean flag = _flagParametersChanged;
    _flagParametersChanged = false;
    return flag;
  }
}
