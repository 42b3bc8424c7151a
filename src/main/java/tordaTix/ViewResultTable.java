/*
 * Opens a separate results window for one selected model element, showing its normal results as a
 * two-column table of name and value pairs. The constructor picks a header from the element's
 * type, then getResultsAndFormROW reads the element's result map into rows and calls
 * displayResults, which builds and shows the frame. The Close button disposes the frame through
 * actionPerformed. A HashMap argument only sets the column count and builds no window.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.GenericCall;
import lqnModel.ModelNode;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

public class ViewResultTable implements ActionListener {

    private JTable resultTable;
    private JButton btClose;
    private JButton btConfidence;
    private JFrame aFrame;
    private int numOfCol;
    /**
     * Row count used by the rendering loop in displayResults; getResultsAndFormROW overwrites it
     * with the result count before that loop runs.
     */
    private int numOfRows = 20; //fixed for now.

    /**
     * @param obj
     */
    public ViewResultTable(Object obj) {
        Vector header = new Vector();
        if (obj instanceof HashMap) {
            // One column per confidence interval plus one for the mean.
            numOfCol = ((HashMap) obj).size() + 1; // all conf intervals
        // and the mean measure
        } else {
            numOfCol = 2;

            if (obj instanceof Task) {
                Task task;
                task = (Task) obj;
                header.add("Results");
                header.add("Task:  " + task.getName());
                getResultsAndFormROW(task, header);
            } else if (obj instanceof Processor) {
                Processor p;
                p = (Processor) obj;
                header.add("Results");
                header.add("Processor :  " + p.getName());
                getResultsAndFormROW(p, header);
            } else if (obj instanceof Entry) {
                Entry entry;
                entry = (Entry) obj;
                header.add("Results");
                header.add("Entry :  " + entry.getName());
                getResultsAndFormROW(entry, header);
            } else if (obj instanceof Activity) {
                Activity a;
                a = (Activity) obj;
                header.add("Results");
                header.add("Activity :  " + a.getName());
                getResultsAndFormROW(a, header);
            } else if (obj instanceof EntryCall) {
                EntryCall c = (EntryCall) obj;
                header.add("Results");
                header.add("Entry Call :  " + c.getSourceName() + " to " + c.getDestinationName());
                getResultsAndFormROW(c, header);
            } else if (obj instanceof GenericCall) {
                GenericCall c = (GenericCall) obj;
                header.add("Results");
                header.add("Call :  " + c.getSourceName() + " to " + c.getDestinationName());
                getResultsAndFormROW(c, header);
            } else if (obj instanceof Phase) {
                Phase phase;
                phase = (Phase) obj;
                header.add("Results");
                header.add("Phase :  " + phase.getName());
                getResultsAndFormROW(phase, header);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Close disposes the frame; this makes the window-manager close dispose it too.
        aFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        if (e.getSource() == btClose) {
            aFrame.dispose();
        }
    }

    /**
     * @param results
     * @param columnNames
     */
    private void displayResults(Vector results, Vector columnNames) {
        aFrame = new JFrame("Results Display");
        aFrame.getContentPane().setLayout(new BorderLayout());
        resultTable = new JTable(results, columnNames) {

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                // Row 6 and row 13 are always light gray, even when selected. Other even rows are
                // pink unless the cell is selected. Everything else is white. For example,
                // unselected row 4 is pink, row 5 is white, and row 6 is gray.
                Component c = super.prepareRenderer(renderer,
                        rowIndex, vColIndex);

                if ((rowIndex == 6) || (rowIndex == 13)) {
                    c.setBackground(Color.lightGray);
                } else if ((rowIndex % 2) == 0 && !isCellSelected(rowIndex,
                        vColIndex)) {
                    c.setBackground(Color.pink);
                } // rows not shaded get a white background
                else {
                    c.setBackground(Color.white);
                }

                return c;
            }
        };

        // Runs each cell, numOfRows by numOfCol, through the overridden prepareRenderer. The
        // bounds match the table because numOfRows was set to the result count just before.
        for (int i = 0; i < numOfRows; i++) {
            for (int j = 0; j < numOfCol; j++) {
                TableCellRenderer currentRenderer = resultTable.getCellRenderer(i,
                        j);
                resultTable.prepareRenderer(currentRenderer, i, j);
            }
        }

        JScrollPane scroller = new JScrollPane(resultTable);
        btClose = new JButton("Close");
        btClose.addActionListener(this);
        // No listener is attached here, so pressing it has no effect from this class.
        btConfidence = new JButton("Confidence");

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 4));
        panel.add(new JLabel(" "));
        panel.add(new JLabel(" "));
        panel.add(btConfidence);
        panel.add(btClose);
        panel.add(new JLabel(" "));

        // The table is added directly rather than through the scroller, so its header has to be
        // placed in NORTH by hand.
        aFrame.getContentPane().add("North", resultTable.getTableHeader());
        aFrame.getContentPane().add("Center", resultTable);
        aFrame.getContentPane().add("South", panel);
        aFrame.pack();
        aFrame.setVisible(true);
    }

    /**
     * @param node
     * @param columnNames
     */
    private void getResultsAndFormROW(ModelNode node, Vector columnNames) {
        String key, value;

        //field instantiation
        HashMap hm = node.getNormalResults();
        Vector nextRow;
        Vector results = new Vector(hm.size());
        numOfRows = hm.size();

        // The update clause adds each row after the loop body has filled it. Rows come out in
        // HashMap iteration order, not sorted. An empty map gives a table with only the header.
        for (Iterator it = hm.keySet().iterator(); it.hasNext(); results.add(
                nextRow)) {

            // Both keys and values must be Strings, or these casts throw ClassCastException.
            key = (String) (it.next());

            value = (String) hm.get(key);
            nextRow = new Vector(2);

            nextRow.add(key);
            nextRow.add(value);
        }

        displayResults(results, columnNames);

    }
}
