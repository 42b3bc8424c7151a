/*
 * Draws the model's tasks as stacked layers of boxes in a scrollable panel, with arrows for each
 * task's bottleneck call-outs, and offers a right-click menu for the task under the cursor.
 * updateLayersBNS rebuilds the Layer array from the parent window's model. paintComponent then
 * lays the layers out top to bottom, draws the arrows over them and sets the preferred size from
 * the layer count. A right click stores the hit task in selectedGTask, which the menu actions in
 * actionPerformed read later. The saturation-breakdown item toggles one panel-wide mode flag and
 * the display flags of the selected task and its call-out targets, which decides which kind of
 * arrow drawBNScalls draws.
 */
package tordaTix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import lqnModel.EvaluateLayer;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Task;

public class BNSDrawArea extends JPanel implements MouseListener,Printable, MouseMotionListener, ActionListener{

	/**
	 * Layout sizes in pixels: box width, outer margin, padding around the text inside a box, and
	 * the gaps between layers and between tasks.
	 */
	static final int BOX_WIDTH_BNS = 50;
	static final int MARGIN_BNS = 10;
	static final int BOX_MARGIN_BNS = 5;
	static final int V_INTERVAL_BNS = 90;
	static final int H_INTERVAL_BNS = 100;
	static final int MAX_TASK_IN_LAYER_BNS = 15;

	/**
	 * True while a saturation breakdown is shown; it is one flag for the whole panel, so the next
	 * choice of the menu item turns the mode off for whatever task is then selected.
	 */
	boolean saturationBrakedownMode;

	Model m;

	MainWindow  parent;
	BNSView bnsView;
	Layer [] layerList;

	/**
	 * Set by the hit test on each right click; it is null when the last layer searched found
	 * nothing, and every menu action that uses it checks for that.
	 */
	GraphicalTask selectedGTask;

	int boxHeight;  // box height for task
	int numberOfLayer;
	int numberOfArrow;
	int maxLayerWidth;

	int height;

	int firstDisplayedLayer;

	/**
	 * True only until the first paint, so the scroll pane is revalidated once after the preferred
	 * size is first known.
	 */
	boolean updateScrollPane;

	/**
	 * True spaces the layers by their real heights for the screen; false puts them at fixed steps
	 * from the origin, for file output.
	 */
	boolean drawOnScreen;

	JPopupMenu taskMenu;
	JMenuItem openMenuItem;
	JMenuItem performanceMetricsItem;
	JMenuItem bnsValueMenuItem;
	JMenuItem callPathMenuItem;
	JMenuItem saturationBMenuItem;

	/**
	 * p must be a MainWindow, and parent is set first because updateLayersBNS reads parent.m at
	 * once.
	 */
	public BNSDrawArea(JFrame p, BNSView bnsv){

		parent = (MainWindow) p;

		this.bnsView = bnsv;

		saturationBrakedownMode = false;

		// set background color
		setBackground(new Color(220,230,255));

		// Layers are built before the mouse listeners are attached, so no click handler can run
		// against a null layerList.
		updateLayersBNS();

		updateScrollPane = true;

		drawOnScreen = true;

		selectedGTask = null;

		// define the taskMenu
		taskMenu = new JPopupMenu();
		openMenuItem = new JMenuItem("Open");
		performanceMetricsItem = new JMenuItem("Performance Metrics");
		bnsValueMenuItem = new JMenuItem("BNS Value");
		callPathMenuItem = new JMenuItem("Show Call Path");
		saturationBMenuItem = new JMenuItem("Show Saturation Breakdown");

		taskMenu.add(openMenuItem);
		taskMenu.add(performanceMetricsItem);
		taskMenu.add(bnsValueMenuItem);
		taskMenu.add(callPathMenuItem);
		taskMenu.add(saturationBMenuItem);

		openMenuItem.addActionListener(this);
		performanceMetricsItem.addActionListener(this);
		bnsValueMenuItem.addActionListener(this);
		callPathMenuItem.addActionListener(this);
		saturationBMenuItem.addActionListener(this);

		addMouseListener(this);
		addMouseMotionListener(this);

	}


	/**
	 * Recomputes each task's layer with EvaluateLayer, then makes one Layer per layer index and
	 * adds a GraphicalTask for every model task to the layer its Task reports. layerList has 100
	 * slots, so layer indices must stay below 100. A BadIndexException during this work is
	 * reported as a full-layer error, and tasks not yet added stay out of the diagram.
	 */
	void updateLayersBNS(){
		try{
			m = parent.m;

			//new model, update layers
			EvaluateLayer.update(m);

			numberOfLayer = m.getNumberOfLayers();

			// limits us to only 100 layers
			layerList = new Layer[100];

			// creer les layers
			for (int i=0; i<numberOfLayer; i++) {
				layerList[i] = new Layer(i);
			}

			// construire les taches
			for (Iterator j=((m.getTasks()).values()).iterator();j.hasNext();){
				Task tache = (Task) j.next();

				GraphicalTask gt = new GraphicalTask(tache);

				layerList[tache.getLayer()].addTask(gt);
			}
		} catch (BadIndexException bie){
			new InfoDialog(parent, "ERROR", "A layer holds at most 15 tasks");
		}
	}

	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mousePressed(MouseEvent e){}

