package unnamed;

final class TextSegment {
	StringBuffer buffer;
	int start;
	int end;
	int mark;
	int lastIndex = -1;
	boolean dirty;

	TextSegment(RichTextView view) {
	}
}
