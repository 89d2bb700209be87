/*
 * Runs as an SMTP server on a free loopback port, in a daemon thread that the constructor starts,
 * and serves one connection at a time. It sends a 220 greeting and 250 for each command, 354 for
 * DATA and 221 for QUIT. Lines sent after DATA, up to the lone dot, are appended to received while
 * holding its lock. The 250 sent for the DATA line then acknowledges the message. Any error ends
 * the thread without a trace.
 */
package com.galmetro.ia.web_admin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An SMTP server on this machine that keeps the messages it is given.
 */
public class MailServer extends Thread {
  public ServerSocket socket;
  public StringBuffer received = new StringBuffer();

  public MailServer() throws Exception {
    socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    setDaemon(true);
    start();
  }

  public void run() {
    try {
      while ( true ) {
        Socket s = socket.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        out.print("220 test\r\n");
        out.flush();
        for ( String line; ( line = in.readLine() ) != null; ) {
          if ( line.equals("DATA") ) {
            out.print("354 go on\r\n");
            out.flush();
            for ( String data; ( data = in.readLine() ) != null && !data.equals("."); ) {
              synchronized ( received ) { received.append(data).append('\n'); }
            }
          }
          out.print(line.equals("QUIT") ? "221 bye\r\n" : "250 OK\r\n");
          out.flush();
          if ( line.equals("QUIT") ) {
            break;
          }
        }
        s.close();
      }
    }
    catch ( Exception e ) {
    }
  }
}
