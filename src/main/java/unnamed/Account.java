/*
 * Holds one account's sign-in data, avatar, ignore list and state; toString returns the user id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Account {
	public int id;
	public String userId;
	public Vector ignoreList;
	public boolean invisible;
	public String password;
	public Image avatar;
	public CheckItem checkItem;
	public boolean enabled;
	public boolean signedIn;

	public final String toString() {
		return this.userId;
	}

	/**
	 * Starts with empty id, password and ignore list, so these are never null.
	 */
	public Account() {
		this.userId = "";
		this.password = "";
		this.ignoreList = new Vector();
	}
}
