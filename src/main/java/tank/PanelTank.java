/*
 * Simulates the water level in a tower tank with a nonlinear model and animates the result. A
 * background thread, started by the constructor, advances the level one step of _T seconds at a
 * time using fourth-order Runge-Kutta. The input u comes from the attached signal generator or PID
 * panel; when both are attached, the PID value wins. Each step sends values to the graph panel and
 * requests a repaint every third step. Painting reads the rounded level, the previous level and
 * the flicker flag that the thread writes, and the radio button switches the valve, which changes
 * the outflow coefficient.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

/*
 * Animowany model wieżowego zbiornika wody
 * model nieliniowy, symulacja numeryczna
 * metodą Rungego-Kutty
 */
public class PanelTank extends JPanel implements Runnable {
	
	/**
	 * Runs jbInit before _init, so the valve button is in place before the simulation thread
	 * starts. If jbInit throws, _init is skipped and the thread never starts; the exception is
	 * only printed.
	 */
	public PanelTank() {
		try {
			jbInit();
			_init();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	 
	void jbInit() throws Exception {
		this.setLayout(xYLayout1);
		jRadioButtonValve.setBackground(new Color(240, 240, 255));
		jRadioButtonValve.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRadioButtonValve_actionPerformed(e);
			}
		});
		this.add(jRadioButtonValve, new XYConstraints(145, 252, 40, 37));
	}

	/**
	 * Created with this panel as its Runnable, but started only at the end of _init.
	 */
	Thread _thread =  new Thread(this);

	SignalGraphPanel _graph =  null;
	PanelPID         _pid = null;
	/**
	 * _A divides the whole level rate in f and _a scales the square-root outflow term. The valve
	 * button switches _a between 0.001 and 0.002.
	 */
	double           _A, _a, _T;
	/**
	 * Cycles 0, 1, 2 so that run repaints every third step, which is every 0.3 s with _T = 0.1.
	 */
	int              _n3T = 0;
	double           _y, _u, _gamma;
	boolean          _valve;
	SignalGeneratorPanel _signal = null;
	/**
	 * Level rounded to a whole percent in 0..100, plus the previous step's value, which drawMeter
	 * uses to erase the old marker.
	 */
	int       _ytest, _ytestOld;
	/**
	 * Flipped each step; the stream lines alternate between white and blue with it so the flow
	 * appears to flicker.
	 */
	boolean   _toggle;


	
	void _init()
	{
		_A      = 0.005;
		_a      = 0.001;
		_T      = 0.1;   // okres probkowania sygnalow w sek.
		_gamma  = 0.001;
		_u      = 0.0;
		_y      = 0.0;
		_valve  = false;
		_ytest    =
		_ytestOld = 0;
		_toggle = false;
		//start it
		_thread.start();
	}

	public void setSignalGraphPanel(SignalGraphPanel graph)
	{
		_graph = graph;
	}

	public void setSignalGeneratorPanel(SignalGeneratorPanel signal)
	{
		_signal = signal;
	}

	public void setPanelPID(PanelPID pid)
	{
		_pid = pid;
	}

	public void setU(double u)
	{
		_u = u;
	}

	public double GetT()
	{
		return _T;
	}

	public void paint(Graphics g)
	{
		super.paint(g);

		g.drawRect(1, 1, 330, 330);


		//5% = 10px
		drawTank(g, 115, 40, _ytest, 60);
		drawPump(g, 65,   5);
		drawPool(g, 25, 310);
		// Receives the previous level as well, so the meter can paint over its old marker before
		// drawing the new one.
		drawMeter(g, 265, 40, _ytest, _ytestOld);

	}
	
	void drawPump(Graphics g, int x, int y)
	{
		DecimalFormat f = new DecimalFormat("###.#");
		g.setColor(Color.black);
		g.drawRect(x-1, y, 11  , 310);
		g.drawRect(x-1, y-1, 91  , 11);
		g.drawRect(x+90-1, y-1, 11, 21);
		g.setColor(Color.lightGray);
		g.fillRect(x, y, 10  , 310);
		g.fillRect(x, y, 90  , 10);
		g.fillRect(x+90, y, 10, 20);

		g.setColor(Color.red.darker());
		g.drawLine(x - 63, y+200, x, y+200);
		g.drawLine(x - 10, y+200, x-10-5, y+200-5);
		g.drawLine(x - 10, y+200, x-10-5, y+200+5);
		g.drawString("u(t)", x - 50, y+200-5);
		g.drawString(f.format(_u), x - 50,y+200+15);

		g.setColor(Color.red.darker());
		g.fillOval(x - 10, y+200-15, 30, 30); 
		g.setColor(Color.black);
		g.drawOval(x - 10, y+200-15, 30, 30); 

		// The pump stream is drawn only while the input is nonzero.
		if(_u != 0)
		{
			if(_toggle)
			{
				g.setColor(Color.white);
			}
			else
			{
				g.setColor(Color.blue);
			}
			//strumien
			g.drawLine(x + 90+10, y + 20+2, x + 90+10+3, y + 20+2+10);
			g.drawLine(x + 90+5, y + 20+2, x + 90+5, y + 20+2+10);
			g.drawLine(x + 90, y + 20+2, x + 90-3, y + 20+2+10);
		}
	}


	void drawPool(Graphics g, int x, int y)
	{
		g.setColor(Color.blue.darker());
		g.fillRect(x, y, 285, 10);

		g.setColor(Color.darkGray);
		g.drawLine(x, y-5, x, y+10);
		g.drawLine(x, y+10, x+285, y+10);
		g.drawLine(x+285, y-5, x+285, y+10);

				
	}
	
	
	//3% = 6px
	void drawTank(Graphics g, int x, int y, int value, int oldValue)
	{
		// Two pixels per percent over the 200-pixel body, so 50% gives v = 100 and the water fills
		// from y+100 down to y+200.
		int v = value * 2;
		int i = 0;

		//z czesci nieruchomej
		g.setColor(Color.lightGray);
		g.fillArc(x, y-10, 100, 20, 0, 180);
		g.fillRect(x, y, 100, 200);
		g.fillArc(x, y + 200-10, 100, 20, 0, -180);

		g.setColor(Color.gray);
		g.drawLine(x, y, x, y + 200);
		g.drawLine(x + 100, y, x + 100, y + 200);
		g.setColor(Color.gray);
		g.drawArc(x, y-10, 100, 20, 0, 360);
		g.drawArc(x, y + 200-10, 100, 20, 0, -180);

		//metalowa bryla  nieruchoma       
		g.setColor(Color.lightGray);
		g.fillRect(x+95, y+200-6, 20, 10);
		g.fillRect(x+95+20, y+200-6, 10, 60);

		//u(t)
		if(_u != 0)
		{
			if(_toggle)
			{
				g.setColor(Color.white);
			}
			else
			{
				g.setColor(Color.blue.darker());
			}
			//strumien
			g.drawLine(x + 95+20+10, y + 200-6+60+2, x + 95+20+10+3, y + 200-6+60+2+10);
			g.drawLine(x + 95+20+5, y + 200-6+60+2, x + 95+20+5, y + 200-6+60+2+10);
			g.drawLine(x + 95+20, y + 200-6+60+2, x + 95+20-3, y + 200-6+60+2+10);
		}

		//v(t)
		g.setColor(Color.lightGray);
		g.fillRect(x + 50, y + 200+10, 10, 10);

		g.setColor(Color.darkGray);
		int vx[] = new int[5];
		int vy[] = new int[5];
		vx[i] = x + 50-0;
		vy[i] = y + 200+20; i++;
		vx[i] = x + 50+9;
		vy[i] = y + 200+20; i++;
		vx[i] = x + 50-0;
		vy[i] = y + 200+20+20; i++;
		vx[i] = x + 50+9;
		vy[i] = y + 200+20+20; i++;
		vx[i] = x + 50-0;
		vy[i] = y + 200+20; i++;
		g.drawPolygon(vx, vy, i);

		g.drawLine(x+50+5, y+200+30, x+50+5-15, y+200+30);

		g.setColor(Color.black);
		g.drawString("v(t)", x + 10, y + 200 + 33);

		//zawor
		g.setColor(Color.lightGray);
		g.fillRect(x + 50, y + 200+40, 10, 15);
		// Flow under the valve appears only when the valve is open and water is being pumped in.
		if(_valve == true && _u != 0)
		{
			if(_toggle)
			{
				g.setColor(Color.white);
			}
			else
			{
				g.setColor(Color.blue.darker());
			}
			//strumien
			g.drawLine(x + 50+10, y + 55+200+2, x + 50+10+3, y + 55+200+2+10);
			g.drawLine(x + 50+5, y + 55+200+2, x + 50+5, y + 55+200+2+10);
			g.drawLine(x + 50, y + 55+200+2, x + 50-3, y + 55+200+2+10);
		}

		g.setColor(Color.blue.darker());
		g.fillRect(x, y + 200 - v, 100, v);

		// At 0% no water surface or bottom arc is drawn, so an empty tank shows only the gray
		// body.
		if(v != 0)
		{
			g.fillArc(x, y + 200-v-10, 100, 20, 0,  180);
			g.fillArc(x, y + 200-10, 100, 20, 0, -180);

			g.setColor(Color.getHSBColor(0, 0, 0));
			g.drawArc(x, y + 200-v-10, 100, 20, 0, 360);
		}		
	}

	void drawMeter(Graphics g, int x, int y, int value, int oldValue)
	{
		int v = value * 2;
		int ov = oldValue * 2;

		// Repaints the previous marker and label in white to erase them, because only the level
		// marker moves between frames.
		g.setColor(Color.white);
		g.fillRect(x, y + 200-ov, 2, ov);
		g.fillRect(x, y + 200-ov, 6, 2);
		g.drawString(Integer.toString(oldValue)+"%", x + 12, y + 200 + 6 - ov);

		g.setColor(Color.darkGray);
		g.fillRect(x, y, 2, 200);
		g.fillRect(x, y, 10, 2);
		g.fillRect(x, y+200, 10, 2);
		// The end labels are hidden near the extremes, at 95% and above or 5% and below, so they
		// do not overlap the moving y(t) label.
		if(value < 95)
		{
			g.drawString("100%", x + 12, y + 6);
		}
		if(value > 5)
		{
			g.drawString("0%", x + 12, y + 200 + 6);
		}
		
		g.setColor(Color.blue.darker());
		g.fillRect(x, y + 200-v, 2, v);
		g.fillRect(x, y + 200-v, 6, 2);
		g.fillRect(x, y + 200, 10, 2);
		g.drawString( "y(t)=" + Integer.toString(value)+"%", x + 12,  y + 200 + 6 - v);
	}



	public void run()
	{
		// Never exits. Every exception, including an interrupt during sleep, is swallowed and the
		// next step runs.
		while(true)
		{
			try
			{
				_ytestOld  = _ytest;
				_ytest = (int)Math.round(rungeKutta4());

				_toggle = !_toggle;

				if(_pid != null)
				{
					if(_graph != null)
					{
						_graph.updateData((int)Math.round(_pid._y),
															(int)Math.round(_pid._u),
															(int)Math.round(_pid._r),
															(int)Math.round(_pid._e),
															(int)Math.round(_pid._P),
															(int)Math.round(_pid._I),
															(int)Math.round(_pid._D),
															0);
					}
				}
				else
				{
					if(_graph != null)
					{
						_graph.updateData(_ytest, (int)_u, 0, 0, 0, 0, 0, 0);
					}
				}
  
  				_n3T = (_n3T + 1) % 3;
				if(_n3T == 0)
				{
					this.repaint();
				}

				// Sleeping _T seconds keeps simulated time roughly in step with real time.
				Thread.sleep((int)(_T*1000));

			}
			catch(Exception e2)
			{ }
		}
		
	}

	double f(double y, double u)
	{
		// Level rate dy/dt = (-a*sqrt(2g*y) + gamma*u)/A, with 19.62 = 2*9.81, at the level and
		// input given; a Runge-Kutta stage below the bottom has no outflow. At steady state
		// y = (gamma*u/a)^2/19.62, so u=10 with the valve closed gives y ≈ 5.1, and with it open
		// (a=0.002) y ≈ 1.27.
		return ( -_a * Math.sqrt(19.62 * Math.max(y, 0)) + u * _gamma ) / _A;
	}
	
	//Euler forward method
	double eulerForward()
	{
		double yNew;

		if(_signal != null)
		{
			_u = _signal.CalculateControlSignal(_y);
		}
		
		if(_pid != null)
		{
			_u = _pid.CalculateControlSignal(_y);
		}

				
		yNew = _y + _T / _A * (-_a * Math.sqrt(19.62 * _y) + _u * _gamma);
		if(yNew > 100) yNew = 100;
		if(yNew < 0)   yNew = 0;

		_y = yNew;

		return _y;
	}

	//Runge-Kutta 4-rzedu method
	double rungeKutta4()
	{
		double yNew;

		// All four stages use the input from the previous step; the control value computed just
		// below takes effect on the next call.
		double k1 = _T * f(_y, _u);
		double k2 = _T * f(_y + k1 / 2, _u);
		double k3 = _T * f(_y + k2 / 2, _u);
		double k4 = _T * f(_y + k3, _u);

		if(_signal != null) 
		{
			_u = _signal.CalculateControlSignal(_y);
		}

		if(_pid != null) 
		{
			_u = _pid.CalculateControlSignal(_y);
		}

		//simulated time = 0.1 sec

		yNew = _y + (k1 + 2*k2 + 2*k3 + k4)/6;

		// Clamping to 0..100 keeps _y a percentage. It also keeps the square root in f real at the
		// start of each stage, while f itself guards the intermediate stage points.
		if(yNew > 100) yNew = 100;
		if(yNew < 0)   yNew = 0;

		_y = yNew;

		return _y;
	}

	XYLayout xYLayout1 = new XYLayout();
	JRadioButton jRadioButtonValve = new JRadioButton();

	void jRadioButtonValve_actionPerformed(ActionEvent e) {

		// Opening the valve doubles _a. In f's steady state the level scales with 1/a², so opening
		// the valve settles the level at a quarter of its closed-valve value.
		_valve = !_valve;
		if(_valve == false){ _a = 0.001;}else{_a = 0.002;}
	}
}
