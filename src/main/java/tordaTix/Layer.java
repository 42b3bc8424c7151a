package tordaTix;

import java.awt.Graphics;
import java.awt.Rectangle;

import lqnModel.Model;

/**
 * A layer of the model drawing, holding the graphical tasks that belong to it.
 */
class Layer extends GraphicalObject {

    /**
     * Only the first numberOfTask slots of taskList hold tasks. Entries at or past that index are
     * never read.
     */
    int numberOfTask = 0;
    int layer;
    private int layerWidth;
    GraphicalTask[] taskList;

    final static int TASK_INDENT = 100;
    final static int V_INTERVAL = 90;

    /**
     * Constructs a new layer.
     * 
     * @param layer layer number.
     */
    Layer(int layer)  {
        this.layer = layer;
		
        //At most 15 tasks per layer.
        taskList = new GraphicalTask[15];
        layerWidth = 0;
    }

    /**
     * Renumbers the layer and writes the new number into every task's model task, so the two
     * numbers stay the same.
     */
    void updateLayer(int lay) {
        layer = lay;
        for (int i=0;i<numberOfTask;i++) {
            taskList[i].task.setLayer(layer);
        }
    }
    /**
     * Returns the layer's display name.
     *
     * @return "Layer " followed by the one-based layer number.
     */

    String getName() {
        // layer is zero-based, so layer 0 is shown as "Layer 1".
        return new String("Layer "+(layer+1));
    }
	
    public void remove(Model m, MainWindow mw) throws BadIndexException {
        for (int i=0;i<numberOfTask;i++) taskList[i].remove(m, mw);
    }

    /**
     * Tasks are appended in order. Adding a sixteenth task throws BadIndexException and leaves the
     * layer unchanged.
     */
    void addTask(GraphicalTask t) throws BadIndexException {
        if (numberOfTask<15) {
            taskList[numberOfTask] = t;
            numberOfTask++;
        } 
        else 
            throw new BadIndexException();
    } 

    /**
     * Matches by reference (==), not by equals, and throws if the task is absent. Later tasks
     * shift down one slot so the list keeps its order with no gaps. The loop leaves i one past the
     * match. For example, removing index 1 of 4 gives i = 2, copies [2] to [1] and [3] to [2], and
     * leaves 3 tasks.
     */
    void removeTask(GraphicalTask t) throws BadIndexException {

        int i = 0, j;
        boolean found = false;

        while ((i<numberOfTask) &&(found==false)) {
            if (taskList[i]==t) found=true;
            i++;
        }

        if (found==false) {
            throw new BadIndexException("Task "+ t.getName()+" not found"); 
        } else {
            for (j=i-1;j<numberOfTask-1;j++) taskList[j]=taskList[j+1];
            numberOfTask--;
        }
    }

    /**
     * Draw all the tasks in the layer
     */
    public int draw(Graphics g, Rectangle free, int margin, int space, boolean draw) {

        int i;

        // Records the layer origin before free is moved. The caller's Rectangle is changed in
        // place.
        x = free.x;
        y = free.y;

        // The layer label box is drawn, and free.x moved past it, only when draw is set.
        if (draw) {
            width =	drawBox(g, getName(), LAYER_COLOR, free,margin, draw);
            free.x+=(width+space);
        }

        for (i=0; i<numberOfTask;i++) {


            //IF THIS TASK NEEDS TO BE MOVED TO THE ROW>1 //
            if (taskList[i].row>1) {
                //increase y coordinate according to the row number
                free.y+=(50*taskList[i].row);
                // A task that starts a deeper row than the one before it goes back to TASK_INDENT.
                // The y offset is added once for every task with row > 1, so it builds up across
                // those tasks.
                if (((i-1)>=0)&&(taskList[i-1].row<taskList[i].row)) free.x = TASK_INDENT;

                taskList[i].draw(g, free, margin, draw);

                free.x+=space;

                System.out.println("Printing on the next layer");
            }
            //IF THIS TASK NEEDS TO BE MOVED TO THE SAME ROW//
            else {
                taskList[i].draw(g, free, margin, draw);
                free.x+=space;
                
            }


        }

        // Returns the x just past the last task plus space.
        return free.x;

    }

    /**
     * Finds the client task enclosing the screen coordinates (x, y).
     * Returns the GraphicalTask found or null if none exists
     * at the x,y location.
     */
    GraphicalTask findTask(int X, int Y) {

        int i;

        for (i=0; i<numberOfTask;i++) {
            // Bounds are half-open: the right and bottom edges are outside the task. The first
            // match in list order is returned.
            if ((X>=taskList[i].x)&&(X<taskList[i].x+taskList[i].width)&&(Y>=taskList[i].y)&&(Y<taskList[i].y+taskList[i].height)) return taskList[i];
        }
        return null;
    }
	   
