/*
 * Stand-in for the tank's microcontroller board on COM1 (a device, which is not rebuilt). Run as:
 * TankBoard <path of the board's end of a serial line>. It answers the byte protocol that
 * PanelTankSerial, PanelTankServerSerial and SerialTank speak, and works out the level in real time
 * with the single-tank model of PanelTankServerSimulation from the u and valve it was sent.
 */
package board;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.fazecast.jSerialComm.SerialPort;

public class TankBoard implements Runnable {
  static final byte SEND_BLOCK = 1, START_OF_BLOCK = 2, OK = 3, CHECKSUM_OK = 4, CHECKSUM_NOT_OK = 5;

  /** Level and pump u in % (0..100), and the outlet valve. */
  public volatile double level, u;
  public volatile boolean valve;

  final SerialPort port;
  long last = System.nanoTime();

  public TankBoard(String path) throws IOException {
    port = SerialPort.getCommPort(path);
    if (!port.openPort())
      throw new IOException("Cannot open " + path);
    port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 10, 0);
  }

  public static void main(String[] args) throws IOException {
    new TankBoard(args[0]).run();
  }

  /** Answers the protocol until the port is closed. */
  public void run() {
    byte[] b = new byte[1];
    while (port.isOpen()) {
      step();
      if (port.readBytes(b, 1) < 1)
        continue;
      if (b[0] == SEND_BLOCK || b[0] == CHECKSUM_NOT_OK)
        sendLevel();
      else if (b[0] == START_OF_BLOCK) {
        write(OK);
        takeBlock();
      }
    }
  }

  public void close() { port.closePort(); }

  /** d(level)/dt = (-a*sqrt(2g*level) + gamma*u)/A, over the time since the last step. */
  void step() {
    long now = System.nanoTime();
    double dt = (now - last) / 1e9;
    last = now;
    double a = valve ? 0.002 : 0.001;
    level += dt * (-a * Math.sqrt(19.62 * level) + 0.001 * u) / 0.005;
    level = Math.max(0, Math.min(100, level));
  }

  /** Level as 12 bits, low byte first, six zero bytes, then the checksum. */
  void sendLevel() {
    int v = (int)Math.round(level * 4095 / 100);
    byte[] block = {(byte)v, (byte)(v >> 8), 0, 0, 0, 0, 0, 0, 0};
    for (int i = 0; i < 8; i++)
      block[8] += block[i];
    port.writeBytes(block, block.length);
  }

  /** The actuator block is what arrives until the line is quiet; its last byte is the checksum. */
  void takeBlock() {
    ByteArrayOutputStream in = new ByteArrayOutputStream();
    byte[] b = new byte[1];
    long start = System.currentTimeMillis(), lastByte = start;
    while (port.isOpen()) {
      long now = System.currentTimeMillis();
      if (port.readBytes(b, 1) == 1) {
        in.write(b[0]);
        lastByte = now;
      }
      else if (in.size() > 0 ? now - lastByte > 50 : now - start > 1000)
        break;
    }
    step();
    byte[] block = in.toByteArray();
    int n = block.length;
    byte sum = 0;
    for (int i = 0; i < n - 1; i++)
      sum += block[i];
    if (n < 2 || sum != block[n - 1]) {
      write(CHECKSUM_NOT_OK);
      return;
    }
    write(CHECKSUM_OK);
    if (n == 13) {        // PanelTankSerial, PanelTankServerSerial: u low byte first, valve in byte 6
      u = ((block[1] & 0xFF) * 256 + (block[0] & 0xFF)) * 100.0 / 4095;
      valve = block[6] != 0;
    }
    else if (n == 9) {    // SerialTank: u high byte first, valve in bit 0 of byte 4
      u = ((block[0] & 0xFF) * 256 + (block[1] & 0xFF)) * 100.0 / 4095;
      valve = (block[4] & 1) != 0;
    }
  }

  void write(byte b) {
    port.writeBytes(new byte[] {b}, 1);
  }
}
