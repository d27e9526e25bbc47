/*
 * Connects to a bare tankServer on port 4444 and sends SET, PARAMETERS and DATA lines. The server
 * must count the client as accepted yet send no reply. Once the socket closes, its count of
 * clients must return to zero.
 */
package tank;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class BareTankServerTest {
  @Test
  public void acceptsAClientAndAnswersNoRequest() throws Exception {
    tankServer server = new tankServer();
    Support.until("the server to listen", 5000, () -> server._serverSocket != null);
    try (Socket socket = new Socket("localhost", 4444)) {
      // A 1 s read timeout turns the server's silence into a SocketTimeoutException that the test
      // can catch.
      socket.setSoTimeout(1000);
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
      out.println("SET 1 2 3");
      out.println("PARAMETERS");
      out.println("DATA");
      // The server must show one client before the read, so the silence is not just a connection
      // still waiting to be accepted.
      Support.until("the client to be accepted", 5000, () -> server._nClients == 1);
      try {
        new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        fail("the bare server answered");
      }
      catch (SocketTimeoutException expected) {
      }
    }
    // The try block has closed the socket, and the server must notice and drop the client.
    Support.until("the client to be let go", 5000, () -> server._nClients == 0);
  }
}