    /**
     * Finds the GraphicalTask containing the name specified as a String.
     * Returns null if not found.
     */
    GraphicalTask findGTask(String s) {

        int i;
	
        for (i=0; i < numberOfTask; i++) {
            // Compares model task names exactly, case included. It returns the same result as
            // getTask.
            if (taskList[i].task.getName().equals(s)) return taskList[i];
        }
        return null;
    }

    public GraphicalTask getTask(String taskname) {
        for (int i=0; i<numberOfTask;i++) {
            if (taskList[i].task.getName().equals(taskname)) {
                return taskList[i];
            }
        } 
        return null;
    }

    /*
     * Implementation of Breakdown Service-Saturation Visualization
     */

    public void setLayerWidth(int w){
        layerWidth = w;
	
    }

    public int getLayerWidth(){
	
        return layerWidth;
    }

    
    /**
     * Assigns row numbers from each task's current x and width. It stops at the first task where
     * spaceLeft - left <= printboundary, so later tasks keep their old row.
     */
    public void rearrangeLayers(int leftIndent) {
	
        int printboundary = leftIndent;
        int spaceLeft = layerWidth;
        int left = x;
        int rows = 1;
        int threshold = 50;
        int indent = 0;

        for (int i=0; i<numberOfTask;i++) {
            if ((spaceLeft - left) >printboundary) {
                if ((left +taskList[i].x +taskList[i].width)<spaceLeft) {
                    taskList[i].row = rows;
                }
                else {
                    //task does not fit: move it to a new row starting at the task indent
                    indent = taskList[i].x;
                    taskList[i].row = ++rows;
                    spaceLeft = spaceLeft - indent;
                    left = TASK_INDENT;
                    spaceLeft+=left;
                }
                
            }
            else break;
        }

        //Recompute height for the layer according to the number of rows
        height = rows*height + (rows-1) *threshold;
        
    }

   
    /**
     * Same row layout as draw, but the drawing call depends on DISPLAY_ENTRIES and DISPLAY_SB.
     */
    public int drawBNS(Graphics g,
                       Rectangle free,
                       int margin,
                       int space,
                       boolean draw) {
       
       
        x = free.x;
        y = free.y;

        if (draw) {
            width =	drawBox(g,
                            getName(),
                            LAYER_COLOR,
                            free, margin, draw);
            free.x+=(width+space);
        }

        for (int i=0;i<numberOfTask;i++) {

            //IF THIS TASK NEEDS TO BE MOVED TO THE ROW>1 //
            if (taskList[i].row>1) {
                //increase y coordinate according to the row number
                free.y+=(50*taskList[i].row);
                if (((i-1)>=0)&&(taskList[i-1].row<taskList[i].row)) {
                    free.x = TASK_INDENT;
                    
                }


                if ((taskList[i].DISPLAY_ENTRIES)&&(taskList[i].DISPLAY_SB)) {
                    taskList[i].drawSaturationBreakdown(g,
                                                        " ",
                                                        TASK_COLOR,
                                                        free, margin, draw);
                }
                else if (taskList[i].DISPLAY_ENTRIES) {
                    taskList[i].drawBNSwithEntries(g, TASK_COLOR, free, margin, draw);

                }
                else {
                    taskList[i].drawBoxBNS(g, taskList[i].getName(), TASK_COLOR, free, margin, draw);
                }
                
                // Copies the drawn bounds into the task before free.x moves on. findTask hit-tests
                // against these values.
                taskList[i].x = free.x;
                taskList[i].y = free.y;
                taskList[i].width = free.width;
                taskList[i].height = free.height;
                free.x+=space;
            }

            //IF THIS TASK NEEDS TO BE MOVED TO THE SAME ROW//
            else {
                if ((taskList[i].DISPLAY_ENTRIES)&&(taskList[i].DISPLAY_SB)) {
                    taskList[i].drawSaturationBreakdown(g,
                                                        " ",
                                                        TASK_COLOR,
                                                        free, margin, draw);
                }
                else if (taskList[i].DISPLAY_ENTRIES) {
                    taskList[i].drawBNSwithEntries(g,
                                                   TASK_COLOR,
                                                   free, margin, draw);

                }
                else {
                    taskList[i].drawBoxBNS(g,
                                           taskList[i].getName(),
                                           TASK_COLOR,
                                           free, margin, draw);
                }
                
                taskList[i].x = free.x;
                taskList[i].y = free.y;
                taskList[i].width = free.width;
                taskList[i].height = free.height;
                free.x+=space;
            }


        }

        return free.x;

    }


    /**
     * Returns the backing array itself, length 15. Only the first numberOfTask entries are valid.
     */
    public GraphicalTask[] getGraphicalTasks() {
        return taskList;
    }
}
