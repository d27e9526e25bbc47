/*
 * Runs a TCP command server on port 4444 in its own thread, started by every constructor. The
 * accept loop serves one client at a time and uses _nClients, which it shares with the worker
 * thread, as a busy flag. The worker reads whitespace-separated commands. DATA and PARAMETERS are
 * answered with text from the PID panel, the tank panel (simulation or serial) and the signal
 * panel. SET writes positional values back into those panels. When the client's stream ends or
 * fails, the worker clears the flag so the loop can accept another client.
 */
package tank;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

public class tankServer implements Runnable {

    ServerSocket _serverSocket = null;
    Thread _thread = null;
    PanelPID _pid = null;
    SignalGeneratorPanel _signal = null;
    PanelTankServerSimulation _tankSim = null;
    PanelTankServerSerial _tankSer = null;
    /**
     * Volatile because the worker thread writes it and the accept loop reads it; 0 means no client
     * is connected and 1 means one is being served.
     */
    volatile int _nClients = 0;

    /**
     * With every panel left null, DATA and PARAMETERS get no reply and SET values are ignored.
     */
    public tankServer() {
        _thread = new Thread(this);
        _thread.start();
    }

    public tankServer(PanelPID pid, SignalGeneratorPanel signal, PanelTankServerSimulation tankSim) {
        _pid = pid;
        _signal = signal;
        _tankSim = tankSim;
        _thread = new Thread(this);
        _thread.start();
    }

    public tankServer(PanelPID pid, SignalGeneratorPanel signal, PanelTankServerSerial tankSer) {
        _pid = pid;
        _signal = signal;
        _tankSer = tankSer;
        _thread = new Thread(this);
        _thread.start();
    }
    
    public void server() {
        
        try {
            // If the port cannot be bound, for example because it is already in use, the process
            // exits.
            _serverSocket = new ServerSocket(4444);
        }
        catch (IOException e) {
            System.err.println("IOException: tankServer.server, port problem");
            System.exit(1);
        }
        while (true) {
            try {
                // The flag is set before the blocking accept, so a second worker cannot start
                // while one is being accepted or served.
                if(_nClients<=0) {
                    _nClients = 1;
                    tankClientWorker w = new tankClientWorker(_serverSocket.accept(),this);
                    Thread t = new Thread(w);
                    t.start(); 
                }
                else {
                    // While a client is served, the loop only polls every 10 s, so after a
                    // disconnect the next client may wait up to that long to be accepted.
                    Thread.sleep(10000);
                }            
            } 
            catch (IOException e) {
                System.err.println("IOException: tankServer.server, client problem");
                System.exit(1);
            }
            catch (InterruptedException ie) {
                System.err.println("InterruptedException: tankServer.server, client problem");
                System.exit(1);
            }
        }
    }

    public void close() {
        try {
            _serverSocket.close();         
        }
        catch (IOException e) {
            System.err.println("IOException: tankServer.close");
            System.exit(1);
        }
    }

    public void run() {
        server();
        close();
    }

    public static void main(String[] args) throws IOException {
        new tankServer();
    }
    
    /** Worker thread class which provides per-connection service behaviour. **/
    class tankClientWorker implements Runnable {
        private Socket _client;
        private tankServer _server;
        BufferedReader _in = null;
        PrintWriter _out = null; 
        tankClientWorker(Socket client,tankServer server) {
            _client = client;
            _server = server;
        }
        public void run() {
            String line;
            try {
                _in = new BufferedReader(
                                new InputStreamReader(_client.getInputStream()));
                // Autoflush sends each reply line as soon as it is printed.
                _out = new PrintWriter(_client.getOutputStream(), true);
            }
            catch (IOException e) {
                System.out.println("tankWorkerClient.run: In or out failed"); 
                System.exit(-1);
            } 
            while (true) {
                try { // read request to line
                    line = _in.readLine();
                    // readLine returns null at end of stream; clearing the counter lets the accept
                    // loop take a new client.
                    if (line == null) { // client closed the connection
                        _nClients = 0;
                        break;
                    }
                    // The first whitespace-separated token is the command. An empty line makes
                    // nextToken throw, which is handled as a bad request below.
                    StringTokenizer st = new StringTokenizer(line);
                    String word = st.nextToken();
                    if (word.equals("DATA")) {
                        // Without a PID panel nothing is sent back, so a client waiting for this
                        // reply keeps blocking.
                        if (_pid!=null) {
                            _out.println(_pid.getStringYUERPID()); // Send a respond
                        }
                    }
                    else if (word.equals("PARAMETERS")) {
                        if (_pid!=null) {
                            // The reply is PID parameters, then the tank panel's parameters, then
                            // the signal parameters, all joined by single spaces.
                            word  = _pid.getStringParameters();
                            if (_tankSim!=null) {
                                word += " " + _tankSim.getStringParameters();
                            }
                            if (_tankSer!=null) {
                                word += " " + _tankSer.getStringParameters();
                            }
                            word += " " + _signal.getStringParameters();
                            _out.println(word); // Send a respond
                        }
                    }
                    else if (word.equals("SET")) {
                        // j counts the values after SET, and each position maps to one setter.
                        // Positions 0 to 6 go to the PID panel, 7 to the valve, 8 to 13 to the
                        // signal panel and 14 to the PID mode, and extra values are ignored. For
                        // example, "SET 2 30" applies only K=2 and Ti=30. No reply is sent.
                        int j=0;
                        while (st.hasMoreTokens()) {
                            word = st.nextToken();
                            if (_pid!=null) {
                                switch (j) {
                                    case 0:  _pid.setK(word); break;
                                    case 1:  _pid.setTi(word); break;
                                    case 2:  _pid.setTd(word); break;
                                    case 3:  _pid.setT(word); break;
                                    case 4:  _pid.setAlfa(word); break;
                                    case 5:  _pid.setUmax(word); break;
                                    case 6:  _pid.setUmin(word); break;
                                    case 7:
                                        if (_tankSim!=null) {
                                            // A value that is not an integer throws
                                            // NumberFormatException; the values before it are
                                            // already applied and the ones after it are dropped.
                                            _tankSim.setValve(Integer.parseInt(word)); 
                                        }
                                        if (_tankSer!=null) {
                                            _tankSer.setValve(Integer.parseInt(word)); 
                                        }
                                        break;
                                    case 8:  _signal.setWorkpoint(word); break;
                                    case 9:  _signal.setStepSize(word); break;
                                    case 10: _signal.setPeriodTime(word); break;
                                    case 11: _signal.setAmplitude(word); break;
                                    case 12: _signal.setRate(word); break;
                                    case 13: _signal.setSelected(Integer.parseInt(word)); break;
                                    case 14: _pid.setModeOpen(word); break;
                                    default: break;
                                }
                                j++;
                            }
                        }
                    }
                }
                catch (IOException e) {
                    // A read failure frees the client slot and ends this worker.
                    _nClients = 0;
                    System.out.println("tankWorkerClient.run: Read failed");
                    break;
                }
                catch (RuntimeException e) { // an empty line or a value that is not a number
                    // After a bad request the worker keeps reading the next line from the same
                    // client.
                    System.out.println("tankWorkerClient.run: Bad request");
                }
            }
            // Reached once the loop ends; a failure while closing is ignored because the worker is
            // finishing anyway.
            try { _client.close(); } catch (IOException e) { }
        }
        protected void finalize(){
        }
    }

}
