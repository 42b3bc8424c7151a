package Acme.JPM.Encoders;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * A stand-in written for this project for the outside GIF encoder that the layer view's "Save as
 * GIF" calls. It hands the work on to javax.imageio.
 */
public class GifEncoder {
  private Image image;
  private OutputStream out;

  public GifEncoder(Image image, OutputStream out) throws IOException {
    this.image = image;
    this.out = out;
  }

  /** Writes the image to the stream as a GIF; the stream is left open. */
  public void encode() throws IOException {
    BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null),
        BufferedImage.TYPE_INT_RGB);
    Graphics g = b.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    if (!ImageIO.write(b, "gif", out))
      throw new IOException("No GIF writer");
  }
}
