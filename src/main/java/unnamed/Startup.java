/*
 * Loading this class creates an EmptyStartup in its static initializer.
 */
package unnamed;

public abstract class Startup
{
    static {
        new EmptyStartup();
    }
}
