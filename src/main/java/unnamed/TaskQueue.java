package unnamed;

import java.util.Vector;

/**
 * Simple FIFO task executor. Runnable tasks are posted to an internal vector
 * and processed sequentially by this thread. Blocks when idle using
 * wait/notifyAll.
 */
public final class TaskQueue extends Thread {
    /** Pending tasks awaiting execution. */
    private Vector tasks;

    /**
     * Creates a new TaskQueue and starts the worker thread.
     */
    public TaskQueue() {
        this.tasks = new Vector();
        // The worker starts in the constructor, so tasks can be posted right away.
        start();
    }

    /**
     * Posts a task to the queue for asynchronous execution.
     * Wakes the worker thread if it is waiting.
     *
     * @param runnable the task to execute on the worker thread
     */
    public final void post(Runnable runnable) {
        synchronized (tasks) {
            tasks.addElement(runnable);
            tasks.notifyAll();
        }
    }

    /**
     * Worker loop. Waits for tasks, removes the first one, and executes it.
     * Never terminates (infinite loop).
     */
    public final void run() {
        while (true) {
            synchronized (tasks) {
                // The lock is released between the wait and the removal; post is the only method
                // that adds tasks.
                if (tasks.size() == 0) {
                    try {
                        tasks.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Runnable runnable;
            synchronized (tasks) {
                runnable = (Runnable) tasks.elementAt(0);
                tasks.removeElementAt(0);
            }
            try {
                // Tasks run outside the lock, so post never blocks on a running task. A task's
                // exception is logged and the loop continues.
                runnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
