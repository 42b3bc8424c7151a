package tordaTix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Vector;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.Model;
import lqnModel.Phase;

// Graphical class represents entries of a task
// task entries include a name and a set of activities
class GraphicalEntry extends GraphicalObject{
    
    transient Entry entry; // set of activities and other parameters of the entry
    GraphicalTask father;  // father of this entry -> task

    // set of calls form this entry to other entries
    private transient Vector callList;
    /**
     * Always equals the size of callList; only addCall changes it.
     */
    int numberOfCall; // number of calls from this entry
    private boolean arrowOverDrawn;
    int margin;

    Vector graphicalActivities;
    final int RECT_WIDTH = 30;
    final int RECT_LENGTH = 20;
    final int CIRCLE_DIMEN = 15;

    public Vector graphPhase; //Graphical Phases (GraphicalPhase objects)
    
    // Constructor : create an entry of a task
    GraphicalEntry(Entry e, GraphicalTask f) {
	entry = e;
	father = f;
	callList = new Vector(); // create vectors explicitly
	graphicalActivities = new Vector();

	numberOfCall = 0;
	arrowOverDrawn = false; // the state of drawing entry's arrows
	graphPhase = new Vector(1); //new graph phase
    }

    public void updateLayerInTask(Model mod) throws BadIndexException {}

    public int getNumberCall() {
 	return numberOfCall;
    }
    
    // add a call from this entry
    public void addCall(Arrow a) throws BadIndexException {
	// Unlike GraphicalActivity, going over Entry.MAXCALL throws instead of dropping the call.
	if(numberOfCall < Entry.MAXCALL){
	    callList.add(a);
	    numberOfCall++;
	}
	else throw new BadIndexException("Maximum number of calls exceeded: " + this.getName());
    }

    /**
     * Any index outside 0..numberOfCall-1 throws BadIndexException.
     */
    public Arrow getCall(int index) throws BadIndexException {
	if(index >= 0 && index < numberOfCall)
	    return (Arrow)callList.elementAt(index);
	else throw new BadIndexException();
    }
    
    // check that a call to an entry exist
    public boolean existCall(Arrow a) throws BadIndexException {
	for(int i=0;i<numberOfCall;i++){
	    Arrow tmp = getCall(i);
	    if(tmp.getName().equals(a.getName()))
		return true;
	}
	return false;
    }
    
    // delete an entry -> remove the calls from this entry, then the entry
    // from its task
    public void remove(Model model, MainWindow mainFrame) throws BadIndexException {
	// Outgoing calls go first, then the entry leaves the model task, then this graphical task.
	for(int i=0;i<getNumberCall();i++){
		getCall(i).remove(model, mainFrame);
	}
	father.task.removeEntry(entry);
	father.removeEntry(this);
    }

    public String getName(){ return entry.getName();}
    
    public void openDialog(MainWindow parent, Model model){
	new EntryDialog(parent, false, entry, father.task, model);
    }

    // create a rectangular box to represent an entry
    public int draw(Graphics g, Rectangle rect, int boxMargin, boolean draw) {
    	x = rect.x;
	y = rect.y;
	width = super.drawBox(g, entry.getName(), rect, boxMargin, draw);
	height = rect.height;
	return width;
    }

    public void setArrowOver(boolean b){
	arrowOverDrawn = b;
    }

    public boolean getArrowOver(){
	return arrowOverDrawn;
    }

    //-----------------------------------------------------------------
    // Draw the activities of this entry in the STD diagram
    public int drawActivities(Graphics g, Activity act) {
	// The connector is drawn 50 px down from the entry box, and the activity chain starts there. x
	// and y are restored at the end, so the entry's own position does not change.
	int x1, y1; 
	x1 = this.x; 
	y1 = this.y;
	
	this.y += 50;
	
	Line2D.Double line = new Line2D.Double(x1,y1,x1,this.y); 
	
	// Drawing of the Line from the Node to the Activity
	Graphics2D g2 = (Graphics2D)g;
	// The caller's colour is saved and restored, so only the connector is drawn in blue.
	Color colcopy = g2.getColor();
	g2.setColor(Color.blue);
	g2.draw(line);           
	// Arrow head: two strokes from the line's end, 5 px to each side and 7 px back up.
	g2.draw(new Line2D.Double(x1,this.y, x1+5, this.y-7));
	g2.draw(new Line2D.Double(x1,this.y, x1-5, this.y-7));
	g2.setColor(colcopy);

	draw(act, g);
	
	this.x = x1;
	this.y = y1;
	
	return width;
    }

