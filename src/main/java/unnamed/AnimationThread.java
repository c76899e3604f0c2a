package unnamed;

/**
 * Animation driver thread for Tooltip.
 * Sleeps 150ms and advances the animation frame while the tooltip is shown.
 * Clears its reference in the tooltip when done.
 */
final class AnimationThread extends Thread {
    /** Back-reference to the owning Tooltip. */
    private Tooltip owner;

    /**
     * Creates the animation thread for the given tooltip.
     * @param owner The Tooltip instance to animate.
     */
    AnimationThread(Tooltip owner) {
        this.owner = owner;
    }

    /**
     * Drives animation: sleeps then advances frame until tooltip closes.
     * Clears its reference in the owner on exit.
     */
    public final void run() {
        // The loop ends only once the tooltip reports it is no longer shown, so frames advance
        // about every 150 ms until then.
        while (Tooltip.isShown(this.owner)) {
            try {
                // An interrupted sleep is ignored and the frame still advances.
                Thread.sleep(150L);
            } catch (Exception e) {
            }
            ThemeLoader.cursorSprite.nextFrame();
            this.owner.requestRepaint();
        }
        // Passing null makes the tooltip drop its reference to this finished thread.
        Tooltip.clearAnimationThread(this.owner, null);
    }
}
