/*
 * Connects a Swing panel to a water tank device on serial port COM1: it reads the tank level,
 * computes a control signal and draws the tank. A background thread started in _init runs the
 * request side of a small byte protocol. It drains stale input, sends a block request when idle
 * and flips the blink flag used by paint every 100 ms. serialEvent, called by the serial driver,
 * collects the 9-byte reply and decodes it in DecodeData. It then takes u from the signal
 * generator or PID panel, updates the graph and, once the device answers OK, sends u and the valve
 * state through WriteData. The two threads hand control back and forth through the volatile _state
 * field and the shared receive buffer.
 */
package tank;

import com.borland.jbcl.layout.XYConstraints;
import com.borland.jbcl.layout.XYLayout;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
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

//--------------------------------------------------------------------------------------------------------------
public class PanelTankServerSerial
  extends JPanel implements Runnable,SerialPortEventListener {

  /**
   * Created in the constructor, after the port is opened and the exchange thread is started.
   */
  tankServer _server;

  /**
   * When false, serialEvent still decodes blocks and computes u but does not repaint; set through
   * setFlagUpdate.
   */
  boolean _flagUpdate=false;

  /**
   * The port is opened first, so if COM1 cannot be opened the exception leaves the parameters
   * unset and the thread unstarted. The thread is started last, after all the state it reads has
   * been reset.
   */
  void _init() throws Exception {
    openPort();
    _A = 0.005;
    _a = 0.001;
    _T = 0.1;
    _gamma =0.001;
    _u = 0.0;
    _y = 0.0;
    _valve = false;
    _ytest=0;
    _ytestOld=0;
    _toggle=false;
    _thread.start();
  }

  /**
   * Single protocol bytes. SEND_BLOCK asks the device for a level block, and CHECKSUM_OK or
   * CHECKSUM_NOT_OK answers a received block. START_OF_BLOCK announces the outgoing block, and OK
   * is the device's go-ahead for it.
   */
  private final byte __SEND_BLOCK     =1;
  private final byte __START_OF_BLOCK =2;
  private final byte __OK             =3;
  private final byte __CHECKSUM_OK    =4;
  private final byte __CHECKSUM_NOT_OK=5;

  /**
   * States of the exchange: run advances RESET and READ, and serialEvent advances the others.
   */
  private final int _STATE_RESET                      =0;
  private final int _STATE_READ                       =1;
  private final int _STATE_READ_9BYTES                =2;
  private final int _STATE_WRITE_START_OF_BLOCK       =3;
  private final int _STATE_WRITE_WAIT_FOR_OK          =4;
  private final int _STATE_WRITE_WAIT_FOR_ACCEPTANCE  =5;
  /**
   * Volatile because run and serialEvent read and write it from different threads.
   */
  private volatile int _state = _STATE_RESET;
  Thread      _thread= new Thread(this);

  /**
   * Static, so every instance shares one open port, its streams and the open flag.
   */
  static boolean                 _portIsOpen=false;
  static CommPortIdentifier _portId;
  static SerialPort              _serialPort;
  static OutputStream           _txStream;
  static InputStream             _rxStream;
  static String                  _stringRx;
  /**
   * Index of the next byte of the 9-byte block; reset to 0 at each new request and after each
   * complete block.
   */
  private int _iRx = 0;
  /**
   * Received bytes are stored sign-extended from byte, so they range from -128 to 127 until
   * DecodeData masks the first eight.
   */
  private int[] _bufferRx = new int[128];
  private int[] _bufferTx = new int[128];

  SignalGraphPanel _graph=null;
  PanelPID         _pid  =null;
  double           _A;
  double           _a;
  double           _T;
  double           _y;
  double           _u;
  double           _gamma;
  boolean          _valve;
  SignalGeneratorPanel _signal=null;
  /**
   * Level in whole percent from the last good block, and the one before it, which drawMeter
   * erases.
   */
  int              _ytest;
  int              _ytestOld;
  /**
   * Flipped every 100 ms by run; paint uses it to blink the indicator dot and the water drops.
   */
  boolean          _toggle;

  XYLayout xYLayout1 = new XYLayout();
  JRadioButton jRadioButtonValve = new JRadioButton();


//construction
//---------------------------------------------------------------------------------------
  public PanelTankServerSerial(PanelPID pid,SignalGeneratorPanel signal) {
    // If _init throws, _pid and _server stay unassigned and the exception is only printed, leaving
    // a panel with no running exchange.
    try{
      jbInit();
      _init();
      // The exchange thread is already running at this point; serialEvent tests _pid for null, so
      // blocks that arrive earlier are handled without the PID panel.
      _pid    = pid;
      _server = new tankServer(_pid,signal,this);
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setLayout(xYLayout1);
    jRadioButtonValve.setBackground(new Color(240, 240, 255));
    jRadioButtonValve.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jRadioButtonValve_actionPerformed(e);
      }

    });

    // Absolute position inside the 330-pixel frame that paint draws.
    this.add(jRadioButtonValve, new XYConstraints(145, 252, 40, 37));
  }

  //---------------------------------------------------------------------------------------
  public void setU(double u){
    // Overwritten by serialEvent after each good block when a signal generator or PID panel is
    // set.
    _u = u;
  }
  //---------------------------------------------------------------------------------------
  public double GetT(){return _T;}
  //---------------------------------------------------------------------------------------
  public String getStringParameters(){
    String s=null;
    if (_valve)
         s = "1";
    else s = "0";
    return s;
  }
  //---------------------------------------------------------------------------------------
  public void setFlagUpdate(boolean update){
    _flagUpdate = update;
    // Passes the flag on so the PID and graph panels follow the same update setting; a null panel
    // is skipped.
    if (_pid!=null)
               _pid.setFlagUpdate(update);
    if (_graph != null)
               _graph.setFlagUpdate(update);
  }
  //---------------------------------------------------------------------------------------
  public void setValve(int open){
    // Only 1 opens the valve and any other value closes it; the button is set to match.
    _valve = (open == 1);
    jRadioButtonValve.setSelected(_valve);
  }
  //---------------------------------------------------------------------------------------
  public void setSignalGraphPanel(SignalGraphPanel graph){
    _graph = graph;
  }
  //---------------------------------------------------------------------------------------
  public void setSignalGeneratorPanel(SignalGeneratorPanel signal){
    _signal = signal;
  }
  //---------------------------------------------------------------------------------------
  public void setPanelPID(PanelPID pid){
    _pid = pid;
  }

  //drawing
  //---------------------------------------------------------------------------------------
  public void paint(Graphics g) {
    // Draws the frame and a dot whose shade alternates with _toggle, then the tank, pump, pool and
    // meter from the latest level _ytest.
    super.paint(g);
    g.drawRect(1,1,330,330);
    if(_toggle) g.setColor(Color.lightGray);
    else        g.setColor(Color.darkGray);
    g.fillArc(10,10,5,5,0,360);
    drawTank(g,115, 40,_ytest,60);
    drawPump(g, 65,  5);
    drawPool(g, 25,310);
    drawMeter(g,265, 40,_ytest,_ytestOld);
  }

  //---------------------------------------------------------------------------------------
  void drawPump(Graphics g, int x,int y){
    // variables
    DecimalFormat format = new DecimalFormat( "###.#" );

    // draw pump
    g.setColor(Color.black);
      // The pipe rises 310 px from the pump's origin, runs 90 px right and drops 20 px into the
      // tank; outlines sit one pixel outside the filled areas.
      g.drawRect(x-1,y,11,310);//pipe
      g.drawRect(x-1,y-1,91,11);//horizontal pipe
      g.drawRect(x+90-1,y-1,11,21);//vertical pipe
    g.setColor(Color.lightGray);
      g.fillRect(x,y,10,310);//pipe
      g.fillRect(x,y,90,10);//horizontal pipe
      g.fillRect(x+90,y,10,20);//vertical pipe
    g.setColor(Color.red.darker());
      // Arrow into the pump, labelled u(t) with its value formatted to at most one decimal, so
      // 42.0 shows as 42.
      g.drawLine(x-63,y+200,x,y+200);//u(t)
      g.drawLine(x-10,y+200,x-10-5,y+200-5);//u(t)
      g.drawLine(x-10,y+200,x-10-5,y+200+5);//u(t)
      g.drawString("u(t)",x-50,y+200-5);
      g.drawString(format.format(_u),x-50,y+200+15);
    g.setColor(Color.red.darker());
      g.fillOval(x-10,y+200-15,30,30);
    g.setColor(Color.black);
      g.drawOval(x-10,y+200-15,30,30);
    // draw water
    if(_u!=0){
      if (_toggle)  g.setColor(Color.white);
      else          g.setColor(Color.blue);
      g.drawLine(x+90+10,y+20+2,x+90+10+  3,y+20+2+10);
      g.drawLine(x+90+ 5,y+20+2,x+90+ 5,y+20+2+10);
      g.drawLine(x+90    ,y+20+2,x+90 -  3,y+20+2+10);
    }
  }

  //---------------------------------------------------------------------------------------
  void drawPool(Graphics g, int x,int y){
    // draw pool
      g.setColor(Color.blue.darker());
      // A 285-pixel basin at the bottom that receives the outflow; its side walls rise 5 px above
      // the water.
      g.fillRect(x,y,285,10);
      g.setColor(Color.darkGray);
      g.drawLine(x,y-5,x,y+10);
      g.drawLine(x,y+10,x+285,y+10);
      g.drawLine(x+285,y-5,x+285,y+10);
  }

  //---------------------------------------------------------------------------------------
  void drawTank(Graphics g, int x,int y,int value,int oldValue){

    // local variables
    int v = value*2;

    // The tank is a 100 by 200 pixel cylinder with elliptical ends, and the level maps to height
    // at 2 pixels per percent.
    g.setColor(Color.lightGray);
      g.fillArc(x    ,y-10,100,20,0,180);
      g.fillRect(x,y,100,200);
      g.fillArc(x    ,y+200-10,100,20,0,-180);
      g.setColor(Color.gray);
    g.drawLine(x        ,y      ,x      ,y+200);
      g.drawLine(x+100,y      ,x+100,y+200);
      g.setColor(Color.gray);
      g.drawArc(x  ,y-10,100,20,0,360);
      g.drawArc(x  ,y+200-10,100,20,0,-180);
      // Outlet pipe from the tank's lower right down toward the pool, with drops while the pump
      // runs.
      g.setColor(Color.lightGray);
      g.fillRect(x+95,y+200-6,20,10);
      g.fillRect(x+95+20,y+200-6,10,60);

    if(_u!=0){
      if (_toggle)  g.setColor(Color.white);
      else          g.setColor(Color.blue.darker());
      g.drawLine(x+95+20+10,y+200-6+60+2,x+95+20+10+  3,y+200-6+60+2+10);
      g.drawLine(x+95+20 +5,y+200-6+60+2,x+95+20 +  5,y+200-6+60+2+10);
      g.drawLine(x+95+20   ,y+200-6+60+2,x+95+20 -  3,y+200-6+60+2+10);
    }

      // Drain valve v(t) under the tank, drawn as an hourglass outline; drops below it show only
      // when the valve is open and u is nonzero.
      g.setColor(Color.lightGray);
      g.fillRect(x+50,y+200+10,10,10);
      g.setColor(Color.darkGray);
      int[] vx = new int[5];
      int[] vy = new int[5];
      vx[0]=x+50-0; vy[0]=y+200+20;
      vx[1]=x+50+9; vy[1]=y+200+20;
      vx[2]=x+50-0; vy[2]=y+200+20+20;
      vx[3]=x+50+9; vy[3]=y+200+20+20;
      vx[4]=x+50-0; vy[4]=y+200+20;
      g.drawPolygon(vx,vy,5);
      g.drawLine(x+50+5,y+200+30,x+50+5-15,y+200+30);
      g.setColor(Color.black);
      g.drawString("v(t)",x+10,y+200+33);
      g.setColor(Color.lightGray);
      g.fillRect(x+50,y+200+40,10, 15);

    if (_valve && _u !=0){
      if (_toggle)  g.setColor(Color.white);
      else          g.setColor(Color.blue.darker());
      g.drawLine(x+50+10,y+200+40+15+2,x+50+10+  3,y+200+40+15+2+10);
      g.drawLine(x+50+ 5,y+200+40+15+2,x+50+ 5+  0,y+200+40+15+2+10);
      g.drawLine(x+50+ 0,y+200+40+15+2,x+50+ 0- 3,y+200+40+15+2+10);
    }

    // water
      g.setColor(Color.blue.darker());
      // At 50 percent v is 100, so the fill starts 100 px above the tank bottom. The surface
      // ellipse is added only for a nonzero level, so an empty tank shows no water cap.
      g.fillRect(x,y+200-v,100,v);
    if (v!=0){
        g.fillArc(x,y+200-v-10,100,20,0,180);
        g.fillArc(x,y+200 -10,100,20,0,-180);
        g.setColor(Color.getHSBColor(0.0F, 0.0F, 0.0F));
        g.drawArc(x,y+200-v-10,100,20,0,360);
    }
  }

