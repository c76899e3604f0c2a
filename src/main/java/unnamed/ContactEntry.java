package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ContactEntry {
	public int kind;
	public String nickname;
	public Vector children;
	public boolean marked;
	public String title;
	public Image image;
	public CheckItem editor;
	public boolean visible;
	public boolean changed;

	public final String toString() {
		return this.nickname;
	}

	public ContactEntry() {
		this.nickname = "";
		this.title = "";
		this.children = new Vector();
	}
}
