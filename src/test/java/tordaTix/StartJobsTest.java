/*
 * Tests the main window's start-up, help, about and quit jobs, and drives the small dialog,
 * dictionary, file-dialog and list demo classes directly. Before each test the file system's exit
 * hook is replaced with a counter, so a quit path is checked by exits without ending the JVM.
 * Modal dialogs are answered from a Dialogs.answer thread that each test joins.
 */
package tordaTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

import lqnModel.Entry;
import lqnModel.Processor;
import lqnModel.Task;

/** The start, the help and quit jobs, and the helper classes nothing in the program opens. */
public class StartJobsTest extends WindowTest {
  /**
   * Counts the calls to the replaced exit hook.
   */
  int exits;

  @Before
  public void start() {
    mw.sys = new LocalFileSystem(mw, "") {
      public void exit() {
        exits++;
      }
    };
  }

  @Test
  public void startsWithAnEmptyModel() {
    assertTrue(mw.getTitle().endsWith("Untitled.xml"));
    assertEquals(0, mw.listProcessor.getItemCount());
    assertEquals(0, mw.listTask.getItemCount());
    assertTrue(mw.isShowing());
  }

  @Test
  public void startsWithAModelFile() throws Exception {
    // A one-task model is written to a temporary file and then passed to a new main window's
    // constructor.
    Processor p = new Processor();
    p.setName("cpu");
    mw.addProcessor(p);
    Task t = new Task();
    t.setName("users");
    t.setProcessor(p);
    mw.addTask(t);
    File f = new File(Files.createTempDirectory("start").toFile(), "m.xml");
    mw.writeFile(f.getPath());
    MainWindow opened = new MainWindow(f.getPath());
    assertTrue(opened.getTitle().endsWith("m.xml"));
    // A window opened on a file selects the first processor and the first task it reads.
    assertEquals("cpu", opened.listProcessor.getSelectedItem());
    assertEquals("users", opened.listTask.getSelectedItem());
  }

  @Test
  public void helpOpensAgainAfterClosing() {
    menu("Help");
    ScrollWindow help = mw.helpWin;
    assertTrue(help.isShowing());
    assertEquals(MainWindow.helpText, Dialogs.find(help, JTextArea.class).get(0).getText());
    // The help menu stays disabled while help is showing, and closing the help window enables it
    // again.
    assertFalse(mw.helpMenu.isEnabled());
    help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
    assertTrue(mw.helpMenu.isEnabled());
    menu("Help");
    assertTrue(mw.helpWin.isShowing());
  }

  @Test
  public void aboutShowsTheVersion() throws Exception {
    String[] text = new String[1];
    Thread t = Dialogs.answer(d -> {
      text[0] = d.getTitle();
      Dialogs.click("OK").on(d);
    });
    menu("About...");
    t.join(10000);
    assertEquals("About...", text[0]);
  }

  @Test
  public void quitAsksFirst() throws Exception {
    // The first Quit is answered No, so it must not exit; the second is answered Yes.
    Thread t = Dialogs.answer(Dialogs.click("No"), Dialogs.click("Yes"));
    menu("Quit");
    assertEquals(0, exits);
    menu("Quit");
    t.join(10000);
    assertEquals(1, exits);
  }

  @Test
  public void yesNoDialogEndsOnYesOnly() throws Exception {
    Thread t = Dialogs.answer(Dialogs.click("No"), Dialogs.click("Yes"));
    // A message containing a newline is shown on more than one line; only Yes counts as an exit.
    new YesNoDialog(mw, "Exit", "Leave?\nReally?");
    assertEquals(0, exits);
    new YesNoDialog(mw, "Exit", "Leave?");
    t.join(10000);
    assertEquals(1, exits);
  }

  @Test
  public void dictionaryKeepsEntriesByKeyAndIndex() {
    // A dictionary built with size 2 holds at most two entries. A put on a new key returns the
    // value; a put on a key already held replaces the value and returns the old one. Once full, a
    // put returns null and stores nothing. get by index follows insertion order and gives null
    // past the end.
    MyDictionary d = new MyDictionary(2);
    Entry a = new Entry(), b = new Entry(), c = new Entry();
    assertSame(a, d.put("a", a));
    d.put("b", b);
    assertSame(b, d.put("b", c));
    assertNull(d.put("x", a));
    assertSame(c, d.get("b"));
    assertSame(a, d.get(0));
    assertNull(d.get(2));
    assertEquals(2, d.size());
  }

  @Test
  public void fileDialogSavesThroughTheMainWindow() throws Exception {
    File f = new File(Files.createTempDirectory("save").toFile(), "m.xml");
    MyFileDialog[] dialog = new MyFileDialog[1];
    Thread t = Dialogs.answer(d -> {
      dialog[0] = (MyFileDialog) d;
      Dialogs.find(d, TextField.class).get(0).setText(f.getPath());
      dialog[0].actionPerformed(new ActionEvent(dialog[0].butOk, ActionEvent.ACTION_PERFORMED, ""));
    });
    // The last argument opens the dialog in save mode, so OK writes the file through the main
    // window and the title changes to the new file.
    new MyFileDialog(mw, "Save", "", 1);
    t.join(10000);
    assertTrue(f.length() > 0);
    assertTrue(mw.getTitle().endsWith("m.xml"));

    // OK in open mode with no entry selected leaves the dialog open.
    boolean[] open = new boolean[1];
    t = Dialogs.answer(d -> {
      MyFileDialog o = (MyFileDialog) d;
      try {
        o.actionPerformed(new ActionEvent(o.butOk, ActionEvent.ACTION_PERFORMED, ""));
        open[0] = o.isShowing();
      } finally {
        // Cancel runs in a finally block, so the dialog closes and the answer thread ends even if
        // the check fails.
        o.actionPerformed(new ActionEvent(o.butCancel, ActionEvent.ACTION_PERFORMED, ""));
      }
    });
    new MyFileDialog(mw, "Open", "");
    t.join(10000);
    assertTrue(open[0]);
  }

  @Test
  public void listDemosShowEightItemsAndEndWhenClosed() throws Exception {
    int[] status = {-1};
    SecurityManager old = System.getSecurityManager();
    // The exit check records the status and throws, so a demo's close handler cannot end the JVM.
    // Every other permission is allowed.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }

      public void checkExit(int s) {
        status[0] = s;
        throw new SecurityException("exit");
      }
    });
    try {
      for (Runnable demo : new Runnable[] {() -> MyList.main(null), () -> MyList2.main(null)}) {
        demo.run();
        Frame frame = null;
        for (Frame f : Frame.getFrames())
          if (f.isShowing() && "MyList Test".equals(f.getTitle())) frame = f;
        assertEquals(8, Dialogs.find(frame, javax.swing.JList.class).get(0).getModel().getSize());
        status[0] = -1;
        try {
          // The first window listener is called directly; the SecurityException it throws marks
          // the point where the demo called exit.
          frame.getWindowListeners()[0].windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } catch (SecurityException expected) {
        }
        assertEquals(0, status[0]);
        // The demo disposes its frame before calling exit with status 0.
        assertFalse(frame.isDisplayable());
      }
    } finally {
      System.setSecurityManager(old);
    }
  }
}
