package eb;

/**
 * Shared state of the running client: the canvas the frame loop drives, the key of this frame,
 * the pointer flags and the canvas height.
 */
public final class GameState {

	/**
	 * Package-private; code outside the package sets it through setController.
	 */
	static BaseCanvas controller;

	/** Stops the frame loop; the MIDlet then ends. */
	public static boolean exitRequested;

	/** Canvas height, and the height before the last change. */
	public static int screenHeight;
	public static int lastHeight;

	/** Key code pressed this frame (the same value as InputState.current.pressedKey), 0 for none. */
	public static int currentKey;

	/** Set for the one frame after the pointer was pressed or released. */
	public static boolean pointerPressed;
	public static boolean pointerReleased;

	public static void setController(BaseCanvas canvas) {
		controller = canvas;
	}
}
