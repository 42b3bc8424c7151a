package tordaTix;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.GenericCall;
import lqnModel.Model;

/**
* IMPORTANT NOTE :
* Some of the methods defined in this class are empty, they are just here
*	to satisfy the abstract parent class.
* This class is created to enable the user to perform some actions (delete, open
* the call dialog) on arrows.
* call must not be null
*/

class Arrow extends GraphicalObject {
  GenericCall call=null;
  // source can be a GraphicalEntry, a GraphicalActivity, a GraphicalTask or a PhaseCallFractionBox
  GraphicalObject  		source=null;
  // target could be here an GraphicalEntry or a GraphicalTask
  GraphicalObject		target=null;
  // the equation of the line is lineA . x + lineB . y + lineC = 0 
  float   lineA, lineB, lineC;
  // debut coord
  int	  x1, y1;
  //	  target coord
  int	  x2, y2;
  /**
   * deparIndex is this arrow's slot among the numOfArrow arrows leaving the same source.
   */
  int	  deparIndex, numOfArrow;
  /**
   * A single dash length gives equal on and off segments: 10 px here, 2 px for dotted.
   */
  static final float dash1[] = {10.0f};

  static final BasicStroke dashed =
							new BasicStroke(1.0f,
											BasicStroke.CAP_BUTT,
											BasicStroke.JOIN_MITER,
											10.0f, dash1, 0.0f);
  static final float dash2[] = {2.0f};

  static final BasicStroke dotted =
							new BasicStroke(1.0f,
											BasicStroke.CAP_BUTT,
											BasicStroke.JOIN_MITER,
											10.0f, dash2, 0.0f);

  // only the variables needed are set
  public Arrow(int deparIndex, int numOfArrow) {
	this.deparIndex=deparIndex;
	this.numOfArrow=numOfArrow;
  }
  public Arrow() {}
  public void updateLayerInTask(Model aModel) throws BadIndexException{}
  
  public void draw(Graphics g, GraphicalObject source, GraphicalObject target,
				   GenericCall call, int dy)  throws BadIndexException{
	
	// If source matches none of these types, this.source keeps its previous value.
	if ( (source instanceof GraphicalEntry)) this.source=source;
	else
	  if ( (source instanceof GraphicalActivity)) this.source=source;
	  else
		if ( (source instanceof GraphicalTask)) this.source=source;
		else
		  if (source instanceof PhaseCallFractionBox) this.source = source;

	if ( (target instanceof GraphicalTask)) this.target=target;
	else
	  if ( (target instanceof GraphicalEntry)) this.target=target;
	  
	// With several arrows, x1 = x + width/4 + (width/2/numOfArrow)*deparIndex, using integer
	// division. For width 100, 4 arrows and index 2, that gives x + 25 + 12*2 = x + 49. A single
	// arrow leaves from the centre. Every arrow ends at the target's top centre.
	this.call=call;
	//debut coord
	if (numOfArrow>1)
	  x1= this.source.x+this.source.width/4+(this.source.width/2/numOfArrow)*deparIndex;
	else
	  x1= this.source.x + this.source.width/2;
	y1= this.source.y+dy;
	//fin coord
	x2= this.target.x + this.target.width/2;

	y2= this.target.y;

	// A vertical line is stored as x - x1 = 0. Otherwise it is stored as y = lineA*x + lineC, with
	// lineA the slope and lineC the y-intercept.
	if (x1==x2) {
	  lineA = 1;
      lineB = 0;
	  lineC = - x1;
	}
	else {
	  lineA = (float)(y1-y2)/(x1-x2);
	  lineB = -1;
	  lineC = (float)(x1*y2 -x2*y1)/(x1-x2);
	}
	try {
	  Graphics2D g2=(Graphics2D)g;
	  Stroke oldStroke=g2.getStroke();
	  // Forwarded calls (probability above zero) are dashed. The old stroke is restored so later
	  // drawing is unaffected. A plain Graphics falls back to a solid line.
	  if (this.call.getProbForwarding()>0.0) {
			g2.setStroke(dashed);
	  } 
	  // Draw the calls
	  g2.drawLine(x1, y1, x2, y2);
	  g2.setStroke(oldStroke);
	}
	catch(ClassCastException e){
	   g.drawLine(x1, y1, x2, y2);
	}
	drawArrowHead(new Point(x1,y1),new Point(x2,y2),g);
	// existCall keeps repeated repaints from registering the same arrow twice on the target entry.
	if ( (this.target instanceof GraphicalEntry) && !(((GraphicalEntry)this.target).existCall(this))) {
	  // register the call on the target entry
	  ((GraphicalEntry)this.target).addCall(this);
	}
  }
  
