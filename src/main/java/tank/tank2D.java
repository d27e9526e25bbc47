/*
 * Simulates the water level in a tank that a pump fills and that drains through a bottom hole, and
 * draws the tank, a pool and the pump. rungeKutta4 advances the level _y by one step _T using the
 * inflow from setInputFlow. It then clamps the level to the tank height and converts it to the
 * pixel level _level that drawTank fills. _u is only shown next to the pump. Each drawTank call
 * flips _toggle, which alternates the colours of the outflow and pump streaks between paints.
 */
package tank;

import java.awt.Color;
import java.awt.Graphics;
import java.text.DecimalFormat;

public class tank2D {
  // input parameters
  double _A, _a, _h,_scale_x, _scale_y;
  double _in = 0.0;
  double _y, _u = 0.0;
  String _yString = "";
  boolean _yHighLight = false;
  double _out;

  double _T = 1.0;
  int _level=0, _oldLevel=0;
  int _h_, _h_oval, _h_out, _w_;
  int _w_pump, _h_pump, _l_pump;

  boolean _toggle = false;

  public tank2D() {
    // tank data in SI-units
    this._A = 0.5; this._a = 0.01; this._h=1.0; // area of tank and of outlet hole in m2, tank height in m
    this._scale_x = 100; this._scale_y = 100;
    this._h_ = (int)(_h*_scale_y);
    this._h_oval = _h_/20;
    this._w_pump = 3*_h_oval/2;
    this._h_pump = 530;
    this._l_pump = 55;

    // data in pixel, function of SI units
    this._w_ = (int)(Math.sqrt(_A/Math.PI)*_scale_x);
    this._h_out = (int)(Math.sqrt(_a/Math.PI)*_scale_x);
    this._y = 0.0;
    this._level = (int)(_y*_scale_x); this._oldLevel = this._level;
  }

  void toggle() {_toggle = !_toggle; }

  public void paint(Graphics g) {
    drawTank(g, 100,100);
  }


