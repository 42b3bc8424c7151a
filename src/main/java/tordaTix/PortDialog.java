/*
 * Edits one port of a ComponentDialog's sub-interface: a name field and a combo box offering every
 * model entry name in sorted order. The constructor picks the in- or out- port map and name list
 * from the owner, so OK writes straight into the owner's own collections. On creation OK builds a
 * new Port and adds it to both; otherwise it renames and rebinds the given Port in place.
 */
package tordaTix;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnXML.Port;

/**
 * Creates or edits an in-port or out-port of a ComponentDialog's interface: its name and the
 * model entry it binds.
 */
public class PortDialog extends MyDialog implements ActionListener {
  ComponentDialog owner;
  Port port;
  JTextField name;
  JComboBox entry;
  /** The owner's port map and list, in or out. */
  HashMap ports;
  MyList list;

  PortDialog(JFrame parent, ComponentDialog owner, Port port, boolean creation, boolean inPort) {
    super(parent, inPort ? "In-Port Information" : "Out-Port Information", creation);
    this.owner = owner;
    this.port = port;
    ports = inPort ? owner.subInter.getInPorts() : owner.subInter.getOutPorts();
    list = inPort ? owner.inPorts : owner.outPorts;

    name = new JTextField(FIELD_LENGTH);
    entry = new JComboBox();
    // Wrapping the model's entry map in a TreeMap sorts the entry names for the combo box.
    Iterator it = new TreeMap(owner.model.getEntries()).keySet().iterator();
    while (it.hasNext())
      entry.addItem(it.next());

    getContentPane().setLayout(new GridLayout(0,1,2,2));
    getContentPane().add(doItemPanel("Name", name, creation ? "" : port.getName()));
    // On creation the combo box keeps its default selection, the first name added.
    if (!creation)
      entry.setSelectedItem(port.getEntry());
    JPanel p = new JPanel();
    p.setLayout(new GridLayout(1,2,2,2));
    p.add(new JLabel("Entry :", SwingConstants.RIGHT));
    p.add(entry);
    getContentPane().add(p);
    getContentPane().add(butPanel);

    butOk.addActionListener(this);
    butCancel.addActionListener(this);
    validateWindow();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == butOk) {
      String n = name.getText().trim();
      String en = (String) entry.getSelectedItem();
      if (n.length() < 2) {
        new InfoDialog(parent, "ERROR", "You have to provide a port name with two or more characters");
        return;
      }
      // A clash only counts when the name is new; an edited port that keeps its name finds its own
      // key in the map.
      if ((creation || !n.equals(port.getName())) && ports.containsKey(n)) {
        new InfoDialog(parent, "ERROR", "The key '" + n + "' is already used");
        return;
      }
      // The selection is null only when the combo box is empty, that is when the model has no
      // entries.
      if (en == null) {
        new InfoDialog(parent, "ERROR", "The model has no entry to bind");
        return;
      }
      if (creation) {
        port = new Port(n, en);
        ports.put(n, port);
        list.add(n);
      } else {
        // The map is keyed by name, so a rename moves the same Port object to the new key, and the
        // list item is replaced at its old position.
        if (!n.equals(port.getName())) {
          list.replaceItem(n, list.getIndex(port.getName()));
          ports.remove(port.getName());
          ports.put(n, port);
          port.setName(n);
        }
        port.setEntry(en);
      }
      terminateWindow();
    }
    if (e.getSource() == butCancel)
      terminateWindow();
  }
}
