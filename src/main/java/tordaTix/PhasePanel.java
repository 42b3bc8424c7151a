/*
 * Holds the widgets and parsed values for one phase of an entry or an activity. panel is a single
 * column with a phase label, an S/D radio pair, four text fields and a Results button. The
 * constructor fills the fields from the values given. setAndTest and setAndTestActDialog later
 * read the fields back into the ph members through the calling dialog's toFloat, treating a result
 * of -1 as a failed field.
 */
package tordaTix;

import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class PhasePanel {
	  
	  int indice;
	  JPanel panel;
	  JTextField thinkTime, serviceTime, maxServiceTime, cov;
	  ButtonGroup cbg;
	  Float phThinkTime, phMaxServTime, phCoefVariation;
	  String phServTimeString;
	  boolean phStochastic;
	  JButton btResults;
	  
	  PhasePanel(int phaseNumber, boolean stochastic, float cv, float servTime, String servTimeString, float think){
	     // Boxes the primitive values and delegates to the Float constructor.
	     this(phaseNumber, stochastic, new Float(cv), new Float(servTime),servTimeString, new Float(think));
	   }
	  
	  PhasePanel(int phaseNumber, boolean stochastic, Float cv, Float servTime, String servTimeString, Float think) {

		    indice=phaseNumber; 

		    panel = new JPanel();
		    // Zero rows with one column, so each added widget gets its own row.
		    panel.setLayout(new GridLayout(0,1,2,2)); 
		    thinkTime= new JTextField(MyDialog.SMALL_FIELD_LENGTH); 
		    serviceTime= new JTextField(MyDialog.SMALL_FIELD_LENGTH); 
		    maxServiceTime= new JTextField(MyDialog.SMALL_FIELD_LENGTH); 
		    cov = new JTextField(MyDialog.SMALL_FIELD_LENGTH); 
		    cbg = new ButtonGroup();

		    panel.add(new JLabel("Phase "+indice, JLabel.CENTER));
		    JRadioButton rb1 = new JRadioButton ("S",stochastic); 
		    rb1.setActionCommand("S"); 
		    cbg.add(rb1); 
		    panel.add(rb1);
		    JRadioButton rb2 = new JRadioButton ("D",!stochastic); 
		    rb2.setActionCommand("D"); 
		    cbg.add(rb2); 
		    panel.add(rb2);

		    phThinkTime= think;
		    phServTimeString= new String(servTimeString); 
		    // servTime fills the max service time field, while the service time field shows
		    // servTimeString exactly as given.
		    phMaxServTime= servTime;
		    phCoefVariation = cv;

		    panel.add(MyDialog.setItem(thinkTime, phThinkTime.toString()));
		    panel.add(MyDialog.setItem(serviceTime, phServTimeString));
		    panel.add(MyDialog.setItem(maxServiceTime, phMaxServTime.toString()));
		    panel.add(MyDialog.setItem(cov, phCoefVariation.toString())); 
		    btResults = new JButton("Results");
		    panel.add(btResults);
		    
    }
	  
	    public void setEnabled(boolean b){
	    	panel.setEnabled(b);
	    	// The text fields become read-only rather than disabled, and the Results button is not
	    	// touched.
	    	thinkTime.setEditable(b); 
	    	serviceTime.setEditable(b); 
	    	maxServiceTime.setEditable(b); 
	    	cov.setEditable(b);
	    	Enumeration tmp = cbg.getElements();
	    	while (tmp.hasMoreElements()) {
	    		((JRadioButton)tmp.nextElement()).setEnabled(b);
	    	}
	    }

		boolean setAndTest(EntryDialog dia, boolean valid) {
		  if (valid) {
		    // The selected radio button's action command decides the mode: S sets stochastic, D
		    // sets deterministic.
		    phStochastic= (cbg.getSelection().getActionCommand().equals("S"));
		    phThinkTime = new Float(dia.toFloat("Think Time (phase "+indice+")",thinkTime.getText()));
			  if (phThinkTime.floatValue()==-1) { valid=false; }
			  else valid=true;
			if (valid) {
			  // Service time is kept as trimmed text and not parsed, so it can never fail here.
			  phServTimeString= new String(serviceTime.getText().trim());
			  valid=true;
			}
		    // Each later field is read only while the earlier ones passed, so the first failing
		    // field ends the parsing, and the ph values after it keep what they held.
		    if (valid) {
				  phMaxServTime= new Float(dia.toFloat("Max Service Time (phase "+indice+")", maxServiceTime.getText()));
				  if (phMaxServTime.floatValue()==-1) { valid=false;  }
				  else valid=true;
				  
			  }  
		    if (valid) {
		      phCoefVariation = new Float(dia.toFloat("COV (phase "+indice+")",cov.getText()));
		      if (phCoefVariation.floatValue()==-1) { valid=false;  }
		      else valid=true;
			  }
		     
		  }
		  else valid=true;

		 return valid;
	}
	
	public boolean setAndTestActDialog(ActivityDialog dia) {
		  
	    phStochastic= (cbg.getSelection().getActionCommand().equals("S"));
	    phThinkTime = new Float(dia.toFloat("Think Time (phase "+indice+")",thinkTime.getText()));
		  if (phThinkTime.floatValue()==-1) { return false; }
		  
		    Float myServTime = new Float(dia.toFloat("Execution Demand (phase "+indice+")",serviceTime.getText()));
		    // Unlike setAndTest, service time here must parse as a number and is stored as the
		    // Float's text, so "3" becomes "3.0"; a failed parse is stored as "-1.0" before false
		    // is returned.
		    phServTimeString = new String(myServTime.toString());
		    if (myServTime.floatValue()==-1) { return false;  }
		  
		     phMaxServTime= new Float(dia.toFloat("Max Service Time (phase "+indice+")", maxServiceTime.getText()));
		       if (phMaxServTime.floatValue()==-1) { return false;  }
		     phCoefVariation = new Float(dia.toFloat("COV (phase "+indice+")",cov.getText()));
		       if (phCoefVariation.floatValue()==-1) { return false;  }
	 
		     return true;
	}

}
