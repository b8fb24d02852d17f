/*
 * Connects to a gate server over TCP and logs in with a two-byte signature followed by the id and
 * password. It then answers each framed request with a single UTF string reply from a background
 * thread. startService stores the credentials and starts that thread, and run logs in before it
 * loops reading requests. Frames whose telecom and command are both empty get an empty reply and
 * never reach the listener. Every other frame becomes a GateEvent handed to the one registered
 * GateListener. stopService sets the stop flag and closes the streams and socket so that a blocked
 * read fails and the loops can end.
 */
package com.jallaria.mobile.mobilegate.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.Properties;

public class GateAgent implements Runnable {

  String gateServer = null;
  int port = 80;
  Socket socket = null;
  DataInputStream in = null;
  DataOutputStream out = null;
  Thread thread = null;
  /**
   * Volatile so the run thread sees the value written by stopService without locking; every loop
   * in run checks it.
   */
  volatile boolean stop = false;
  GateListener listener = null;
  boolean debug = false;
  String id = null;
  String password = null;

  public GateAgent(String gateServer, int port) {
    this.gateServer = gateServer;
    this.port = port;
  }

  public String getID() {
    return this.id;
  }

  public String getPassword() {
    return this.password;
  }

  public String getGateServer() {
    return this.gateServer;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  public int getPort() {
    return this.port;
  }

  /**
   * The credentials are stored before the thread starts because run reads them both for the first
   * login and for each relogin.
   */
  public void startService(String id, String password) throws Exception {
    System.out.println(getTimeString() + " RDServer : gate agent start");
    this.id = id;
    this.password = password;
    stop = false;
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Closing the input makes a readInt blocked in run throw, so control reaches a stop check.
   */
  public void stopService() {
    stop = true;
    if(in != null) {
      try {
        in.close();
      } catch(Exception exception) {}
    }

    if(out != null) {
      try {
        out.close();
      } catch(Exception exception) {}
    }

    if(socket != null) {
      try {
        socket.close();
      } catch(Exception exception) {}
    }
  }

  public void finalize() {
    stopService();
  }

  public void setGateListener(GateListener listener) {
    this.listener = listener;
  }

  public void removeGateListener() {
    listener = null;
  }

  /**
   * Only one listener is held; with none set, the fixed text below is returned and written back to
   * the server as the reply.
   */
  public String fireGateEvent(int mode, String phoneNumber, String telecom, String command, Properties properties) {
    GateEvent event = new GateEvent(this, mode, phoneNumber, telecom, command, properties);
    if(listener != null) {
      return listener.requestPerformed(event);
    }
    return "Regist event listener. Try again";
  }

  private void login(String id, String password) throws IOException {
    if(debug) {
      System.out.println(getTimeString() + " RDServer : try login to MobileGate server");
    }
    // Closes any earlier connection before reconnecting; in and out are replaced with streams on
    // the new socket.
    if(socket != null) {
      try {
        socket.close();
      } catch(Exception exception) {}
    }
    socket = new Socket(gateServer, port);
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(socket.getOutputStream());
    // signal : XM
    out.write(88);
    out.write(77);

    // writeUTF sends a two-byte length followed by modified UTF-8, so each credential arrives as
    // one length-prefixed string.
    out.writeUTF(id);
    out.writeUTF(password);
    out.flush();
    if(debug) {
      System.out.println(getTimeString() + " RDServer : mobile gate server login ok");
    }
  }

  public void run() {
    try {
      login(id, password);
    } catch(Throwable ioe) {
      System.out.println(getTimeString() + " RDServer : mobile gate server login error");
      // Retries once per second until a login succeeds or stop is set.
      while(stop == false) {
        try {
          Thread.sleep(1000);
          if(debug) {
            System.out.println(getTimeString() + " RDServer : try relogin to mobile gate server");
          }
          login(id, password);
          break;
        } catch(Exception e) {}
      }
    }

    if(debug) {
      System.out.println(getTimeString() + " RDServer : listen from mobile gate server");
    }

    // Frame layout: int mode, then phone number, telecom and command as UTF strings, then an int
    // count followed by that many key/value UTF pairs; a count of 2 reads four more strings.
    while(stop == false) {
      boolean messageOn = true;
      try {
        int mode = in.readInt();
        String phoneNumber = in.readUTF();
        String telecom = in.readUTF();
        String command = in.readUTF();
        int size = in.readInt();
        Properties properties = new Properties();
        for(int i = 0; i < size; i++) {
          String key = in.readUTF();
          String value = in.readUTF();
          properties.put(key, value);
        }

        String result = null;
        // A frame with empty telecom and command still gets a reply, an empty string, so the
        // server is answered without calling the listener or logging.
        if(telecom.equals("") == true && command.equals("") == true) {
          messageOn = false;
          result = "";
          out.writeUTF(result);
        } else {
          result = fireGateEvent(mode, phoneNumber, telecom, command, properties);
          out.writeUTF(result);
        }
        out.flush();
        if(debug && messageOn == true) {
          System.out.println(getTimeString() + " RDServer : sending message to mobile gate server : " + result);
        }
      } catch(Throwable t) {
        if(debug) {
          System.out.println(getTimeString() + " RDServer : disconnected with mobilegate server");
        }
        while(stop == false) {
          try {
            Thread.sleep(1000);
            if(debug) {
              System.out.println(getTimeString() + " RDServer : try relogin to mobile gate server");
            }
            login(id, password);
            break;
          } catch(Throwable e) {}
        }
      }
    }
  }

  /**
   * Month adds one because Calendar months start at zero; HOUR is the 12-hour field paired with
   * the AM/PM marker; no field is zero-padded, so 9:05:03 prints as 9:5:3.
   */
  public static String getTimeString() {
    Calendar cal = Calendar.getInstance();
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    sb.append(cal.get(Calendar.YEAR));
    sb.append("-");
    sb.append(cal.get(Calendar.MONTH)+1);
    sb.append("-");
    sb.append(cal.get(Calendar.DATE));
    sb.append(" ");
    if(cal.get(Calendar.AM_PM) == Calendar.PM) {
      sb.append(" PM ");
    }
    else {
      sb.append(" AM ");
    } 
    sb.append(cal.get(Calendar.HOUR));
    sb.append(":");
    sb.append(cal.get(Calendar.MINUTE));
    sb.append(":");
    sb.append(cal.get(Calendar.SECOND));
    sb.append("]");

    return sb.toString();
  }

  public static void main(String a[]) throws Exception {
    GateAgent agent = new GateAgent("localhost", 88);
    agent.setDebug(true);
    agent.setGateListener(new GateListenerImpl());
    agent.startService("m", "passwd");    
  }
}
