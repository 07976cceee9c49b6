/*
 * The websocket side of the stand-in backend (wss://<host>/production/): one socket per request,
 * opened by a signed-in user. Each frame {"action":"routeEC2","type":…} is answered from its own
 * input, and the exchange is kept in the user's thread. Streamed answers go out as frames with a
 * null status (the text so far) and end with "stop"; polls answer "finished".
 */
package backend;

import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

final class ChatSocket extends WebSocketListener {
    private final BackendServer server;
    private final BackendServer.Account account;

    ChatSocket(BackendServer server, BackendServer.Account account) {
        this.server = server;
        this.account = account;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        server.recordFrame(text);
        try {
            answer(webSocket, new JSONObject(text));
        } catch (JSONException e) {
            error(webSocket, "", "Malformed request: " + e.getMessage());
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    private void answer(WebSocket ws, JSONObject in) throws JSONException {
        if (!"routeEC2".equals(in.optString("action"))) {
            error(ws, "", "Unknown action.");
            return;
        }
        int type = in.optInt("type", -1);
        if (in.optBoolean("polling")) {
            poll(ws, type, in);
            return;
        }
        synchronized (server) {
            // A status a test set for this reply (BackendServer.nextReplyStatus), or null.
            JSONObject next = server.takeNextReply();
            String nextStatus = next == null ? "" : next.getString("status");
            String threadId = text(in, "threadId");
            BackendServer.ChatThread thread = threadId == null ? null : account.threads.get(threadId);
            if (nextStatus.equals("nullThread") && thread != null) {
                // The thread is lost on the server's side.
                account.threads.remove(threadId);
                thread = null;
            }
            if (threadId != null && thread == null) {
                // The app answers this by forgetting the thread id and sending again.
                error(ws, threadId, "nullThread");
                return;
            }
            String message = in.optString("message", "");
            JSONObject user = entry("user", message);
            JSONObject reply = entry("assistant", "");
            String assistantId = UUID.randomUUID().toString();
            reply.put("assistantId", assistantId);
            String title = message;
            switch (type) {
                case 10: {
                    int count = (thread == null ? 0 : thread.messages.size()) + 2;
                    String words = message.trim().isEmpty() ? "0" : String.valueOf(message.trim().split("\\s+").length);
                    reply.put("content", "You asked: \"" + message + "\" (" + words + " words, " + message.length()
                            + " characters). This thread now holds " + count + " messages"
                            + (in.has("model") ? "; model " + in.optString("model") : "")
                            + (in.optBoolean("realTimeInfo") ? "; real-time information was requested" : "") + ".");
                    break;
                }
                case 9: {
                    String fileUrl = text(in, "fileUrl");
                    BackendServer.Blob blob = fileUrl != null ? server.fileAt(fileUrl) : server.fileById(text(in, "fileId"));
                    int[] image = blob == null ? null : Media.imageInfo(blob.data);
                    if (image == null) {
                        error(ws, threadId, blob == null ? "The image could not be fetched." : "The file is not an image.");
                        return;
                    }
                    String name = fileUrl != null ? fileUrl : in.optString("fileName", blob.name);
                    user.put("type", "image-analysis").put("imageUrl", fileUrl != null ? fileUrl : BackendServer.FILES + text(in, "fileId"));
                    reply.put("content", String.format("%s is a %d×%d %s image of %d bytes; its average colour is #%06x. You asked: \"%s\".",
                            name, image[0], image[1], Media.contentType(blob.data), blob.data.length, image[2], message));
                    title = message.isEmpty() ? name : message;
                    break;
                }
                case 8: {
                    BackendServer.Blob blob = server.fileById(text(in, "fileId"));
                    if (blob == null) {
                        error(ws, threadId, "The audio file was not found.");
                        return;
                    }
                    String name = in.optString("fileName", blob.name);
                    double[] wav = Media.wavInfo(blob.data);
                    user.put("type", "sound-to-text").put("fileName", name);
                    reply.put("content", wav == null
                            ? String.format("Transcript of %s: %d bytes of %s audio.", name, blob.data.length, in.optString("fileExt", "unknown"))
                            : String.format("Transcript of %s: %.2f seconds of audio (%d Hz, %d channel(s), %d-bit PCM, %d bytes).",
                                    name, wav[0], (int) wav[1], (int) wav[2], (int) wav[3], blob.data.length));
                    title = name;
                    break;
                }
                case 11: {
                    BackendServer.Blob blob = server.fileById(text(in, "fileUuid"));
                    if (blob == null || !Media.contentType(blob.data).equals("application/pdf")) {
                        error(ws, threadId, blob == null ? "The document was not found." : "The document is not a PDF.");
                        return;
                    }
                    String name = in.optString("fileName", blob.name);
                    String context = in.optString("documentContext", "");
                    int pages = Media.pdfPages(blob.data);
                    user.put("type", "text-analysis").put("documentContext", context).put("fileName", name);
                    reply.put("content", String.format("%s has %d page%s (%d bytes). Context: \"%s\". You asked: \"%s\".",
                            name, pages, pages == 1 ? "" : "s", blob.data.length, context, message));
                    break;
                }
                case 7: {
                    String parameters = in.optString("imageParameters", "{}");
                    JSONObject options = new JSONObject(parameters);
                    String prompt = options.optString("prompt", message);
                    String[] size = options.optString("size", "1024x1024").split("x");
                    int width;
                    int height;
                    try {
                        width = Integer.parseInt(size[0].trim());
                        height = Integer.parseInt(size[size.length - 1].trim());
                    } catch (NumberFormatException e) {
                        width = height = -1;
                    }
                    if (size.length != 2 || width < 1 || height < 1 || width > 4096 || height > 4096) {
                        error(ws, threadId, "Invalid image size: " + options.optString("size"));
                        return;
                    }
                    String imageId = UUID.randomUUID().toString();
                    String url = server.storeFile(imageId + ".png", Media.png(width, height, prompt.hashCode() & 0xffffff));
                    // The app shows a generated image from the reply's message, so that is its URL.
                    user.put("content", prompt).put("imageParameters", parameters);
                    reply.put("content", url).put("type", "image-generation").put("imageId", imageId)
                            .put("imageUrl", url).put("imageParameters", parameters);
                    title = prompt;
                    break;
                }
                case 12: {
                    String voice = in.optString("voice", "alloy");
                    String model = in.optString("model", "tts-1");
                    String ttsId = UUID.randomUUID().toString();
                    // About 60 ms of speech per character, between half a second and 20 seconds.
                    double seconds = Math.max(0.5, Math.min(20, 0.06 * message.length()));
                    String url = server.storeFile(ttsId + ".wav", Media.wav(seconds, 200 + Math.floorMod(voice.hashCode(), 400)));
                    if (in.has("assistantId")) {
                        assistantId = in.optString("assistantId");
                    }
                    reply.put("content", message).put("type", "text-to-speech").put("model", model).put("voice", voice)
                            .put("assistantId", assistantId).put("url", url).put("tts_id", ttsId);
                    break;
                }
                default:
                    error(ws, threadId, "Unknown request type " + type + ".");
                    return;
            }
            if (nextStatus.equals("error")) {
                int reason = next.getInt("value");
                JSONObject refused = frame("error", threadId, "The request of " + message.length() + " characters was refused"
                        + (reason != 0 ? " (reason " + reason + ")." : "."));
                if (reason != 0) {
                    refused.put("reason", new JSONObject().put("reason", reason));
                }
                ws.send(refused.toString());
                ws.close(1000, "error");
                return;
            }
            if (thread == null) {
                thread = new BackendServer.ChatThread(title.isEmpty() ? "Chat" : title);
                account.threads.put(thread.threadId, thread);
            }
            if (nextStatus.equals("summarized")) {
                // The thread is summarized into one entry; the app then sends the message again.
                int count = thread.messages.size();
                thread.messages.clear();
                thread.messages.add(entry("assistant", "Summary of " + count + " earlier messages."));
                ws.send(frame("summarized", thread.threadId, "").toString());
                ws.close(1000, "summarized");
                return;
            }
            thread.messages.add(user);
            thread.messages.add(reply);
            thread.lastActivity = BackendServer.now();
            account.requests++;
            if (nextStatus.equals("in-progress")) {
                // The reply is worked on for the given time; polls answer until it is done.
                reply.put("status", "in-progress").put("readyAt", System.currentTimeMillis() + next.getInt("value"));
                ws.send(frame("in-progress", thread.threadId, "").put("assistantId", assistantId).put("tts_id", reply.opt("tts_id")).toString());
                ws.close(1000, "in-progress");
                return;
            }
            JSONObject done = frame("stop", thread.threadId, reply.getString("content")).put("assistantId", assistantId);
            switch (type) {
                case 10:
                case 9:
                case 11:
                    // Streamed: a few frames with a null status carry the text so far, "stop" ends it.
                    String content = reply.getString("content");
                    int cut1 = content.indexOf(' ', content.length() / 3);
                    int cut2 = content.indexOf(' ', 2 * content.length() / 3);
                    if (cut1 < 0 || cut2 <= cut1) {
                        cut1 = cut2 = content.length();
                    }
                    for (String part : new String[] {content.substring(0, cut1), content.substring(cut1, cut2), content.substring(cut2)}) {
                        ws.send(frame(null, thread.threadId, part).put("assistantId", assistantId).toString());
                    }
                    done.put("message", "");
                    break;
                case 7:
                    done.put("imageId", reply.getString("imageId"));
                    break;
                case 12:
                    done.put("url", reply.getString("url")).put("tts_id", reply.getString("tts_id"));
                    break;
                default:
                    break;
            }
            ws.send(done.toString());
            ws.close(1000, "stop");
        }
    }

    /** Answers a poll for a thread's last reply (by threadId) or for generated speech (by tts_id). */
    private void poll(WebSocket ws, int type, JSONObject in) throws JSONException {
        synchronized (server) {
            String key = type == 12 ? "tts_id" : "threadId";
            String id = in.optString(key);
            JSONObject found = null;
            String threadId = id;
            for (BackendServer.ChatThread thread : account.threads.values()) {
                for (JSONObject message : thread.messages) {
                    boolean match = type == 12 ? id.equals(message.optString("tts_id")) : thread.threadId.equals(id);
                    if (match && message.getString("role").equals("assistant")) {
                        found = message;
                        threadId = thread.threadId;
                    }
                }
            }
            if (found == null) {
                error(ws, id, type == 12 ? "Unknown tts_id." : "nullThread");
                return;
            }
            if (found.getString("status").equals("in-progress")) {
                ws.send(frame("in-progress", threadId, "").put("assistantId", found.getString("assistantId")).toString());
                finishLater(ws, type, in, found);
                return;
            }
            JSONObject reply = frame("finished", threadId, found.getString("content"))
                    .put("assistantId", found.getString("assistantId"));
            for (String extra : new String[] {"imageId", "url", "tts_id", "voice", "model"}) {
                if (found.has(extra)) {
                    reply.put(extra, found.get(extra));
                }
            }
            ws.send(reply.toString());
            ws.close(1000, "finished");
        }
    }

    /** Marks an in-progress reply finished at its readyAt and answers the open poll again. */
    private void finishLater(WebSocket ws, int type, JSONObject in, JSONObject reply) throws JSONException {
        long wait = reply.getLong("readyAt") - System.currentTimeMillis();
        Thread worker = new Thread(() -> {
            try {
                Thread.sleep(Math.max(0, wait));
                synchronized (server) {
                    reply.put("status", "finished").remove("readyAt");
                }
                poll(ws, type, in);
            } catch (InterruptedException | JSONException e) {
                ws.close(1011, String.valueOf(e.getMessage()));
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    private static void error(WebSocket ws, String threadId, String message) {
        try {
            ws.send(frame("error", threadId, message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        ws.close(1000, "error");
    }

    private static JSONObject frame(String status, String threadId, String message) throws JSONException {
        return new JSONObject().put("status", status == null ? JSONObject.NULL : status)
                .put("threadId", threadId == null ? "" : threadId).put("message", message)
                .put("timestamp", BackendServer.now());
    }

    private static JSONObject entry(String role, String content) throws JSONException {
        return new JSONObject().put("role", role).put("content", content).put("status", "finished")
                .put("time", BackendServer.now());
    }

    /** A string field, or null when it is absent, null or empty. */
    private static String text(JSONObject in, String key) {
        return in.isNull(key) || in.optString(key).isEmpty() ? null : in.optString(key);
    }
}
