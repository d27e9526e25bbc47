/*
 * Plays the board's side of the serial protocol over a pty pair, byte by byte. It waits for
 * SEND_BLOCK (1), sends a sensor block of eight data bytes and a checksum, and expects 5 if the
 * checksum is wrong or 4 and then 2 if it is right. After an OK (3) it expects the 13-byte
 * actuator block, and an acknowledgement (4) starts the next exchange. Any other answer starts the
 * exchange over.
 */
package tank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import com.fazecast.jSerialComm.SerialPort;

/** The board's side of the protocol, played by the test. */
public class PanelTankSerialTest {
  @Rule
  public Support.SerialLine line = new Support.SerialLine(false);
  SerialPort board;

  @Before
  public void openBoardEnd() {
    board = SerialPort.getCommPort(line.boardEnd);
    board.openPort();
    // Reads block for up to 3 s, so a byte that never comes makes readBytes return short and the
    // length check fail.
    board.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 3000, 0);
  }

  @After
  public void closeBoardEnd() {
    board.closePort();
  }

  void send(int... bytes) {
    byte[] b = new byte[bytes.length];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte)bytes[i];
    board.writeBytes(b, b.length);
  }

  void expect(int... bytes) {
    byte[] b = new byte[bytes.length];
    assertEquals(b.length, board.readBytes(b, b.length));
    int[] got = new int[b.length];
    for (int i = 0; i < b.length; i++)
      got[i] = b[i] & 0xFF;
    assertArrayEquals(bytes, got);
  }

  @Test
  public void blocksAreCheckedDecodedAndAnswered() throws Exception {
    // A first instance is made while COM1 names a missing device; the instance under test is the
    // next one.
    Support.failToOpen(PanelTankSerial::new, line.program);
    PanelTankSerial tank = new PanelTankSerial();
    PanelTankSerial._txStream = Support.answeredAtOnce(PanelTankSerial._txStream);
    PanelPID pid = new PanelPID();
    SignalGeneratorPanel signal = new SignalGeneratorPanel();
    signal.SetWorkpoint(50);
    pid.setSignalGeneratorPanel(signal);
    tank.setPanelPID(pid);

    expect(1);                                   // SEND_BLOCK
    send(0x33, 0x03, 0, 0, 0, 0, 0, 0, 0x00);    // level 819, wrong checksum
    expect(5);                                   // CHECKSUM_NOT_OK, and no new request
    // The checksum is the low byte of the sum of the data bytes: 0x33 + 0x03 = 0x36.
    send(0x33, 0x03, 0, 0, 0, 0, 0, 0, 0x36);
    expect(4, 2);                                // CHECKSUM_OK, START_OF_BLOCK
    send(3);                                     // OK
    // u = 50 - 20 % = 1228 of 4095, low byte first; valve closed; the trailer; the checksum
    expect(204, 4, 0, 0, 0, 0, 0, 0, 255, 15, 255, 15, 236);
    // The level 0x0333 = 819 of 4095 is read as 20 %.
    assertEquals(20, pid._y, 1e-9);
    send(4);
    expect(1);                                   // the next exchange

    send(0x33, 0x03, 0, 0, 0, 0, 0, 0, 0x36);
    expect(4, 2);
    // Any byte other than 4 after the actuator block makes the program ask for a new block.
    send(9);                                     // not OK: the exchange starts over
    expect(1);
  }
}
