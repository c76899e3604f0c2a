package unnamed;

/**
 * A ProgressItem type value slider with listener and mouse dragging.
 */
public final class ValueSlider extends ProgressItem {
	/**
	 * The listener for ValueSlider time changed events.
	 */
	public TimeListener listener;

	/**
	 * The last X coordinate from a mouse/touch downed event on the slider.
	 */
	private int pointerX;

	/**
	 * Holds the value before it was reset to zero.
	 */
	private long savedValue = 0;

	/**
	 * Class constructor.
	 *
	 * @param parent	The parent container for the ValueSlider.
	 * @param label	The text label.
	 */
	public ValueSlider(Panel parent, String label) {
		// Call super:
		super(parent, label);
	}

	/**
	 * This method is called to process the key pressed events.
	 *
	 * @param keyCode
	 * 	The code of the key pressed event.
	 */
	protected final boolean keyPressed(int keyCode) {
		// Call the InputHandler key event:
		if(this.inputHandler != null) {
			// An attached InputHandler gets the key first.
			if(this.inputHandler.handleKey(keyCode)) {
				return true;
			}
		}

		// Handle the special key events for the component.
		if(keyCode == -3) {
			// Decrease the position by one:
			if(this.value > 0) {
				// value stays within 0..maximum; at either end the key is not consumed and no tick
				// fires.
				this.setValue(this.value - 1);

				// Notify to the observer if exist:
				if(this.listener != null) {
					this.listener.onTick(this.value);
				}

				return true;
			}
		} else if(keyCode == -4) {
			// Increase the position by one:
			if(this.value < this.maximum) {
				this.setValue(this.value + 1);

				// Notify to the observer if exist:
				if(this.listener != null) {
					this.listener.onTick(this.value);
				}

				return true;
			}
		} else if(keyCode == -5) {
			// Move to Start or restore last value:
			if(this.value > 0) {
				// Toggles between 0 and the last nonzero value; at 0 with nothing saved, 0 is
				// kept.
				this.savedValue = this.value;
				this.setValue(0);
			} else {
				this.setValue(this.savedValue);
			}

			// Notify to the observer if exist:
			if(this.listener != null) {
				this.listener.onTick(this.value);
			}

			return true;
		}
		return false;
	}

	/**
	 * This method is called on pointer down to store the actual pointer x
	 * position.
	 *
	 * @param x
	 * 	The mouse pointer x coordinate position.
	 * @param y
	 * 	This value is ignored.
	 */
	protected final boolean pointerPressed(int x, int y) {
		// Remember the X pointer position:
		this.pointerX = x;
		return true;
	}

	/**
	 * This method is called to process the mouse pointer pressed events in the
	 * component.
	 *
	 * @param x
	 * 	The mouse pointer x coordinate position when the pressed event was
	 * fired.
	 * @param y
	 * 	This value is ignored.
	 */
	protected final boolean pointerReleased(int x, int y) {
		// Calculate the position in the value range:
		this.setValue((((x - left - 2) * maximum) / (width - 4)));

		// Notify to the observer if exist:
		if(this.listener != null) {
			// 2-pixel insets map x onto 0..maximum: left 10, width 104, maximum 50, x 62 gives 50
			// * 50 / 100 = 25. Only releases notify, not drags.
			this.listener.onTick(this.value);
		}

		return true;
	}

	/**
	 * This method is called to process the mouse pointer dragged events in the
	 * component.
	 * @param x
	 * 	The mouse pointer x coordinate position when the drag event was fired.
	 * @param y
	 * 	This value is ignored.
	 */
	protected final boolean pointerDragged(int x, int y) {
		// A drag takes the pointer once the move since the press spans one value step; maximum 50
		// and width 104 make that 2 pixels.
		if(ScreenManager.pointerTarget == this) {
			// Calculate the position in the value range:
			this.setValue((((x - left - 2) * maximum) / (width - 4)));
		} else if(((x - this.pointerX) * maximum) / (width - 4) != 0) {
			// Set the track bar as pointer dragged target:
			ScreenManager.pointerTarget = this;
		}

		// Stop the key down event if is dragging the track bar:
		if(ScreenManager.pointerTarget == this) {
			return true;
		}
		return false;
	}
}
