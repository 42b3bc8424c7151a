/*
 * Hosts the editable diagram of the layered model: a scrolling DrawArea, a status bar, and menus
 * for saving to GIF, printing, zooming and adding or editing model elements. Menu commands are
 * routed through actionPerformed, which sets flags on DrawArea, such as addingCall and movingTask,
 * so that DrawArea can finish the operation on a later click. The window is hidden and reopened
 * rather than destroyed: closeWindow drops the DrawArea and tells the MainWindow, and openWindow
 * builds a fresh one. pageFormat is shared by Page Setup, Print and Print on Single Page, so a
 * setup choice carries over to later prints.
 */
package tordaTix;

import Acme.JPM.Encoders.GifEncoder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import lqnModel.Task;

/** 
 * View of the main area where are drawed all the elements of the model.
 */
public class ViewWindow extends JFrame implements ActionListener {

    /**************************************************
     *
     * Members
     *
     **************************************************/
    DrawArea draw;
    /**
     * Viewport wrapper for draw. closeWindow and openWindow swap its view.
     */
    JScrollPane drawScrollPane;
    /**
     * Owning main window, which supplies the model (parent.m), the reused task dialog and the
     * viewOn flag.
     */
    MainWindow parent;

    //status bar
    private JTextField statusBar;

    //menus
    JMenu selectionMenu, layerMenu;
    /**
     * Kept as fields so code elsewhere can enable them once a selection or processor exists.
     * createMenu starts them disabled.
     */
    JMenuItem addEntryMenu, addTaskMenu, moveTaskMenu, addCallMenu,
            addActivityMenu;

    /** 
     *  Properties for the printer.
     */
    public java.util.Properties printprefs = new java.util.Properties();

    /**
     * Stays null until first needed. It is then set to the printer's default page, or to the
     * user's Page Setup choice.
     */
    private PageFormat pageFormat;

    /**************************************************
     *
     * Constructor
     *
     **************************************************/
    ViewWindow(JFrame frame) {

        // Must be set before createMenu runs, because createMenu reads parent.m to decide whether
        // adding a task is allowed.
        parent = (MainWindow) frame;

        setTitle("LQN Viewer");

        printprefs = new java.util.Properties();

        setJMenuBar(createMenu());

        getContentPane().setLayout(new BorderLayout(15, 15));

        // Built after the menu bar, so any menu action reaches a non-null draw only once
        // construction has finished.
        draw = new DrawArea(parent, this);

        drawScrollPane = new JScrollPane(draw);
        drawScrollPane.setBackground(draw.getBackground());
        drawScrollPane.setOpaque(true);
        drawScrollPane.getVerticalScrollBar().setUnitIncrement(90); //set scroll speed...
        drawScrollPane.getHorizontalScrollBar().setUnitIncrement(40);

        statusBar = new JTextField();
        statusBar.setEditable(false);

        JPanel sPanel = new JPanel();
        sPanel.setLayout(new GridLayout(1, 1, 1, 1));
        sPanel.add(statusBar);

        getContentPane().add(drawScrollPane, BorderLayout.CENTER);
        getContentPane().add(sPanel, BorderLayout.SOUTH);

        // Needed so that processEvent receives the WINDOW_CLOSING event.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setSize(550, 550);
        setVisible(true);

    }

    /**************************************************
     *
     * Methods
     *
     **************************************************/

    /**
     * Method to change the text on the status bar.
     * @param newText new text that will be wrotten on the bar.
     */
    public void setStatusText(String newText) {
        statusBar.setText(newText);
    }

    protected void processEvent(AWTEvent e) {
        // Closing from the title bar goes through the same cleanup as the Close menu item. Super
        // is still called, so the frame's default close handling also runs.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            closeWindow();
        }

