/*
 * Stand-in for a MobileGate server, the host that com.jallaria.mobile.mobilegate.client.GateAgent logs in to
 * (the real server can't be had here). Written from the agent's own protocol (DataInput/DataOutput):
 * the agent logs in with "XM", UTF id, UTF password; the gate then sends request frames
 * (int mode, UTF phone number, UTF telecom, UTF command, int n, n x (UTF key, UTF value)) and reads one UTF
 * reply per frame. A frame with empty telecom and command is a keep-alive.
 * Run: java -cp stubs/target/classes stubs.mobilegate.MobileGate [port]   (default 88: waits for one agent,
 * sends a keep-alive and a sample request, prints the replies)
 */
package stubs.mobilegate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

public class MobileGate {

  private final ServerSocket server;
  private Socket agent;
  private DataInputStream in;
  private DataOutputStream out;

  public MobileGate(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int getPort() {
    return server.getLocalPort();
  }

  /** Waits for an agent's login and returns its id. */
  public String accept() throws IOException {
    Socket s = server.accept();
    DataInputStream i = new DataInputStream(new BufferedInputStream(s.getInputStream()));
    if (i.read() != 'X' || i.read() != 'M') {
      s.close();
      throw new IOException("not an agent login");
    }
    String id = i.readUTF();
    i.readUTF(); // password: any is taken
    agent = s;
    in = i;
    out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
    return id;
  }

  /** Hands the logged-in agent one request and returns its reply. */
  public synchronized String request(int mode, String phoneNumber, String telecom, String command,
      Properties properties) throws IOException {
    out.writeInt(mode);
    out.writeUTF(phoneNumber);
    out.writeUTF(telecom);
    out.writeUTF(command);
    out.writeInt(properties.size());
    for (String key : properties.stringPropertyNames()) {
      out.writeUTF(key);
      out.writeUTF(properties.getProperty(key));
    }
    out.flush();
    return in.readUTF();
  }

  public String keepAlive() throws IOException {
    return request(0, "", "", "", new Properties());
  }

  public void close() throws IOException {
    if (agent != null) agent.close();
    server.close();
  }

  public static void main(String[] args) throws IOException {
    MobileGate gate = new MobileGate(args.length > 0 ? Integer.parseInt(args[0]) : 88);
    System.out.println("MobileGate stand-in waiting for an agent on localhost:" + gate.getPort());
    System.out.println("agent logged in: " + gate.accept());
    System.out.println("keep-alive reply: [" + gate.keepAlive() + "]");
    Properties p = new Properties();
    p.setProperty("report", "sample.mrd");
    System.out.println("request reply: " + gate.request(1, "01000000000", "SKT", "report", p));
    gate.close();
  }
}
