package app.listeners;

// Implemented by the activity whose tab container reacts to the soft keyboard.
public interface LayoutHost {}
