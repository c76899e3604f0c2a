/*
 * Callback that receives a picked contact; ChatWindow uses it for conference invites.
 */
package unnamed;

public interface ContactListener {
	void contactChosen(Contact item);
}