  /**
   * x, y is the tank's top-left corner. The water fill is _level px high, measured up from the
   * bottom at y+_h_. For example, _y = 0.5 m gives a 50 px fill starting at y+50.
   */
  void drawTank(Graphics g, int x, int y) {
    DecimalFormat f = new DecimalFormat("##.###");
    int v = this._level;

    this._toggle = !this._toggle;
    if (this._yHighLight) g.setColor(Color.blue.darker());
    else g.setColor(Color.lightGray);
    g.drawString(this._yString+f.format(this._y)+" m", x+_w_+5, y+_h_/2);
    // tank
    g.setColor(Color.lightGray);
    g.fillArc(x,y-_h_oval, _w_, 2*_h_oval, 0, 180);
    g.fillRect(x,y,_w_,_h_);
    g.fillArc(x,y+_h_-_h_oval, _w_, 2*_h_oval, 0, -180);
    // tank draw
    g.setColor(Color.gray);
    g.drawLine(x, y, x, y+_h_);
    g.drawLine(x+_w_, y, x+_w_, y+_h_);
    g.setColor(Color.gray);
    g.drawArc(x,y-_h_oval, _w_, 2*_h_oval, 0, 360);
    g.drawArc(x,y+_h_-_h_oval, _w_, 2*_h_oval, 0, -180);
    // tube g.draw
    g.setColor(Color.lightGray);
    g.fillRect(x+_w_-_h_oval, y+_h_, _w_/5, _h_out);
    g.fillRect(x+_w_+_w_/5-_h_oval, y+_h_, _h_out, _w_/5);
    g.setColor(Color.gray);
    g.drawLine(x+_w_-_h_oval, y+_h_, x+_w_-_h_oval+_w_/5+_h_out, y+_h_ );
    g.drawLine(x+_w_-_h_oval, y+_h_+_h_out, x+_w_-_h_oval+_w_/5, y+_h_+_h_out);
    g.drawLine(x+_w_-_h_oval+_w_/5, y+_h_+_h_out, x+_w_-_h_oval+_w_/5, y+_h_+_w_/5);
    g.drawLine(x+_w_-_h_oval+_w_/5+_h_out, y+_h_, x+_w_-_h_oval+_w_/5+_h_out, y+_h_+_w_/5);
    // animate output
    if (v != 0) {
      if (this._toggle) g.setColor(Color.white);
      else g.setColor(Color.blue);
      int xx = x+_w_-_h_oval+_w_/5; // out
      int yy = y+_h_+_w_/5; //out

      g.drawLine(xx+_h_out+1, yy+2, xx+_h_out+3, yy+2+_h_out+_h_out);
      g.drawLine(xx+_h_out/2+1, yy+2, xx+_h_out/2+1, yy+2+_h_out+_h_out);
      g.drawLine(xx-1, yy+2, xx-3, yy+2+_h_out+_h_out);
    }
    // water
    g.setColor(Color.blue.darker());

    g.fillRect(x, y+_h_-v, _w_, v);
    // The water surface ellipse is drawn only when the tank isn't empty.
    if (v != 0) {
      g.fillArc(x,y+_h_-v-_h_oval, _w_, 2*_h_oval, 0, 180);
      g.fillArc(x,y+_h_-_h_oval, _w_, 2*_h_oval, 0, -180);
      g.setColor(Color.getHSBColor(0.0f, 0.0f, 0.0f));
      g.drawArc(x,y+_h_-v-_h_oval, _w_, 2*_h_oval, 0, 360);
    }
  }
  void drawPool(Graphics g,int x,int y) {
    g.setColor(Color.blue.darker());
    g.fillRect(x,y,285,10);
    // pool float
    g.setColor(Color.darkGray);
    g.drawLine(x,y-5,x,y+10);
    g.drawLine(x,y+10,x+285,y+10);
    g.drawLine(x+285,y-5,x+285,y+10);

  }
  /**
   * The pump's frame, motor and u(t) label. _u is formatted to at most three decimals, e.g.
   * 0.12345 shows as 0.123.
   */
  void drawPump(Graphics g,int x,int y) {
    DecimalFormat f = new DecimalFormat("#.###");
    // pump
    // frame
    g.setColor(Color.black);
    g.drawRect(x-1, y, _w_pump+1, _h_pump);
    g.drawRect(x-1, y-1,_l_pump+1,_w_pump+1);
    g.drawRect(x+_l_pump-1,y-1,_w_pump+1,    0*_w_pump/2+20+1);
    g.setColor(Color.lightGray);
    g.fillRect(x, y, _w_pump, _h_pump);
    g.fillRect(x, y, _l_pump, _w_pump);
    g.fillRect(x+_l_pump,y,_w_pump,0*_w_pump/2+20);
    // re motor
    g.setColor(Color.red.darker());
    g.drawLine(x-63,y+_h_pump-120,x,y+_h_pump-120);

    // arrow head
    g.drawLine(x-_w_pump, y+_h_pump-120, x-_w_pump-5, y+_h_pump-120-5);
    g.drawLine(x-_w_pump, y+_h_pump-120, x-_w_pump-5, y+_h_pump-120+5);
    g.drawString("u(t)", x-50, y+_h_pump-120-5);
    g.drawString(f.format(this._u), x-50, y+_h_pump-120-5+18);
    // motor
    g.setColor(Color.red.darker());
    g.fillOval(x-_w_pump, y+_h_pump-120-3*_w_pump/2, 3*_w_pump, 3*_w_pump);
    g.setColor(Color.black);
    g.drawOval(x-_w_pump, y+_h_pump-120-3*_w_pump/2, 3*_w_pump, 3*_w_pump);
    // indicate pump on
      if (this._in != 0) {
        if (this._toggle) g.setColor(Color.white);
        else g.setColor(Color.blue);
        g.drawLine(x+_l_pump+10,y+20+2,x+_l_pump+10+3,y+20+2+10);
        g.drawLine(x+_l_pump+5,y+20+2,x+_l_pump+5,y+20+2+10);
        g.drawLine(x+_l_pump,y+20+2,x+_l_pump-3,y+20+2+10);
      }

  }
  /**
   * Outflow follows a*sqrt(2*g*y), with 19.62 = 2*9.81. For example, y = 0.5 m gives
   * 0.01*sqrt(9.81) ≈ 0.0313 m³/s, so with no inflow the level falls at about 0.063 m/s.
   */
  double f(double y, double in) {
    // _out keeps the last evaluated outflow, which getOutputFlow returns. A Runge–Kutta stage
    // below the bottom has no outflow.
    _out = _a*Math.sqrt(19.62*Math.max(y, 0));
    return (-_out+in)/_A;
  }
  /**
   * Classic fourth-order step with the inflow held constant over the step. f sets _out at each of
   * the four stages, so _out ends as the outflow at _y+k3, not at the new level.
   */
  double rungeKutta4() { // integration
    double k1 = _T * f(_y,_in);
    double k2 = _T * f(_y+k1/2, _in);
    double k3 = _T * f(_y+k2/2, _in);
    double k4 = _T * f(_y+k3, _in);
    _y = _y +(k1+2*k2+2*k3+k4)/6; //integration
    // Clamping drops water above the rim and keeps the level from going negative.
    if (_y > _h) _y = _h;
    if (_y < 0) _y = 0.0;
    _level = (int)(_scale_y*_y);
    return _y;
  }
  public void setT(double T) { this._T = T; }
  public void setU(double u) { this._u  = u; }
  public void setInputFlow(double in) { this._in  = in; }
  public void setYstring(String s) {this._yString = s; }
  public void setyHighLight(boolean on) {this._yHighLight = on; }

  public double getT() { return _T; }
  public double getOutputFlow() {return this._out; }
}
