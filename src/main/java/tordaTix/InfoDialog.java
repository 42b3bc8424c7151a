/*
 * Shows a modal message box: the message, split into lines by MultiLineLabel, fills the centre and
 * a single OK button sits below it. The whole dialog is built and packed before it is made
 * visible, because on a modal dialog setVisible blocks until the window is disposed.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal message with an OK button. The constructor returns once the dialog is closed.
 */
public class InfoDialog extends JDialog implements ActionListener {
  JButton butOk;

  InfoDialog(Frame parent, String title, String message) {
    super(parent, title, true);
    getContentPane().setLayout(new BorderLayout(15, 15));
    getContentPane().add("Center", new MultiLineLabel(message));
    butOk = new JButton("  OK  ");
    butOk.addActionListener(this);
    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
    buttons.add(butOk);
    getContentPane().add("South", buttons);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    pack();
    setLocationRelativeTo(parent);
    // Must stay last: this call blocks here until OK or the window's close button disposes the
    // dialog.
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    // Disposing ends the modal wait, so the constructor returns to its caller.
    dispose();
  }
}
