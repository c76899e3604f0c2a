/*
 * Mutable run of text with position, bottom, color (default -1) and link flag.
 */
package unnamed;

final class TextSegment {
	StringBuffer buffer;
	int x;
	int y;
	int bottom;
	int color = -1;
	boolean isLink;

	TextSegment(RichTextView view) {
	}
}
