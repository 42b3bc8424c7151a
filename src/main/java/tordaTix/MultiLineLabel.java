/*
 * Paints text one line per newline-separated piece, with a fixed margin on every side, and reports
 * a preferred size that fits the widest line and the heights of all lines.
 */
package tordaTix;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A label showing its text split at newlines, one line under the other.
 */
public class MultiLineLabel extends Component {
  static final int MARGIN = 10;
  String[] lines;

  MultiLineLabel(String text) {
    // String.split drops trailing empty pieces, so a final newline adds no blank line.
    lines = text.split("\n");
  }

  public Dimension getPreferredSize() {
    FontMetrics fm = getFontMetrics(getFont());
    int width = 0;
    for (int i = 0; i < lines.length; i++)
      width = Math.max(width, fm.stringWidth(lines[i]));
    return new Dimension(width + 2 * MARGIN, lines.length * fm.getHeight() + 2 * MARGIN);
  }

  public void paint(Graphics g) {
    FontMetrics fm = g.getFontMetrics(getFont());
    g.setFont(getFont());
    g.setColor(getForeground());
    for (int i = 0; i < lines.length; i++)
      g.drawString(lines[i], MARGIN, MARGIN + fm.getAscent() + i * fm.getHeight());
  }
}
