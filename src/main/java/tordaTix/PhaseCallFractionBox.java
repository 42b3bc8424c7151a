package tordaTix;

import java.awt.Graphics;
import java.awt.Rectangle;

import lqnModel.Entry;
import lqnModel.GenericCall;
import lqnModel.Task;

/* One box which is able to transfer Call Fraction between two entries */

public class PhaseCallFractionBox extends GraphicalObject {
  private String destination;
  public Task destTask;
  public Entry destEnty;
  
  /**
   * Copies the bounds of r; destName names the destination, while e and t are the destination entry and
   * task.
   */
  public PhaseCallFractionBox(Rectangle r, String destName, Entry e, Task t) {
	  
    super.x = r.x;
    super.y = r.y;
    super.width = r.width;
    super.height = r.height;
    destination = destName;
    destTask = t;
    destEnty = e;
  }

  public void setDestination(String newName)  {
    destination = newName;
  }
  
  public String getDestination()  {
    return destination;
  }
  
  public void drawArrow(Graphics g, GraphicalObject parent) {
    Arrow a = new Arrow();
    GenericCall gc = new GenericCall();
 
    try
    {
	    // Draws with a fresh, empty GenericCall at this box's height; on BadIndexException only a
	    // message is printed.
	    a.draw(g,this,parent,gc,this.height);
    }
  catch (BadIndexException ex)
  {
	   System.out.print("BadIndexExcreption");
  }
  }  
}
