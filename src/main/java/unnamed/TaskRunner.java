package unnamed;

/**
 * Background thread that dispatches a single {@link MenuItem} action
 * via its owning {@link CallbackDispatcher}.
 */
final class TaskRunner extends Thread {
    private final MenuItem item;                          // Menu item whose action is dispatched on this thread.

    /**
     * Creates a task runner for the given menu action.
     *
     * @param owner the callback dispatcher (unused)
     * @param item  the menu item containing the action to execute
     */
    TaskRunner(CallbackDispatcher owner, MenuItem item) {
        // The owner argument is ignored. The action is dispatched through the item's own owner.
        this.item = item;
    }

    public final void run() {
        try {
            item.getOwner().fireCommand(item);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
