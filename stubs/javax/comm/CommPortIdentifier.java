/*
 * Stand-in for the javax.comm serial-port API, which no registry serves: names a port. The device
 * behind a name is the system property javax.comm.<name> (e.g. -Djavax.comm.COM1=/tmp/ttyTANK),
 * else the name itself.
 */
package javax.comm;

import java.io.IOException;

public class CommPortIdentifier {
  private final String name;

  private CommPortIdentifier(String name) { this.name = name; }

  public static CommPortIdentifier getPortIdentifier(String name) {
    return new CommPortIdentifier(name);
  }

  /** Opens the port; one that cannot be opened throws. */
  public SerialPort open(String owner, int timeout) throws IOException {
    return new SerialPort(System.getProperty("javax.comm." + name, name));
  }
}
