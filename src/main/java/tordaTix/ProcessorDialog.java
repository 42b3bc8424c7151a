/*
 * Edits a processor's name, scheduling, quantum, multiplicity, replicas and speed factor. The
 * constructor builds the widgets once and ends by calling open, which loads a processor's values
 * into them; a later open reuses the same widgets for another processor or model. OK first checks
 * the name and every numeric field, then writes all values at once with setValues, and then either
 * hands a new processor to the main window or, after a rename, rebuilds the model's processor map.
 * Cancel closes the dialog without writing anything to the processor.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lqnModel.Model;
import lqnModel.Processor;

/**
 * Creates or edits a processor. MainWindow builds it once and reopens it with open(); both return
 * only when the dialog is closed.
 */
public class ProcessorDialog extends MyDialog implements ActionListener {
    JTextField name, quantum, multiplicity, replicas, speedFactor;
    ButtonGroup cbg;
    Processor processor;
    Model model;

    /** Scheduling labels and their characters, in the order of the help text. */
    static final String[][] SCHEDULING = {
        {"FCFS", "f"}, {"Head of Line", "h"}, {"Preemptive Priority", "p"}, {"Random", "r"},
        {"Processor Sharing", "s"}, {"Delay", "i"}, {"Completely Fair Share", "c"}};

    ProcessorDialog(JFrame parent, boolean creation, Processor processor, Model model) {
        super(parent, "Processor Information", creation);
        getContentPane().setLayout(new BorderLayout(2,2));

        name = new JTextField(FIELD_LENGTH);
        quantum = new JTextField(FIELD_LENGTH);
        multiplicity = new JTextField(FIELD_LENGTH);
        replicas = new JTextField(FIELD_LENGTH);
        speedFactor = new JTextField(FIELD_LENGTH);

        JPanel checkboxPanel = new JPanel();
        checkboxPanel.setLayout(new GridLayout(0,1,2,2));
        cbg = new ButtonGroup();
        // Each radio button carries its scheduling character as its action command; open compares
        // the processor's scheduling against it and OK reads it back with charAt(0).
        for (int i = 0; i < SCHEDULING.length; i++) {
            JRadioButton rb = new JRadioButton(SCHEDULING[i][0]);
            rb.setActionCommand(SCHEDULING[i][1]);
            cbg.add(rb);
            checkboxPanel.add(rb);
        }
        JPanel schedulPanel = new JPanel();
        schedulPanel.setLayout(new GridLayout(1,2,2,2));
        schedulPanel.add(new JLabel("Scheduling :", SwingConstants.RIGHT));
        schedulPanel.add(checkboxPanel);

        JPanel itemPanel = new JPanel();
        itemPanel.setLayout(new GridLayout(0,1,2,2));
        itemPanel.add(doItemPanel("Quantum", quantum));
        JPanel doip = doItemPanel("Multiplicity", multiplicity);
        doip.setToolTipText("Number of cores; use i for infinite");
        itemPanel.add(doip);
        itemPanel.add(doItemPanel("Replicas", replicas));
        itemPanel.add(doItemPanel("Speed Factor", speedFactor));

        getContentPane().add("North", doItemPanel("Name", name));
        getContentPane().add("West", schedulPanel);
        getContentPane().add("East", itemPanel);
        getContentPane().add("South", butPanel);

        butOk.addActionListener(this);
        butCancel.addActionListener(this);

        // Called last, since it fills the widgets built above and needs the radio buttons already
        // in the group.
        open(model, processor, creation);
    }

    /**
     * Shows the processor's values and waits until the dialog is closed.
     */
    public void open(Model model, Processor processor, boolean creation) {
        this.model = model;
        this.processor = processor;
        this.creation = creation;
        name.setText(processor.getName());
        // Quantum, replicas and speed factor are numbers turned into text before getValueString;
        // multiplicity is already text, so it can hold i.
        quantum.setText(getValueString(String.valueOf(processor.getQuantum())));
        multiplicity.setText(getValueString(processor.getMultiplicity()));
        replicas.setText(getValueString(String.valueOf(processor.getReplication())));
        speedFactor.setText(getValueString(String.valueOf(processor.getSpeedFactor())));
        Enumeration en = cbg.getElements();
        while (en.hasMoreElements()) {
            AbstractButton rb = (AbstractButton) en.nextElement();
            // The button whose action command equals the processor's scheduling character is set
            // selected.
            rb.setSelected(String.valueOf(processor.getScheduling()).equals(rb.getActionCommand()));
        }
        validateWindow();
    }

    /**
     * Drops the references to the processor and the model; open sets both again before the next OK
     * can use them.
     */
    public void reset() {
        processor = null;
        model = null;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == butOk) {
            String n = name.getText().trim();
            // Read before setValues, so the clash test and the rename test compare against the
            // name the model still holds the processor under.
            String oldName = processor.getName();
            if (n.length() < 2) {
                new InfoDialog(parent, "ERROR", "You have to provide a processor name with two or more characters");
                return;
            }
            // Same clash rule as the other dialogs: an edited processor that keeps its name is not
            // a clash with itself.
            if ((creation || !n.equals(oldName)) && model.getProcessor(n) != null) {
                new InfoDialog(parent, "ERROR", "The key '" + n + "' is already used");
                return;
            }
            float q, sf;
            int r;
            String mult = multiplicity.getText().trim();
            // Each field is converted in turn; a -1 result ends OK at that field, with the dialog
            // left open and the processor untouched.
            if ((q = toFloat("Quantum", quantum.getText())) == -1) return;
            // Multiplicity stays text: i passes without conversion, any other value must convert
            // with toInt, but only the text is stored.
            if (!mult.equals("i") && toInt("Multiplicity", mult) == -1) return;
            if ((r = toInt("Replicas", replicas.getText())) == -1) return;
            if ((sf = toFloat("Speed Factor", speedFactor.getText())) == -1) return;

            // Reached only after every check has passed, so the processor is written in one step
            // and never left partly updated by this method.
            processor.setValues(n, cbg.getSelection().getActionCommand().charAt(0), q, mult, r, sf);
            if (creation) {
                parent.addProcessor(processor);
            } else if (!n.equals(oldName)) {
                // The model keeps processors by name: re-key them all, keeping their order (the
                // first one is TaskDialog's pure-delay choice).
                Object[] ps = model.getProcessors().values().toArray();
                // ps is an array copy taken before clear, since values() is a live view that clear
                // would empty; addProcessor then keys each processor by its current, possibly new,
                // name.
                model.getProcessors().clear();
                for (int i = 0; i < ps.length; i++) model.addProcessor((Processor) ps[i]);
            }
            terminateWindow();
        }
        if (e.getSource() == butCancel)
            terminateWindow();
    }
}