//---------------------------------------------------------------------------------------
void drawMeter(Graphics g, int x,int y,int value,int oldValue){

    // calculate pixels
    int v = value*2;
    // The previous level's bar, tick and label are painted over in white first, so they vanish
    // when the level has moved down.
    int ov= oldValue*2;
    // draw meter overwrite
    g.setColor(Color.white);
    g.fillRect(x,y+200-ov,2,ov);
    g.fillRect(x,y+200-ov,6,2);
    g.drawString(""+Integer.toString(oldValue)+"%",x+12,y+200+6-ov);
    // draw meter base
    g.setColor(Color.darkGray);
    g.fillRect(x,y,2,200);//vertical
    g.fillRect(x,y,10,2);//horizontal
    g.fillRect(x,y+200,10,2);//horizontal
    // The 100% and 0% labels are skipped within 5 percent of the ends so they do not overlap the
    // y(t) label.
    if (value < 95)  g.drawString("100%",x+12,y+6);
    if (value > 5)   g.drawString("0%"  ,x+12,y+200+6);
    // draw meter 1
    g.setColor(Color.blue.darker());
    // At 30 percent the blue bar is 60 px tall and ends 60 px above the base line.
    g.fillRect(x,y+200-v,2,v);
    g.fillRect(x,y+200-v,6,2);//horizontal
    g.fillRect(x,y+200-0,10,2);//horizontal
    g.drawString(""+"y(t)="+Integer.toString(value)+"%",x+12,y+200+6-v);
  }


  //---------------------------------------------------------------------------------------
  public void finalize() {
      // The port fields are static, so this closes the port for all instances.
      closePort();
  }

  //---------------------------------------------------------------------------------------
  private void openPort() throws Exception   {
    // The flag and port fields are static and the flag is set once COM1 is open, so only the
    // first instance that opens it does and later ones share its streams.
    if(!_portIsOpen) {
        _portId = CommPortIdentifier.getPortIdentifier("COM1");
        _serialPort =
            (SerialPort)_portId.open("SerialTest Tank", 30000);
        _portIsOpen=true;
        _serialPort.setSerialPortParams(57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        _txStream = _serialPort.getOutputStream();
        _rxStream =  _serialPort.getInputStream();
        try {
            _serialPort.addEventListener(this);
        }catch(java.util.TooManyListenersException e){}
        _serialPort.notifyOnDataAvailable(true);
    }
  }

  //---------------------------------------------------------------------------------------
  private void closePort()   {
      // Clearing the flag first lets a later openPort reopen COM1.
      if(_portIsOpen) {
          _portIsOpen=false;
          _serialPort.close();
      }
  }

  //---------------------------------------------------------------------------------------
  public boolean DecodeData() {

    // this function decodes a received block (_bufferRx): the first 8 bytes
    // are checked against the checksum in byte 8, and bytes 0 and 1 give
    // the level y as a percentage.

    // local variables
    byte _checkSum    = 0;
    // The sum is kept in a byte, so it wraps as a signed value modulo 256. It is compared with
    // byte 8, which was also stored sign-extended and is not masked. Bytes 0 to 7 are masked back
    // to 0..255 in the same pass.
    for (int i=0; i<8; i++){
         _checkSum   += _bufferRx[i];
         _bufferRx[i] = _bufferRx[i] & 0x00FF;
    }
    if (_checkSum == _bufferRx[8]){
      // Byte 1 is the high byte of a 12-bit reading scaled to percent. Bytes 0x00 and 0x08 give
      // 2048, and 2048*100/4095 is about 50.01, which rounds to 50.
      _y = ( (_bufferRx[1]*256.0+ _bufferRx[0]) *100/4095);
      // The old value is kept only for the erase step in drawMeter.
      _ytestOld = _ytest;
      _ytest= (int)Math.round(_y);
      return true;
    }
    return false;
  }

  //---------------------------------------------------------------------------------------
  public void WriteData() throws IOException {

    // this function sends the control signal u and the valve state
    // as 12 data bytes followed by a checksum byte.

    // local variables
    int vi;

    // Scales u from percent to the 12-bit range and splits it, low byte first: u of 50 gives 2047,
    // sent as 255 and then 7.
    vi = (int)(4095*_u/100);
    int hi = vi/256;
    int lo = vi%256;
  _bufferTx[0]=lo;
  _bufferTx[1]=hi;
  // Bytes 2 to 5 and byte 7 are always zero, byte 6 carries the valve, and bytes 8 to 11 are fixed
  // values.
  _bufferTx[2]=0x00;
  _bufferTx[3]=0x00;
  _bufferTx[4]=0x00;
  _bufferTx[5]=0x00;
  if (_valve)       _bufferTx[6]=1;
  else              _bufferTx[6]=0;
  _bufferTx[7]=0x00;
  _bufferTx[8]=0x00FF;
  _bufferTx[9]=0x000F;
  _bufferTx[10]=0x00FF;
  _bufferTx[11]=0x000F;

  // The checksum byte is the sum of bytes 0 to 11, and write sends only its low 8 bits. With u 50
  // and the valve open, the sum 803 goes out as 35.
  _bufferTx[12]=0;
  for (int i=0; i<12; i++){
    _bufferTx[12] += _bufferTx[i];
    _txStream.write(_bufferTx[i]);
  }
  _txStream.write(_bufferTx[12]);
 }

  //---------------------------------------------------------------------------------------
  public void serialEvent(SerialPortEvent event) {
    // Called by the serial driver; line-status and error events are ignored.
    switch(event.getEventType()) {
      case SerialPortEvent.BI: case SerialPortEvent.OE:
      case SerialPortEvent.FE: case SerialPortEvent.PE:
      case SerialPortEvent.CD: case SerialPortEvent.CTS:
      case SerialPortEvent.DSR: case SerialPortEvent.RI:
      case SerialPortEvent.OUTPUT_BUFFER_EMPTY: break;
      case SerialPortEvent.DATA_AVAILABLE:
        try {
          // Every available byte is consumed here, each handled by the state at the moment it is
          // read, so a state change in the middle of a burst routes the following bytes
          // differently.
          while ( _rxStream.available()>0 ){
            switch (_state){
              case _STATE_READ_9BYTES:
                // Bytes accumulate until nine are present, and the ninth triggers decoding.
                int inByte =_rxStream.read();
                _bufferRx[_iRx] = (byte)inByte;
                _iRx = _iRx + 1;
                if (_iRx == 9){
                  _iRx = 0;
                  //verify checksum
                  if (DecodeData()){
                     // The state is set before answering so that the device's OK reply, which
                     // arrives through this method, goes to the write step.
                     _state = _STATE_WRITE_WAIT_FOR_OK;
                     _txStream.write(__CHECKSUM_OK);
                     _txStream.write(__START_OF_BLOCK);
                     // If both panels are set, the PID result replaces the signal generator's
                     // because it is computed last.
                     if (_signal != null)
                                    _u = _signal.CalculateControlSignal( _y);
                     if (_pid!= null){
                                    _u = _pid.CalculateControlSignal( _y);
                     }
                     // With a PID panel the graph shows its internal signals rounded to ints;
                     // otherwise only y and u are plotted and the rest are zero.
                     if (_pid != null){
                     if (_graph!=null)
                                     _graph.updateData(
                                            (int)Math.round(_pid._y ),    //y
                                            (int)Math.round(_pid._u ),    //u
                                            (int)Math.round(_pid._r ),    //r
                                            (int)Math.round(_pid._e ),    //e
                                            (int)Math.round(_pid._P ),    //P
                                            (int)Math.round(_pid._I ),    //I
                                            (int)Math.round(_pid._D ),    //D
                                            0);
                     }else{
                        if (_graph!=null)
                                        _graph.updateData(
                                               (int)Math.round(_y), //y
                                               (int)_u,      //u
                                               0,              //r
                                               0,              //e
                                               0,              //P
                                               0,              //I
                                               0,              //D
                                               0);
                     }
                     if (_flagUpdate) repaint();
                  }
                  else{
                    // The state stays READ_9BYTES and _iRx is already 0, so the next nine bytes
                    // are taken as a fresh block.
                    _txStream.write(__CHECKSUM_NOT_OK);
                  }
                }
                break;
              case _STATE_WRITE_WAIT_FOR_OK      :
                  // Only the exact OK byte triggers WriteData; anything else sends the exchange
                  // back to RESET, where run drains the input and requests again.
                  _bufferRx[0] = (byte)_rxStream.read();
                if (_bufferRx[0]==__OK){
                   WriteData();
                   _state = _STATE_WRITE_WAIT_FOR_ACCEPTANCE;
                }
                else _state = _STATE_RESET;
                break;
              case             _STATE_WRITE_WAIT_FOR_ACCEPTANCE  :
                 // The value of the acceptance byte is not examined. The rest of the input is
                 // drained and run sends the next request on its next tick.
                 _bufferRx[0] = (byte)_rxStream.read();
                  readAllChars();
                 _state = _STATE_READ;
                break;
              default                       :
                // In RESET, READ and WRITE_START_OF_BLOCK, incoming bytes are read into slot 0 and
                // not used.
                _iRx = 0;
                _bufferRx[_iRx] = _rxStream.read();
                break;
              } ;
            }
            }
          catch ( IOException e ) { _state = _STATE_RESET; } // a failed transfer starts over
          break;
        }
  }

  //---------------------------------------------------------------------------------------
  void readAllChars(){
     // Discards whatever bytes are currently available; a read error just ends the drain.
     try{
         while ( _rxStream.available() >0) { _rxStream.read();}
     }
     catch ( IOException e ) {}
  }

  //---------------------------------------------------------------------------------------
  public void run(){
    // this code runs in a separate thread. it resets the receive state,
    // requests a new block from the serial port and toggles the animation
    // flag every 100 ms.

    while (true){
      // Any exception, including an interrupted sleep or a failed request write, is dropped and
      // the loop goes on.
      try{
        switch (_state){
          // Drops stale bytes left from an aborted exchange before a new one starts.
          case _STATE_RESET :
             readAllChars();
            _iRx   = 0;
            _state = _STATE_READ;
            break;
          case _STATE_READ:
             _iRx = 0;
             // Clears the nine slots so no bytes from an earlier block remain.
             for (int i=0; i<9;i++) _bufferRx[i]=0;
             // This request starts each exchange. The reply is collected in serialEvent, not here,
             // so the state is set before the request goes out.
             _state = _STATE_READ_9BYTES;
             _txStream.write(__SEND_BLOCK);
             break;
          // In these states the exchange waits on the device, and only serialEvent moves it on.
          case _STATE_WRITE_START_OF_BLOCK:
             break;
          case _STATE_WRITE_WAIT_FOR_OK      :
            break;
          case _STATE_WRITE_WAIT_FOR_ACCEPTANCE  :
            break;
          case _STATE_READ_9BYTES:
            break;
         default                       :
           break;
         } ;
        // The 100 ms sleep limits the loop to about ten steps a second, so a new request follows a
        // finished exchange within one tick.
        _toggle = !_toggle;
        Thread.sleep(100);
    }
    catch ( Exception e ) {
    }
  }
}
//---------------------------------------------------------------------------------------
  void jRadioButtonValve_actionPerformed(ActionEvent e) {
    // Each click flips the valve flag. WriteData sends it in byte 6 on the next exchange, and
    // getStringParameters reports it.
    _valve = !_valve;
  }
}
