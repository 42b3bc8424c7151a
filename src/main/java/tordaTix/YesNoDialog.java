/*
 * A modal confirmation box with Yes and No buttons. Because the dialog is modal, the constructor
 * blocks at setVisible until the user answers. Yes closes the dialog and ends the program through
 * the main window's storage system. No simply closes it.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/** 
 * A generic yes/no dialog box.
 */
public class YesNoDialog extends Dialog
    implements ActionListener {

  /**************************************************
   *
   * Members
   *
   **************************************************/
  JButton butYes, butNo;

  MultiLineLabel label;

  MainWindow mw;

  /**************************************************
   *
   * Constructor
   *
   **************************************************/
  YesNoDialog(Frame parent, String title, String message) {
    super(parent, title, true);
    // The parent must be a MainWindow, or this cast throws. Yes needs it to reach mw.sys.
    mw = (MainWindow)parent;
    setLayout(new BorderLayout(15, 15));
    label = new MultiLineLabel(message);
    butYes = new JButton("  Yes  ");
    butYes.addActionListener(this);
    butNo = new JButton("  No  ");
    butNo.addActionListener(this);
    JPanel buttons = new JPanel();
    add("Center", label);
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
    buttons.add(butYes);
    buttons.add(butNo);
    add("South", buttons);
    pack();

    setVisible(true);
  }

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == butYes) {

      setVisible(false);
      dispose();
      // Called after dispose, so the dialog is already gone when the storage system's exit runs.
      mw.sys.exit();
    }

    if (evt.getSource() == butNo) {
      setVisible(false);
      dispose();
    }
  }
}
