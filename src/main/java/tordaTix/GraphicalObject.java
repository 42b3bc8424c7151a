package tordaTix;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import lqnModel.Model;

/**
 * The parent class of the drawn objects: their bounds, colours and the box they are drawn as.
 * It declares no abstract method, because each subclass implements its own subset of the
 * operations; the ones the draw area calls on any object do nothing here.
 */
abstract class GraphicalObject {
  static final Color LAYER_COLOR = Color.lightGray;
  static final Color TASK_COLOR = new Color(204, 229, 255);
  static final Color ACTIVITY_COLOR = Color.yellow;
  static final Color SELECT_COLOR = Color.red;

  int x, y, width, height;

  String getName() {
    return "";
  }

  public void remove(Model m, MainWindow mw) throws BadIndexException {
  }

  public void openDialog(MainWindow mw, Model m) {
  }

  /**
   * Draws a box filled with color at r.x, r.y, r.height high and as wide as the label plus margin
   * on each side, and takes it as this object's bounds. When draw is false the box is only
   * measured.
   *
   * @return the width of the box.
   */
  int drawBox(Graphics g, String label, Color color, Rectangle r, int margin, boolean draw) {
    FontMetrics fm = g.getFontMetrics();
    x = r.x;
    y = r.y;
    width = fm.stringWidth(label) + 2 * margin;
    height = r.height;
    if (draw) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
      g.setColor(Color.black);
      g.drawRect(x, y, width, height);
      g.drawString(label, x + margin, y + (height + fm.getAscent() - fm.getDescent()) / 2);
    }
    return width;
  }

  /** The same box, filled with white. */
  int drawBox(Graphics g, String label, Rectangle r, int margin, boolean draw) {
    return drawBox(g, label, Color.white, r, margin, draw);
  }
}
