/*
 * Provides the common base for the editor's modal dialogs: a shared Ok/Cancel button panel,
 * placement on the owner frame, and a reset hook run when the dialog is hidden or closed.
 * Subclasses build their body, add butPanel, attach listeners and then call validateWindow. The
 * static helpers fill text fields, resolving any value that starts with "-" as a variable through
 * the model of the most recently constructed dialog's parent. toInt and toFloat parse input
 * through that same model, reporting failures with an error dialog and the sentinel -1.
 */
package tordaTix;

import java.awt.AWTEvent;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MyDialog extends JDialog{
  JPanel butPanel;
  JButton butOk, butCancel;
  MainWindow parent;
  /**
   * Static so the static helpers can reach the model; each construction overwrites it, so all
   * dialogs share the latest parent.
   */
  static MainWindow statParent;
  boolean creation;

  protected static final int FIELD_LENGTH = 15;
  protected static final int SMALL_FIELD_LENGTH = 8;

/**********************************************************************************************
 * Constructor: create body for the dialog
 ***********************************************************************************************/

  MyDialog(JFrame frame, String title, boolean creation) {
    super(frame, title, true);

    parent=(MainWindow) frame;
    this.creation = creation;

    butOk = new JButton("  Ok  "); butCancel = new JButton("Cancel");
    butPanel = new JPanel(); 
	butPanel.setLayout(new FlowLayout(FlowLayout.CENTER,2,2));
	butPanel.add(butOk); butPanel.add(butCancel);

    statParent = parent;

    setLocation(frame.getLocation());

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
 	// Routes window events through processEvent, so closing with the window's close button also
 	// calls reset.
 	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
  }

/**********************************************************************************************
 * Pack, set location to parent window frame then show the object-dialog
 ***********************************************************************************************/

  public void validateWindow() {
  	pack();
	// Placed again after pack, at the owner's current position.
	setLocation(this.getOwner().getLocation());
	setVisible(true);
  }

/**********************************************************************************************
 * Hide the dialog and reset it
 ***********************************************************************************************/

  public void terminateWindow() {
  	setVisible(false);
	reset();
  }

/***********************************************************************************************
 * Reset, code in each instance
 ************************************************************************************************/

  public void reset() {
  }

  /**
   * Calls reset before the default handling, which with DISPOSE_ON_CLOSE disposes the dialog, so
   * subclasses can clear their state on close.
   */
  protected void processEvent(AWTEvent e) {
	if (e.getID() == Event.WINDOW_DESTROY)
	{
		reset();
	}
	super.processEvent(e);
  }

/**********************************************************************************************
 * Building of the labelled item panels used by the dialog boxes
 ***********************************************************************************************/
	
	public static JPanel doItemPanel(String label, JTextField field) {
		JLabel l = new JLabel(label+" :",JLabel.RIGHT);
	
		JPanel itemPanel = new JPanel();
	
		itemPanel.setLayout(new GridLayout(1,2,2,2));
		itemPanel.add(l); itemPanel.add(field);
		return(itemPanel);
 	}

	public static JPanel doItemPanel(String label, JTextField field, String value) {
	 	JLabel l = new JLabel(label+" :",JLabel.RIGHT);
	
		// A value such as "-x" is looked up with getVariable on the untrimmed string; a value such
		// as "5" is shown as is.
		if (value.trim().startsWith("-")) {
			field.setText(statParent.m.getVariable(value));
		}
		else {
			field.setText(value);
		}
		JPanel itemPanel = new JPanel();

		itemPanel.setLayout(new GridLayout(1,2,2,2));
		itemPanel.add(l); itemPanel.add(field);
		return(itemPanel);
   }
  
	public static JPanel doItemPanel(JTextField field, String value) {
		if (value.trim().startsWith("-")) {
			field.setText(statParent.m.getVariable(value));
		}
		else {
			field.setText(value);
		}
		JPanel itemPanel = new JPanel();
		itemPanel.setLayout(new FlowLayout(FlowLayout.RIGHT,2,2));
		itemPanel.add(field);
		return(itemPanel);
	}

	public static JTextField setItem(JTextField field, String value) {
		if (value.trim().startsWith("-")) {
			field.setText(statParent.m.getVariable(value));
		}
		else
		field.setText(value);
		return field;
	}


	public static String getValueString(String value) {
		String newstr;

		if (value.trim().startsWith("-")) { 
			newstr = statParent.m.getVariable(value);
		}
		else
			newstr = value;
		return newstr;
	}

	/**
	 * Returns -1 when the model rejects the text, after showing an error dialog owned by this
	 * dialog's parent; callers test for -1 to stop.
	 */
	public int toInt(String field, String value)  {
		int temp;
		try {
			temp = statParent.m.toInt(value);
		}
		catch(NumberFormatException nfe) {
			new InfoDialog(parent, "ERROR", field+" must be a positive integer or variable");
			return -1;
		}
		return(temp);
	}

	/**
	 * Same contract as toInt, for real numbers; -1 is the failure sentinel.
	 */
	public float toFloat(String field, String value) {
		float temp;
		try {
			temp = statParent.m.toFloat(value);
		}
		catch(NumberFormatException nfe) {
			new InfoDialog(parent, "ERROR", field+" must be a positive real number or variable");
			return -1;
		}
		return(temp);
	}
}