        super.processEvent(e);
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof JMenuItem) {
            // Each command is tested in turn with independent ifs. Only one can match because the
            // action commands are distinct.
            if ("Insert above".equals(evt.getActionCommand())) {
                draw.insertLayer(true);
            }

            if ("Insert below".equals(evt.getActionCommand())) {
                draw.insertLayer(false);
            }

            if ("Call".equals(evt.getActionCommand())) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
                draw.addingCall = true;
                statusBar.setText("Click on the target entry");
                // Records the call's source now. The casts require the current selection to be a
                // GraphicalEntry, or a ClassCastException is thrown. DrawArea completes the call
                // when addingCall is set and the target is clicked.
                draw.entrySource = (GraphicalEntry) (draw.selected);
            }

            if ("Task".equals(evt.getActionCommand())) {
                setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
                Task task = new Task();
                // Proposes the next sequential name. With 3 tasks in the model, the new one is
                // named "T4".
                task.setName("T" + (parent.m.getNumberTask() + 1));
                if (parent.taskDialog == null) {
                    // The dialog is created once and then reused through open(...). The final true
                    // marks it as adding a new task rather than editing one.
                    parent.taskDialog = new TaskDialog(parent, true, task, parent.m); //open the dialog for setting task attributes.
                } else {
                    parent.taskDialog.open(parent.m, task, true);
                // it's true when must addtask
                }
                setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
                // Runs after the dialog call has returned, so DrawArea sees the attributes the
                // user set.
                draw.addTask();

            }

            if ("Entry".equals(evt.getActionCommand())) {
                setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
                draw.addEntry();
                setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            }

            if ("Activity".equals(evt.getActionCommand())) {
                setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
                draw.addActivity();
                setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
            }

            if ("Edit".equals(evt.getActionCommand())) {
                draw.editSelected();
            }

            if ("Delete".equals(evt.getActionCommand())) {
                try {
                    draw.deleteSelected();
                } catch (BadIndexException b) {
                    new InfoDialog(this, "ERROR", b.toString());
                }
            }

            if ("Move".equals(evt.getActionCommand())) {
                setCursor(new Cursor(Cursor.MOVE_CURSOR));
                // DrawArea performs the move on the next click into a layer box while this flag is
                // set.
                draw.movingTask = true;
                statusBar.setText(
                        "Click on the layer box where you want to move the task");
            }
        }
    }

    /**
     * Method to create the menu that will be present in this window.
     * @return JMenuBar object created.
     */
    JMenuBar createMenu() {
        JMenuBar menu = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        // Accelerators: Ctrl+S save as GIF, Ctrl+F page setup, Ctrl+P print, Ctrl+1 single-page
        // print, Ctrl+Q close. In the View menu, Ctrl+Z zooms to fit and Ctrl+N returns to normal
        // size.
        fileMenu.add(new ViewSaveAsGraphicAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        fileMenu.addSeparator();
        fileMenu.add(new ViewPageSetUpAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        fileMenu.add(new ViewPrintAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        fileMenu.add(new ViewPrintOnOnePageAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));
        fileMenu.addSeparator();
        fileMenu.add(new ViewCloseAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
        menu.add(fileMenu);

        JMenu newMenu = new JMenu("New");

        layerMenu = new JMenu("Layer");
        JMenuItem insertAboveMenuItem = new JMenuItem("Insert above");
        insertAboveMenuItem.addActionListener(this);
        insertAboveMenuItem.setActionCommand("Insert above");
        layerMenu.add(insertAboveMenuItem);

        JMenuItem insertBelowMenuItem = new JMenuItem("Insert below");
        insertBelowMenuItem.addActionListener(this);
        insertBelowMenuItem.setActionCommand("Insert below");
        layerMenu.add(insertBelowMenuItem);
        newMenu.add(layerMenu);

        addTaskMenu = new JMenuItem("Task");
        addTaskMenu.addActionListener(this);
        addTaskMenu.setActionCommand("Task");
        newMenu.add(addTaskMenu);

        addEntryMenu = new JMenuItem("Entry");
        addEntryMenu.addActionListener(this);
        addEntryMenu.setActionCommand("Entry");
        newMenu.add(addEntryMenu);

        addActivityMenu = new JMenuItem("Activity");
        addActivityMenu.addActionListener(this);
        addActivityMenu.setActionCommand("Activity");
        newMenu.add(addActivityMenu);

        addCallMenu = new JMenuItem("Call");
        addCallMenu.addActionListener(this);
        addCallMenu.setActionCommand("Call");
        newMenu.add(addCallMenu);

        menu.add(newMenu);

        selectionMenu = new JMenu("Object");

        JMenuItem editMenuItem = new JMenuItem("Edit");
        editMenuItem.addActionListener(this);
        editMenuItem.setActionCommand("Edit");
        selectionMenu.add(editMenuItem);

        JMenuItem deleteMenuItem = new JMenuItem("Delete");
        deleteMenuItem.addActionListener(this);
        deleteMenuItem.setActionCommand("Delete");
        selectionMenu.add(deleteMenuItem);

        moveTaskMenu = new JMenuItem("Move");
        moveTaskMenu.addActionListener(this);
        moveTaskMenu.setActionCommand("Move");
        selectionMenu.add(moveTaskMenu);
        menu.add(selectionMenu);

        JMenu viewMenu = new JMenu("View");
        viewMenu.add(new ViewFitToWindowAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
        viewMenu.add(new ViewNormalSizeAction()).setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        menu.add(viewMenu);

        //Disable al the menus related to an object.
        selectionMenu.setEnabled(false);
        addEntryMenu.setEnabled(false);
        addActivityMenu.setEnabled(false);
        addCallMenu.setEnabled(false);
        layerMenu.setEnabled(false);
        // With no processor in the model a task has nothing to run on, so Task stays disabled.
        if (parent.m.getNumberProcessor() == 0) {
            addTaskMenu.setEnabled(false); // the user must add a processor first.
        }

        return menu;
    }

    /**
     * Close the window ViewWindow.
     */
    void closeWindow() { //called when the user close the window
        // Hides the window instead of disposing it, so openWindow can show it again. The DrawArea
        // is detached and dropped, and an empty panel takes its place.
        setVisible(false);
        drawScrollPane.setViewportView(new JPanel());
        draw = null;
        Runtime.getRuntime().gc(); //free memory
        // Tells the main window that the view is closed, which re-enables its menu entry for
        // reopening it.
        parent.viewOn = false;
        parent.viewMenu.setEnabled(true);
        setState(Frame.NORMAL);
    }

    /**
     * Open the window ViewWindow.
     */
    void openWindow() {
        // View
        draw = new DrawArea(parent, this);
        drawScrollPane.setViewportView(draw);
        parent.viewOn = true;
        parent.viewMenu.setEnabled(false);
        setSize(550, 550);
        setVisible(true);

    }

    /**
     * print the main drawing area.
     */
    void printPanel() {
        PrinterJob pj = PrinterJob.getPrinterJob();
        if (pageFormat == null) {
            pageFormat = pj.defaultPage();
        }
        // DrawArea splits the drawing into pages for the current format. The Book prints draw as
        // the Printable for that many pages.
        int numPages = draw.paginate(pageFormat);
        Book book = new Book();
        book.append(draw, pageFormat, numPages);
        pj.setPageable(book);
        // If the user cancels the print dialog, nothing is printed.
        if (pj.printDialog()) {
            try {
                pj.print();
            } catch (java.awt.print.PrinterException pe) {
                new InfoDialog(this, "ERROR", pe.toString());
            }
        }
    }

    class ViewSaveAsGraphicAction extends AbstractAction {

        public ViewSaveAsGraphicAction() {
            super("Save as GIF...");
        }

        public void actionPerformed(ActionEvent ev) {
            String fileName = new String();

            JFileChooser fileDialog = new JFileChooser();
            fileDialog.setCurrentDirectory(new File(System.getProperty(
                    "user.dir")));
            fileDialog.setMultiSelectionEnabled(false);
            if (fileDialog.showSaveDialog(draw) == JFileChooser.APPROVE_OPTION &&
                    fileDialog.getSelectedFile() != null) {
                fileName = fileDialog.getSelectedFile().getPath();
                Dimension dim = draw.getNormalSize();
                // Renders into an off-screen image at the drawing's normal size. The scale is
                // forced to 1 and drawOnScreen is turned off while painting, then both are
                // restored, so the on-screen zoom does not affect the file.
                Image image = draw.createImage(dim.width, dim.height);
                Graphics graphics = image.getGraphics();

                float defaultScale = draw.getScale();
                draw.setScale(1);
                draw.drawOnScreen = false;
                draw.paintComponent(graphics);
                draw.drawOnScreen = true;
                draw.setScale(defaultScale);

                FileOutputStream fout = null;
                try {
                    fout = new FileOutputStream(fileName);
                    GifEncoder encoder = null;
                    try {
                        encoder = new GifEncoder(image, fout);
                        encoder.encode();
                        // Closes on success. If encoding fails, the error is shown and the stream
                        // is closed quietly. A file that cannot be opened is reported without
                        // encoding.
                        fout.close();
                    } catch (IOException ex2) {
                        new InfoDialog(null, "ERROR", ex2.toString());
                        try { fout.close(); } catch (IOException ex3) { }
                    }
                } catch (FileNotFoundException ex1) {
                    new InfoDialog(null, "ERROR", ex1.toString());
                }

                graphics.dispose();
                fout = null;
            }
        }
    }

    class ViewPageSetUpAction extends AbstractAction {

        public ViewPageSetUpAction() {
            super("Page Setup...");
        }

        public void actionPerformed(ActionEvent ev) {
            PrinterJob pj = PrinterJob.getPrinterJob();
            if (pageFormat == null) {
                pageFormat = pj.defaultPage();
            }
            // Stores the user's choice, which is used by the next print.
            pageFormat = pj.pageDialog(pageFormat);
        }
    }

    class ViewPrintAction extends AbstractAction {

        public ViewPrintAction() {
            super("Print...");
        }

        public void actionPerformed(ActionEvent ev) {
            printPanel();
        }
    }

    class ViewPrintOnOnePageAction extends AbstractAction {

        public ViewPrintOnOnePageAction() {
            super("Print on Single Page...");
        }

        public void actionPerformed(ActionEvent ev) {
            Dimension normalSize = draw.getNormalSize();
            float defaultPageScale = 1;
            // An empty drawing, with zero width or height, prints nothing and avoids dividing by
            // zero.
            if (normalSize.width > 0 && normalSize.height > 0) {
                if (pageFormat == null) {
                    PrinterJob pj = PrinterJob.getPrinterJob();
                    pageFormat = pj.defaultPage();
                }
                double paperWidth = pageFormat.getImageableWidth();
                double paperHeight = pageFormat.getImageableHeight();
                float scaleX = (float) paperWidth / normalSize.width;
                float scaleY = (float) paperHeight / normalSize.height;
                // Shrinks only, never enlarges, and uses the smaller ratio so both dimensions fit.
                // For example, an imageable area of 468x648 and a drawing of 936x648 give scaleX
                // 0.5 and scaleY 1.0, so the scale is 0.5. A drawing smaller than the page keeps
                // scale 1.
                if (scaleX < 1.0f || scaleY < 1.0f) {
                    if (scaleX < scaleY) {
                        defaultPageScale = scaleX;
                    } else {
                        defaultPageScale = scaleY;
                    }
                }

                float defaultScale = draw.getScale();
                draw.setScale(defaultPageScale);
                printPanel();
                // Restores the user's zoom after printing.
                draw.setScale(defaultScale);
            }
        }
    }

    class ViewCloseAction extends AbstractAction {

        public ViewCloseAction() {
            super("Close");
        }

        public void actionPerformed(ActionEvent ev) {
            closeWindow();
        }
    }

    class ViewFitToWindowAction extends AbstractAction {

        public ViewFitToWindowAction() {
            super("Zoom to Fit");
        }

        public void actionPerformed(ActionEvent ev) {
            // Scales the drawing to the visible viewport area, not to the whole frame.
            draw.scaleToFit(drawScrollPane.getViewport().getExtentSize());
        }
    }

    class ViewNormalSizeAction extends AbstractAction {

        public ViewNormalSizeAction() {
            super("Zoom 100%");
        }

        public void actionPerformed(ActionEvent ev) {
            draw.scaleToOriginal();
        }
    }
}
