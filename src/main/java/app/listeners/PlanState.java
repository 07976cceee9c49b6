package app.listeners;

/**
 * The user's plan ("free", "standard" or "premium") as the subscription check found it.
 */
public final class PlanState {
    /**
     * Stored as given; nothing here limits it to the three names.
     */
    public final String plan;

    public PlanState(String plan) {
        this.plan = plan;
    }
}
