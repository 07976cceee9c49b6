package app.listeners;

import java.util.UUID;

/**
 * Immutable holder for a saved chat's thread id, last activity date, title and row id.
 */
public final class SavedChat {
    public final String threadId;
    /**
     * Kept as the string supplied; nothing here parses it.
     */
    public final String lastActivity;
    public final String title;
    /**
     * The row id, separate from threadId.
     */
    public final UUID id;

    public SavedChat(String threadId, String lastActivity, String title, UUID id) {
        this.threadId = threadId;
        this.lastActivity = lastActivity;
        this.title = title;
        this.id = id;
    }
}
