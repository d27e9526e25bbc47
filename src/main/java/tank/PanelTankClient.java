/*
 * Shows a pump, tank, drain valve and level meter, and runs a background loop that talks to a
 * server through a tankClient. The constructor builds the valve button, opens the client and
 * starts the thread. On its first pass the loop calls messageParameters. After that, each pass
 * sends messageSetParameters and then messageData when a parameter flag is set, or messageData
 * alone when none is. setData and setParameters split a whitespace-separated string and pass each
 * token, by its position, to PanelPID, SignalGeneratorPanel or the valve state.
 * getStringParameters builds a string in the same order that setParameters reads.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.StringTokenizer;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelTankClient extends JPanel implements Runnable {

    tankClient _client = null;
    /**
     * Created with the panel but started only at the end of _init, so run never sees a null
     * _client.
     */
    Thread _thread = new Thread(this);

    SignalGraphPanel _graph = null;
    PanelPID _pid = null;
    SignalGeneratorPanel _signal = null;
    
    /**
     * First pass requests parameters from the server; every later pass is normal polling.
     */
    final int _STATE_INIT   = 0;
    final int _STATE_NORMAL = 1;
    int _state = _STATE_INIT;
    
    /**
     * Set by the valve button or through its setter. run also ORs in the PID and signal panels'
     * own change flags, so a raised flag stays raised until run sends the parameters.
     */
    boolean _flagChangeOfParameters = false;
    String  _server = null;

    /**
     * Loop period in seconds. The default 0.5 gives a 500 ms sleep per pass, because run
     * multiplies it by 1000.
     */
    double _T;
    /**
     * Tank level in percent, copied from the PID panel on each pass; the meter and tank draw it as
     * an int.
     */
    double _y;
    /**
     * Level from the previous pass, kept so drawMeter can erase the old mark.
     */
    double _yOld;
    double _u;
    boolean _valve;
    /**
     * Flipped on every pass so the flow lines alternate between white and blue and appear to
     * blink.
     */
    boolean _toggle;
    XYLayout xYLayout1 = new XYLayout();
    JRadioButton jRadioButtonValve = new JRadioButton();

    public PanelTankClient(PanelPID pid, SignalGeneratorPanel signal, String server) {
        _pid = pid;
        _signal = signal;
        _server = server;
        try {
            jbInit();
            // Runs after jbInit, so the valve button exists before the thread starts and setData
            // or setParameters can update it.
            _init();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception  {
        setLayout(xYLayout1);
        jRadioButtonValve.setBackground(new Color(240, 240, 255));
        jRadioButtonValve.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRadioButtonValve_actionPerformed(e);
            }
        });
        add(jRadioButtonValve, new XYConstraints(145, 252, 40, 37));
    }

    /**
     * Resets the signals and the valve to their defaults, then opens the client before the thread
     * starts, because run uses _client on its first pass.
     */
    void _init()   {
        _T = 0.5;
        _u = 0.0   ;
        _y = 0.0   ;
        _yOld = _y;
        _valve  = false;
        _toggle = false;              
        _client = new tankClient(this, _server);
        _client.open();
        _thread.start();   
    }

    public void setSignalGraphPanel(SignalGraphPanel graph) {
        _graph = graph;
    }

    public void setSignalGeneratorPanel(SignalGeneratorPanel signal) {
        _signal = signal;
    }

    public void setPanelPID(PanelPID pid) {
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

    public void setFlagChangeOfParameters( boolean flagChange) 
    {
        _flagChangeOfParameters = flagChange;
    }

    public void setData(String s ) 
    {
        int ii = 0;
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens()) 
        {
            String word = st.nextToken();   
            switch (ii)   
            {
               case 0: _pid.setY(word);   break;
               case 1: _pid.setU(word);   break;
               case 2: _pid.setE(word);   break;
               case 3: _pid.setR(word);   break; 
               case 4: _pid.setP(word);     break;
               case 5: _pid.setI(word);     break;
               case 6: _pid.setD(word);     break;
               case 7: _pid.setK(word);     break;
               case 8: _pid.setTi(word);    break;
               case 9: _pid.setTd(word);    break;
               case 10: _pid.setT(word);     break;
               case 11: _pid.setAlfa(word);  break;
               case 12: _pid.setUmax(word);  break;
               case 13: _pid.setUmin(word);  break;
               // Only the integer 1 opens the valve; "0", "2" or "-1" all close it, and the radio
               // button is updated to match.
               case 14: if (Integer.parseInt(word)==1) 
                            _valve=true; 
                        else 
                            _valve=false;
                        jRadioButtonValve.setSelected(_valve);
                        break;
               case 15: _signal.setWorkpoint(word);  break;
               case 16: _signal.setStepSize( word); break;
               case 17: _signal.setPeriodTime(word); break;
               case 18: _signal.setAmplitude(word);  break;
               case 19: _signal.setRate( word);  break;
               case 20: _signal.setSelected(Integer.parseInt(word));  break;
               case 21: _pid.setModeOpen(word);  break;
            }
            ii++;                   
         }  
    
    }

    /**
     * Same routing as setData without the eight measurement fields, so every index is shifted down
     * by 8. For example, K is token 0 here but token 7 in setData, and the valve is token 7 here
     * but token 14 in setData.
     */
    public void setParameters(String s ) 
    {
        int ii = 0;
        StringTokenizer st = new StringTokenizer(s);
        while (st.hasMoreTokens()) 
        {
            String word = st.nextToken();   
            switch (ii)   
            {
               case 0: _pid.setK(word);      break;
               case 1: _pid.setTi(word);      break;
               case 2: _pid.setTd(word);      break;
               case 3: _pid.setT(word);       break; 
               case 4: _pid.setAlfa(word);    break;
               case 5: _pid.setUmax(word);        break; 
               case 6: _pid.setUmin(word);        break; 
               case 7: if (Integer.parseInt(word)==1) _valve=true; else _valve=false; 
                       jRadioButtonValve.setSelected(_valve);
                       break;
               case 8: _signal.setWorkpoint(word);  break;
               case 9: _signal.setStepSize(word);  break;
               case 10: _signal.setPeriodTime(word);  break;
               case 11: _signal.setAmplitude(word);  break;
               case 12: _signal.setRate(word);  break;
               case 13: _signal.setSelected(Integer.parseInt(word));  break;
               case 14: _pid.setModeOpen(word);    break;
            }
            ii++;                   
         }  
    }

    /**
     * Builds 15 space-separated tokens in the order setParameters reads them. Case 0 assigns s
     * before any concatenation, so its starting null never shows up in the result. Position 3
     * always sends the literal 0.1 instead of a value read from _pid. The valve becomes "1" or
     * "0". A typical result looks like "K Ti Td 0.1 alfa umax umin 1 ...".
     */
    public String getStringParameters() 
    {
        String  s=null;
        int i;
    
        for (i=0; i<15; i++)
            switch (i)
            {
                case 0: s=_pid.getK();      break;
                case 1: s=s+" "+_pid.getTi();      break;
                case 2: s=s+" "+_pid.getTd();      break;
                case 3: s=s+" "+"0.1";             break; 
                case 4: s=s+" "+_pid.getAlfa();    break;
                case 5: s=s+" "+_pid.getUmax();       break;
                case 6: s=s+" "+_pid.getUmin();       break;
                case 7: if (_valve) s=s+" "+"1";  else s=s+" "+"0";   break;
                case 8: s=s+" "+_signal.getWorkpoint();     break;
                case 9: s=s+" "+_signal.getStepSize();     break;
                case 10: s=s+" "+_signal.getPeriodTime();  break;
                case 11: s=s+" "+_signal.getAmplitude();   break;
                case 12: s=s+" "+_signal.getRate();   break;
                case 13: s=s+" "+_signal.getSelected();   break;
                case 14: s=s+" "+_pid.getModeOpen();  break;
            }
    
        return s;
    }
        

    public void paint( Graphics g) {
        super.paint(g);  
        g.drawRect(1, 1, 330, 330);
        // Tank body at (115, 40) filled to level _y; the meter to its right also gets _yOld so the
        // old mark can be erased.
        drawTank(g, 115, 40, (int)_y, 60);
        drawPump(g,  65, 5);
        drawPool(g,  25, 310);
        drawMeter(g,265, 40, (int)_y, (int)_yOld);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------------------------------
    void drawPump(Graphics g, int x, int y) 
    {
        // One decimal at most, so a u of 3.14 prints as "3.1" and 5.0 prints as "5".
        DecimalFormat f = new DecimalFormat("###.#");
        g.setColor(Color.black);
        g.drawRect(x-1, y,    11, 310); // Вертикаль насоса
        g.drawRect(x-1, y-1,  91,  11);
        g.drawRect(x+90-1, y-1, 11,  21);
        g.setColor(Color.lightGray);
        g.fillRect(x,y, 10, 310);
        g.fillRect(x,y, 90,  10);
        g.fillRect(x+90,y, 10,  20);
        g.setColor(Color.red.darker());
        g.drawLine(x-63, y+200, x, y+200);
        g.drawLine(x-10, y+200, x-10-5, y+200-5);
        g.drawLine(x-10, y+200, x-10-5, y+200+5);
        g.drawString("u(t)", x-50, y+200-5);
        g.drawString(f.format(_u) ,x-50, y+200+15);
        g.setColor(Color.red.darker());
        g.fillOval(x-10,y+200-15, 30, 30);
        g.setColor(Color.black);
        g.drawOval(x-10,y+200-15, 30, 30);
        // With the pump stopped, drawing ends before the three spray lines under the outlet, so no
        // flow is shown.
        if (_u == 0) return;
        if (_toggle) 
            g.setColor(Color.white);
        else
            g.setColor(Color.blue);
        g.drawLine(x+90+10, y+20+2, x+90+10+3, y+20+2+10);
        g.drawLine(x+90+ 5, y+20+2, x+90+ 5  , y+20+2+10);
        g.drawLine(x+90   , y+20+2, x+90  -3, y+20+2+10);
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    void drawPool(Graphics g, int x, int y) 
    {
        g.setColor(Color.blue.darker());
        g.fillRect( x, y, 285, 10);
    
        g.setColor( Color.darkGray );                
        g.drawLine( x, y-5,  x, y+10);           
        g.drawLine( x, y+10, x+285, y+10);           
        g.drawLine( x+285, y-5, x+285, y+10);             
    }


    //------------------------------------------------------------------------------------------------------------------------------------------
    void drawTank(Graphics g, int x, int y, int value, int oldValue) 
    {
        int v;
        // Converts percent to pixels on a 200 px tank body, so 50% gives v = 100 and the liquid is
        // filled from y+100 down to the bottom.
        v  = value    *     2;

        // Тело бака
        g.setColor(Color.lightGray );
        g.fillArc( x, y-10,  100, 20, 0, 180  );
        g.fillRect( x,  y, 100, 200);
        g.fillArc( x, y+200-10,  100, 20, 0, -180 );

        g.setColor(Color.gray);
        g.drawLine(x, y, x, y+200 );
        g.drawLine( x+100, y, x+100, y+200 ); 
        g.setColor(Color.gray) ;  

        // Контур бака
        g.drawArc( x,  y-10,  100, 20, 0, 360);  
        g.drawArc( x,  y+200-10,  100, 20, 0, -180);  
    
        // Выходная труба
        g.setColor( Color.lightGray);
        g.fillRect( x+95,    y+200-6, 20, 10  );  // Труба
        g.fillRect( x+95+20, y+200-6, 10, 60);    // Сброс
        // Water shows at the overflow pipe only while the pump control is non-zero; its colour
        // follows _toggle.
        if (_u != 0)
        {        
            if ((_toggle)) 
                g.setColor(Color.white);
            else
                g.setColor(Color.blue.darker());
            g.drawLine( x+95+20+10, y+200-6+60+2, x+95+20+10+3, y+200-6+60+2+10  );
            g.drawLine( x+95+20+ 5, y+200-6+60+2, x+95+20+ 5,   y+200-6+60+2+10  );
            g.drawLine( x+95+20   , y+200-6+60+2, x+95+20   -3, y+200-6+60+2+10  );
        }
    
        // Cлив
        g.setColor( Color.lightGray);
        g.fillRect( x+50, y+200+10, 10, 10);   
    
        // Задвижка
        g.setColor(Color.darkGray);
        int []  vx = new int[5];
        int []  vy = new int[5];
        vx[0 ] = x+50 -0; vy[0 ] = y+200+20;
        vx[1 ] = x+50 +9 ; vy[1 ] = y+200+20;
        vx[2 ] = x+50 -0; vy[2 ] = y+200+20+20;
        vx[3 ] = x+50 +9; vy[3 ] = y+200+20+20;
        vx[4 ] = x+50 -0; vy[4 ] = y+200+20    ;
        g.drawPolygon( vx, vy, 5 );
        g.drawLine( x+50+5 , y+200+20+10, x+50+5-15, y+200+20+10);
    
        // Управление на задвижку
        g.setColor(Color.black);
        g.drawString( "v(t)", x+10, y+200+25+8 );
        g.setColor(Color.lightGray);
        g.fillRect( x+50, y+200+10+10+20, 10, 15);
        // The drain shows flow only when the valve is open and the pump is running.
        if ((_valve) && (_u != 0)) 
        {
            if ((_toggle)) 
                g.setColor(Color.white);
            else
                g.setColor(Color.blue.darker());
            g.drawLine( x+50+10, y+55+200+2, x+50+10+3, y+55+200+2+10   );
            g.drawLine( x+50+ 5, y+55+200+2, x+50+ 5  , y+55+200+2+10   );
            g.drawLine( x+50   , y+55+200+2, x+50  -3, y+55+200+2+10  );
        }  
        // Жидкость
        g.setColor(Color.blue .darker());
        g.fillRect( x,  y+200-v, 100, v);       
        // An empty tank returns before the surface ellipses are drawn, so a zero level shows no
        // liquid edge.
        if (v == 0) return;
        g.fillArc( x, y+(200-v)-10,  100, 20, 0, 180  );
        g.fillArc( x, y+200   -10,  100, 20, 0, -180 );
        g.setColor(Color.getHSBColor(0,0,0)) ;
        g.drawArc( x,  y+(200-v)-10,  100, 20, 0, 360);  
    
    }

    //------------------------------------------------------------------------------------------------------------------------------------------
    void drawMeter(Graphics g, int x, int y, int value, int oldValue) 
    {
        String s;
        int v, v1;
        // Both levels are doubled the same way as in drawTank, so the meter marks line up with the
        // liquid surface.
        v  = value    *     2;
        v1 = oldValue * 2;
    
        // Draws over the previous mark and label in white to erase them before the new ones go on.
        // For example, an old level of 40 gives v1 = 80, which clears from y+120 to the bottom.
        g.setColor(Color.white);   
        g.fillRect( x,  y+(200-v1), 2, v1);
        g.fillRect( x,  y+(200-v1), 6, 2);
        s = "%";
        g.drawString( Integer.toString(oldValue)+s,  x+12, y+6+200-v1 );
        g.setColor(Color.darkGray);
        g.fillRect( x, y, 2, 200);
        g.fillRect( x, y, 10, 2) ;     
        g.fillRect( x, y+200, 10, 2) ;         
        // The fixed end labels are skipped when the level is at 95% or above, or at 5% or below,
        // so they do not overlap the moving "y(t)=" label.
        if (value < 95) g.drawString( "100%",  x+12, y+6     );
        if (value > 5)  g.drawString( "0%"  ,  x+12, y+6+200 );
        g.setColor(Color.blue.darker());   
        g.fillRect( x,  y+200-v, 2, v);
        g.fillRect( x,  y+200-v, 6, 2);
        g.fillRect( x,  y+(200-0), 10, 2);
        s = "y(t)=";
        g.drawString( s+Integer.toString(value)+"%",  x+12, y+6+200-v );

    }


    /**
     * Each pass messages the server, blinks the flow, feeds the graph and repaints, then sleeps _T
     * seconds. setSignalGraphPanel must be called before this point, because until then every pass
     * throws at the graph update, after messaging but before any repaint.
     */
    public void run() 
    {   
         // Главный цикл приложения --------------------------------------------------------------
         while (true) 
         {
            try 
            {
                // Saved before _y is updated, so drawMeter erases the mark from the previous pass.
                _yOld = _y;
                // Изменение параметров  ----------------------------------------------------------
                switch (_state)
                {
                    case _STATE_INIT:
                        // Runs only once: the state changes right away, so later passes never ask
                        // for parameters again.
                        _client.messageParameters(); 
                        _state = _STATE_NORMAL;
                        break;
                    
                    case _STATE_NORMAL:
                        // Once the panel flag is set it stays set, so a change reported by either
                        // panel is sent even if that panel's flag is later read as false.
                        _flagChangeOfParameters = _flagChangeOfParameters || _pid.getFlagParametersChanged() ;   
                        _flagChangeOfParameters = _flagChangeOfParameters || _signal.getFlagParametersChanged() ;   
                        if (_flagChangeOfParameters)
                        {
                            // Cleared before sending, so a change made while the messages are
                            // going out raises the flag again for the next pass.
                            _flagChangeOfParameters = false;
                            _client.messageSetParameters(); // Да             
                            _client.messageData();
                        } 
                        else 
                        { // Нет
                            _client.messageData();
                        }               
                        break;
                }
                // Мигание --------------------------------------------------------------------
                _toggle=(_toggle) ?  false : true ;
                // Графика  -------------------------------------------------------------------
                _graph.updateData( (int) Math.round(_pid._y), (int)  Math.round(_pid._u),
                                   (int) Math.round(_pid._r), (int) Math.round(_pid._e), 
                                   (int)  Math.round(_pid._P),(int)  Math.round(_pid._I), (int)  Math.round(_pid._D), 0);
                // Отрисовка бака
                _y = _pid._y;
                // Copied from the PID panel after the graph update, so paint draws this pass's
                // level and control. Casting to int truncates, so 47.8 is drawn as 47.
                _u = _pid._u;
                _pid.repaint();
                _signal.repaint();
                repaint();
                // Any exception, including an interrupt during this sleep, skips the rest of the
                // pass. The loop still waits _T before it retries, and never ends.
                Thread.sleep((int)(_T*1000));
            } catch (Exception e1) {
                // Waits one period before the loop retries, and ignores an interrupt here, so the
                // loop keeps running.
                try { Thread.sleep((int)(_T*1000)); } catch (InterruptedException e2) { }
            }
       
        } 
    }

      /**
       * Flips the valve and raises the change flag, so on its next pass run sends the parameters,
       * including the new valve state at position 7.
       */
      void jRadioButtonValve_actionPerformed(ActionEvent e) {
    _valve=(_valve) ?  false : true ;
    _flagChangeOfParameters =  true;
    }
} // Class
