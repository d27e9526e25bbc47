package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelTankServerSimulation extends JPanel implements Runnable
{
	//----------------------------------------
	//		Field Members
	//----------------------------------------
	// Server
	tankServer			_server;			// Tank Server

	/**
	 * The thread starts from _init inside the constructor, before _pid and _server are assigned.
	 * run() must therefore tolerate a null _pid during its first steps.
	 */
	Thread					_thread =				new Thread(this); 		// Thread object
	SignalGraphPanel 	_graph = 				null;			// Plot panel to display signals
	PanelPID 				_pid = 					null;
	
	// System Model Parameters
	double 				_A;								// Area Of Tank
	double 				_a;								// Area of orifice under tank
	double 				_T;								// Tank simultion sample time
	int						_n3T;								// Repaint divider counter (every third step)
	double 				_y;								// tank fill level
	double				_u;								// System input
	double 				_gamma;							// Pump efficiency (for scaling from input to flow)
	boolean 				_valve;							// Tank outlet valve

	SignalGeneratorPanel _signal = 			null;  		// Stored to pass to TankServer	
	              
	boolean 				_flagUpdate =		true;					// Update flag

	int 					_ytest;			// Fill level
	int 					_ytestOld; 					// Last fill level
	boolean 				_toggle; 							// toggles flow indicator colour
	
	//----------------------------------------
	//		Sub-Components
	//----------------------------------------
	XYLayout xYLayout1 = new XYLayout();
	JRadioButton jRadioButtonValve = new JRadioButton();

	public PanelTankServerSimulation( PanelPID pid, SignalGeneratorPanel signal )
	{
		// A failure here is only printed, so the panel still exists but _server may be left null.
		try
		{
			jbInit();
			_init();
			_pid = pid;
			_server = new tankServer( _pid, signal, this );			
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		setLayout(xYLayout1);
		jRadioButtonValve.setBackground(new Color(240, 240, 255));
		jRadioButtonValve.addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				jRadioButtonValve_actionPerformed(e);
				}
			});
		add(jRadioButtonValve, new XYConstraints(145, 252, 40, 37));
	}

	void _init()
	{				
		_A = 0.005; 			// Area of Tank
		_a = 0.001;	 			// [metres^2] Area of orifice under tank
		_T = 0.1;   				// [s] Simulation sample time
		_gamma = 0.001;  		// Pump efficiency (for scaling from input to flow)
		
		_u = 			0.0;
		
		_y = 			0.0;					// fill level
		
		_valve = false;
		
		_ytest = 			0;
		_ytestOld = 			0;
		_toggle = 				false;
		
		_thread.start();
	}

	public void setSignalGraphPanel( SignalGraphPanel graph )
	{
	 _graph = graph;
	}	 
	
	public void setSignalGeneratorPanel( SignalGeneratorPanel signal)
	{ 
		_signal = signal;
	}
	
	public void setPanelPID( PanelPID pid)
	{ 
		_pid = pid;
	}

	// Pump input
	public void setU( double u )
	{
		_u = u;
	}	
	
	// System Sample Time
	public double GetT()
	{
		return _T;
	
	}
	
	// Outlet Valve On/Off
	public void setValve( int open )
	{
		// Only 1 opens the valve, and any other value closes it. Opening doubles the orifice area
		// and so doubles the outflow at a given level.
		_valve = ( open == 1);
		jRadioButtonValve.setSelected( _valve );
		if( !_valve )
			_a = 0.001;	 			// [metres^2] Area of orifice under tank
		else
			_a = 0.002;	 			// [metres^2] Area of orifice under tank
	}
	
	/**
	 * This returns "1" for open and "0" for closed, the same encoding setValve accepts.
	 */
	public String getStringParameters()
	{
		String s = null;
		if( _valve )
			s = "1";
		else
			s = "0";
	
		return s;
	}
	
	/**
	 * The flag is passed on to the PID and graph panels when they are present, so all views pause
	 * or resume together.
	 */
	public void setFlagUpdate( boolean update )
	{
		_flagUpdate = update;
		if( _pid != null )
		{
			_pid.setFlagUpdate( update );
		}
		if( _graph != null )
		{
			_graph.setFlagUpdate( update );
		}
	}

	public void paint( Graphics g )
	{
		super.paint(g);
		// Draw Border			
		g.drawRect( 1, 1, 330, 330 );
		
		// Draw Tank and Fill Level
		drawTank( g, 115, 40, _ytest, 60 );

		// Draw Pump and pipes
		drawPump( g, 65, 5 );

		// Draw Connecting Pool		
		drawPool( g, 25, 310 );

		// Draw Meter
		drawMeter( g, 265, 40, _ytest, _ytestOld );

	}

	// Draw Pump and Pipes
	void drawPump( Graphics g, int x, int y )
	{
		DecimalFormat f = new DecimalFormat("###.#");

		//------------
		// Draw Pipes 
		//------------
		g.setColor( Color.black );
		g.drawRect(x -1, y, 11, 310);
		g.drawRect(x -1, y-1, 91, 11);
		g.drawRect(x +90 -1, y -1, 11, 21);
		
		// Draw Pipes
		g.setColor( Color.lightGray );
		g.fillRect(x, y, 10, 310);
		g.fillRect(x, y, 90, 10);
		g.fillRect(x +90, y, 10, 20);	
		
		//------------
		// Pump + u
		//------------
		// Draw u(t) Header and input arrow
		g.setColor( Color.red.darker() );
		g.drawLine(x -63, y +200, x, y +200);
		g.drawLine(x -10, y +200, x -10 -5, y +200 -5);
		g.drawLine(x -10, y +200, x -10 -5, y +200 +5);
		g.drawString( "u(t)", x -50, y +195 );
		g.drawString( f.format(_u),x -50, y +215 );
		
		// Draw the pump
		g.setColor( Color.red.darker() );
		g.fillOval( x -10, y +185, 30, 30 );
		g.setColor( Color.black );
		g.drawOval( x -10, y +185, 30, 30 );

		// pipe flow
		if( _u != 0 )
		{
			if( _toggle )
			{
				g.setColor( Color.white );
			}
			else
			{
				g.setColor( Color.blue );
			}
			g.drawLine( x+90+10, y+20+2,  x+90+10 +3, y+20+2 +10 );
			g.drawLine( x+90+5, y+20+2,  x+90+5, y+20+2 +10 );
			g.drawLine( x+90, y+20+2,  x+90+-3, y+20+2 +10 );
		
		}
	

	}

	// Draw Bottom Pool	
	void drawPool( Graphics g, int x, int y )
	{
		// Pool
		g.setColor( Color.blue.darker() );
		g.fillRect( x, y, 285, 10 );
		
		// Pool Border
		g.setColor( Color.darkGray );
		g.drawLine( x, y -5, x, y +10 );
		g.drawLine( x, y +10, x +285, y +10 );
		g.drawLine( x+285, y -5, x+285, y +10 );
		
	}
	
	// Draw Tank
	void drawTank( Graphics g, int x, int y, int value, int oldValue)
	{
		// A level in percent is doubled to map 0..100 onto the 200-pixel tank body.
		int v = value * 2;
		
		g.setColor( Color.lightGray );
		
		// Draw Back Section
		g.fillArc(x, y-10, 100, 20, 0, 180);
		g.fillRect(x, y, 100, 200);
		
		// Draw Bottom Section
		g.fillArc(x, y+200-10, 100, 20, 0, -180 );

		// Draw Front Border Lines
		g.setColor( Color.gray );
		g.drawLine(x, y, x, y+200);
		g.drawLine(x+100, y, x+100, y+200);
	
		// Draw Front Cap
		g.setColor( Color.gray );
		g.drawArc(x, y-10, 100, 20, 0, 360);

		// Draw Front Bottom
		g.drawArc(x, y+200-10, 100, 20, 0, -180 );

		//-------------------------------
		// Tank Outlet Pipe and Valve
		//-------------------------------
		// Pipe
		g.setColor( Color.lightGray );
		g.fillRect(x+95, y+200 -6, 20, 10 );
		g.fillRect(x+95+20, y+200 -6, 10, 60 );

		// Flow Indicator Arrow
		if( _u != 0 )
		{
			if( _toggle )
				g.setColor( Color.white );
			else
				g.setColor( Color.blue.darker() );
			g.drawLine( x+95+20+10, y+200 -6 +60 +2, x+95+20+10 +3, y+200 -6 +60 +2 +10 );
			g.drawLine( x+95+20+5, y+200 -6 +60 +2, x+95+20+5, y+200 -6 +60 +2 +10 );
			g.drawLine( x+95+20, y+200 -6 +60 +2, x+95+20+-3, y+200 -6 +60 +2 +10 );
		
		}
		
		// Valve
		g.setColor( Color.lightGray );
		g.fillRect(x+50, y+200 +10, 10, 10 );

		int[] vx= new int[5];
		int[] vy= new int[5];
		
		vx[0] = x +50 -0;
		vy[0] = y +200 +20;
		vx[1] = x +50 +9;
		vy[1] = y +200 +20;
		vx[2] = x +50 -0;
		vy[2] = y +200 +20 +20;
		vx[3] = x +50 +9;
		vy[3] = y +200 +20 +20;
		vx[4] = x +50 -0;
		vy[4] = y +200 +20;
		
		g.setColor( Color.darkGray );
		g.drawPolygon( vx, vy, 5 );

		g.drawLine( x+50+5, y+200 +30, x+50+5 -15, y+200 +30 );

		g.setColor( Color.black );
		g.drawString( "v(t)", x+10, y +233 );

		g.setColor( Color.lightGray );
		g.fillRect(x+50, y+200 +40, 10, 15 );

		if( _valve && _u != 0 )
		{
			// Flow Indicator Arrow
			if( _toggle )
			g.setColor( Color.white );
		else
			g.setColor( Color.blue.darker() );
			g.drawLine( x+50+10, y+255 +2, x+50+10 +3, y+255 +2 +10 );
			g.drawLine( x+50+5, y+255 +2, x+50+5, y+255 +2 +10 );
			g.drawLine( x+50, y+255 +2, x+50+-3, y+255 +2 +10 );
		
		}

		//-------------------------------
		// Fluid level
		//-------------------------------
		// Fluid
		g.setColor( Color.blue.darker() );
		g.fillRect(x, y+200 - v, 100, v);

		// The top and bottom caps are drawn only when there is fluid, so an empty tank shows no
		// blue ellipse.
		if( v != 0 )
		{
			// Fill Top Cap
			g.fillArc(x, y+200 -v -10, 100, 20, 0, 180);
			
			// Fill Turned Top
			g.fillArc(x, y+200 -10, 100, 20, 0, -180 );
			
			// Fill Cap Border
			g.setColor( Color.getHSBColor( 0.f,0.f,0.f) );
			g.drawArc(x, y+200 -v -10, 100, 20, 0, 360);
		}
		
	}	

	void drawMeter( Graphics g, int x, int y, int value, int oldValue)
	{
		int v = value * 2;
		int ov = oldValue * 2;
		
		// Draw erased history
		g.setColor( Color.white );
		// The old marker and label are erased first so the new ones, drawn later, win wherever
		// they overlap.
		g.fillRect(x, y +200 -ov, 2, ov );
		g.fillRect(x, y +200 -ov, 6, 2 );
		g.drawString( Integer.toString( oldValue )+"%", x+12, y+200 +6 -ov );

		// Draw Meter
		g.setColor( Color.darkGray );
		g.fillRect(x, y, 2, 200);
		g.fillRect(x, y, 10, 2);
		g.fillRect(x, y+200, 10, 2);
		
		// The 100% label is hidden near the top and the 0% label near the bottom so they do not
		// collide with the moving y(t) label.
		if( value < 95 )
		g.drawString( "100%", x+12, y+6 );
		if( value > 5 )
		g.drawString( "0%", x+12, y+200 +6 );

		g.setColor( Color.blue.darker() );
		g.fillRect(x, y+200 -v, 2, v);
		g.fillRect(x, y+200 -v, 6, 2);
		g.fillRect(x, y+200, 10, 2);
		
		g.drawString( "y(t)="+Integer.toString( value)+"%", x+12, y+200 +6 -v );
	
	}
	
	//===========================		
	//	Tank System Simulation
	//===========================	
	
	public void run()
	{
		while(true)
		{
			try
			{
				while(true)
				{

					// The previous rounded level is kept so drawMeter can paint the old marker
					// white before drawing the new one.
					_ytestOld = _ytest;	

					// Tank Simulation step
					_ytest = (int) Math.round( rungeKutta4() );
										
					_toggle = !_toggle;
					
					if( _pid != null )
					{
						if( _graph != null )
						{
							// With a PID attached, the graph shows the PID's own values rounded to
							// int. Otherwise it shows the tank level and the raw input.
							_graph.updateData( 	(int) Math.round(_pid._y ),
												(int) Math.round( _pid._u), 
												(int) Math.round(_pid._r ), 
												(int) Math.round(_pid._e ), 
												(int) Math.round(_pid._P ), 
												(int) Math.round(_pid._I ), 
												(int) Math.round(_pid._D ), 
												0 );
						}
					
					}
					else
					{
						if( _graph != null )
						{
							_graph.updateData( _ytest, (int) _u, 0, 0, 0, 0, 0, 0 );
						}
					
					}
 
					// The counter cycles 0,1,2, so a repaint is requested every third step, every
					// 0.3 s with _T = 0.1. Clearing _flagUpdate suppresses it entirely.
					_n3T = (_n3T+1) % 3 ;
					if( (_n3T==0) && _flagUpdate)
						repaint();
						
					// Sleeping _T seconds (100 ms) keeps simulated time roughly in step with wall
					// time. The computation time is added on top.
					Thread.sleep((int)( _T * 1000.0 ) );
				}	
			} 
			catch(Exception ex ){};
		}
	}
		
	double f( double y, double u )
    {
        // 19.62 is 2g, so _a * sqrt(2g * level) is the Torricelli outflow and _u * _gamma the pump
        // inflow. Dividing the net flow by _A gives the rate of change of the level. For example,
        // an empty tank with u=50 rises at 50*0.001/0.005 = 10 per second, which is 1 per 0.1 s
        // step. A Runge-Kutta stage below the bottom has no outflow.
        return( (-_a * Math.sqrt( 19.62 * Math.max( y, 0 ) ) + u * _gamma) / _A );
    }
	
	double eulerForward()
	{
		double yNew = 0;
		if( _signal != null )
			_u = _signal.CalculateControlSignal(_y);
		if( _pid != null )
			_u = _pid.CalculateControlSignal(_y);
		
		// This is an explicit Euler step with the same model and 0..100 clamp as rungeKutta4.
		// Unlike there, the control signal is updated first and used in this same step.
		yNew = _y + (_T/_A) * (-_a * Math.sqrt( 19.62 * _y ) + _u * _gamma);
		
		if( yNew > 100 )
			yNew = 100.0;
		if( yNew < 0 )
			yNew = 0.0;
			
		_y = yNew;
		return _y;
	}
	
	double rungeKutta4()
	{
		// The four stages are built from the _u of the previous step. The control signal computed
		// below from the current _y only takes effect on the next call, a one-step delay.
		double k1 = _T * ( f( _y, _u ) );		
		double k2 = _T * ( f( _y + k1 / 2, _u ) );
		double k3 = _T * ( f( _y + k2 / 2, _u ) );
		double k4 = _T * ( f( _y + k3, _u ) );
		
		double yNew = 0;
		if( _signal != null )
			_u = _signal.CalculateControlSignal(_y);
		
		if( _pid != null )
			_u = _pid.CalculateControlSignal(_y);
		
		yNew = _y + ( k1 + 2 * k2 + 2 * k3 + k4 ) / 6;
		
		// The level is clamped to 0..100. The lower bound keeps the sqrt argument non-negative,
		// and the result stays a percentage for the meter and tank drawing.
		if( yNew > 100 )
			yNew = 100.0;
		if( yNew < 0 )
			yNew = 0.0;
			
		_y = yNew;
		
		return _y;

	}
	
	void jRadioButtonValve_actionPerformed(ActionEvent e)
	{
		// This flips the state directly rather than through setValve, because the radio button
		// already changed its own selection.
		_valve = !_valve;
		if( !_valve )
			_a = 0.001;	 			// [metres^2] Area of orifice under tank
		else
			_a = 0.002;	 			// [metres^2] Area of orifice under tank
			

	}

}
