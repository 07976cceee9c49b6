package app.listeners;

import java.util.UUID;

/**
 * Immutable holder for a session's name, token, device name and id.
 */
public final class SessionInfo {
    public final String name;
    public final String token;
    public final String deviceName;
    public final UUID sessionId;

    public SessionInfo(String name, String token, String deviceName, UUID sessionId) {
        this.name = name;
        this.token = token;
        this.deviceName = deviceName;
        this.sessionId = sessionId;
    }
}
