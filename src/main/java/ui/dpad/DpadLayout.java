/*
 * Builds and drives an on-screen button pad from static layout tables. Each part sits at one index
 * in three parallel Vectors: its rectangle, its released and pressed images, and its key code with
 * a pressed flag. paint draws each part with the image its flag selects, and press sets the flag
 * of the first part hit. Nothing removes parts, so every buildVisible call appends another set.
 */
package ui.dpad;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DpadLayout {
    private static Vector parts = new Vector(5);
    private static Vector partImages = new Vector(5);
    private static Vector partInfo = new Vector(5);
    private static String[] keyNames = {"5", "l", "r", "a", "b", "c", "d"};
    /**
     * Each entry is {x, y, width, height, Graphics anchor, key code, image id}; an image id below
     * 0 means the part has no images.
     */
    private static int[][][] layouts = {new int[][]{new int[]{0, 0, 30, 20, 36, -6, 1}, new int[]{30, 0, 30, 20, 40, -7, 2}}, new int[0][], new int[][]{new int[]{0, 0, 30, 20, 36, -6, 1}, new int[]{30, 0, 30, 20, 40, -7, 2}}};

    /**
     * The quad is changed in place. For example, anchor 40 (BOTTOM|RIGHT) with size 30x20 at
     * x=100, y=200 gets position (70, 180). When a bit is unset, the entry's own coordinate stays
     * absolute and is not offset by x or y.
     */
    private static int addPart(int x, int y, int[] quad, int anchor, Image released, Image pressed, int keyCode) {
        // Right- or bottom-anchored parts are placed relative to (x, y)
        if ((anchor & Graphics.RIGHT) != 0) {
            quad[0] = x - quad[2];
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            quad[1] = y - quad[3];
        }
        parts.addElement(quad);
        partImages.addElement(new Image[]{released, pressed});
        partInfo.addElement(new int[]{keyCode, 0});
        return parts.size() - 1;
    }

    /**
     * The name comes from keyNames[id], with "1" appended for the pressed image. A missing
     * resource yields null, and paint then skips that image.
     */
    private static Image loadImage(int id, boolean pressed) {
        Image image = null;
        if (id >= 0) {
            try {
                String key = keyNames[id];
                if (pressed) {
                    key = String.valueOf(key) + "1";
                }
                image = Image.createImage("/dpad/" + key + ".png");
            } catch (IOException e) {
            }
        }
        return image;
    }

    /**
     * Adds entries from last to first, so later table entries come first in parts and win in press
     * when rectangles overlap.
     */
    private static void addPartsFrom(int anchorX, int anchorY, int layoutIndex) {
        int[][] layout = layouts[layoutIndex];
        for (int i = layout.length - 1; i >= 0; i--) {
            int[] item = layout[i];
            Image releasedImg = null;
            Image pressedImg = null;
            if (item[6] >= 0) {
                releasedImg = loadImage(item[6], false);
                pressedImg = loadImage(item[6], true);
            }
            addPart(anchorX, anchorY, new int[]{item[0], item[1], item[2], item[3]}, item[4], releasedImg, pressedImg, item[5]);
        }
    }

    /**
     * Adds layout 2 at (0, 0), then each layout 1 entry whose flag is set, then layout 0 at (x,
     * y). visibility needs at least as many flags as layout 1 has entries.
     */
    public static void buildVisible(int x, int y, boolean[] visibility) {
        addPartsFrom(0, 0, 2);
        int[][] layout = layouts[1];
        for (int i = layout.length - 1; i >= 0; i--) {
            if (visibility[i]) {
                int[] item = layout[i];
                Image releasedImg = null;
                Image pressedImg = null;
                if (item[6] >= 0) {
                    releasedImg = loadImage(item[6], false);
                    pressedImg = loadImage(item[6], true);
                }
                addPart(0, 0, new int[]{item[0], item[1], item[2], item[3]}, item[4], releasedImg, pressedImg, item[5]);
            }
        }
        addPartsFrom(x, y, 0);
    }

    // Draws every part, its pressed image while it is held
    public static void paint(Graphics g) {
        for (int i = 0; i < parts.size(); i++) {
            int[] quad = (int[]) parts.elementAt(i);
            Image image = ((Image[]) partImages.elementAt(i))[((int[]) partInfo.elementAt(i))[1]];
            if (image != null) {
                g.drawImage(image, quad[0], quad[1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // Marks the part under (x, y) pressed and returns its key code, 0 when no part is there
    public static int press(int x, int y) {
        for (int i = 0; i < parts.size(); i++) {
            int[] quad = (int[]) parts.elementAt(i);
            // The hit test includes the left and top edges and excludes the right and bottom
            // edges.
            if (x >= quad[0] && x < quad[0] + quad[2] && y >= quad[1] && y < quad[1] + quad[3]) {
                int[] info = (int[]) partInfo.elementAt(i);
                info[1] = 1;
                return info[0];
            }
        }
        return 0;
    }

    public static void releaseAll() {
        for (int i = 0; i < partInfo.size(); i++) {
            ((int[]) partInfo.elementAt(i))[1] = 0;
        }
    }
}
