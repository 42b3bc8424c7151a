package tordaTix;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import lqnModel.Activity;
import lqnModel.Model;

// Class to regroup task activities in LQN4 STD diagram
class GraphicalActivity extends GraphicalObject{
    transient Activity activity;
    GraphicalEntry father;
    int numberOfCall;
    GraphicalTask grandFather;
    
    // calls made by this activity
    private transient Vector callList;
    
    // constructor : create an activity within an entry of a task
    public GraphicalActivity(Activity a, GraphicalEntry f, GraphicalTask gf) {
	activity = a;
	father = f;
	grandFather = gf;
	numberOfCall = 0;
	callList = new Vector();
    }

    public void updateLayerInTask(Model mod) throws BadIndexException {
    }
	
    // return nb of call to other entries
    public int getNumberCall() {
	return numberOfCall;
    }

    // add a call to the vector of calls in this activity
    public void addCall(Arrow a){
	// Calls past EntryDialog.MAXCALL are dropped without notice; numberOfCall always equals the
	// number stored.
	if(numberOfCall < EntryDialog.MAXCALL){
	    callList.add(a);
	    numberOfCall++;
	}
    }

    // return activity index'th call
    public Arrow getCall(int index){
	// Out-of-range index gives null instead of an exception.
	if(index >= 0 && index < numberOfCall)
	    return (Arrow)callList.elementAt(index);
	else return null;
    }

    // return true if a call to an entry exist
    public boolean existCall(Arrow a){
	// Calls are matched by arrow name, not by identity.
	for(int i=0;i<numberOfCall;i++){
	    Arrow tmp = getCall(i);
	    if(tmp.getName().equals(a.getName()))
		return true;
	}
	return false;
    }

    // return the activity's name
    public String getName(){
	return activity.getName();
    }
    
    public void openDialog(MainWindow parent, Model model) {
	new ActivityDialog(null, null, parent, false, activity, grandFather.task, model);
    }

    // create a rectangular box to represent an activity
    public int draw(Graphics g, Rectangle rect, int margin, boolean draw) {
    	x = rect.x;
	y = rect.y;
	// Width comes from the drawn box; height is taken unchanged from rect.
	width = super.drawBox(g, activity.getName(), ACTIVITY_COLOR, rect, margin, draw);
	height = rect.height;
	return width;
    }

    public Activity getActivity() {
    	return activity;
    }
}
