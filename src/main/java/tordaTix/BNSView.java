/*
 * Hosts a BNSDrawArea in a scroll pane, with a read-only status line below and a CardLayout that
 * holds a "bottle" card and a "saturation" card. The constructor builds the bottle card and shows
 * the window. showSaturation builds a second draw area on the saturation card and flips to it, and
 * showBottleNeck flips back. Closing goes through processEvent to closeWindow, which hides the
 * window, drops the draw area and clears the parent's bnsViewOn flag. openWindow builds a new draw
 * area from the parent's current model and sets the flag again.
 */
package tordaTix;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class BNSView extends JFrame implements ActionListener{

	BNSDrawArea draw;
	JPanel commonPanel;
	JPanel saturationPanel;
	JPanel bottlePanel;
	JScrollPane drawScrollPane;
	MainWindow parent;

	private JTextField statusBar;

	/**
	 * frame must be a MainWindow; the draw area takes it as its parent too.
	 */
	BNSView(JFrame frame){

		parent=(MainWindow)frame;

		this.setTitle("Bottleneck Strength Viewer");
		this.draw = new BNSDrawArea(parent, this);

		drawScrollPane = new JScrollPane(draw);
		drawScrollPane.setBackground(draw.getBackground());
		drawScrollPane.setForeground(Color.lightGray);
		drawScrollPane.setOpaque(true);

		// use a fixed unit increment (easier to browse thru' the diagram)
		JScrollBar sb = drawScrollPane.getVerticalScrollBar();
		// One scroll unit moves one layer gap (90) vertically or one task gap (100) horizontally.
		sb.setUnitIncrement(BNSDrawArea.V_INTERVAL_BNS);
		sb = drawScrollPane.getHorizontalScrollBar();
		sb.setUnitIncrement(BNSDrawArea.H_INTERVAL_BNS);

		bottlePanel = new JPanel();
		bottlePanel.setLayout(new BorderLayout(15,15));

		bottlePanel.add(drawScrollPane, BorderLayout.CENTER);

		statusBar = new JTextField();
		statusBar.setEditable(false);
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridLayout(1,1, 1, 1));
		statusPanel.add(statusBar);

		commonPanel = new JPanel();
		commonPanel.setLayout(new CardLayout());		

		commonPanel.add(bottlePanel, "bottle");
		saturationPanel = new JPanel();
		commonPanel.add(saturationPanel, "saturation");

		this.getContentPane().add(commonPanel);
		this.getContentPane().add(statusPanel, BorderLayout.SOUTH);

		// Window events must be enabled for processEvent to see WINDOW_CLOSING.
		this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setSize(550,550);
		setVisible(true);
	}

	/**
	 * Each call adds a new draw area and scroll pane to the saturation card and replaces draw and
	 * drawScrollPane, so closeWindow and openWindow then act on this newest pane, while the bottle
	 * card keeps its own.
	 */
	public void showSaturation(){

		this.setTitle("SaturationBlock Viewer");

		saturationPanel.setLayout(new BorderLayout(15,15));

		draw = new BNSDrawArea(parent, this);
		drawScrollPane = new JScrollPane(draw);
		drawScrollPane.setBackground(draw.getBackground());
		drawScrollPane.setForeground(Color.lightGray);
		drawScrollPane.setOpaque(true);

		// use a fixed unit increment (easier to browse thru' the diagram)
		JScrollBar sb = drawScrollPane.getVerticalScrollBar();
		sb.setUnitIncrement(BNSDrawArea.V_INTERVAL_BNS);
		sb = drawScrollPane.getHorizontalScrollBar();
		sb.setUnitIncrement(BNSDrawArea.H_INTERVAL_BNS);

		saturationPanel.add(drawScrollPane, BorderLayout.CENTER);

		((CardLayout)commonPanel.getLayout()).show(commonPanel, "saturation");
	}

	public void showBottleNeck(){
		this.setTitle("Bottleneck Strength Viewer");
		((CardLayout)commonPanel.getLayout()).show(commonPanel, "bottle");
	}

	public void setStatusText(String str){
		statusBar.setText(str);
	}

	public void actionPerformed(ActionEvent ae){
	}

	protected void processEvent(AWTEvent e){
		// closeWindow runs before the default handling of the closing event.
		if( e.getID()== WindowEvent.WINDOW_CLOSING){
			closeWindow();
		}
		super.processEvent(e);
	}

	/**
	 * Swapping the viewport drops the panel's reference to the draw area.
	 */
	void closeWindow(){

		this.setVisible(false);

		drawScrollPane.setViewportView(new JPanel());
		draw = null;

		//garbage collection
		System.gc();

		parent.bnsViewOn=false;
		// Leaves the frame de-iconified for the next openWindow.
		this.setState(Frame.NORMAL);
	}

	/**
	 * A new BNSDrawArea rereads the parent's model, so reopening shows the model as it is now.
	 */
	void openWindow(){

		draw = new BNSDrawArea (parent, this);

		drawScrollPane.setViewportView(draw);
		parent.bnsViewOn=true;
		this.setSize(550,550);
		this.setVisible(true);
	}

}
