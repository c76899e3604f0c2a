package unnamed;

/**
 * Empty Startup subclass.
 */
final class EmptyStartup extends Startup {
}
