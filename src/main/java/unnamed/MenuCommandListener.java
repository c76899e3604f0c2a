/*
 * Callback for the menu item a user picks on a screen.
 */
package unnamed;

public interface MenuCommandListener {
	void onCommand(MenuItem c);
}
