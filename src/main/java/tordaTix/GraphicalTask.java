package tordaTix;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Iterator;

import lqnModel.BottleNeckStrength;
import lqnModel.Entry;
import lqnModel.Model;
import lqnModel.Task;

/**
 * A task drawn as one row: a box with its name followed by one box per entry. The layer view
 * draws it with draw; the bottleneck view with drawBoxBNS, drawBNSwithEntries or
 * drawSaturationBreakdown, as its display flags say.
 */
class GraphicalTask extends GraphicalObject {
  Task task;
  int row;
  boolean DISPLAY_ENTRIES;
  boolean DISPLAY_SB;
  int numberOfEntry;
  GraphicalEntry[] entryList;

  GraphicalTask(Task task) {
    this.task = task;
    numberOfEntry = task.getNumOfEntries();
    entryList = new GraphicalEntry[numberOfEntry];
    for (int i = 0; i < numberOfEntry; i++) {
      entryList[i] = new GraphicalEntry((Entry) task.getEntries().get(i), this);
      // the space left on each side of an activity's name
      entryList[i].margin = 2;
    }
  }

  String getName() {
    return task.getName();
  }

  /**
   * Draws the task with its entries at free.x, free.y and moves free.x past it.
   *
   * @return the width drawn.
   */
  int draw(Graphics g, Rectangle free, int margin, boolean draw) {
    int w = drawWithEntries(g, getName(), TASK_COLOR, free, margin, draw);
    free.x += w;
    return w;
  }

  /**
   * The name box and the entry boxes in one row, with margin around each name. The
   * task's bounds become the whole row.
   */
  private int drawWithEntries(Graphics g, String label, Color c, Rectangle free, int margin,
                              boolean draw) {
    Rectangle r = new Rectangle(free.x, free.y, 0, g.getFontMetrics().getHeight() + 2 * margin);
    r.x += drawBox(g, label, c, r, margin, draw);
    for (int i = 0; i < numberOfEntry; i++)
      r.x += entryList[i].draw(g, r, margin, draw);
    width = r.x - free.x;
    return width;
  }

  /*
   * The bottleneck forms leave free.x where it is and give the drawn bounds back in free, which
   * the layer copies into the task.
   */

  int drawBoxBNS(Graphics g, String label, Color c, Rectangle free, int margin, boolean draw) {
    free.height = g.getFontMetrics().getHeight() + 2 * margin;
    free.width = drawBox(g, label + bnsValue(), bnsColor(c), free, margin, draw);
    return free.width;
  }

  int drawBNSwithEntries(Graphics g, Color c, Rectangle free, int margin, boolean draw) {
    free.width = drawWithEntries(g, getName() + bnsValue(), bnsColor(c), free, margin, draw);
    free.height = height;
    return free.width;
  }

  /**
   * The task with its entries, and under them one row per phase holding the phase's call-out
   * boxes (getSB builds them), side by side from the entry's left edge. The rows lie outside the
   * task's bounds.
   */
  int drawSaturationBreakdown(Graphics g, String label, Color c, Rectangle free, int margin,
                              boolean draw) {
    drawBNSwithEntries(g, c, free, margin, draw);
    int py = y + height + 2;
    for (int i = 0; i < numberOfEntry; i++) {
      for (Enumeration e = entryList[i].graphPhase.elements(); e.hasMoreElements();) {
        int px = entryList[i].x;
        GraphicalPhase gp = (GraphicalPhase) e.nextElement();
        if (draw) {
          g.setColor(Color.black);
          g.drawRect(px, py, GraphicalPhase.WIDTH, GraphicalPhase.HEIGHT);
        }
        for (Iterator it = gp.callOutBoxes.values().iterator(); it.hasNext();) {
          PhaseCallFractionBox box = (PhaseCallFractionBox) it.next();
          box.x = px;
          box.y = py;
          px += box.width;
          if (draw) {
            g.setColor(Color.orange);
            g.fillRect(box.x, box.y, box.width, box.height);
            g.setColor(Color.black);
            g.drawRect(box.x, box.y, box.width, box.height);
          }
        }
        py += GraphicalPhase.HEIGHT + 2;
      }
    }
    return free.width;
  }

  /** The bottleneck strength value after the name, once it is computed. */
  private String bnsValue() {
    BottleNeckStrength b = task.getBNS();
    return b == null ? "" : String.format(" %.2f", b.getBNSValue());
  }

  /** Pink for a saturated task. */
  private Color bnsColor(Color c) {
    BottleNeckStrength b = task.getBNS();
    return b != null && "Saturated".equals(b.getStatus()) ? Color.pink : c;
  }

  /** Removes the task from the model. */
  public void remove(Model m, MainWindow mw) throws BadIndexException {
    m.removeTask(task.getName());
  }

  void removeEntry(GraphicalEntry e) throws BadIndexException {
    int i = 0;
    while (i < numberOfEntry && entryList[i] != e)
      i++;
    if (i == numberOfEntry)
      throw new BadIndexException("Entry " + e.getName() + " not found");
    System.arraycopy(entryList, i + 1, entryList, i, numberOfEntry - i - 1);
    entryList[--numberOfEntry] = null;
  }

  void setSBandEntDisplaysON() {
    DISPLAY_SB = true;
    DISPLAY_ENTRIES = true;
  }

  void clearSBandEntDisplays() {
    DISPLAY_SB = false;
    DISPLAY_ENTRIES = false;
  }

  void setEntDisplayFlageON() {
    DISPLAY_ENTRIES = true;
  }

  /** Builds the saturation breakdown: the graphical phases of every entry, afresh. */
  void getSB() {
    for (int i = 0; i < numberOfEntry; i++) {
      entryList[i].graphPhase.clear();
      entryList[i].createGraphicalPhasesWithFTB();
    }
  }

  GraphicalEntry getGraEntry(String entryName) {
    for (int i = 0; i < numberOfEntry; i++)
      if (entryList[i].getName().equals(entryName))
        return entryList[i];
    return null;
  }
}
