/*
 * Edits a slot's ID, type and parameter list. The constructor copies the slot, and each of its
 * parameters, into the field slot and fills the name list from that copy; Add, Edit and Delete
 * change only the copy, with this dialog passed to ParameterDialog as its owner. OK checks the ID,
 * then writes ID, type and the copy's parameters into the original, and finally either registers a
 * new slot with the model and the main window's list or re-keys a renamed one.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lqnXML.Parameter;
import lqnXML.Slot;

/**
 * Creates or edits a slot: its ID, its type and its parameters. ParameterDialog works on a copy
 * (the field slot), which OK copies back, so Cancel leaves the slot as it was.
 */
public class SlotDialog extends MyDialog implements ActionListener {
  Slot slot;
  Slot original;
  MyList paramNames;
  JTextField id, type;

  SlotDialog(JFrame parent, Slot slot, boolean creation) {
    super(parent, "Slot Information", creation);
    original = slot;
    // The Parameter objects are new as well, so changes made through ParameterDialog cannot reach
    // the original's parameters before OK.
    this.slot = new Slot(slot.getID(), slot.getType());
    paramNames = new MyList("Parameters", "a parameter");
    paramNames.setResultButtEnable(false);
    Iterator it = slot.getParameters().values().iterator();
    while (it.hasNext()) {
      Parameter p = (Parameter) it.next();
      this.slot.addParameter(new Parameter(p.getName(), (String) p.getValue()));
      paramNames.add(p.getName());
    }

    id = new JTextField(FIELD_LENGTH);
    type = new JTextField(FIELD_LENGTH);
    JPanel itemPanel = new JPanel();
    itemPanel.setLayout(new GridLayout(0,1,2,2));
    itemPanel.add(doItemPanel("ID", id, slot.getID()));
    itemPanel.add(doItemPanel("Type", type, slot.getType()));

    getContentPane().setLayout(new BorderLayout(10,10));
    getContentPane().add("North", itemPanel);
    getContentPane().add("Center", paramNames);
    getContentPane().add("South", butPanel);

    butOk.addActionListener(this);
    butCancel.addActionListener(this);
    paramNames.btAdd.addActionListener(this);
    paramNames.btEdit.addActionListener(this);
    paramNames.btDelete.addActionListener(this);
    validateWindow();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == paramNames.btAdd)
      new ParameterDialog(parent, this, null, true);

    // Edit and Delete act only on a selected item; the item's text is used as the parameter's key
    // in the copy's map.
    if (e.getSource() == paramNames.btEdit && paramNames.getSelectedIndex() != -1)
      new ParameterDialog(parent, this,
                          (Parameter) slot.getParameters().get(paramNames.getSelectedItem()), false);

    if (e.getSource() == paramNames.btDelete && paramNames.getSelectedIndex() != -1) {
      // Removed from both the map and the list, so the two stay in step.
      slot.getParameters().remove(paramNames.getSelectedItem());
      paramNames.remove(paramNames.getSelectedIndex());
    }

    if (e.getSource() == butOk) {
      String s = id.getText().trim();
      // Compared against the original's ID, since that is the key the model holds the slot under.
      String oldID = original.getID();
      if (s.length() < 2) {
        new InfoDialog(parent, "ERROR", "You have to provide a slot ID with two or more characters");
        return;
      }
      if ((creation || !s.equals(oldID)) && parent.m.getSlots().containsKey(s)) {
        new InfoDialog(parent, "ERROR", "The key '" + s + "' is already used");
        return;
      }
      // The original object is updated in place, so the model's reference to it stays valid;
      // putAll puts the copy's Parameter objects themselves into the original's map.
      original.setID(s);
      original.setType(type.getText().trim());
      original.getParameters().clear();
      original.getParameters().putAll(slot.getParameters());
      if (creation) {
        parent.m.addSlot(original);
        parent.listSlot.add(s);
      } else if (!s.equals(oldID)) {
        // The model keeps slots by ID: re-key it and rename its list item.
        parent.m.removeSlot(oldID);
        parent.m.addSlot(original);
        // The list item at the old ID's index is given the new ID, so its position is kept.
        parent.listSlot.replaceItem(s, parent.listSlot.getIndex(oldID));
      }
      terminateWindow();
    }
    if (e.getSource() == butCancel)
      terminateWindow();
  }
}
