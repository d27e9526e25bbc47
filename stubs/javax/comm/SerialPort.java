/*
 * Stand-in for the javax.comm serial-port API, which no registry serves: an open serial port. The
 * serial work is handed on to jSerialComm; with notifyOnDataAvailable(true) its data-available
 * event calls the listener with a DATA_AVAILABLE event.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import com.fazecast.jSerialComm.SerialPortDataListener;

public class SerialPort {
  public static final int DATABITS_8 = 8;
  public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
  public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;

  private final com.fazecast.jSerialComm.SerialPort port;
  private SerialPortEventListener listener;

  SerialPort(String device) throws IOException {
    port = com.fazecast.jSerialComm.SerialPort.getCommPort(device);
    if (!port.openPort())
      throw new IOException("Cannot open serial port " + device);
  }

  /**
   * This never throws, unlike javax.comm, whose setSerialPortParams declares
   * UnsupportedCommOperationException.
   */
  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
    port.setComPortParameters(baudRate, dataBits, stopBits, parity);
  }

  public InputStream getInputStream() { return port.getInputStream(); }

  public OutputStream getOutputStream() { return port.getOutputStream(); }

  public void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
    if (this.listener != null)
      throw new TooManyListenersException();
    this.listener = listener;
  }

  /**
   * Passing false returns at once, so notification that is already on stays on, unlike javax.comm,
   * where false turns it off.
   */
  public void notifyOnDataAvailable(boolean enable) {
    if (!enable)
      return;
    port.addDataListener(new SerialPortDataListener() {
      public int getListeningEvents() {
        return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
      }

      public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
        listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
      }
    });
  }

  public void close() { port.closePort(); }
}
