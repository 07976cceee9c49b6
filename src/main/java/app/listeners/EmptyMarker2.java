package app.listeners;

/**
 * Marker interface with no members.
 */
public interface EmptyMarker2 {
}
