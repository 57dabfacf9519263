package app.online;

/**
 * The keys of the current frame, written by the canvas: {@code pressedKey} only in the frame the key
 * went down, {@code heldKey} from then until the frame in which it was released.
 */
public final class InputState {
	public static InputState current = new InputState();

	public int pressedKey;
	public int heldKey;
}
