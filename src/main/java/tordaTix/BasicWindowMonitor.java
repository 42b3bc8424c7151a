package tordaTix;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Ends the MyList and MyList2 demos when their window closes.
 */
public class BasicWindowMonitor extends WindowAdapter {
  public void windowClosing(WindowEvent e) {
    Window w = e.getWindow();
    w.setVisible(false);
    w.dispose();
    System.exit(0);
  }
}
