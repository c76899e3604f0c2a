/*
 * Setup hook; UiController's constructor calls initialize as soon as it is built.
 */
package unnamed;

public interface Initializable {
	void initialize();
}
