/*
 * Lets the user describe a submodel as a reusable component and save it as an XML file. The
 * constructor picks the submodel, creating one with a warning when none is passed. It copies the
 * submodel's parameter and rep-processor maps, lays out four add/edit/delete lists, and in edit
 * mode fills the ID and port lists. Button clicks go to actionPerformed. It opens port or
 * parameter dialogs and removes entries from the backing maps and lists together. On OK it writes
 * the interface and parameters to a file named after the ID, then makes pseudos in the model.
 */
package tordaTix;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lqnModel.Model;

import lqnXML.Parameter;
import lqnXML.Port;
import lqnXML.SubModel;
import lqnXML.SubModelInterface;
import lqnXML.XmlParser;

public class ComponentDialog extends MyDialog implements ActionListener {
    MyList inPorts, outPorts, repProcessor, paramNames;
    JPanel gridPanel;
    JPanel infoPanel, idPanel, repPanel;
    JTextField id;
    JLabel idLabel;
    SubModelInterface subInter;
    /**
     * Both start as the submodel's own maps and are then replaced by LinkedHashMap copies, so
     * adding or removing keys here leaves the submodel's maps untouched. Ports are not copied:
     * port deletions act directly on the interface's maps.
     */
    HashMap param, repPros;
    Model model;
    /**
     * Fixed text handed to the XML writer as the component description; nothing in this class
     * changes it.
     */
    private String subDiscrip;
    SubModel subModel;

    

    public ComponentDialog(MainWindow w, Model md, boolean creation, SubModel sm) {
        super(w, "Save As Component", creation);
        model = md;
        subDiscrip = new String("Discription NOT given");
        // A null submodel gets a new one named "mySUB", registered on the window, with a warning.
        // terminateWindow is called, but construction still carries on, so the fields below are
        // built from that new submodel.
        if (sm != null) {
            subModel = sm;
       
        } else {
            subModel = new SubModel("mySUB", md);
            w.setSubModel(subModel);
            new InfoDialog(w, "Warning",
                           "Not Enough Info to manage this dialog box");
            terminateWindow();
        }

        subInter = subModel.getSubInterface();
        param = subModel.getParameters();
        repPros = subModel.getSubInterface().getRepProcessors();

        id = new JTextField(FIELD_LENGTH);
        idLabel = new JLabel("ID", JLabel.LEFT);

        inPorts = new MyList("In Ports", "In Ports");
        outPorts = new MyList("Out Ports", "Out Ports");
        repProcessor = new MyList("Rep-Processors", "Rep-Processors");
        // LinkedHashMap(map) inserts entries in the source map's iteration order and keeps that
        // order afterwards.
        repPros = new LinkedHashMap(repPros);
        paramNames = new MyList("Parameters", "Parameters");
        param = new LinkedHashMap(param);

        idPanel = new JPanel();
        idPanel.setLayout(new FlowLayout());
        repPanel = new JPanel();
        repPanel.setLayout(new FlowLayout());
        infoPanel = new JPanel();
        infoPanel.setLayout(new GridLayout(2, 1));
        gridPanel = new JPanel();
        gridPanel.setLayout(new GridLayout(1, 4));

        addPanels();


        butOk.addActionListener(this);
        butCancel.addActionListener(this);

        inPorts.btAdd.addActionListener(this);
        inPorts.btDelete.addActionListener(this);
        inPorts.btEdit.addActionListener(this);

        outPorts.btAdd.addActionListener(this);
        outPorts.btDelete.addActionListener(this);
        outPorts.btEdit.addActionListener(this);

        paramNames.btAdd.addActionListener(this);
        paramNames.btDelete.addActionListener(this);
        paramNames.btEdit.addActionListener(this);

        repProcessor.btAdd.addActionListener(this);
        repProcessor.btDelete.addActionListener(this);
        repProcessor.btEdit.addActionListener(this);



        // Existing data is loaded only when editing, not creating, and only if the submodel has an
        // interface.
        if ((!creation) && (subInter != null)) {



            doEditProcess();



        }
        setSize(400, 400);
        validateWindow();
    }



    private void addPanels() {
        idPanel.add(idLabel);
        idPanel.add(id);

        // The string constraints "North", "Center" and "South" are the BorderLayout region names.
        getContentPane().setLayout(new BorderLayout());
        infoPanel.add(idPanel);

        gridPanel.add(inPorts);
        gridPanel.add(outPorts);
        gridPanel.add(repProcessor);
        gridPanel.add(paramNames);
        getContentPane().add("North", infoPanel);
        getContentPane().add("Center", gridPanel);
        getContentPane().add("South", butPanel);
    }



