package tordaTix;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import lqnModel.Activity;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.EvaluateLayer;
import lqnModel.GenericCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Task;

/**
 * The layer view's drawing: every layer of the model with its tasks and their entries, the
 * activity graphs of the entries that start one, and an arrow for every call, at a scale. A click
 * selects a layer, task, entry, activity or call and enables the view's menus that fit it.
 */
public class DrawArea extends JPanel implements Printable {
  static final int MARGIN = 10;
  static final int BOX_MARGIN = 5;
  static final int SPACE = 20;
  static final int V_GAP = 60;
  /** GraphicalEntry.drawActivities draws the activities 50 below the entry, 20 high. */
  static final int ACTIVITY_DEPTH = 70;

  boolean addingCall;
  boolean movingTask;
  boolean drawOnScreen = true;
  GraphicalEntry entrySource;
  GraphicalObject selected;

  MainWindow parent;
  ViewWindow view;
  /** The Layer objects, in layer order. */
  Vector layers = new Vector();
  /** The arrows of the last drawing. */
  Vector arrows = new Vector();
  float scale = 1;
  /** The unscaled size of the last drawing; null when it must be laid out again. */
  Dimension normalSize;

  DrawArea(MainWindow parent, ViewWindow view) {
    this.parent = parent;
    this.view = view;
    setBackground(Color.white);
    build();
    // TaskDialog replaces the view's draw area: keep the task it had selected.
    if (view.draw != null && view.draw.selected instanceof GraphicalTask)
      setSelection(((GraphicalTask) view.draw.selected).task);
    fit();
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        clicked(Math.round(e.getX() / scale), Math.round(e.getY() / scale));
      }
    });
  }

  /** Builds the layers and their tasks from the model; tasks without a layer are given one. */
  private void build() {
    Model m = parent.m;
    EvaluateLayer.update(m);
    layers = new Vector();
    for (int i = 0; i < m.getNumberOfLayers(); i++)
      layers.add(new Layer(i));
    try {
      for (Iterator i = m.getTasks().values().iterator(); i.hasNext();) {
        Task t = (Task) i.next();
        ((Layer) layers.get(t.getLayer())).addTask(new GraphicalTask(t));
      }
    } catch (BadIndexException e) {
      new InfoDialog(parent, "ERROR", "A layer holds at most 15 tasks");
    }
    normalSize = null;
  }

  /** Rebuilds the drawing from the model and selects the task t, if any. */
  void updateLayers(Task t) {
    build();
    select(t == null ? null : findTask(t));
    changed();
  }

  void setSelection(Task t) {
    select(findTask(t));
  }

  /** Selects o and enables the menus that fit it. */
  void select(GraphicalObject o) {
    selected = o;
    view.selectionMenu.setEnabled(o != null);
    view.moveTaskMenu.setEnabled(o instanceof GraphicalTask);
    view.addEntryMenu.setEnabled(o instanceof GraphicalTask);
    view.addActivityMenu.setEnabled(o instanceof GraphicalTask);
    view.addCallMenu.setEnabled(o instanceof GraphicalEntry);
    view.layerMenu.setEnabled(o instanceof Layer);
    String kind = o instanceof GraphicalTask ? "Task " : o instanceof GraphicalEntry ? "Entry "
        : o instanceof GraphicalActivity ? "Activity " : o instanceof Arrow ? "Call " : "";
    view.setStatusText(o == null ? "" : kind + o.getName() + " selected");
    repaint();
  }

  /** A click at x, y of the unscaled drawing. */
  void clicked(int x, int y) {
    GraphicalObject o = find(x, y);
    if (addingCall || movingTask) {
      boolean call = addingCall;
      addingCall = movingTask = false;
      view.setCursor(Cursor.getDefaultCursor());
      if (call && o instanceof GraphicalEntry && o != entrySource)
        addCall(entrySource, (GraphicalEntry) o);
      else if (!call && o instanceof Layer && selected instanceof GraphicalTask)
        moveTask((GraphicalTask) selected, (Layer) o);
      else
        view.setStatusText(call ? "No call added" : "The task was not moved");
    } else
      select(o);
  }

  /** Adds a call from the first phase of source's entry to target's and opens its dialog. */
  private void addCall(GraphicalEntry source, GraphicalEntry target) {
    Entry e = source.entry;
    Phase p = e.getPhase(0);
    EntryCall c = new EntryCall(p, target.entry);
    p.getCallsOut().add(c);
    new CallDialog(parent, false, c, e, parent.m, e.getNumberOfCalls(), e.getCallOuts(),
        e.getNumberOfPhases());
    select(source);
    view.setStatusText("Call from " + e.getName() + " added");
    changed();
  }

  private void moveTask(GraphicalTask t, Layer to) {
    try {
      to.addTask(t);
      ((Layer) layers.get(t.task.getLayer())).removeTask(t);
      t.task.setLayer(to.layer);
    } catch (BadIndexException e) {
      new InfoDialog(view, "ERROR", "A layer holds at most 15 tasks");
    }
    select(t);
    changed();
  }

  /** Inserts an empty layer above or below the selected one. */
  void insertLayer(boolean above) {
    int k = ((Layer) selected).layer + (above ? 0 : 1);
    for (int i = layers.size() - 1; i >= k; i--)
      ((Layer) layers.get(i)).updateLayer(i + 1);
    layers.add(k, new Layer(k));
    parent.m.setNumberOfLayers(layers.size());
    select((Layer) layers.get(k));
    changed();
  }

  /** Shows the task the task dialog has just added: TaskDialog's new draw area selected it. */
  void addTask() {
    if (selected != null) {
      select(selected);
      scrollRectToVisible(new Rectangle(Math.round(selected.x * scale),
          Math.round(selected.y * scale), Math.round(selected.width * scale),
          Math.round(selected.height * scale)));
    }
  }

  /** Adds an entry to the selected task through the entry dialog. */
  void addEntry() {
    Task t = ((GraphicalTask) selected).task;
    Entry e = new Entry();
    e.setName(t.getName() + "_E" + (t.getNumOfEntries() + 1));
    new EntryDialog(parent, true, e, t, parent.m);
    if (t.getEntries().contains(e)) {
      parent.updateWindow(parent.m);
      updateLayers(t);
    }
  }

  /** Opens the selected task's dialog, where activities are added. */
  void addActivity() {
    editTask(((GraphicalTask) selected).task);
  }

  void editSelected() {
    if (selected instanceof GraphicalTask)
      editTask(((GraphicalTask) selected).task);
    else {
      selected.openDialog(parent, parent.m);
      changed();
    }
  }

  private void editTask(Task t) {
    try {
      parent.updateTask(t, parent.listTask.getIndex(t.getName()));
    } catch (BadIndexException e) {
      new InfoDialog(view, "ERROR", e.toString());
    }
  }

  /** Removes the selected task, entry, activity, call or layer from the model, view and lists. */
  void deleteSelected() throws BadIndexException {
    Model m = parent.m;
    if (selected instanceof GraphicalActivity) {
      Activity a = ((GraphicalActivity) selected).activity;
      Task t = ((GraphicalActivity) selected).grandFather.task;
      t.getActivities().remove(a.getName());
      for (Iterator i = t.getEntries().iterator(); i.hasNext();) {
        Entry e = (Entry) i.next();
        if (e.getStartActivity() == a)
          e.setStartActivity(null);
      }
      t.setActivityConnections(t.getActivityConnections());
    } else {
      if (selected instanceof GraphicalEntry)
        ((GraphicalEntry) selected).entry.disconnect();
      selected.remove(m, parent);
      // A deleted layer goes too, and the layers below it move up one.
      if (selected instanceof Layer) {
        int k = ((Layer) selected).layer;
        layers.remove(k);
        for (int i = k; i < layers.size(); i++)
          ((Layer) layers.get(i)).updateLayer(i);
        m.setNumberOfLayers(layers.size());
      }
    }
    parent.updateWindow(m);
    updateLayers(null);
  }

  void removeEntry(Entry e) throws BadIndexException {
    GraphicalEntry ge = findEntry(e);
    if (ge == null)
      throw new BadIndexException("Entry " + e.getName() + " not found");
    ge.father.removeEntry(ge);
    changed();
  }

  void removeActivity(Activity a) throws BadIndexException {
    boolean found = false;
    for (Iterator i = entries().iterator(); i.hasNext();) {
      GraphicalEntry ge = (GraphicalEntry) i.next();
      for (Iterator j = ge.graphicalActivities.iterator(); j.hasNext();) {
        GraphicalActivity ga = (GraphicalActivity) j.next();
        if (ga.activity == a) {
          j.remove();
          found = true;
          if (selected == ga)
            select(null);
        }
      }
    }
    if (!found)
      throw new BadIndexException("Activity " + a.getName() + " not found");
    changed();
  }

  /** Every graphical entry, layer by layer. */
  private Vector entries() {
    Vector v = new Vector();
    for (Iterator i = layers.iterator(); i.hasNext();) {
      Layer l = (Layer) i.next();
      for (int j = 0; j < l.numberOfTask; j++)
        for (int k = 0; k < l.taskList[j].numberOfEntry; k++)
          v.add(l.taskList[j].entryList[k]);
    }
    return v;
  }

  private GraphicalEntry findEntry(Entry e) {
    for (Iterator i = entries().iterator(); i.hasNext();) {
      GraphicalEntry ge = (GraphicalEntry) i.next();
      if (ge.entry == e)
        return ge;
    }
    return null;
  }

  private GraphicalTask findTask(Task t) {
    for (Iterator i = layers.iterator(); i.hasNext();) {
      Layer l = (Layer) i.next();
      for (int j = 0; j < l.numberOfTask; j++)
        if (l.taskList[j].task == t)
          return l.taskList[j];
    }
    return null;
  }

  /** The object drawn at x, y: an activity, entry, task or layer box, else a call's arrow. */
  private GraphicalObject find(int x, int y) {
    for (Iterator i = entries().iterator(); i.hasNext();) {
      GraphicalEntry ge = (GraphicalEntry) i.next();
      if (inside(ge, x, y))
        return ge;
      for (Iterator j = ge.graphicalActivities.iterator(); j.hasNext();) {
        GraphicalObject ga = (GraphicalObject) j.next();
        if (inside(ga, x, y))
          return ga;
      }
    }
    for (Iterator i = layers.iterator(); i.hasNext();) {
      Layer l = (Layer) i.next();
      if (inside(l, x, y))
        return l;
      if (l.findTask(x, y) != null)
        return l.findTask(x, y);
    }
    for (Iterator i = arrows.iterator(); i.hasNext();) {
      Arrow a = (Arrow) i.next();
      if (a.belongsTo(x, y))
        return a;
    }
    return null;
  }

  private static boolean inside(GraphicalObject o, int x, int y) {
    return x >= o.x && x < o.x + o.width && y >= o.y && y < o.y + o.height;
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g.create();
    g2.scale(scale, scale);
    if (!drawOnScreen) {
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getNormalSize().width, getNormalSize().height);
    }
    drawModel(g2, drawOnScreen);
    g2.dispose();
    if (drawOnScreen)
      fit();
  }

  /** Draws the whole model unscaled and records its size. */
  private void drawModel(Graphics g, boolean showSelection) {
    g.setFont(getFont());
    int boxHeight = g.getFontMetrics().getHeight() + 2 * BOX_MARGIN;
    int w = MARGIN, y = MARGIN, bottom = MARGIN;
    for (Iterator i = layers.iterator(); i.hasNext(); y = bottom + V_GAP) {
      Layer l = (Layer) i.next();
      w = Math.max(w, l.draw(g, new Rectangle(MARGIN, y, 0, boxHeight), BOX_MARGIN, SPACE, true));
      bottom = y + boxHeight;
      for (int j = 0; j < l.numberOfTask; j++) {
        GraphicalTask gt = l.taskList[j];
        for (Iterator a = gt.task.getActivities().values().iterator(); a.hasNext();)
          ((Activity) a.next()).clearMarked();
        for (int k = 0; k < gt.numberOfEntry; k++) {
          GraphicalEntry ge = gt.entryList[k];
          ge.graphicalActivities.clear();
          if (!ge.entry.hasStartActivity())
            continue;
          g.setColor(Color.black);
          ge.drawActivities(g, ge.entry.getStartActivity());
          bottom = y + ACTIVITY_DEPTH;
          for (Iterator a = ge.graphicalActivities.iterator(); a.hasNext();) {
            GraphicalActivity ga = (GraphicalActivity) a.next();
            w = Math.max(w, ga.x + ga.width + SPACE);
            if (selected instanceof GraphicalActivity
                && ((GraphicalActivity) selected).activity == ga.activity)
              selected = ga;
          }
        }
      }
    }
    arrows = new Vector();
    g.setColor(Color.black);
    for (Iterator i = entries().iterator(); i.hasNext();) {
      GraphicalEntry ge = (GraphicalEntry) i.next();
      drawCalls(g, ge, ge.entry.getCallOuts());
      for (Iterator j = ge.graphicalActivities.iterator(); j.hasNext();) {
        GraphicalActivity ga = (GraphicalActivity) j.next();
        drawCalls(g, ga, ga.activity.getCallsOut());
      }
    }
    if (showSelection && selected != null) {
      g.setColor(GraphicalObject.SELECT_COLOR);
      if (selected instanceof Arrow)
        ((Arrow) selected).select(g);
      else
        g.drawRect(selected.x - 2, selected.y - 2, selected.width + 4, selected.height + 4);
    }
    normalSize = new Dimension(w + MARGIN, bottom + MARGIN);
  }

  /** An arrow from source to the entry each call goes to; calls to no drawn entry are skipped. */
  private void drawCalls(Graphics g, GraphicalObject source, Vector calls) {
    for (int k = 0; k < calls.size(); k++) {
      GenericCall c = (GenericCall) calls.get(k);
      GraphicalEntry target = findEntry(c.getDestination());
      if (target == null)
        continue;
      Arrow a = new Arrow(k, calls.size());
      try {
        a.draw(g, source, target, c, source.height);
      } catch (BadIndexException e) {
        new InfoDialog(parent, "ERROR", e.toString());
      }
      arrows.add(a);
      if (selected instanceof Arrow && ((Arrow) selected).call == c)
        selected = a;
    }
  }

  /** The unscaled size of the drawing. */
  Dimension getNormalSize() {
    if (normalSize == null) {
      Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
      drawModel(g, false);
      g.dispose();
    }
    return normalSize;
  }

  /** Lays the drawing out again after a change and repaints it. */
  private void changed() {
    normalSize = null;
    fit();
    repaint();
  }

  /** Sizes the panel to the scaled drawing. */
  private void fit() {
    Dimension d = getNormalSize();
    Dimension p = new Dimension(Math.round(d.width * scale), Math.round(d.height * scale));
    if (!p.equals(getPreferredSize())) {
      setPreferredSize(p);
      revalidate();
    }
  }

  float getScale() {
    return scale;
  }

  void setScale(float scale) {
    this.scale = scale;
    fit();
    repaint();
  }

  /** Scales the drawing to fit in d. */
  void scaleToFit(Dimension d) {
    Dimension n = getNormalSize();
    setScale(Math.min((float) d.width / n.width, (float) d.height / n.height));
  }

  void scaleToOriginal() {
    setScale(1);
  }

  /** The pages across and down that the scaled drawing needs on pf's imageable area. */
  private int[] pages(PageFormat pf) {
    Dimension d = getNormalSize();
    // the small allowance keeps a drawing scaled to one page from spilling onto a second
    return new int[] {(int) Math.ceil(d.width * scale / pf.getImageableWidth() - 1e-3),
        (int) Math.ceil(d.height * scale / pf.getImageableHeight() - 1e-3)};
  }

  int paginate(PageFormat pf) {
    int[] p = pages(pf);
    return p[0] * p[1];
  }

  /** Prints page by page, row by row of pages, the part of the scaled drawing it covers. */
  public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
    int[] p = pages(pf);
    if (page >= p[0] * p[1])
      return NO_SUCH_PAGE;
    Graphics2D g2 = (Graphics2D) g.create();
    double w = pf.getImageableWidth(), h = pf.getImageableHeight();
    g2.clip(new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(), w, h));
    g2.translate(pf.getImageableX() - page % p[0] * w, pf.getImageableY() - page / p[0] * h);
    g2.scale(scale, scale);
    drawModel(g2, false);
    g2.dispose();
    return PAGE_EXISTS;
  }
}
