/*
 * Shows a modal dialog for a model's four common solver parameters, each field prefilled from the
 * model's getters through the shared MyDialog.doItemPanel helper. On Ok every field is parsed with
 * the inherited toInt/toFloat checks and, only if all four pass, written to the model in one
 * setValues call; Cancel closes without changing the model.
 */
package tordaTix;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JTextField;

import lqnModel.Model;

public class ModelDialog extends MyDialog implements ActionListener {
	
    JTextField convergence;
    JTextField iteration;
    JTextField underrel;
    JTextField interval;

    Model model;

  /**********************************************************************************************
   * Constructor: create body for the dialog
   ***********************************************************************************************/

  ModelDialog(JFrame frame, Model model) {
    super(frame, "Common Solver Parameters", false);

    this.model = model;
    
    // Five rows: the four labelled fields, then the inherited Ok/Cancel panel, which is added
    // last.
    getContentPane().setLayout(new GridLayout(5,1,5,5));

    convergence	= new JTextField(FIELD_LENGTH);
    iteration	= new JTextField(FIELD_LENGTH);
    underrel 	= new JTextField(FIELD_LENGTH);
    interval	= new JTextField(FIELD_LENGTH);

    getContentPane().add(doItemPanel("Convergence Limit",convergence,
                                     String.valueOf(this.model.getConvergence())));
    getContentPane().add(doItemPanel("Iteration Limit",iteration,
                                     String.valueOf(this.model.getIterationLimit())));
    getContentPane().add(doItemPanel("Result Print Interval",interval,
                                     String.valueOf(this.model.getPrintInterval())));
    getContentPane().add(doItemPanel("Underrelaxation Coefficients",underrel,
                                     String.valueOf(this.model.getRelaxation())));

    getContentPane().add(butPanel);
		
    butOk.addActionListener(this);
    butCancel.addActionListener(this);

    // Because the dialog is modal, validateWindow's setVisible(true) blocks here until
    // terminateWindow hides it, so the listeners above must be registered first.
    validateWindow();
  }

  /**********************************************************************************************
   * Event handling
   ***********************************************************************************************/
	
  public void actionPerformed(ActionEvent ev) {
		
    float convergenceLimit = 0;
    int iterationLimit = 0;
    int printInterval = 0;
    float relax = 0;
		
    if (ev.getSource() == butOk) {
      // A -1 result means the text did not parse and an error dialog was shown; returning leaves
      // this dialog open with the entered text for correction, and no value reaches the model.
      if ((convergenceLimit = toFloat("Convergence Limit", convergence.getText())) == -1) return;
      if ((iterationLimit = toInt("Iteration Limit", iteration.getText())) == -1) return;
      if ((printInterval = toInt("Result Print Interval", interval.getText())) == -1) return;
      if ((relax = toFloat("Underrelaxation Coefficients", underrel.getText())) == -1) return;

      // setValues takes the relaxation before the print interval, not in field order.
      model.setValues(convergenceLimit, iterationLimit, relax, printInterval); 
      terminateWindow();
    }
    if (ev.getSource() == butCancel) {
      terminateWindow();
    }
  }
	

}
