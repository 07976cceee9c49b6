package app.listeners;

/**
 * Implemented by the fragment that opens the subscribe dialog; the dialog reports its closing to it.
 */
public interface SubscribeDialogHost {
}
