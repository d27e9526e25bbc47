/*
 * Talks to the tank server over TCP on port 4444 using one text line per command. open() connects
 * and wraps the socket streams. messageData() and messageParameters() each send one request and
 * block for a single reply line, which is returned and also handed to the panel when one is given.
 * messageSetParameters() sends without waiting for a reply, and close() releases the streams and
 * socket. open() must run before any message call, and any I/O error ends the whole process.
 */
package tank;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class tankClient {
    /**
     * These stay null until open() succeeds, so a message or close call made before open() fails
     * with a NullPointerException.
     */
    Socket _tankSocket = null;
    PrintWriter _out = null;
    BufferedReader _in = null;
    String _server;
    String _fromServer;
    String _toServer;
    PanelTankClient _ptc = null;

    public tankClient(PanelTankClient ptc, String server) {
        _ptc = ptc;
        _server = server;
    }

    public void open() {
        // Open communication 
        try { // Open channel and wrap in and out
            _tankSocket = new Socket(_server, 4444);
            // Autoflush makes each println reach the server at once; without it the request would
            // sit in the buffer and the following readLine would wait forever.
            _out = new PrintWriter(_tankSocket.getOutputStream(), true);
            _in = new BufferedReader(
                new InputStreamReader(
                _tankSocket.getInputStream()));
        } catch (UnknownHostException e) {
            System.err.println("Unknown host exception");
            System.exit(1);
        } catch (IOException e) {
            System.err.println("IO exception");
            System.exit(1);
        }
    }

    public String messageData() { // Send and recive a message
        try {
            _toServer = "DATA"; // Make message and send it
            _out.println(_toServer);
            // Blocks until the server answers, and yields null if the server has closed the
            // connection.
            _fromServer = _in.readLine(); // Recive and unpack response
            if (_ptc != null) { // for graphic
                _ptc.setData(_fromServer);
            }
        } 
        catch (IOException e) {
            System.err.println("IO exception: tankClient.messageData");
            System.exit(1);
        }
        return _fromServer;
    }

    public String messageParameters() { // Send and recive a message
        try {
            _toServer = "PARAMETERS"; // Make message and send it
            _out.println(_toServer);
            _fromServer = _in.readLine(); // Recive and unpack response
            if (_ptc != null) { // for graphic
                _ptc.setParameters(_fromServer);
            }
        } 
        catch (IOException e) {
            System.err.println("IO exception: tankClient.messageParameters");
            System.exit(1);
        }
        return _fromServer;
    }

    public void messageSetParameters() { // Send a message
        if (_ptc != null) { // for graphic
            // With no panel, _toServer keeps whatever the previous call left, and that command is
            // sent again. No reply is read because the server's SET handling sends nothing back.
            _toServer = "SET " + _ptc.getStringParameters();
        }
        _out.println(_toServer); //Send message
    }

    public void close() { // Close communication 
        try {
            _out.close();
            _in.close();
            _tankSocket.close();
        } catch (IOException e) {
            System.err.println("IO exception: tankClient.close ");
            System.exit(1);
        }
    }

    public void testSocket() { // Send and recive a message
        try {
            do {
                _toServer = "DATA";
                _out.println(_toServer);    
                System.out.println("Client: " + _toServer);    
            }
            while ((_fromServer = _in.readLine())!=null && !_fromServer.equals("Bye."));
        } 
        catch (IOException e) {
            System.err.println("IO exception: tankClient.testSocket ");
            System.exit(1);
        }
    }

    static public void main(String args[])
    throws IOException {
        // A null panel means the reply is only returned and printed, not shown graphically.
        tankClient tc = new tankClient(null, "localhost");
        tc.open();
        String line = tc.messageData();
        System.out.println(line);
        tc.close();
    }

}
