/*
 * Loads numbered files from /res/<name>/ on the classpath. i.png images are decoded lazily and
 * cached per index, and i.bin data files are read fully into memory by open. A missing,
 * undecodable or out-of-range image is replaced by one shared transparent 16x16 image, so image()
 * never returns null. image holds the frame picked last by setFrame or select.
 */
package game.engine.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

public final class ResourceImage {
    private static Image blank;

    public Image image;
    private final String name;
    private final int count;
    private final int eager;
    private Image[] cache;

    public ResourceImage(String name, int count, int eager) {
        this.name = name;
        this.count = count;
        this.eager = eager;
    }

    /**
     * Preloads frames 0 up to min(eager, count) - 1; eager 0 loads nothing.
     */
    public final void load() {
        for (int i = 0; i < this.eager && i < this.count; i++) {
            this.image(i);
        }
    }

    /**
     * A missing file raises IOException carrying the path. Otherwise the whole stream is copied
     * into memory and the source is closed in finally, so the returned stream needs no resource
     * handle.
     */
    public final DataInputStream open(int i) throws IOException {
        InputStream in = ResourceImage.class.getResourceAsStream("/res/" + this.name + "/" + i + ".bin");
        if (in == null) {
            throw new IOException("/res/" + this.name + "/" + i + ".bin");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
    }

    public final Image image(int i) {
        if (i < 0 || i >= this.count) {
            return blank();
        }
        // Allocated on the first request, and again after release() has dropped it.
        if (this.cache == null) {
            this.cache = new Image[this.count];
        }
        if (this.cache[i] == null) {
            this.cache[i] = this.decode(i);
        }
        return this.cache[i];
    }

    private Image decode(int i) {
        InputStream in = ResourceImage.class.getResourceAsStream("/res/" + this.name + "/" + i + ".png");
        if (in == null) {
            return blank();
        }
        try {
            return Image.createImage(in);
        } catch (Exception e) {
            return blank();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private static Image blank() {
        if (blank == null) {
            // All-zero ARGB pixels with alpha processing give a fully transparent image, created
            // once and shared.
            blank = Image.createRGBImage(new int[16 * 16], 16, 16, true);
        }
        return blank;
    }

    public final void setFrame(int frame) {
        this.image = this.image(frame);
    }

    /**
     * The last two arguments are ignored; this behaves like setFrame.
     */
    public final void select(int frame, byte unused, byte palette) {
        this.setFrame(frame);
    }

    public final int width(int i) {
        return this.image(i).getWidth();
    }

    public final int height(int i) {
        return this.image(i).getHeight();
    }

    // Still images: nothing to rewind.
    public final void reset() {
    }

    /**
     * The next image() call decodes again; the shared blank image is kept.
     */
    public final void release() {
        this.cache = null;
        this.image = null;
    }
}
