/*
 * Builds a dialog for the calls an entry makes to one destination entry. It shows a destination
 * chooser, a call type, one mean-calls field per phase and a forwarding probability, all filled
 * from the calls passed in. On OK every field is parsed before any call is built. One EntryCall is
 * made for each phase that gets calls, and the list goes to the owner EntryDialog through addCall
 * when creating or modifyCall when editing. The dialog then closes.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Model;

/**
 * Creates or edits the calls of an entry to one destination: one EntryCall for each shown phase
 * with calls, handed to the owner EntryDialog on OK.
 */
public class EntryCallDialog extends MyDialog implements ActionListener {
    EntryDialog owner;
    Entry entry;
    Model model;
    JComboBox to;
    JRadioButton rendezvous, sendNoReply;
    JTextField forwd;
    JTextField[] meanCalls;

    EntryCallDialog(EntryDialog owner, JFrame parent, boolean creation, Entry entry, Model model,
                    Vector calls, int numberOfPhases, String destName) {
        super(parent, "Entry Call Information", creation);
        this.owner = owner;
        this.entry = entry;
        this.model = model;

        // A new call defaults to one rendezvous call in the first phase.
        EntryCall first = (calls != null && calls.size() > 0) ? (EntryCall) calls.get(0) : null;
        // Only the first existing call sets the call type and the forwarding value shown for the
        // whole group.
        boolean rv = first == null || first.isRendezvous();

        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new GridLayout(0,1,2,2));

        to = new JComboBox();
        // Copying into a TreeMap lists the entry names in sorted order, and the entry being edited
        // is left out of the list.
        Iterator it = new TreeMap(model.getEntries()).keySet().iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            if (!s.equals(entry.getName())) to.addItem(s);
        }
        // When editing, the destination is fixed to destName and cannot be changed, so the owner
        // gets the new calls under the same destination name.
        if (!creation) {
            to.setSelectedItem(destName);
            to.setEnabled(false);
        }
        JPanel p = new JPanel();
        p.setLayout(new GridLayout(1,2,2,2));
        p.add(new JLabel("To Entry :", SwingConstants.RIGHT));
        p.add(to);
        itemPanel.add(p);

        ButtonGroup cbg = new ButtonGroup();
        rendezvous = new JRadioButton("Rendez Vous", rv);
        sendNoReply = new JRadioButton("Send-no-reply", !rv);
        cbg.add(rendezvous);
        cbg.add(sendNoReply);
        JPanel checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new GridLayout(2,1,2,2));
        checkboxPanel.add(rendezvous);
        checkboxPanel.add(sendNoReply);
        p = new JPanel();
        p.setLayout(new GridLayout(1,2,2,2));
        p.add(new JLabel("Call Type :", SwingConstants.RIGHT));
        p.add(checkboxPanel);
        itemPanel.add(p);

        meanCalls = new JTextField[numberOfPhases];
        for (int i = 0; i < numberOfPhases; i++) {
            // The first phase defaults to 1 when creating, and every other case defaults to 0. A
            // call whose phase index equals i overwrites that default, so a call in phase index 1
            // fills the second field.
            String value = (creation && i == 0) ? "1" : "0";
            for (int j = 0; calls != null && j < calls.size(); j++) {
                EntryCall c = (EntryCall) calls.get(j);
                if (c.getPhase().getIndex() == i) value = c.getMeanCallsString();
            }
            meanCalls[i] = new JTextField(SMALL_FIELD_LENGTH);
            itemPanel.add(doItemPanel("Mean Calls Phase " + (i+1), meanCalls[i], value));
        }

        forwd = new JTextField(SMALL_FIELD_LENGTH);
        p = doItemPanel("Forwarding", forwd, String.valueOf(first == null ? 0.f : first.getProbForwarding()));
        p.setToolTipText("If >0, the request is forwarded with this probability instead of a reply");
        itemPanel.add(p);

        getContentPane().setLayout(new BorderLayout(10,10));
        getContentPane().add("Center", itemPanel);
        getContentPane().add("South", butPanel);

        butOk.addActionListener(this);
        butCancel.addActionListener(this);

        // With no other entry to choose, an error dialog is shown and validateWindow is not
        // called.
        if (to.getItemCount() > 0)
            validateWindow();
        else
            new InfoDialog(parent, "ERROR", "There is no other entry to call");
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == butOk) {
            // A result of -1 from toFloat ends the handler and leaves the dialog open, so nothing
            // reaches the owner until every field parses.
            float prob = toFloat("Forwarding", forwd.getText());
            if (prob == -1) return;
            float[] mc = new float[meanCalls.length];
            for (int i = 0; i < mc.length; i++)
                if ((mc[i] = toFloat("Mean Calls", meanCalls[i].getText())) == -1) return;

            String destName = (String) to.getSelectedItem();
            Entry dest = model.getEntry(destName);
            Vector v = new Vector();
            // With mean calls {0, 2} and forwarding 0, only a phase-2 call is built. With {0, 0}
            // and forwarding 0.5, one phase-1 call is built for the forwarding. With all zeros and
            // no forwarding, an empty vector is passed on.
            for (int i = 0; i < mc.length; i++) {
                // A forwarding needs a call even with no mean calls; it goes to the first phase.
                if (mc[i] != 0 || (i == 0 && prob > 0)) {
                    EntryCall c = new EntryCall(entry.getPhase(i), dest);
                    c.setRendezvous(rendezvous.isSelected());
                    c.setProbForwarding(prob);
                    // The trimmed text is stored rather than the parsed float.
                    c.setMeanCallsString(meanCalls[i].getText().trim());
                    v.add(c);
                }
            }
            if (creation)
                owner.addCall(destName, v);
            else
                owner.modifyCall(destName, v);
            terminateWindow();
        }
        // Cancel closes the dialog without calling the owner.
        if (e.getSource() == butCancel)
            terminateWindow();
    }
}
