package tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The server's side of the exchange, played by the test. */
public class PanelTankClientTest {
  @Test
  public void aFailedPassWaitsItsPeriodBeforeTheNextRequest() throws Exception {
    try (ServerSocket server = new ServerSocket(4444)) {
      // No graph panel is set, so every pass fails after its request.
      new PanelTankClient(new PanelPID(), new SignalGeneratorPanel(), "localhost");
      Socket socket = server.accept();
      BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
      assertEquals("PARAMETERS", in.readLine());
      out.println("1 1E20 0 1E-1 0.1 100 0 0 0 0 0 0 0 0 0");
      int requests = 0;
      for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; requests++) {
        assertEquals("DATA", in.readLine());
        out.println("0 0 0 0 0 0 0");
      }
      // one each 0.5 s
      assertTrue("requests in 2 s: " + requests, requests <= 6);
      socket.close();
    }
  }
}
