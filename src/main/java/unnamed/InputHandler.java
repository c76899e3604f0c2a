package unnamed;

/**
 * Input events interface for components.
 */
public interface InputHandler {
	/**
	 * This method is called by components to process key pressed events
	 * captured by another component.
	 *
	 * @param keyCode
	 * 	The code of the key pressed event.
	 */
	boolean handleKey(int keyCode);

	/**
	 * This method is called by components to process events captured by another
	 * component.
	 *
	 * @param o
	 * 	The object related with the event.
	 * @param type
	 * 	The type of the fired event.
	 */
	boolean handleEvent(Object o, int type);
}