  /**
   * Hit test: y must lie between y1 and y2 inclusive, so only arrows running downwards can match.
   * The residual is the vertical pixel gap (horizontal for a vertical line) and must be under 1.5.
   */
  public boolean belongsTo(int x, int y) {
	if (!(y<y1) && !(y>y2))
	  return (Math.abs(lineA * x + lineB * y + lineC) < 1.5);
	else
	  return false;
  }

  /**
   * The name is empty unless the arrow runs from an entry or an activity to an entry.
   */
  String getName() {
	String name=new String("");
	
	if ((source instanceof GraphicalEntry) && (target instanceof GraphicalEntry)) {
	  name=new String(((GraphicalEntry)source).entry.getName()+" => "+
					  ((GraphicalEntry)target).entry.getName());
	}
	if ((source instanceof GraphicalActivity) && (target instanceof GraphicalEntry)) {
	  name=new String(((GraphicalActivity)source).activity.getName()+" => "+
					  ((GraphicalEntry)target).entry.getName());
	}
	return name;
  }
    
  /**
   * Entry calls open with the entry's phase count, activity calls with one phase.
   */
  public void openDialog(MainWindow parent,Model model) {
	if (this.source instanceof GraphicalEntry) {
      Entry entry = ((GraphicalEntry)this.source).entry;
      new CallDialog(parent, false, call, entry, model, 
					 entry.getNumberOfCalls(), entry.getCallOuts(), 
					 entry.getNumberOfPhases());
	}
	else if (this.source instanceof GraphicalActivity) {
      Activity myActivity = ((GraphicalActivity)this.source).activity;
      new CallDialog(parent, false, this.call, myActivity, model, 
					 myActivity.getCallsOut().size(), myActivity.getCallsOut(), 
					 1);
	}
  }
  
  /**
   * Removes the call from the phase or the activity that makes it.
   */
  public void remove(Model aModel, MainWindow parentWindow)  throws BadIndexException{
	if (call instanceof EntryCall)
	  ((EntryCall)call).getPhase().getCallsOut().remove(call);
	else
	  ((ActivityCall)call).getActivity().getCallsOut().remove(call);
  }

  /**
   * Redraws in SELECT_COLOR with the same dash rule, then restores the colour.
   */
  void select(Graphics g) {
	Color oldColor=g.getColor(); 
	g.setColor(SELECT_COLOR);
	try {
	  Graphics2D g2=(Graphics2D)g;
	  Stroke oldStroke=g2.getStroke();
	  if (call.getProbForwarding()>0.0) {
		g2.setStroke(dashed);
	  } 
	  g2.drawLine(x1, y1, x2, y2);
	  g2.setStroke(oldStroke);
	}
	catch(ClassCastException e){
	  g.drawLine(x1, y1, x2, y2);
	}
	drawArrowHead(new Point(x1,y1),new Point(x2,y2),g);
	g.setColor(oldColor);
  }

  // method to draw arrow head method from from to to.
  void drawArrowHead(Point from, Point to, Graphics g) {
	Point tri1 = new Point(0,0);
	Point tri2 = new Point(0,0);
	double gamma;
	int sign;
    
	if(to.y - from.y >= 0)
	  sign = -1; 
	else 
	  sign = 1;
	// This is the shaft's angle from the vertical. A horizontal shaft divides by zero, giving
	// infinity, and atan then returns plus or minus pi/2. sign flips the wings for upward arrows.
	gamma = Math.atan((double)(to.x - from.x) / (to.y - from.y));
	
	int H = 10;  
	
	// The wings are 10 px long, 30 degrees either side of the shaft.
	double alpha = gamma + 90.0 * Math.PI / 180.0 ;
	double beta = 30.0 * Math.PI / 180.0;
	double rho = -(alpha + beta);
    
	tri1.x = to.x - (int)(H * Math.cos(rho) * sign);
	tri1.y = to.y - (int)(H * Math.sin(rho) * sign);
	
	rho = -(alpha - beta);
    
	tri2.x = to.x - (int)(H * Math.cos(rho) * sign);
	tri2.y = to.y - (int)(H * Math.sin(rho) * sign);
	// Rendezvous calls get a filled triangle head, others an open V.
	if (call.isRendezvous()) {
	  int xPolygon[]={to.x, tri1.x, tri2.x};
	  int yPolygon[]={to.y, tri1.y, tri2.y};
	  Polygon rendezvousSymbol=new Polygon(xPolygon, yPolygon, 3);
	  g.drawPolygon(rendezvousSymbol);
    g.fillPolygon(rendezvousSymbol);
	}
	else {
	  g.drawLine(to.x, to.y, tri1.x, tri1.y);
	  g.drawLine(to.x, to.y, tri2.x, tri2.y);
	}
  }

}
