package unnamed;

import javax.microedition.lcdui.Image;

final class ItemData { Image image; String text; int x, y;

	ItemData (final RichTextView owner) {}
}