    /**
     * Puts the submodel's name in the ID field and adds each in-port and out-port key to its list,
     * in the order the interface maps iterate them.
     */
    private void doEditProcess() {
        // this method fills fields with existing data


        id.setText(subModel.getName());

        // filling in ports downlist

        Iterator it = subInter.getInPorts().keySet().iterator();
        while (it.hasNext()) {
            inPorts.add((String) it.next());
        }
        it = subInter.getOutPorts().keySet().iterator();
      
        while (it.hasNext()) {
            outPorts.add((String) it.next());
        }

    }



    /**
     * Only the ID length can fail this check: "ab" passes, while "a" or an empty field fails.
     */
    private boolean validateDialogInfo() {
        if (id.getText().length() >= 2 &&
            inPorts.getItemCount() >= 0 &&
            outPorts.getItemCount() >= 0)
            return true;
        return false;
    }



    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == inPorts.btAdd) {
            // The last flag is true for in-port actions and false for out-port ones. The flag
            // before it is true when adding (no port given) and false when editing an existing
            // port.
            new PortDialog(parent, this, null, true, true);
        }

        if (e.getSource() == inPorts.btEdit) {
            String name = inPorts.getSelectedItem();
            // The edit dialog opens only if the selected name is still a key in the interface's
            // in-port map.
            if (subInter.getInPorts().containsKey(name)) {
                Port p = (Port)subInter.getInPorts().get(name);
                new PortDialog(parent, this, p, false, true);
            }
        }

        if (e.getSource() == inPorts.btDelete){
            String name = inPorts.getSelectedItem();
            // The port is removed from the interface map and the list together, keeping the two in
            // step. When the list empties, edit and delete are disabled because nothing can be
            // selected.
            subInter.getInPorts().remove(name);
            inPorts.remove(name);
            if (inPorts.getItemCount()>0)
                inPorts.select(0);
            else{
                inPorts.btDelete.setEnabled(false);
                inPorts.btEdit.setEnabled(false);
            }
        }




        if (e.getSource() == outPorts.btAdd) {
            new PortDialog(parent, this, null, true, false);
        }

        if (e.getSource() == outPorts.btEdit) {
            String name = outPorts.getSelectedItem();
            if (subInter.getOutPorts().containsKey(name)) {
                Port p = (Port)subInter.getOutPorts().get(name);
                new PortDialog(parent, this, p, false, false);
            }
        }

        if (e.getSource() == outPorts.btDelete){
            String name = outPorts.getSelectedItem();
            subInter.getOutPorts().remove(name);
            outPorts.remove(name);
            if (outPorts.getItemCount()>0)
                outPorts.select(0);
            else{
                outPorts.btDelete.setEnabled(false);
                outPorts.btEdit.setEnabled(false);
            }
        }



        if (e.getSource() == paramNames.btAdd)
            new ParameterDialog(parent, this, null, true);

        if (e.getSource() == paramNames.btEdit) {
            String name = paramNames.getSelectedItem();
            // Parameters are looked up in this dialog's own map, which starts in the constructor
            // as a copy of the submodel's parameters.
            if (param.containsKey(name)) {
                Parameter p = (Parameter)param.get(name);
                new ParameterDialog(parent, this, p, false);
            }
        }

        if (e.getSource() == paramNames.btDelete){
            String name = paramNames.getSelectedItem();
            // Removes the parameter only from this dialog's copy, which is what OK later writes.
            param.remove(name);
            paramNames.remove(name);
            if (paramNames.getItemCount()>0)
                paramNames.select(0);
            else{
                paramNames.btDelete.setEnabled(false);
                paramNames.btEdit.setEnabled(false);
            }
        }



        if (e.getSource() == butOk) {
            if (validateDialogInfo())
            {
                // The file name is the ID plus ".xml", so ID "pump" gives "pump.xml", a path
                // relative to the working directory.
                File subModelFile = new File(id.getText()+".xml");
                XmlParser xp= new XmlParser(model);
                if(xp.jLQNtoXMLsubModel(model,subModelFile,subInter,param,subDiscrip))
                {
                    // Pseudos are created and the dialog closed only after the XML write reports
                    // success. On failure the dialog stays open with an error message.
                    model.createPseudosForSubModel();
                   terminateWindow();
                }
                else
                new InfoDialog(parent,"ERROR",
                               "Couldn't parse the information to XML");
            }
            else
            new InfoDialog(parent,
                           "UNSUCCESS",
                           "Invalid Information Provided \n Check Slot ID, In-Port and Out-Port");

        }

        if (e.getSource() == butCancel) {
            terminateWindow();
        }

    }

}
