package tordaTix;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window showing a scrolled text: the help text (kind 0) or the solver's results (kind 1).
 */
public class ScrollWindow extends JFrame {
  static final int HELP = 0;
  static final int RESULTS = 1;

  MainWindow parent;
  int kind;
  JTextArea text;

  ScrollWindow(MainWindow parent, String title, int kind) {
    super(title);
    this.parent = parent;
    this.kind = kind;
    text = new JTextArea(25, 80);
    text.setEditable(false);
    text.setLineWrap(kind == HELP);
    text.setWrapStyleWord(true);
    text.setFont(new Font("Courier", Font.PLAIN, 12));
    getContentPane().add(new JScrollPane(text));
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    pack();
    setVisible(true);
  }

  /** Shows the text, bringing back a window the user closed. */
  public void setText(String s) {
    text.setText(s);
    text.setCaretPosition(0);
    setVisible(true);
  }

  /** Clears the text (a JFrame's own removeAll would remove its root pane). */
  public void removeAll() {
    text.setText("");
  }

  /** Closing the help window lets the Help menu open it again. */
  protected void processEvent(AWTEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING && kind == HELP) {
      parent.helpMenu.setEnabled(true);
      dispose();
    }
    super.processEvent(e);
  }
}
