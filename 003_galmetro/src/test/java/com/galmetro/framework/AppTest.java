/*
 * Checks that App.main prints Hello World!, by swapping System.out for an in-memory buffer while
 * main runs.
 */
package com.galmetro.framework;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppTest {

  @Test
  public void printsItsGreeting() {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured, true));
    try {
      App.main(new String[0]);
    }
    finally {
      // Restoring System.out in finally keeps later output visible even if main throws.
      System.setOut(out);
    }
    assertEquals("Hello World!", captured.toString().trim());
  }
}
