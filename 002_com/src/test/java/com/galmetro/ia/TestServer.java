/*
 * Starts the service manager's main class in a child JVM that uses this JVM's java binary and
 * classpath and is given the named Spring context file, with stderr merged into stdout. A
 * background thread copies that output line by line into the shared buffer, and tests call waitFor
 * to poll the buffer for a log message.
 */
package com.galmetro.ia;

import com.galmetro.ia.service.IAServiceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The server, started as the README starts it, in its own JVM; its output is collected as it runs.
 */
public class TestServer {
  public Process process;
  public StringBuffer output = new StringBuffer();

  public TestServer(String context) throws Exception {
    process = new ProcessBuilder(new String[] {
      System.getProperty("java.home")+File.separator+"bin"+File.separator+"java",
      "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
      IAServiceManager.class.getName(), context }).redirectErrorStream(true).start();
    final BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
    new Thread() {
      public void run() {
        try {
          for ( String line; ( line = in.readLine() ) != null; ) {
            // The line and its newline are appended under the buffer's lock, so waitFor never sees
            // a line without its newline.
            synchronized ( output ) { output.append(line).append('\n'); }
          }
        }
        catch ( Exception e ) {
        }
      }
    }.start();
  }

  public boolean waitFor(String text, long millis) throws Exception {
    // The buffer is checked every 200 ms until the deadline passes, so a false result can come up
    // to one sleep after millis has elapsed.
    for ( long end = System.currentTimeMillis()+millis; System.currentTimeMillis() < end; Thread.sleep(200) ) {
      synchronized ( output ) { if ( output.indexOf(text) >= 0 ) return true; }
    }
    return false;
  }
}
