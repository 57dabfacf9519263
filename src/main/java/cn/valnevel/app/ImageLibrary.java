/*
 * Lazily loads and caches PNG images by index, and records draw commands in a 200-slot ring of
 * parallel arrays so they can be painted later. Each add method fills the fields of the next slot
 * and sets its slotType. advanceSlot then appends that slot's index to drawQueue and moves on,
 * wrapping after slot 199. drawSlot later reads one slot back and dispatches on its type to a
 * Graphics shape call, drawText or drawImageRegion. Fields that an add method does not write keep
 * whatever an earlier command in that slot left there.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageLibrary
{
    /**
     * images and imageNames run in parallel: a name's position in the list is the index that
     * getImage and the add methods take, and images is sized to match. The names array is created
     * inside this initializer, and the later imageNames declaration has no initializer, so it
     * keeps that array.
     */
    private static Image[] images = new Image[(imageNames = new String[] { "active", "askFrame", "bg0", "bg1", "bg2", "bomb", "button", "call", "callNum", "card", "cardBg0", "cardBg1", "cardBg2", "cardJoker", "cover", "cp", "cursor", "desk0", "desk1", "desk2", "down", "ef0", "ef1", "ef2", "ef3", "ef4", "film", "flag", "fog", "frame", "frame2", "h0", "h1", "h2", "h3", "h4", "h5", "h6", "h7", "h8", "h9", "headFrame", "holdBox", "iconFrame", "icons", "itemFrame", "items", "load0", "load2", "load3", "lord", "menu", "menu0", "menu1", "menu2", "menu3", "menu_shadow", "menubg", "menuSelect", "midmenu", "missile", "monternet", "name", "num", "numBox", "pass", "power", "property", "r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "result", "select", "select1", "select2", "selectBg", "selectFrame", "skillFrame", "sp", "time", "zhizhen", "menubgchar", "shanguang" }).length];
    private static String[] imageNames;
    private static int nextSlot = 0;
    /**
     * Each entry is a slot index written at position queuedCount, which counts the filled entries.
     * queuedCount must stay below 200 when an add method runs, since it indexes this array
     * directly.
     */
    public static int[] drawQueue = new int[200];
    public static short queuedCount = 0;
    /**
     * Each of these arrays has one entry per slot, and a slot's index selects the same position in
     * all of them.
     */
    private static short[] srcX = new short[200];
    private static short[] srcY = new short[200];
    private static short[] srcWidth = new short[200];
    private static short[] srcHeight = new short[200];
    private static short[] posX = new short[200];
    private static short[] posY = new short[200];
    private static short[] shapeWidth = new short[200];
    private static short[] shapeHeight = new short[200];
    private static short[] arcWidth = new short[200];
    private static short[] arcHeight = new short[200];
    /**
     * Holds the layer value passed to each add method. It is package-visible, and drawSlot does
     * not read it.
     */
    static short[] slotLayer = new short[200];
    private static short[] imageIndex = new short[200];
    private static int[] anchor = new int[200];
    private static byte[] transform = new byte[200];
    private static boolean[] filled = new boolean[200];
    private static int[] color = new int[200];
    private static String[] texts = new String[200];
    /**
     * The add methods set 0 for a round rect, 1 for a rect, 4 for text and 5 for an image region;
     * drawSlot also handles 2 for an arc and 3 for a line.
     */
    private static byte[] slotType = new byte[200];

    /**
     * Loads the named PNG on first request and caches it. If loading fails the entry stays null,
     * so null is returned and the next call tries again.
     */
    public static Image getImage(final int n) {
        Image image;
        if ((image = ImageLibrary.images[n]) == null) {
            ImageLibrary.images[n] = createImage(ImageLibrary.imageNames[n]);
            image = ImageLibrary.images[n];
        }
        return image;
    }

    /**
     * Builds the resource path /images/<name>.png, so the index of "card" gives /images/card.png.
     * Errors are printed and turned into a null result.
     */
    private static Image createImage(final String s) {
        Image image = null;
        try {
            image = Image.createImage(new StringBuffer().append("/images/").append(s).append(".png").toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }

    /**
     * Drops only the cached reference, so the next getImage for this index reloads from the
     * resource.
     */
    public static void releaseImage(final int n) {
        ImageLibrary.images[n] = null;
    }

    public static void releaseAllImages() {
        for (int n = 0; n < ImageLibrary.images.length; ++n) {
            ImageLibrary.images[n] = null;
        }
    }

    /**
     * Queues a text slot. drawSlot passes its anchor and color to drawText, where color 16776960
     * switches to two-tone drawing.
     */
    public static void addText(final byte b, final String s, final int n, final int n2, final int n3, final int n4, final int n5) {
        ImageLibrary.texts[ImageLibrary.nextSlot] = s;
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 4;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.anchor[ImageLibrary.nextSlot] = n3;
        ImageLibrary.color[ImageLibrary.nextSlot] = n4;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n5;
        advanceSlot();
    }

    /**
     * Queues a round-rect slot with anchor fixed at 20 (TOP|LEFT), so drawSlot uses y as the top
     * edge. arcWidth and arcHeight become the corner arc sizes.
     */
    public static void addShape(final byte b, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final boolean b2, final int n7, final int n8, final int n9) {
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 0;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.shapeWidth[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.shapeHeight[ImageLibrary.nextSlot] = (short)n4;
        ImageLibrary.arcWidth[ImageLibrary.nextSlot] = (short)n5;
        ImageLibrary.arcHeight[ImageLibrary.nextSlot] = (short)n6;
        ImageLibrary.filled[ImageLibrary.nextSlot] = b2;
        ImageLibrary.anchor[ImageLibrary.nextSlot] = 20;
        ImageLibrary.color[ImageLibrary.nextSlot] = n8;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n9;
        advanceSlot();
    }

    /**
     * Queues a plain rectangle. Any anchor other than 20 makes drawSlot treat y as the bottom
     * edge: y 100 with height 30 draws from y 70.
     */
    public static void addRect(final byte b, final int n, final int n2, final int n3, final int n4, final boolean b2, final int n5, final int n6, final int n7) {
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 1;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.shapeWidth[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.shapeHeight[ImageLibrary.nextSlot] = (short)n4;
        ImageLibrary.anchor[ImageLibrary.nextSlot] = n5;
        ImageLibrary.color[ImageLibrary.nextSlot] = n6;
        ImageLibrary.filled[ImageLibrary.nextSlot] = b2;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n7;
        advanceSlot();
    }

    /**
     * Uses the whole image as the source rectangle, so the image is loaded now to read its size
     * rather than at paint time.
     */
    public static void addImage(final int n, final int n2, final int n3, final int n4, final byte b, final int n5) {
        ImageLibrary.imageIndex[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.srcX[ImageLibrary.nextSlot] = 0;
        ImageLibrary.srcY[ImageLibrary.nextSlot] = 0;
        ImageLibrary.srcWidth[ImageLibrary.nextSlot] = (short)getImage(n).getWidth();
        ImageLibrary.srcHeight[ImageLibrary.nextSlot] = (short)getImage(n).getHeight();
        ImageLibrary.anchor[ImageLibrary.nextSlot] = n4;
        ImageLibrary.transform[ImageLibrary.nextSlot] = 0;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n5;
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 5;
        advanceSlot();
    }

    /**
     * Takes the source rectangle from the caller; drawImageRegion clips it to the image bounds at
     * paint time.
     */
    public static void addImageRegion(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final byte b, final int n9) {
        ImageLibrary.imageIndex[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.srcX[ImageLibrary.nextSlot] = (short)n4;
        ImageLibrary.srcY[ImageLibrary.nextSlot] = (short)n5;
        ImageLibrary.srcWidth[ImageLibrary.nextSlot] = (short)n6;
        ImageLibrary.srcHeight[ImageLibrary.nextSlot] = (short)n7;
        ImageLibrary.anchor[ImageLibrary.nextSlot] = n8;
        ImageLibrary.transform[ImageLibrary.nextSlot] = 0;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n9;
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 5;
        advanceSlot();
    }

    /**
     * Takes source x, y, width and height from the first four bytes. Bytes widen with their sign,
     * so each is read as -128..127. The anchor is fixed at TOP|LEFT.
     */
    public static void addImageFromBytes(final int n, final int n2, final int n3, final byte[] array, final int n4, final byte b, final int n5) {
        ImageLibrary.imageIndex[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.srcX[ImageLibrary.nextSlot] = array[0];
        ImageLibrary.srcY[ImageLibrary.nextSlot] = array[1];
        ImageLibrary.srcWidth[ImageLibrary.nextSlot] = array[2];
        ImageLibrary.srcHeight[ImageLibrary.nextSlot] = array[3];
        ImageLibrary.anchor[ImageLibrary.nextSlot] = 20;
        ImageLibrary.transform[ImageLibrary.nextSlot] = 0;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n5;
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 5;
        advanceSlot();
    }

    /**
     * Works like the byte form but with short entries, anchor fixed at 36 (BOTTOM|LEFT), and the
     * transform code b kept for drawImageRegion.
     */
    public static void addImageFromShorts(final int n, final int n2, final int n3, final short[] array, final int n4, final byte b, final int n5) {
        ImageLibrary.imageIndex[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.srcX[ImageLibrary.nextSlot] = array[0];
        ImageLibrary.srcY[ImageLibrary.nextSlot] = array[1];
        ImageLibrary.srcWidth[ImageLibrary.nextSlot] = array[2];
        ImageLibrary.srcHeight[ImageLibrary.nextSlot] = array[3];
        ImageLibrary.anchor[ImageLibrary.nextSlot] = 36;
        ImageLibrary.transform[ImageLibrary.nextSlot] = b;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n5;
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 5;
        advanceSlot();
    }

    /**
     * In this int form, entries are cast to short and the caller's anchor is kept.
     */
    public static void addImageFromInts(final int n, final int n2, final int n3, final int[] array, final int n4, final byte b, final int n5) {
        ImageLibrary.imageIndex[ImageLibrary.nextSlot] = (short)n;
        ImageLibrary.posX[ImageLibrary.nextSlot] = (short)n2;
        ImageLibrary.posY[ImageLibrary.nextSlot] = (short)n3;
        ImageLibrary.srcX[ImageLibrary.nextSlot] = (short)array[0];
        ImageLibrary.srcY[ImageLibrary.nextSlot] = (short)array[1];
        ImageLibrary.srcWidth[ImageLibrary.nextSlot] = (short)array[2];
        ImageLibrary.srcHeight[ImageLibrary.nextSlot] = (short)array[3];
        ImageLibrary.anchor[ImageLibrary.nextSlot] = n4;
        ImageLibrary.transform[ImageLibrary.nextSlot] = 0;
        ImageLibrary.slotLayer[ImageLibrary.nextSlot] = (short)n5;
        ImageLibrary.slotType[ImageLibrary.nextSlot] = 5;
        advanceSlot();
    }

    /**
     * Maps transform codes 0..3 to Sprite constants; any other code keeps 0, which is TRANS_NONE.
     */
    public static void drawImageRegion(final Graphics graphics, final int n, final int n2, final int n3, int n4, int n5, int n6, int n7, final int n8, final int n9) {
        final Image image = getImage(n);
        int n10 = 0;
        switch (n9) {
            case 1: {
                n10 = Sprite.TRANS_MIRROR;
                break;
            }
            case 2: {
                n10 = Sprite.TRANS_MIRROR_ROT180;
                break;
            }
            case 3: {
                n10 = Sprite.TRANS_ROT180;
                break;
            }
            case 0: {
                n10 = Sprite.TRANS_NONE;
                break;
            }
        }
        // Trims the source so it ends at the image edge: for an image 100 wide, x 80 and w 40 give
        // 120 ≥ 100, so w becomes 20. Regions left with no size or a negative origin are then
        // skipped rather than passed to drawRegion, which rejects regions outside the image.
        if (n4 + n6 >= image.getWidth()) {
            n6 = image.getWidth() - n4;
        }
        if (n5 + n7 >= image.getHeight()) {
            n7 = image.getHeight() - n5;
        }
        if (n6 <= 0 || n7 <= 0 || n4 < 0 || n5 < 0) {
            return;
        }
        graphics.drawRegion(image, n4, n5, n6, n7, n10, n2, n3, n8);
    }

    /**
     * Draws any color other than 16776960 (0xFFFF00) in one pass, with the clip set to the full
     * screen.
     */
    public static void drawText(final Graphics graphics, final String s, final int n, final int n2, final int n3, final int n4) {
        if (n4 != 16776960) {
            graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            graphics.setColor(n4);
            graphics.drawString(s, n, n2, n3);
            return;
        }
        // For that color, the text is drawn twice. The first pass uses the lighter tone, clipped
        // to the 20 px band starting at y. The second uses the darker tone, clipped from y+8, so
        // the glyphs from 8 px below y are overdrawn darker. The clip is reset to the whole screen
        // afterwards so later drawing isn't cut.
        graphics.setClip(0, n2, MainCanvas.screenWidth, 20);
        graphics.setColor(255, 180, 21);
        graphics.drawString(s, n, n2, n3);
        graphics.setClip(0, n2 + 8, MainCanvas.screenWidth, 20);
        graphics.setColor(217, 128, 0);
        graphics.drawString(s, n, n2, n3);
        graphics.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Appends the slot just filled to drawQueue and moves to the next slot, wrapping 199 to 0, so
     * after 200 adds the oldest slots are overwritten.
     */
    private static void advanceSlot() {
        ImageLibrary.drawQueue[ImageLibrary.queuedCount++] = ImageLibrary.nextSlot;
        ++ImageLibrary.nextSlot;
        if (ImageLibrary.nextSlot == 200) {
            ImageLibrary.nextSlot = 0;
        }
    }

    /**
     * Paints one slot according to its slotType; n is a slot index, such as an entry of drawQueue.
     */
    public static void drawSlot(final Graphics graphics, final int n) {
        switch (ImageLibrary.slotType[n]) {
            case 0: {
                int posY = ImageLibrary.posY[n];
                // Anchor 20 means y is the top edge; any other anchor treats y as the bottom edge
                // and moves the shape up by its height.
                if (ImageLibrary.anchor[n] != 20) {
                    posY = ImageLibrary.posY[n] - ImageLibrary.shapeHeight[n];
                }
                graphics.setColor(ImageLibrary.color[n]);
                if (ImageLibrary.filled[n]) {
                    graphics.fillRoundRect(ImageLibrary.posX[n], posY, ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n], ImageLibrary.arcWidth[n], ImageLibrary.arcHeight[n]);
                    break;
                }
                graphics.drawRoundRect(ImageLibrary.posX[n], posY, ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n], ImageLibrary.arcWidth[n], ImageLibrary.arcHeight[n]);
                break;
            }
            case 1: {
                int posY2 = ImageLibrary.posY[n];
                if (ImageLibrary.anchor[n] != 20) {
                    posY2 = ImageLibrary.posY[n] - ImageLibrary.shapeHeight[n];
                }
                graphics.setColor(ImageLibrary.color[n]);
                if (ImageLibrary.filled[n]) {
                    graphics.fillRect(ImageLibrary.posX[n], posY2, ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n]);
                    break;
                }
                graphics.drawRect(ImageLibrary.posX[n], posY2, ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n]);
                break;
            }
            case 2: {
                int posY3 = ImageLibrary.posY[n];
                if (ImageLibrary.anchor[n] != 20) {
                    posY3 = ImageLibrary.posY[n] - ImageLibrary.shapeHeight[n];
                }
                graphics.setColor(ImageLibrary.color[n]);
                if (ImageLibrary.filled[n]) {
                    // For arcs, arcWidth and arcHeight are the start angle and arc angle passed to
                    // fillArc or drawArc.
                    graphics.fillArc(ImageLibrary.posX[n], posY3, ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n], ImageLibrary.arcWidth[n], ImageLibrary.arcHeight[n]);
                    break;
                }
                graphics.drawArc(ImageLibrary.posX[n], posY3, ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n], ImageLibrary.arcWidth[n], ImageLibrary.arcHeight[n]);
                break;
            }
            case 3: {
                graphics.setColor(ImageLibrary.color[n]);
                // Line slots keep their end point in shapeWidth and shapeHeight, used as x2 and
                // y2.
                graphics.drawLine(ImageLibrary.posX[n], ImageLibrary.posY[n], ImageLibrary.shapeWidth[n], ImageLibrary.shapeHeight[n]);
                break;
            }
            case 4: {
                drawText(graphics, ImageLibrary.texts[n], ImageLibrary.posX[n], ImageLibrary.posY[n], ImageLibrary.anchor[n], ImageLibrary.color[n]);
                // Clears the string after drawing so the slot holds no text reference once
                // painted.
                ImageLibrary.texts[n] = null;
                break;
            }
            case 5: {
                drawImageRegion(graphics, ImageLibrary.imageIndex[n], ImageLibrary.posX[n], ImageLibrary.posY[n], ImageLibrary.srcX[n], ImageLibrary.srcY[n], ImageLibrary.srcWidth[n], ImageLibrary.srcHeight[n], ImageLibrary.anchor[n], ImageLibrary.transform[n]);
                break;
            }
        }
    }
}
