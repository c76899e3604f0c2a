package unnamed;

import javax.microedition.lcdui.TextBox;

/** System text box used by TextInputScreen for native text entry. */
final class InputBox extends TextBox {
	InputBox(String title, String text, int maxSize, int constraints) {
		super(title, text, maxSize, constraints);
	}
}
