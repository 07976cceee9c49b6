/*
 * Declares a single close operation, implemented by both chat and speech clients.
 */
package app.chat.socket;

public interface ChatSession {
    void close();
}
