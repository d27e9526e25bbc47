package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class PanelTankSerial extends JPanel implements Runnable,SerialPortEventListener{

  /**
   * Init errors are only printed; the panel is still built.
   */
  public PanelTankSerial() {
    try {
      jbInit();
      _init();
    }catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(xYLayout1);
    jRadioButtonValve.setBackground(new Color(240, 240, 255));
    jRadioButtonValve.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jRadioButtonValve_actionPerformed(e);
      }
    });
    this.add(jRadioButtonValve, new XYConstraints(145, 252, 40, 37));
  }

  void _init()throws Exception
  {
    // The port must be open before the thread starts, because run() writes to _txStream.
    openPort();
    _A=0.005;
    _a=0.001;
    // Sampling period in seconds, matching the 100 ms sleep in run().
    _T=0.1;
    _gamma=0.001;
    _u=0.0;
    _y=0.0;
    _valve=false;
    _ytest=0;
    _ytestOld=0;
    _toggle=false;
    _thread.start();
  }

  //Protocol between PC and microcontroller thru serial port
  //READ:  PC sends SEND_BLOCK and waits for 9 bytes from microcontroller,
  //       then answers CHECKSUM_OK followed by START_OF_BLOCK, or CHECKSUM_NOT_OK
  //WRITE: on OK from microcontroller the PC sends 12 data bytes and a checksum
  private final byte __SEND_BLOCK = 1;   // PC says: please send me 9 bytes
  private final byte __START_OF_BLOCK = 2; //PC says: a data block is coming
  private final byte __OK = 3; //micro says: ready to receive data

  private final byte __CHECKSUM_OK = 4;         //data received correctly
  private final byte __CHECKSUM_NOT_OK = 5;     //error in data

  private final int _STATE_RESET = 0;
  private final int _STATE_READ = 1; //state of asking new data
  private final int _STATE_READ_9BYTES=2;
  private final int _STATE_WRITE_START_OF_BLOCK=3;
  private final int _STATE_WRITE_WAIT_FOR_OK=4;
  private final int _STATE_WRITE_WAIT_FOR_ACCEPTANCE=5;

  private volatile int _state=_STATE_RESET; //state of main loop

  Thread _thread=new Thread(this);
  static boolean _portIsOpen=false;

  static CommPortIdentifier _portId;
  static SerialPort _serialPort;
  static OutputStream _txStream;
  static InputStream _rxStream;
  static String _stringRx;

  private int _iRx=0;
  /**
   * Only the first 9 entries are used for a received block.
   */
  private int[] _bufferRx=new int[128];
  /**
   * Only the first 13 entries are used: 12 data bytes and the checksum.
   */
  private int[] _bufferTx=new int[128];

  //Hand to _graph the value of y,u to be plotted in real time
  SignalGraphPanel _graph=null;
  PanelPID _pid=null;
  double _A;
  double _a;
  double _T;
  double _y;
  double _u;
  double _gamma;
  boolean _valve;

  //Signal generator (test)
  SignalGeneratorPanel _signal=null;

  //Graphic representation of tank level and input control flow
  int _ytest;
  int _ytestOld;
  boolean _toggle;

  /**
   * A value set here is overwritten at the next block when a signal generator or PID is attached.
   */
  public void setU(double u)
  {
    _u=u;
  }

  public double GetT()
  {
    return _T;
  }

  public void setSignalGraphPanel(SignalGraphPanel graph)
  {
    _graph=graph;
  }
  public void setSignalGeneratorPanel(SignalGeneratorPanel signal)
  {
    _signal=signal;
  }
  public void setPanelPID(PanelPID pid)
  {
    _pid=pid;
  }

  @Override
