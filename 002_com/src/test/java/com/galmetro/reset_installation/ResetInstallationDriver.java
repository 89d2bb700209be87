package com.galmetro.reset_installation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Runs ResetInstallation as a person would, answering its dialog with the button named by the
 * first argument ("OK" or "Cancel"); the other arguments go to ResetInstallation.
 */
public class ResetInstallationDriver {

  public static void main(String[] args) throws Exception {
    final String answer = args[0];
    String[] reset_args = new String[args.length-1];
    System.arraycopy(args, 1, reset_args, 0, reset_args.length);

    Thread clicker = new Thread() {
      public void run() {
        while ( true ) {
          Window[] windows = Window.getWindows();
          for ( int i=0; i<windows.length; i++ ) {
            final AbstractButton button = windows[i].isShowing() ? find(windows[i], answer) : null;
            // A click before the dialog has finished opening is lost, so it waits a moment and
            // clicks again until the dialog is gone.
            if ( button != null ) {
              try { Thread.sleep(500); } catch ( InterruptedException ie ) { return; }
              SwingUtilities.invokeLater(new Runnable() { public void run() { button.doClick(); } });
            }
          }
          try { Thread.sleep(200); } catch ( InterruptedException ie ) { return; }
        }
      }
    };
    clicker.setDaemon(true);
    clicker.start();
    ResetInstallation.main(reset_args);
    System.exit(0);
  }

  private static AbstractButton find(Container c, String text) {
    Component[] children = c.getComponents();
    for ( int i=0; i<children.length; i++ ) {
      if ( children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText()) ) {
        return (AbstractButton) children[i];
      }
      if ( children[i] instanceof Container ) {
        AbstractButton found = find((Container) children[i], text);
        if ( found != null ) {
          return found;
        }
      }
    }
    return null;
  }
}
