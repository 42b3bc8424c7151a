package tordaTix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: answers the modal dialogs a job opens. answer() starts a thread that waits for each
 * new dialog in turn and hands it to the next answer on the event thread; the job itself runs on
 * the test thread, where a modal dialog blocks until an answer closes it.
 */
final class Dialogs {
  interface Answer {
    void on(Dialog d) throws Exception;
  }

  private static final Set<Window> seen = new HashSet<>();

  private Dialogs() {
  }

  /** Answers the next dialogs in order; join() the thread to wait for all of them. */
  static Thread answer(Answer... answers) {
    synchronized (seen) {
      // Cleared here, not left to next(): a reused dialog may show again before the thread runs.
      seen.clear();
      for (Window w : Window.getWindows())
        if (w.isShowing()) seen.add(w);
    }
    Thread t = new Thread(() -> {
      for (Answer a : answers) {
        Dialog d = next();
        try {
          // A modal dialog shown off the event thread starts its wait just after it shows; closed
          // before that, it would leave the wait, and the job, blocked for good.
          Thread.sleep(100);
          SwingUtilities.invokeAndWait(() -> {
            try {
              a.on(d);
            } catch (Exception e) {
              throw new RuntimeException(e);
            }
          });
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    });
    t.setDaemon(true);
    t.start();
    return t;
  }

  private static Dialog next() {
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end) {
      synchronized (seen) {
        // A dialog that closed counts as new when it shows again (dialogs are reused).
        seen.removeIf(w -> !w.isShowing());
        for (Window w : Window.getWindows()) {
          if (w instanceof Dialog && w.isShowing() && !seen.contains(w)) {
            seen.add(w);
            return (Dialog) w;
          }
        }
      }
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return null;
      }
    }
    throw new IllegalStateException("no dialog appeared");
  }

  /** Clicks the button whose trimmed text is text. */
  static Answer click(String text) {
    return d -> button(d, text).doClick();
  }

  static AbstractButton button(Container c, String text) {
    for (AbstractButton b : find(c, AbstractButton.class))
      if (text.equals(b.getText().trim())) return b;
    throw new IllegalArgumentException("no button " + text);
  }

  /** Every component of the given type inside c, in layout order. */
  static <T> List<T> find(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) found.add(type.cast(k));
      if (k instanceof Container) found.addAll(find((Container) k, type));
    }
    return found;
  }
}
