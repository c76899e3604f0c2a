/*
 * Single-method callback interface whose perform takes no arguments and returns nothing.
 */
package unnamed;

public interface ActionListener {
    void perform();
}
