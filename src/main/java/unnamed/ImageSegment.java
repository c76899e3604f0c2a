/*
 * RichTextView content piece: an image and a text placed at x, y.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageSegment { Image image; String text; int x, y;

	ImageSegment (final RichTextView owner) {}
}
