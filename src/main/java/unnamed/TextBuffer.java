package unnamed;

final class TextBuffer {
	StringBuffer buffer;
	int start;
	int end;
	int mark;
	int lastIndex = -1;
	boolean dirty;

	TextBuffer(RichTextView view) {
	}
}