public void paint(Graphics g)
   {
     super.paint(g);
     //Draw border
     g.drawRect(1,1,330,330);
     //Draw toggle point
     if(_toggle)g.setColor(Color.lightGray);
     else g.setColor(Color.darkGray);
     g.fillArc(10,10,5,5,0,360);

     drawTank(g,115,40,_ytest,60);
     drawPump(g,65,5);
     drawPool(g,25,310);

     drawMeter(g,265,40,_ytest,_ytestOld);
   }

   void drawPump(Graphics g,int x,int y)
   {
     DecimalFormat f=new DecimalFormat("###.#");
     //Tube
     g.setColor(Color.black);
     g.drawRect(x-1,y,11,310);
     g.drawRect(x-1,y-1,91,11);
     g.drawRect(x+90-1,y-1,11,21);
     g.setColor(Color.lightGray);
     g.fillRect(x,y,10,310);
     g.fillRect(x,y,90,10);
     g.fillRect(x+90,y,10,20);

     //Control flow
     g.setColor(Color.red.darker());
     g.drawLine(x-63,y+200,x,y+200);
     g.drawLine(x-10,y+200,x-10-5,y+200-5);
     g.drawLine(x-10,y+200,x-10-5,y+200+5);
     g.drawString("u(t)",x-50,y+195);
     g.drawString(f.format(_u),x-50,y+200+15);
     //Control signal
     g.setColor(Color.red.darker());
     g.fillOval(x-10,y+185,30,30);
     g.setColor(Color.black);
     g.drawOval(x-10,y+185,30,30);
     //Pump
     if(_u!=0)
     {
       if(_toggle)g.setColor(Color.white);
       else g.setColor(Color.blue);
       g.drawLine(x+90+10,y+20+2,x+90+10+3,y+20+2+10);
       g.drawLine(x+90+5,y+20+2,x+90+5,y+20+2+10);
       g.drawLine(x+90,y+20+2,x+90-3,y+20+2+10);
     }
   }

  void drawPool(Graphics g,int x,int y)
  {
    int width=285;
    //Water
    g.setColor(Color.blue.darker());
    g.fillRect(x,y,width,10);
    //Ground
    g.setColor(Color.darkGray);
    g.drawLine(x,y-5,x,y+10);
    g.drawLine(x,y+10,x+width,y+10);
    g.drawLine(x+width,y-5,x+width,y+10);
  }

  void drawTank(Graphics g,int x,int y,int value,int oldValue)
  {
    // The tank is 200 px tall, so 1% is 2 px; 50% fills 100 px.
    int v=value*2;
    //Tank sourrounding
    g.setColor(Color.lightGray);
    g.fillArc(x,y-10,100,20,0,180);//Top
    g.fillRect(x,y,100,200);//wall
    g.fillArc(x,y+200-10,100,20,0,-180);//Bottom
    g.setColor(Color.gray);
    g.drawLine(x,y,x,y+200);
    g.drawLine(x+100,y,x+100,y+200);
    //Contour
    g.setColor(Color.gray);
    g.drawArc(x,y-10,100,20,0,360);//Count arc
    g.drawArc(x,y+200-10,100,20,0,-180);//count arc
    //Valve
    g.setColor(Color.lightGray);
    g.fillRect(x+95,y+200-6,20,10);
    g.fillRect(x+95+20,y+200-6,10,60);
    if(_u!=0)
     {
       if(_toggle)g.setColor(Color.white);
       else g.setColor(Color.blue.darker());
         g.drawLine(x+95+20+10,y+200-6+60+2,x+95+20+10+3,y+200-6+60+2+10);
         g.drawLine(x+95+20+5,y+200-6+60+2,x+95+20+5,y+200-6+60+2+10);
         g.drawLine(x+95+20,y+200-6+60+2,x+95+20-3,y+200-6+60+2+10);
     }
    //Pipe
    g.setColor(Color.lightGray);
    g.fillRect(x+50,y+200+10,10,10);
    g.setColor(Color.darkGray);
    int[] vx=new int[5];
    int[] vy=new int[5];
    vx[0]=x+50-0;
    vy[0]=y+200+20;
    vx[1]=x+50+9;
    vy[1]=y+200+20;
    vx[2]=x+50-0;
    vy[2]=y+200+20+20;
    vx[3]=x+50+9;
    vy[3]=y+200+20+20;
    vx[4]=x+50-0;
    vy[4]=y+200+20;
    g.drawPolygon(vx,vy,5);
    g.drawLine(x+50+5,y+200+30,x+50+5-15,y+200+30);
    g.setColor(Color.black);
    g.drawString("v(t)",x+10,y+233);
    //Control flow
    g.setColor(Color.lightGray);
    g.fillRect(x+50,y+200+40,10,15);
    //Valve
    if(_valve&&(_u!=0))
    {
      if(_toggle)g.setColor(Color.white);
      else g.setColor(Color.blue.darker());
      g.drawLine(x+50+10,y+255+2,x+50+10+3,y+255+2+10);
      g.drawLine(x+50+5,y+255+2,x+50+5,y+255+2+10);
      g.drawLine(x+50,y+255+2,x+50-3,y+255+2+10);
    }
    //Water
    g.setColor(Color.blue.darker());
    g.fillRect(x,y+200-v,100,v);
    if(v!=0)
    {
      g.fillArc(x,y+200-v-10,100,20,0,180);
      g.fillArc(x,y+200-10,100,20,0,-180);
      //Water surface
      g.setColor(Color.getHSBColor(0.0f,0.0f,0.0f));
      g.drawArc(x,y+200-v-10,100,20,0,360);
    }
  }

  void drawMeter(Graphics g,int x,int y,int value,int oldValue)
  {
    int v=value*2;
    int ov=oldValue*2;

    //Clear previous status
    g.setColor(Color.white);
    g.fillRect(x,y+200-ov,2,ov);
    g.fillRect(x,y+200-ov,6,2);
    g.drawString(Integer.toString(oldValue)+"%",x+12,y+200+6-ov);

    //Dawn values
    g.setColor(Color.darkGray);
    g.fillRect(x,y,2,200);
    g.fillRect(x,y,10,2);
    g.fillRect(x,y+200,10,2);
    // The end labels are skipped when the level label would overlap them.
    if(value<95)g.drawString("100%",x+12,y+6);
    if(value>5)g.drawString("0%",x+12,y+200+6);

    //Dawn level
    g.setColor(Color.blue.darker());
    g.fillRect(x,y+200-v,2,v);
    g.fillRect(x,y+200-v,6,2);
    g.fillRect(x,y+200,10,2);
    g.drawString("y(t)="+Integer.toString(value)+"%",x+12,y+200+6-v);
  }

  public void finalize()
  {
    closePort();
  }

  private void openPort()throws Exception
  {
    // The flag is static and set once COM1 is open, so only the first panel that opens it does;
    // later ones reuse its streams.
    if(!_portIsOpen)
    {
      _portId=CommPortIdentifier.getPortIdentifier("COM1");
      // Waits up to 30000 ms for the port; the line is set to 57600 baud, 8 data bits, 1 stop bit,
      // no parity.
      _serialPort=(SerialPort)_portId.open("SerialTest Tank",30000);
      _portIsOpen=true;
      _serialPort.setSerialPortParams(57600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
      _txStream=_serialPort.getOutputStream();
      _rxStream=_serialPort.getInputStream();
      try
      {
        _serialPort.addEventListener(this);
      }
      catch(TooManyListenersException e)
      {
      }
      _serialPort.notifyOnDataAvailable(true);
    }
  }

  private void closePort()
  {
    if(_portIsOpen)
    {
      _portIsOpen=false;
      _serialPort.close();
    }
  }

  public boolean DecodeData()           //true if data are good
  {
    byte checksum=0;
    // The sum is taken on the sign-extended values before masking, and the byte type wraps it to 8
    // bits, so it matches the signed checksum stored in _bufferRx[8].
    for(int i=0;i<8;i++)
    {
      checksum+=_bufferRx[i];
      // The mask must come before the level is computed, or bytes above 127 would count as
      // negative.
      _bufferRx[i]=_bufferRx[i]&(0xFF);      //Interpret data as positive
    }
    if(checksum==_bufferRx[8])
    {
       // Bytes arrive low byte first; 12 bits span 0..4095 mapped to 0..100%, e.g. bytes 0x00,0x08
       // give 2048*100/4095 = 50.01, so _ytest becomes 50.
       _y=(_bufferRx[1]*256.+_bufferRx[0])*100./4095.;//voltage y(t) in % [0%-100%]
      // The previous level is kept so drawMeter can paint over the old marker.
      _ytestOld=_ytest;
      _ytest=(int)Math.round(_y);
      return true;
    }
    else return false;

  }
  public void WriteData()throws IOException
  {
    // For _u in 0..100 this gives 0..4095, e.g. _u=50 gives 2047, sent as 255 then 7 (low byte
    // first).
    int u=(int)(4095.*_u/100.);
    int byte1=u/256;
    int byte2=u%256;
    _bufferTx[0]=byte2;
    _bufferTx[1]=byte1;
    _bufferTx[2]=0;
    _bufferTx[3]=0;
    _bufferTx[4]=0;
    _bufferTx[5]=0;
    // The valve state travels in byte 6, so a click on the radio button takes effect at the next
    // write.
    if(_valve)_bufferTx[6]=1;
    else _bufferTx[6]=0;
    _bufferTx[7]=0;
    //Fixed trailer bytes
    _bufferTx[8]=255;
    _bufferTx[9]=15;
    _bufferTx[10]=255;
    _bufferTx[11]=15;
    //Calculate checksum
    _bufferTx[12]=0;
    // Twelve data bytes are sent, then the checksum as the thirteenth.
    for(int i=0;i<12;i++)
    {
      _bufferTx[12]+=_bufferTx[i];
      _txStream.write(_bufferTx[i]);
    }
    //Send checksum
    _txStream.write(_bufferTx[12]);
  }

   public void serialEvent(SerialPortEvent event)
   {
    switch(event.getEventType())
    {
      case SerialPortEvent.BI:
      case SerialPortEvent.OE:
      case SerialPortEvent.FE:
      case SerialPortEvent.PE:
      case SerialPortEvent.CD:
      case SerialPortEvent.CTS:
      case SerialPortEvent.DSR:
      case SerialPortEvent.RI:
      case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
      break;
      case SerialPortEvent.DATA_AVAILABLE:
      try
      {

          // One byte is consumed per pass, so a block split over several events is assembled
          // across calls through _iRx.
          while (_rxStream.available() > 0)         //While there is something in input data buffer
          {
            switch(_state)
            {
              case _STATE_READ_9BYTES ://State: waiting 9 bytes from microcontroller
                int c=_rxStream.read();        //read the first byte in input buffer
                _bufferRx[_iRx]=(byte)c; //save it into protocol buffer
                _iRx++;
                if(_iRx==9)               //If we have all 9 bytes
                {
                  _iRx=0;        //prepare for next block
                  if(DecodeData())         //If block is correct send as acknowledge "a CHECKSUM_OK"
                  {
                    // The state changes before the reply bytes are written, so the micro's answer
                    // is handled as the OK response.
                    _state=_STATE_WRITE_WAIT_FOR_OK; //send acknowledge
                    _txStream.write(__CHECKSUM_OK);
                    _txStream.write(__START_OF_BLOCK); //Say write
                    //Calculate control signal
                    if(_signal!=null)_u=_signal.CalculateControlSignal(_y);
                    // When both are set, the PID result overrides the signal generator's.
                    if(_pid!=null)
                      _u=_pid.CalculateControlSignal(_y);

                    if(_pid!=null)
                    {
                      if(_graph!=null){_graph.updateData((int)Math.round(_pid._y),(int)Math.round(_pid._u),(int)Math.round(_pid._r),(int)Math.round(_pid._e),(int)Math.round(_pid._P),(int)Math.round(_pid._I),(int)Math.round(_pid._D),0);
                      }
                    }
                    else
                    {
                      if(_graph!=null){_graph.updateData((int)Math.round(_y),(int)_u,0,0,0,0,0,0);}
                    }
                    repaint();
                  }
                  else              //else send acknowledge "a CHECKSUM_NOT_OK"
                  {
                    // The state stays the same, so the next 9 bytes are taken as a new block.
                    _txStream.write(__CHECKSUM_NOT_OK);
                  }
                }
              break;
              case _STATE_WRITE_WAIT_FOR_OK://State: waiting acknowledge before sending data
                _bufferRx[0]=(byte)_rxStream.read(); //read response
                // Any byte other than __OK sends the loop to reset, where run() flushes input and
                // asks again.
                if(_bufferRx[0]==__OK)
                //If __OK do write data
                {
                  WriteData();
                  _state=_STATE_WRITE_WAIT_FOR_ACCEPTANCE;
                }
                else //else go to reset state
                {
                  _state=_STATE_RESET;
                }
              break;
              case _STATE_WRITE_WAIT_FOR_ACCEPTANCE: //State: data sent waiting acceptance
                _bufferRx[0]=(byte)_rxStream.read();             //Read response
                // Whatever follows the acceptance byte is discarded; then run() sends the next
                // SEND_BLOCK on its next tick.
                readAllChars();
                _state=_STATE_READ;              //Finally go to read state
              break;
              default://State _STATE_RESET
                // Bytes received outside a transfer are read and dropped here.
                _iRx=0;
                _bufferRx[_iRx]=_rxStream.read();
            }
        }
      }
      catch(IOException e)
      {
        // A failed transfer starts over from the reset state.
        _state=_STATE_RESET;
      }

      break;
      default:
    }

   }

   void readAllChars()
   {
    try{
      while (_rxStream.available() > 0)         //While there is something in input data buffer
      {
        _rxStream.read();
      }
    }
    catch(IOException e)
    {}
   }
   /**
    * Only the reset and read states are advanced here; the rest are driven by serialEvent.
    */
   public void run()
   {
    while(true)
    {
      try
      {
        switch(_state)
        {
          case _STATE_RESET :
            readAllChars();
            _state=_STATE_READ;
            _iRx=0;
          break;
          case _STATE_READ:
            _iRx=0;
            for(int i=0;i<9;i++)_bufferRx[i]=0;
            _state=_STATE_READ_9BYTES;           //wait for data in serial event, set before
            _txStream.write(__SEND_BLOCK);    //telling microcontroller to begin to send data
          break;
          default:break;
        }
        // Flipping every 100 ms makes the status dot and flow marks blink.
        _toggle=!_toggle;
        Thread.sleep(100);
      }
      catch(Exception e)
      {
      }
    }
   }

  void jRadioButtonValve_actionPerformed(ActionEvent e)
  {
    _valve=!_valve;
  }

  XYLayout xYLayout1 = new XYLayout();
  JRadioButton jRadioButtonValve = new JRadioButton();
}
