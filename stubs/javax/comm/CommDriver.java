/*
 * Stand-in for the javax.comm serial-port API, which no registry serves: the driver interface that
 * the applets' mains load by name. No driver is written; the serial work is done by jSerialComm.
 */
package javax.comm;

public interface CommDriver {
  void initialize();
}
