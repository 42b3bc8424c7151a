/*
 * Edits one lqnXML Parameter, its name and value, in a dialog opened from either a SlotDialog or a
 * ComponentDialog. In creation mode, OK builds a new Parameter and adds it to the slot's parameter
 * map or the component's param map, and also lists its name in that owner's paramNames. In edit
 * mode, OK renames the parameter within the same map and sets its value. Names are the keys of
 * these maps, so a name already in use is refused with a warning.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lqnXML.Parameter;

public class ParameterDialog extends MyDialog implements ActionListener {
  SlotDialog slotDia;
  ComponentDialog comDialog;
  Parameter parameter;
  JTextField name, value;
  JLabel nameLabel, valueLabel;
  JPanel namePanel, valuePanel;
  String formerName;
  /**
   * If dia is neither kind of owner, both owner fields stay null and this stays false, so OK in
   * creation mode changes nothing and shows no warning.
   */
  private boolean calledFromSlot;
  
  public ParameterDialog(JFrame parent, MyDialog dia, Parameter p, boolean creation) {
    super(parent,"Parameter Infromation",creation);
    // the call can be from Slot window or component window but not from both.
	if (dia instanceof SlotDialog) {
		slotDia = (SlotDialog) dia;
		comDialog = null;
		calledFromSlot = true;
	} else 	if(dia instanceof ComponentDialog){
		slotDia = null;
		comDialog = (ComponentDialog) dia;
		calledFromSlot = false;
	}

    this.parameter = p;

    name = new JTextField(FIELD_LENGTH);
    value = new JTextField(FIELD_LENGTH);
    nameLabel = new JLabel("Name ", JLabel.LEFT);
    valueLabel = new JLabel("Value ", JLabel.LEFT);

    namePanel  = new JPanel();
    namePanel.setLayout(new FlowLayout());
    valuePanel = new JPanel();
    valuePanel.setLayout(new FlowLayout());

    // The fields and panels must exist before addPanels places them, together with the butPanel
    // from MyDialog.
    addPanels();

    butOk.addActionListener(this);
    butCancel.addActionListener(this);
    
    // Prefills the fields only when creation is false and a parameter was given; this is also the only
    // place formerName is set.
    if (!creation && this.parameter!= null) editButProcess();

    validateWindow();
   }

  private void addPanels() {
	
    namePanel.add(nameLabel);
    namePanel.add(name);
    valuePanel.add(valueLabel);
    valuePanel.add(value);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add("North",namePanel);
    getContentPane().add("Center",valuePanel);
    getContentPane().add("South",butPanel);
  }

  private void editButProcess() {
	
    name.setText(parameter.getName());
    formerName = parameter.getName();
    // The stored value is expected to be a String, because it is cast before being shown.
    value.setText((String) parameter.getValue());
  }
  
  public void actionPerformed(ActionEvent e) {
	  
	String sName, sValue;
    if (e.getSource() == butOk) {
    	    sName = new String(name.getText());
    	    sValue = new String(value.getText());
    	    // OK does nothing unless both fields are non-empty, and the dialog then stays open.
    	    if ((sName.length() > 0) && (sValue.length() > 0)) {
    	      if (creation) {
    	        parameter = new Parameter(sName,sValue);
    	        // As with a rename, a name that another parameter already uses is refused.
    	        if ((slotDia != null) && calledFromSlot && !slotDia.slot.getParameters().containsKey(sName)) {
    	          slotDia.slot.addParameter(parameter);
    	          slotDia.paramNames.add(sName);
    	        } else if ((comDialog != null) && (!calledFromSlot) && !comDialog.param.containsKey(sName))  {
    	        	comDialog.param.put(sName,parameter);
    	        	comDialog.paramNames.add(sName);
    	        } else if ((slotDia != null) || (comDialog != null)) new InfoDialog(parent,"Warning", "Not a unique Name");
    	      } else { 
    	        // Only a changed name needs the uniqueness check and re-keying; the value is set
    	        // below in either case, even when the rename was refused.
    	        if (!formerName.equals(sName)) {
    	          if ((slotDia != null) && calledFromSlot){
    	              if (!slotDia.slot.getParameters().containsKey(sName)) {
    	            	  	// no parameter with the same name
    	            	  	parameter.setName(sName);
                          slotDia.paramNames.replaceItem(sName,slotDia.paramNames.getSelectedIndex());
                          // The parameter is put under the new key before the old key is removed;
                          // since the names differ, the removal leaves the new entry in place. The
                          // list row at the current selection is the one relabelled.
                          slotDia.slot.getParameters().put(sName,parameter);
                          slotDia.slot.getParameters().remove(formerName);
    	              } else new InfoDialog(parent,"Warning", "Not a unique Name"); 
    	          } else if ((comDialog != null) && (!calledFromSlot)){
    	        	  if (!comDialog.param.containsKey(sName)) 	{
    	        		  parameter.setName(sName);
    	        		  comDialog.paramNames.replaceItem(sName,comDialog.paramNames.getSelectedIndex());
    	        		  comDialog.param.put(sName,parameter);
    	        		  comDialog.param.remove(formerName);
    	        	  } else new InfoDialog(parent,"Warning", "Not a unique Name"); 
    	          }    	          
    	        }
    	        parameter.setValue(sValue);
    	      }
              terminateWindow();
    	    }
    	  }

    	  if (e.getSource() == butCancel) 
    	    terminateWindow();
  	}
}