	/**
	 * Only the right button is handled: layers are searched in order, and the first layer whose
	 * findTask hits the point shows the popup at the click.
	 */
	public void mouseClicked(MouseEvent e){

		if (e.getButton() == MouseEvent.BUTTON3){
			// remove listeners from the drawArea
			removeMouseListener(this);

			for( int i = 0 ; i< numberOfLayer ; i++){

				if( (selectedGTask = layerList[i].findTask(e.getX(), e.getY())) != null ){

					taskMenu.show(e.getComponent(), e.getX(), e.getY());

					break;

				}
			}

			// add listeners back to the drawArea
			addMouseListener(this);

			return;
		}

	}

	public void mouseDragged(MouseEvent e){

	}

	public void mouseMoved(MouseEvent e){

	}

	/**
	 * Dispatches on which popup item fired; the task-based actions work on the task stored by the
	 * last right click.
	 */
	public void actionPerformed(ActionEvent ae){
		if (ae.getSource() == openMenuItem){
			if( selectedGTask != null) new TaskDialog(parent, false, selectedGTask.task, m);
		}
		else if (ae.getSource() == performanceMetricsItem){
			if( selectedGTask != null) new ViewResultTable(selectedGTask.task);
		}
		else if (ae.getSource() == bnsValueMenuItem){
			System.out.println("Implement... BNS Value!");
		}
		else if (ae.getSource() == callPathMenuItem){
			System.out.println("Implement... Show Call Path!");
		}
		else if (ae.getSource() == saturationBMenuItem){
			if( selectedGTask != null){
				// Turning on: flag the selected task, set the mode, flag its call-out targets,
				// call getSB on it, then repaint so drawBNScalls takes the entry-level path.
				if(!saturationBrakedownMode){
					selectedGTask.setSBandEntDisplaysON();
					saturationBrakedownMode = true;
					// A task with no BNS data or no call-out names has no call-out targets to flag.
					setCallOutTaskEntryDisplayFlag(true);
					selectedGTask.getSB();
					repaint();
				}
				else{
					// Turning off clears the saturation and entry displays of the current
					// selection and its call-out targets, then repaints with task-to-task arrows.
					saturationBrakedownMode = false;
					selectedGTask.clearSBandEntDisplays();
					setCallOutTaskEntryDisplayFlag(false);
					repaint();
				}
			}
		}

	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
		throws PrinterException {
		return PAGE_EXISTS;
	}

	/**
	 * The arrows are drawn after the boxes, so they paint on top of them.
	 */
	public void paintComponent(Graphics g){

		g.setFont(getFont());

		super.paintComponent(g);

		// Box height is the font's line height plus padding above and below, e.g. 15 + 2*5 = 25;
		// it is recomputed on each paint, so a font change resizes the boxes.
		boxHeight = getFontMetrics( g.getFont() ).getHeight() + 2*BOX_MARGIN_BNS;

		int width;

		try {
			width = drawBNSLayers(g);
			drawBNScalls(g);

			height = 0;

		} catch(BadIndexException bie){
			// On a layout error the width counts as 0; setDimensions still adds the margins.
			width = 0;

		}

		// Height doubles one pass of layer gaps, margins and boxes: 3 layers with boxHeight 25
		// give 2*(90*2 + 20 + 50) = 500.
		setDimensions(width, 2 * (V_INTERVAL_BNS * (numberOfLayer -1) + 2*MARGIN_BNS + 2 * boxHeight));

		// update ScrollPane only when done resizing
		if (updateScrollPane){
			revalidate();
			updateScrollPane = false;
		}
	}

	/**
	 * Returns the widest layer's width, and also stores each layer's own width on it with
	 * setLayerWidth.
	 */
	private int drawBNSLayers(Graphics g) throws BadIndexException{

		int width;
		int maxWidth = 0;

		Rectangle rect = new Rectangle(MARGIN_BNS, MARGIN_BNS, BOX_WIDTH_BNS, boxHeight);

		// dessiner chaque layer de tache
		for (int i=0;i<numberOfLayer;i++) {

			// draw in graphics context
			if (drawOnScreen){
				// rect.y starts at MARGIN_BNS, so the first layer sits at margin + its height +
				// margin (10+25+10 = 45 for a height of 25), and each later layer sits one
				// previous-layer height plus V_INTERVAL_BNS lower (45+25+90 = 160).
				if ( (i-1) >= 0 ){
					rect.y += layerList[i-1].height + V_INTERVAL_BNS;
				}
				else {
					rect.y += layerList[i].height + MARGIN_BNS;
				}
				rect.x = MARGIN_BNS;
			}
			// draw in file
			else{
				// In file mode layer i sits at y = i*90, with no margins.
				rect.x = 0;
				rect.y = i * V_INTERVAL_BNS;
			}

			// draw the tasks
			width = layerList[i].drawBNS(g, rect, BOX_MARGIN_BNS, H_INTERVAL_BNS, drawOnScreen);
			layerList[i].setLayerWidth(width);

			if (width > maxWidth) maxWidth = width;
		}

		return(maxWidth);
	}

	/**
	 * For each task with BNS data, draws arrows from its phases' call-out boxes to the target
	 * entries when both its saturation and entry displays are on; otherwise it draws one
	 * task-to-task arrow per call-out task name.
	 */
	private void drawBNScalls(Graphics g){

		if( layerList == null) return;

		for( int i = 0; i < numberOfLayer; i++){

			GraphicalPhase gp;
			Layer layer = layerList[i];
			GraphicalTask[] gtArray = layer.getGraphicalTasks();

			for( int j = 0; j < layer.numberOfTask; j++){

				GraphicalTask gt = gtArray[j];
				Task tt = gtArray[j].task;

				if( tt.getBNS() == null) continue;

				if(gt.DISPLAY_SB && gt.DISPLAY_ENTRIES){
					for(int c = 0; c<gt.numberOfEntry; c++){

						for(Enumeration ee = gt.entryList[c].graphPhase.elements(); ee.hasMoreElements();){

							gp = (GraphicalPhase)ee.nextElement();

							for(Iterator iii = (gp.callOutBoxes).values().iterator(); iii.hasNext();){

								PhaseCallFractionBox calloutBox = (PhaseCallFractionBox) iii.next();

								// The target GraphicalEntry is found by task name and then by
								// entry name; both lookups must succeed, since ent is used at
								// once.
								GraphicalEntry ent = this.getTask(calloutBox.destTask.getName()).getGraEntry(calloutBox.destEnty.getName());

								System.out.print("Entry name is ---" + calloutBox.destEnty.getName());

								System.out.print("Its (x, y)codinates are --- " + ent.x + "  " + ent.y);
								calloutBox.drawArrow(g, ent);
							}

						}
					}
				}
				else{
					String [] destName = tt.getBNS().getCallOutTaskNames();

					if( destName == null)
						continue;


					for( int k = 0; k < destName.length ; k++){

						GraphicalTask destGraTask = getTask(destName[k]);
						Arrow arr = new Arrow();
						// Each arrow gets a fresh GenericCall, not one from the model.
						GenericCall call = new GenericCall();

						try{
							arr.draw(g, gt, destGraTask, call, boxHeight);
						}catch(BadIndexException e){
							System.out.print("BadIndexExcreption");
						}
					}
				}
			}
		}

	}

	/**
	 * Adds a margin on each side of the width: a widest layer of 400 gives a preferred width of
	 * 420.
	 */
	private void setDimensions(int width, int height){
		this.height = height;
		maxLayerWidth = width + MARGIN_BNS * 2;
		setPreferredSize(new Dimension(maxLayerWidth, height));
	}

	/**
	 * For each call-out task name, takes the first GraphicalTask with that name in layer order.
	 * true turns on its entry display, and false clears both its saturation and entry displays. A
	 * name that no layer holds is only logged. selectedGTask must be non-null.
	 */
	private void setCallOutTaskEntryDisplayFlag( boolean DISPLAYFLAG){
		if( selectedGTask.task.getBNS() == null || selectedGTask.task.getBNS().getCallOutTaskNames() == null) return;
		String [] destName = selectedGTask.task.getBNS().getCallOutTaskNames();

		for( int k = 0; k < destName.length ; k++){
			String name = destName[k];
			GraphicalTask gt = null ;

			for(int y = 0; y < numberOfLayer; y ++){
				gt = layerList[y].getTask(name);
				if(gt != null)
					break;
			}

			if(gt != null){
				if( DISPLAYFLAG)
					gt.setEntDisplayFlageON();
				else
					gt.clearSBandEntDisplays();
			}
			else{
				System.out.println("Couldn't get the GraphicalTask from the Layer by its Name");
			}
		}
	}

	/**
	 * Linear search in layer order: the first layer holding the name wins, and the result is null
	 * when no layer holds it.
	 */
	public GraphicalTask getTask(String taskName){
		GraphicalTask tk;

		for( int i = 0; i<numberOfLayer; i++){
			if( (tk = layerList[i].getTask(taskName)) != null)
				return tk;
		}

		return null;
	}
}