    /**
     * Recursive walk of the activity graph from act, drawing boxes left to right and marking each
     * visited activity; every path returns null.
     */
    public Activity draw(Activity act, Graphics g) {
	if (act == null)
	    return null;

	Activity current = act;
	
	Vector nextList = act.getNext();
	int i, j;
	String nextConnection ;
	String prevConnection ;
	Activity currentElem;

	// connection to the next activity, null for the last activity
	nextConnection = current.getNextConnection();
	System.out.println("Name of the activity"+act.getName());
	System.out.println( "Next connetion  " +nextConnection  );
		
	//Sequence of activities
	if(((prevConnection = current.getPrevConnection()) != null) && (!current.getMarked())) {
	    Enumeration e;
	    boolean flag = true;
		
	    for(e = current.getPrevious().elements(); (e.hasMoreElements() && flag);) {
		currentElem = (Activity)(e.nextElement());
		if(!currentElem.getMarked())	
		    flag = false;
	    }
			
	    if (flag) {
				
		drawActivity(current, g);
				
		//Join 
		if(prevConnection.equals("ANDjoin") || (prevConnection.equals("ORjoin"))) {
		}
					
		current.setMarked();
		// every next activity is walked, so each branch of a fork is drawn
		for(i = 0; i < nextList.size(); i++)
		    draw((Activity)nextList.elementAt(i), g);
		return null;
	    }
	    else
		return null;
			
			
	} 
	else if((prevConnection != null) && (prevConnection.equals("ORjoin")) && (!current.getMarked())) {
	    return null;
	}
	else {
	    // Reached when there is no incoming connection or the activity is already marked.
	    if (nextConnection == null){ // null activity
		System.out.print( current.getName());
				
		if((prevConnection == null) || 
		   prevConnection.equals("next") || prevConnection.equals("ANDfork") || 
		   prevConnection.equals("ORfork") ) {
		    
		    drawActivity(current, g); 
		}
		current.setMarked();
		return null;
	    }
	    else if(nextConnection.equals("next")) { //sequence 
				
		System.out.print( current.getName());

		if((prevConnection == null) || 
		   prevConnection.equals("next") || (prevConnection.equals("ANDfork")) || 
		   prevConnection.equals("ORfork") ) {
		    drawActivity(current, g); 
		}

		current.setMarked();
				
		System.out.print( " -> ");	
		current = (Activity)nextList.firstElement();
		System.out.println("current: "+current);
		return draw(current, g);
	    }
	    else if(nextConnection.equals("ANDjoin")) { //join 
				
		System.out.print( current.getName() );
		//draw && join
		if((prevConnection == null) || 
		   prevConnection.equals("next") || (prevConnection.equals("ANDfork")) || 
		   prevConnection.equals("ORfork") ) {
		    drawActivity(current, g); 
		}

		current.setMarked();
		return draw((Activity)nextList.firstElement(), g);
	    }
	    else if(nextConnection.equals("ANDfork")) {	//fork
				
		System.out.print( current.getName() );

		if((prevConnection == null) || 
		   prevConnection.equals("next") || (prevConnection.equals("ANDfork")) || 
		   prevConnection.equals("ORfork") ) {
		    drawActivity(current, g);
		}

		current.setMarked();				
		System.out.print( " &fork ");	
				
		// Each branch is walked in turn with a 10 px gap between them. The final -10 removes the
		// gap after the last one, e.g. three branches add 30 then take back 10.
		for(i = 0; i < nextList.size(); i++){
		    current = (Activity)nextList.elementAt(i);
		    draw(current, g);		
		    x = x+10 ;
		}
		x = x-10;
		return null;
	    }
	    else if(nextConnection.equals("ORjoin"))	{
				
		System.out.print( current.getName() );
		if((prevConnection == null) || 
		   prevConnection.equals("next") || (prevConnection.equals("ANDfork")) || 
		   prevConnection.equals("ORfork") ) {
		    drawActivity(current, g); 
		}

		current.setMarked();
				
		return draw((Activity)nextList.firstElement(), g);
	    } 	
	    else if(nextConnection.equals("ORfork"))	{	//fork
				
		System.out.print( current.getName() );

		if((prevConnection == null) || 
		   prevConnection.equals("next") || (prevConnection.equals("ANDfork")) || 
		   prevConnection.equals("ORfork") ) {
		    drawActivity(current, g);
		}

		current.setMarked();				
		System.out.print(" |fork ");
		for(j = 0; j < nextList.size(); j++){                                                //fork
		    current = (Activity)nextList.elementAt(j);
					
		    draw(current, g);
		    x = x+10 ;
					
		}
		x = x-10;
		return null;
			
	    } 						
	}
		
	return null;
    }
	
    /**
     * Each call makes a new GraphicalActivity and appends it to graphicalActivities. The box is
     * RECT_WIDTH by RECT_LENGTH at the current x,y, and x then moves right by RECT_WIDTH for the
     * next box.
     */
    public void drawActivity(Activity current, Graphics g) {
	GraphicalActivity graphicalActivity = new GraphicalActivity(current, this, this.father);

	graphicalActivities.add(graphicalActivity);

	Rectangle rect = new Rectangle(x, y, RECT_WIDTH, RECT_LENGTH);
	graphicalActivity.drawBox(g, current.getName(), rect, margin, true);
	x = x + RECT_WIDTH;
    }
	


    //------------------------------------------------------------------------
    public void createGraphicalPhasesWithFTB() {
	// One GraphicalPhase per phase, appended in the order getAllPhases returns them.
	Enumeration e = entry.getAllPhases().elements();
	while(e.hasMoreElements()){
	    Phase p = (Phase)e.nextElement();

		GraphicalPhase gPhase = new GraphicalPhase(p, entry);
	    graphPhase.add(gPhase);
	}

    }

	
    public int drawSTDEntryBoxWithLabel(Graphics g, Color col, Rectangle r, int boxMargin, boolean draw) {
	return super.drawBox(g, entry.getName(), col, r, boxMargin, draw);  
    }


}
