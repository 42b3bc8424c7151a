package tordaTix;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;

/** Base of the job tests: a new main window for each test, every window closed after it. */
abstract class WindowTest {
  MainWindow mw;

  @Before
  public void startMainWindow() {
    mw = new MainWindow();
  }

  @After
  public void closeWindows() {
    for (Window w : Window.getWindows())
      w.dispose();
  }

  /** Chooses the main window's menu item with this text. */
  void menu(String command) {
    mw.actionPerformed(new ActionEvent(new JMenuItem(command), ActionEvent.ACTION_PERFORMED, command));
  }
}
