/*
 * Tests the layer view and the bottleneck view on a small three-task model, opened from the main
 * window and then driven the way a user would drive it. Every test body runs on the Swing event
 * thread through edt. The tests paint into an off-screen image before reading any geometry, and a
 * repaint picks up model changes. click then sends mouse events at positions read back from that
 * layout, and menu sends action commands straight to the view. Tests that open modal dialogs start
 * a Dialogs.answer thread first and join it once the event-thread work is done. After each test
 * every window is disposed, so no state carries into the next test.
 */
package tordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import lqnModel.Activity;
import lqnModel.ActivityCall;
import lqnModel.Entry;
import lqnModel.EntryCall;
import lqnModel.Model;
import lqnModel.Phase;
import lqnModel.Processor;
import lqnModel.Task;

/** The layer view's and the bottleneck view's drawing jobs, run on the event thread. */
public class DrawJobsTest {
  /**
   * Lets a test body throw checked exceptions, which a Runnable cannot.
   */
  interface Job {
    void run() throws Exception;
  }

  MainWindow mw;
  Model m;
  ViewWindow view;

  /**
   * Runs the job on the event thread and blocks until it ends. A checked exception is wrapped in a
   * RuntimeException, which invokeAndWait passes back to the caller as an
   * InvocationTargetException, so the test fails instead of only logging the error.
   */
  static void edt(Job j) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        j.run();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
  }

  /** client calls server's s1, which forwards to disk; server's s2 runs a1 -> a2, a2 calls disk. */
  @Before
  public void open() throws Exception {
    edt(() -> {
      mw = new MainWindow();
      // The exit hook is replaced with one that does nothing, so closing or quitting the main
      // window cannot end the test JVM.
      mw.sys = new LocalFileSystem(mw, "") {
        public void exit() {
        }
      };
      m = new Model();
      Processor p = new Processor();
      p.setValues("P1", 'f', 0, "1", 1, 1);
      m.addProcessor(p);
      task(p, "client", 'r', "c1");
      Task server = task(p, "server", 'f', "s1", "s2");
      task(p, "disk", 'f', "d1");
      call("c1", "s1");
      // Giving the call a forwarding probability of 0.5 makes s1's call to d1 a forwarding call
      // rather than a plain one.
      call("s1", "d1").setProbForwarding(0.5f);
      Activity a1 = new Activity(), a2 = new Activity();
      a1.setName("a1");
      a2.setName("a2");
      server.addActivity(a1);
      server.addActivity(a2);
      // The connection text is what orders a1 before a2; s2 then needs a1 as its start activity
      // before the view will draw the activity chain under it.
      server.setActivityConnections("a1 -> a2");
      m.getEntry("s2").setStartActivity(a1);
      ActivityCall ac = new ActivityCall(a2, m.getEntry("d1"));
      ac.setRendezvous(false);
      a2.getCallsOut().add(ac);
      // The model has to be loaded into the main window before the Layers command can open a view
      // on it; view is kept so tests can reach it directly.
      mw.updateWindow(m);
      mw.actionPerformed(new ActionEvent(new JMenuItem("Layers"), 0, "Layers"));
      view = mw.view;
    });
  }

  /**
   * Creates a task on p with the given scheduling letter and one entry per name, in the order
   * given, and registers it in m. Tests rely on that order when they index entryList.
   */
  Task task(Processor p, String name, char type, String... entries) {
    Task t = new Task();
    t.setValues(name, type, p, 0, 0, "1", 1);
    for (String n : entries) {
      Entry e = new Entry();
      e.setName(n);
      t.addEntry(e);
    }
    m.addTask(t);
    return t;
  }

  /**
   * Adds an entry call from phase 0 of from to to. Both entries must already be in m, or getEntry
   * returns nothing to build the call from. The call is returned so the caller can set more on it.
   */
  EntryCall call(String from, String to) {
    Phase ph = m.getEntry(from).getPhase(0);
    EntryCall c = new EntryCall(ph, m.getEntry(to));
    ph.getCallsOut().add(c);
    return c;
  }

  @After
  public void close() throws Exception {
    edt(() -> {
      // getWindows also covers dialogs and the bottleneck view, so nothing stays open for the next
      // test.
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  /**
   * Paints the given bottleneck area into an 800 by 600 RGB image so tests can check pixel
   * colours.
   */
  BufferedImage paint(BNSDrawArea b) {
    BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
    b.paintComponent(img.getGraphics());
    return img;
  }

  BufferedImage paint() {
    BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
    view.draw.paintComponent(img.getGraphics());
    return img;
  }

  /**
   * Searches the layers in order and returns the first task with that name, or null if no layer
   * holds one.
   */
  GraphicalTask gt(String name) {
    for (Object l : view.draw.layers)
      if (((Layer) l).getTask(name) != null) return ((Layer) l).getTask(name);
    return null;
  }

  Layer layer(int i) {
    return (Layer) view.draw.layers.get(i);
  }

  /**
   * Button 1 clicks land on the layer view and any other button lands on the bottleneck view. x
   * and y are in the component's own coordinates, with a click count of 1.
   */
  void click(int x, int y, int button) {
    JComponent c = button == 1 ? view.draw : mw.bnsView.draw;
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, button));
  }

  void click(GraphicalObject o) {
    // An offset of 2 pixels puts the click just inside the object's top-left corner, so it hits
    // the object and not its edge.
    click(o.x + 2, o.y + 2, 1);
  }

  void menu(String command) {
    view.actionPerformed(new ActionEvent(new JMenuItem(command), 0, command));
  }

  String status() {
    // The status line is the first text field in the view's content pane.
    return Dialogs.find(view.getContentPane(), JTextField.class).get(0).getText();
  }

  @Test
  public void showsEveryTaskInItsLayerWithEntriesActivitiesAndCalls() throws Exception {
    edt(() -> {
      BufferedImage img = paint();
      // The call chain client to server to disk gives three layers, each holding one task.
      assertEquals(3, view.draw.layers.size());
      String[] names = {"client", "server", "disk"};
      for (int i = 0; i < 3; i++) {
        GraphicalTask t = layer(i).taskList[0];
        assertEquals(names[i], t.getName());
        assertEquals(layer(i).y, t.y);
        // A task is drawn to the right of its layer's own box, at the same height as the layer.
        assertTrue(t.x > layer(i).x + layer(i).width);
        assertEquals(GraphicalObject.TASK_COLOR.getRGB(), img.getRGB(t.x + 1, t.y + 1));
      }
      GraphicalEntry s2 = gt("server").entryList[1];
      assertEquals("s2", s2.getName());
      assertTrue(s2.x > gt("server").entryList[0].x);
      assertEquals(2, s2.graphicalActivities.size());
      GraphicalActivity a2 = (GraphicalActivity) s2.graphicalActivities.get(1);
      assertEquals("a2", a2.getName());
      assertTrue(a2.y > s2.y + s2.height);
      // There are three arrows: the two entry calls and a2's activity call.
      assertEquals(3, view.draw.arrows.size());
      String targets = "";
      for (Object a : view.draw.arrows)
        targets += ((Arrow) a).getName() + ";";
      assertEquals("c1 => s1;s1 => d1;a2 => d1;", targets);
      // A repaint with no model change must not add the activities again.
      paint();
      assertEquals(2, s2.graphicalActivities.size());
      for (String n : new String[] {"a3", "a4"}) {
        Activity a = new Activity();
        a.setName(n);
        m.getTask("server").addActivity(a);
      }
      // After a3 and a4 are linked in, the next paint has to show all four activities under s2.
      m.getTask("server").setActivityConnections("a1 -> a2; a2 -> a3 & a4");
      paint();
      assertEquals(4, s2.graphicalActivities.size());
    });
  }

  @Test
  public void aClickSelectsAndEnablesTheMenusThatFit() throws Exception {
    edt(() -> {
      paint();
      GraphicalTask server = gt("server");
      click(server);
      assertSame(server, view.draw.selected);
      assertTrue(view.selectionMenu.isEnabled() && view.addEntryMenu.isEnabled());
      assertTrue(view.addActivityMenu.isEnabled() && view.moveTaskMenu.isEnabled());
      // With a task selected, the menus for adding a call and for layer work stay off.
      assertFalse(view.addCallMenu.isEnabled() || view.layerMenu.isEnabled());
      assertEquals("Task server selected", status());
      click(server.entryList[0]);
      assertSame(server.entryList[0], view.draw.selected);
      assertTrue(view.addCallMenu.isEnabled());
      assertFalse(view.addEntryMenu.isEnabled());
      click(layer(2));
      assertTrue(view.layerMenu.isEnabled());
      // Layer index 2 is reported to the user counting from 1, as Layer 3.
      assertEquals("Layer 3 selected", status());
      click((GraphicalObject) server.entryList[1].graphicalActivities.get(0));
      assertEquals("Activity a1 selected", status());
      Arrow a = (Arrow) view.draw.arrows.get(0);
      // An arrow is hit at its start point.
      click(a.x1, a.y1, 1);
      assertSame(a, view.draw.selected);
      assertEquals("Call c1 => s1 selected", status());
      // A click at (1, 1) hits nothing, which clears the selection and turns the selection menu
      // off.
      click(1, 1, 1);
      assertNull(view.draw.selected);
      assertFalse(view.selectionMenu.isEnabled());
    });
  }

  @Test
  public void insertAboveAddsAnEmptyLayer() throws Exception {
    edt(() -> {
      paint();
      click(layer(1));
      // Inserting above layer index 1 adds an empty layer in its place, so server moves from layer
      // 1 to 2 and disk from 2 to 3, both in the view and in the model.
      menu("Insert above");
      assertEquals(4, view.draw.layers.size());
      assertEquals(4, m.getNumberOfLayers());
      assertEquals(0, layer(1).numberOfTask);
      assertSame(layer(1), view.draw.selected);
      assertEquals(2, m.getTask("server").getLayer());
      assertEquals(3, m.getTask("disk").getLayer());
    });
  }

  @Test
  public void moveThenAClickOnALayerMovesTheTask() throws Exception {
    edt(() -> {
      paint();
      click(gt("disk"));
      // Move puts the view into a mode where the next click on a layer moves the selected task
      // there; here disk goes from layer 2 to layer 0.
      menu("Move");
      click(layer(0));
      assertEquals(0, m.getTask("disk").getLayer());
      assertEquals(0, layer(2).numberOfTask);
      paint();
      assertEquals(layer(0).y, gt("disk").y);
      assertSame(gt("disk"), view.draw.selected);
    });
  }

  @Test
  public void deleteRemovesTheSelectedEntryEverywhere() throws Exception {
    edt(() -> {
      paint();
      click(gt("server").entryList[1]);
      // Deleting s2 also removes it from the graphical task, while the task list keeps all three
      // tasks. a2's call to d1 belongs to s2's activities, so only two arrows are left.
      menu("Delete");
      assertNull(m.getEntry("s2"));
      assertEquals(1, m.getTask("server").getEntries().size());
      assertEquals(1, gt("server").numberOfEntry);
      assertEquals(3, mw.listTask.getItemCount());
      paint();
      assertEquals(2, view.draw.arrows.size());
    });
  }

  @Test
  public void deleteRemovesTheSelectedActivity() throws Exception {
    edt(() -> {
      paint();
      // Removing a2 also drops its call to d1, leaving the two entry-call arrows.
      click((GraphicalObject) gt("server").entryList[1].graphicalActivities.get(1));
      menu("Delete");
      assertNull(m.getTask("server").getActivity("a2"));
      paint();
      assertEquals(1, gt("server").entryList[1].graphicalActivities.size());
      assertEquals(2, view.draw.arrows.size());
    });
  }

  @Test
  public void deleteRemovesTheSelectedCallsAndLayer() throws Exception {
    edt(() -> {
      paint();
      // The arrow at index 2 is deleted before the one at index 0, so index 0 still points at c1's
      // call. The paint after each delete rebuilds the arrow list.
      for (int k : new int[] {2, 0}) {
        Arrow a = (Arrow) view.draw.arrows.get(k);
        click(a.x1, a.y1 + 1, 1);
        assertSame(a, view.draw.selected);
        menu("Delete");
        paint();
      }
      assertEquals(0, m.getEntry("c1").getCallOuts().size());
      assertEquals(0, m.getTask("server").getActivity("a2").getCallsOut().size());
      assertEquals(1, view.draw.arrows.size());
      // With those calls gone, deleting the server layer moves disk up from layer 2 to layer 1.
      click(layer(1));
      menu("Delete");
      assertEquals(2, view.draw.layers.size());
      assertEquals(2, m.getNumberOfLayers());
      assertEquals(1, m.getTask("disk").getLayer());
      assertSame(gt("disk"), layer(1).getTask("disk"));
    });
  }

  /**
   * The three answers handle, in order, the entry's Edit dialog, the task's Edit dialog and the
   * task dialog that Activity opens.
   */
  @Test
  public void editAndNewActivityOpenTheSelectedItemsDialog() throws Exception {
    String[] titles = new String[3];
    Thread t = Dialogs.answer(d -> {
      titles[0] = d.getTitle();
      Dialogs.click("Cancel").on(d);
    }, d -> {
      titles[1] = d.getTitle();
      Dialogs.click("Cancel").on(d);
    }, d -> {
      titles[2] = d.getTitle();
      Dialogs.click("Cancel").on(d);
    });
    edt(() -> {
      paint();
      click(gt("server").entryList[0]);
      menu("Edit");
      click(gt("server"));
      menu("Edit");
      mw.taskDialog = null; // the main window reuses its task dialog, which Dialogs answers once
      menu("Activity");
    });
    t.join(10000);
    assertEquals("Entry Information;Task Information;Task Information", String.join(";", titles));
  }

  @Test
  public void closeThenLayersShowsTheViewAgain() throws Exception {
    edt(() -> {
      // Item 6 of the first menu closes the view, which drops its drawing area.
      view.getJMenuBar().getMenu(0).getItem(6).doClick();
      assertNull(view.draw);
      // Opening the view again must build a new drawing area and put it back into the scroll pane.
      mw.actionPerformed(new ActionEvent(new JMenuItem("Layers"), 0, "Layers"));
      assertTrue(view.isShowing());
      assertEquals(3, view.draw.layers.size());
      assertSame(view.draw, view.drawScrollPane.getViewport().getView());
    });
  }

  @Test
  public void newCallThenAClickOnAnEntryAddsACallAndOpensItsDialog() throws Exception {
    Thread t = Dialogs.answer(d -> {
      ((CallDialog) d).pp[0].meanCall.setText("3");
      Dialogs.click("Ok").on(d);
    });
    edt(() -> {
      m.getEntry("c1").addPhase();
      paint();
      click(gt("client").entryList[0]);
      menu("Call");
      click(gt("disk").entryList[0]);
      // The click on the target entry ends call-adding mode and opens the call dialog.
      assertFalse(view.draw.addingCall);
      assertEquals(2, m.getEntry("c1").getCallOuts().size());
      assertSame(m.getEntry("d1"), ((EntryCall) m.getEntry("c1").getCallOuts().get(1)).getDestination());
      assertEquals("3", ((EntryCall) m.getEntry("c1").getCallOuts().get(1)).getMeanCallsString());
      paint();
      assertEquals(4, view.draw.arrows.size());
    });
    t.join(10000);
  }

  @Test
  public void newEntryAddsAnEntryToTheSelectedTask() throws Exception {
    Thread t = Dialogs.answer(Dialogs.click("Ok"));
    edt(() -> {
      paint();
      click(gt("server"));
      menu("Entry");
      // An entry added through the menu gets a default name from its task name and its position,
      // third here.
      assertEquals("server_E3", ((Entry) m.getTask("server").getEntries().get(2)).getName());
      assertEquals(3, gt("server").numberOfEntry);
    });
    t.join(10000);
  }

  @Test
  public void newTaskShowsTheTaskTheDialogAdded() throws Exception {
    Thread t = Dialogs.answer(Dialogs.click("Ok"));
    edt(() -> {
      // Adding a task replaces the drawing area, and the new task T4 ends up in layer 0, already
      // selected.
      DrawArea old = view.draw;
      menu("Task");
      assertNotSame(old, view.draw);
      assertSame(view.draw, view.drawScrollPane.getViewport().getView());
      assertEquals("T4", ((GraphicalTask) view.draw.selected).getName());
      assertSame(view.draw.selected, layer(0).getTask("T4"));
    });
    t.join(10000);
  }

  @Test
  public void saveAsGifWritesTheDrawing() throws Exception {
    File f = new File(Files.createTempDirectory("gif").toFile(), "view.gif");
    Thread t = Dialogs.answer(d -> {
      JFileChooser fc = Dialogs.find(d, JFileChooser.class).get(0);
      fc.setSelectedFile(f);
      fc.approveSelection();
    });
    // Item 0 of the first menu saves the drawing as a GIF. The answer thread picks the file and
    // approves it.
    edt(() -> view.getJMenuBar().getMenu(0).getItem(0).doClick());
    t.join(10000);
    BufferedImage img = ImageIO.read(f);
    // The image is written at the drawing's normal size, with no zoom applied.
    assertEquals(view.draw.getNormalSize().width, img.getWidth());
    assertEquals(view.draw.getNormalSize().height, img.getHeight());
    GraphicalTask disk = gt("disk");
    assertEquals(GraphicalObject.TASK_COLOR.getRGB(), img.getRGB(disk.x + 1, disk.y + 1));
  }

  @Test
  public void zoomAndPrintFollowTheScale() throws Exception {
    edt(() -> {
      // Item 0 of menu 3 fits the drawing to the viewport. The scale is the smaller of the width
      // and height ratios, so the whole drawing fits.
      view.getJMenuBar().getMenu(3).getItem(0).doClick();
      java.awt.Dimension n = view.draw.getNormalSize();
      java.awt.Dimension e = view.drawScrollPane.getViewport().getExtentSize();
      assertEquals(Math.min((float) e.width / n.width, (float) e.height / n.height),
          view.draw.getScale(), 1e-6);
      view.getJMenuBar().getMenu(3).getItem(1).doClick();
      assertEquals(1, view.draw.getScale(), 0);
      PageFormat pf = new PageFormat();
      Paper paper = new Paper();
      // An imageable width of half the drawing plus one is just too narrow, so the drawing takes
      // two pages across: page index 1 exists and index 2 does not. At scale 0.5 the drawing fits
      // on one page.
      paper.setImageableArea(0, 0, n.width / 2 + 1, n.height);
      pf.setPaper(paper);
      assertEquals(2, view.draw.paginate(pf));
      BufferedImage page = new BufferedImage(n.width, n.height, BufferedImage.TYPE_INT_RGB);
      assertEquals(Printable.PAGE_EXISTS, view.draw.print(page.getGraphics(), pf, 1));
      assertEquals(Printable.NO_SUCH_PAGE, view.draw.print(page.getGraphics(), pf, 2));
      view.draw.setScale(0.5f);
      assertEquals(1, view.draw.paginate(pf));
    });
  }

  @Test
  public void bottleneckViewShowsTheSaturationBreakdown() throws Exception {
    edt(() -> {
      // Utilization results are set for the processor, server and disk, and s1's call to d1 gets a
      // service time, a mean call count and a waiting time. These are the results the bottleneck
      // view reads.
      m.getProcessor("P1").getNormalResults().put("utilization", "0.3");
      String[][] util = {{"server", "0.5"}, {"disk", "0.95"}};
      for (String[] u : util)
        m.getTask(u[0]).getNormalResults().put("utilization", u[1]);
      Phase ph = m.getEntry("s1").getPhase(0);
      ph.getNormalResults().put("service-time", "4");
      EntryCall c = (EntryCall) ph.getCallsOut().get(0);
      c.setMeanCallsString("2");
      c.getNormalResults().put("waiting", "1");
      mw.actionPerformed(new ActionEvent(new JMenuItem("x"), 0, "Bottleneck Strength"));
      BNSDrawArea b = mw.bnsView.draw;
      paint(b);
      assertEquals(new Dimension(b.maxLayerWidth, b.height), b.getPreferredSize());
      GraphicalTask client = b.getTask("client");
      // A right click on the bottleneck view targets that task for the saturation menu item. Here
      // the item switches client's breakdown on and then off again.
      click(client.x + 2, client.y + 2, MouseEvent.BUTTON3);
      b.saturationBMenuItem.doClick();
      assertTrue(client.DISPLAY_SB);
      b.saturationBMenuItem.doClick();
      GraphicalTask server = b.getTask("server");
      click(server.x + 2, server.y + 2, MouseEvent.BUTTON3);
      b.saturationBMenuItem.doClick();
      BufferedImage img = paint(b);
      GraphicalPhase gp = (GraphicalPhase) server.entryList[0].graphPhase.get(0);
      PhaseCallFractionBox box = (PhaseCallFractionBox) gp.callOutBoxes.get("d1");
      // For these results the call-fraction box for d1 is 50 wide. It is aligned with the entry's
      // left edge and sits below the entry's top.
      assertEquals(50, box.width);
      assertEquals(server.entryList[0].x, box.x);
      assertTrue(box.y > server.entryList[0].y);
      assertEquals(Color.orange.getRGB(), img.getRGB(box.x + 1, box.y + 1));
      GraphicalTask disk = b.getTask("disk");
      // Showing server's breakdown also shows disk's entries, and disk is painted pink.
      assertTrue(disk.DISPLAY_ENTRIES);
      assertEquals(Color.pink.getRGB(), img.getRGB(disk.x + 1, disk.y + 1));
      // Turning server's breakdown off also hides disk's entries.
      b.saturationBMenuItem.doClick();
      assertFalse(server.DISPLAY_SB || disk.DISPLAY_ENTRIES);
      // Closing the bottleneck view leaves the layer view open and the view menu disabled.
      mw.bnsView.closeWindow();
      assertFalse(mw.bnsViewOn);
      assertTrue(mw.viewOn && !mw.viewMenu.isEnabled());
      mw.actionPerformed(new ActionEvent(new JMenuItem("x"), 0, "Bottleneck Strength"));
      assertTrue(mw.bnsViewOn);
      BNSDrawArea shown = mw.bnsView.draw;
      // showSaturation builds a new drawing area and installs it in the scroll pane.
      mw.bnsView.showSaturation();
      assertNotSame(shown, mw.bnsView.draw);
      assertSame(mw.bnsView.draw, mw.bnsView.drawScrollPane.getViewport().getView());
    });
  }
}
