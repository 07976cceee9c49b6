/*
 * Stand-in for the app's own backend (its HTTPS API under https://<host>/production/api/ and its
 * websocket at wss://<host>/production/), which can't be had here. It runs on okhttp3
 * MockWebServer over TLS at the loopback address, port 443; stubs/hosts points every host name in
 * the code there and stubs/truststore.p12 makes the JVM trust stubs/backend.p12. Accounts, chats
 * and files live in memory only, and every answer is computed from what was sent.
 */
package backend;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer implements Closeable {
    /** Host names the app's code calls; URLs on them are served from this server's memory. */
    static final Set<String> HOSTS = Set.of("chat-socket.example", "chat-api.example",
            "upload-api.example", "uploads.example", "api.example", "api.backend.example",
            "api.service.example", "api.chatservice.example", "api.chatapp.example",
            "subscription-api.example", "www.company.example", "localhost");
    /** Where uploaded and generated files are served (no Authorization needed, like presigned URLs). */
    static final String FILES = "https://uploads.example/files/";

    /** A signed-in user: a developer account (providerId = username) or a Google one (= sub). */
    static final class Account {
        final String userId = UUID.randomUUID().toString();
        final String providerId;
        final JSONArray products = new JSONArray();
        final Map<String, ChatThread> threads = new LinkedHashMap<>();
        int requests;

        Account(String providerId) {
            this.providerId = providerId;
        }
    }

    /** A saved chat; its messages are kept in the shape GET thread returns. */
    static final class ChatThread {
        final String threadId = UUID.randomUUID().toString();
        final String title;
        String lastActivity = now();
        final List<JSONObject> messages = new ArrayList<>();

        ChatThread(String title) {
            this.title = title.length() > 60 ? title.substring(0, 60) : title;
        }
    }

    /** A stored file: uploaded bytes, a generated image or generated speech. */
    static final class Blob {
        final byte[] data;
        String name;

        Blob(byte[] data, String name) {
            this.data = data;
            this.name = name;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> developers = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Blob> files = new HashMap<>();
    private final Set<String> pendingUploads = new HashSet<>();
    private final List<String> frames = new CopyOnWriteArrayList<>();
    private JSONObject nextReply;
    private String refusedPath;

    private BackendServer() {
    }

    /** Starts the server on the loopback address, port 443. */
    public static BackendServer start() throws IOException {
        return start(443);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.useHttps(sslContext().getSocketFactory(), false);
        backend.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return backend.handle(request);
                } catch (JSONException | RuntimeException e) {
                    return fail(400, String.valueOf(e.getMessage()));
                }
            }
        });
        backend.server.start(InetAddress.getLoopbackAddress(), port);
        return backend;
    }

    /** Lets the developer sign-in use this username and password. */
    public synchronized BackendServer addDeveloper(String username, String password) {
        developers.put(username, password);
        return this;
    }

    /**
     * Gives the user whose providerId is userKey (developer username or Google sub) a purchase,
     * e.g. {"subscriptionId":"premium_plan"} or {"sku":"standard_lifetime"}; start_time (now) and,
     * for a subscription, end_time (a week on) and auto_renew (true) are filled in when left out.
     */
    public synchronized BackendServer addProduct(String userKey, String productJson) {
        try {
            JSONObject product = new JSONObject(productJson);
            Instant start = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            if (!product.has("start_time")) {
                product.put("start_time", start.toString());
            }
            if (product.has("subscriptionId") && !product.has("end_time")) {
                product.put("end_time", start.plus(7, ChronoUnit.DAYS).toString());
            }
            if (product.has("subscriptionId") && !product.has("auto_renew")) {
                product.put("auto_renew", true);
            }
            account(userKey).products.put(product);
            return this;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * For a test: the next reply (of any type) takes this status instead of coming at once.
     * "in-progress": the reply is worked on for value milliseconds, and a poll answers "in-progress"
     * until it is done, then "finished" on the same socket. "error": the request is refused, with
     * {"reason":{"reason":value}} when value is not 0. "summarized": the thread is summarized into
     * one entry and the app is told to send again. "nullThread": the thread is lost.
     */
    public synchronized BackendServer nextReplyStatus(String status, int value) {
        try {
            nextReply = new JSONObject().put("status", status).put("value", value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** For a test: the next authorized call to this path (e.g. "/production/api/user/subscription") is answered 403. */
    public synchronized BackendServer refuseNext(String path) {
        refusedPath = path;
        return this;
    }

    private synchronized boolean refused(String path) {
        boolean refused = path.equals(refusedPath);
        if (refused) {
            refusedPath = null;
        }
        return refused;
    }

    /** The status set by nextReplyStatus, taken once, or null. */
    synchronized JSONObject takeNextReply() {
        JSONObject reply = nextReply;
        nextReply = null;
        return reply;
    }

    /**
     * Test hook: gives the user whose providerId is userKey a saved chat titled title, holding
     * messagesJson (an array in the shape GET thread returns), and returns its threadId.
     */
    public synchronized String addThread(String userKey, String title, String messagesJson) {
        try {
            ChatThread thread = new ChatThread(title);
            JSONArray messages = new JSONArray(messagesJson);
            for (int i = 0; i < messages.length(); i++) {
                thread.messages.add(messages.getJSONObject(i));
            }
            account(userKey).threads.put(thread.threadId, thread);
            return thread.threadId;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next HTTP request received (websocket frames are in receivedFrames), or null after the timeout. */
    public RecordedRequest takeRequest(long timeout, TimeUnit unit) throws InterruptedException {
        return server.takeRequest(timeout, unit);
    }

    /** How many HTTP requests and websocket frames have arrived so far. */
    public int receivedCount() {
        return server.getRequestCount() + frames.size();
    }

    /** Every websocket text frame received so far, in order. */
    public List<String> receivedFrames() {
        return new ArrayList<>(frames);
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    // ---- HTTP ----

    private MockResponse handle(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if (path.startsWith("/files/")) {
            return file(method, path.substring("/files/".length()), request);
        }
        if (path.equals("/production/api/auth")) {
            // The developer sign-in posts its username and password as a form body.
            HttpUrl form = HttpUrl.get("https://localhost/?" + request.getBody().clone().readUtf8());
            return login(form.queryParameter("username"), form.queryParameter("password"));
        }
        if (!path.startsWith("/production/")) {
            return fail(404, "not found");
        }
        String authorization = request.getHeader("Authorization");
        if (authorization == null) {
            return fail(401, "unauthorized")
                    .setHeader("WWW-Authenticate", "Bearer");
        }
        Account account = authenticate(authorization);
        if (account == null || refused(path)) {
            return fail(403, "User cannot be authorized.");
        }
        if (path.equals("/production/") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new ChatSocket(this, account));
        }
        if (!path.startsWith("/production/api/")) {
            return fail(404, "not found");
        }
        String endpoint = method + " " + path.substring("/production/api".length());
        synchronized (this) {
            switch (endpoint) {
                case "GET /user":
                    return json(200, new JSONObject().put("userId", account.userId).put("providerId", account.providerId));
                case "DELETE /user":
                    accounts.remove(account.providerId);
                    return json(200, new JSONObject().put("status", "success"));
                case "GET /user/subscription":
                    return json(200, subscription(account));
                case "GET /chats": {
                    List<ChatThread> threads = new ArrayList<>(account.threads.values());
                    threads.sort((a, b) -> b.lastActivity.compareTo(a.lastActivity));
                    JSONArray chats = new JSONArray();
                    for (ChatThread thread : threads) {
                        chats.put(new JSONObject().put("threadId", thread.threadId)
                                .put("lastActivity", thread.lastActivity).put("title", thread.title));
                    }
                    return json(200, chats);
                }
                case "DELETE /chats":
                    account.threads.clear();
                    return json(200, new JSONObject().put("status", "success"));
                case "GET /thread":
                case "DELETE /thread": {
                    ChatThread thread = account.threads.get(String.valueOf(url.queryParameter("threadId")));
                    if (thread == null) {
                        return fail(404, "thread not found");
                    }
                    if (method.equals("DELETE")) {
                        account.threads.remove(thread.threadId);
                        return json(200, new JSONObject().put("status", "success"));
                    }
                    return json(200, new JSONArray(thread.messages));
                }
                case "POST /content-moderation": {
                    JSONObject report = new JSONObject(request.getBody().clone().readUtf8());
                    ChatThread thread = account.threads.get(report.optString("threadId"));
                    if (thread == null) {
                        return fail(404, "thread not found");
                    }
                    return json(200, new JSONObject().put("reportId", "report-" + UUID.randomUUID().toString().substring(0, 8)));
                }
                case "GET /image": {
                    String imageId = url.queryParameter("imageId");
                    if (!files.containsKey(imageId + ".png")) {
                        return fail(404, "image not found");
                    }
                    return json(200, new JSONObject().put("url", FILES + imageId + ".png"));
                }
                case "GET /image-analysis/validate": {
                    Blob blob = fileAt(url.queryParameter("imageUrl"));
                    if (blob == null) {
                        return json(200, new JSONObject().put("status_code", 502).put("result", "error"));
                    }
                    boolean image = Media.imageInfo(blob.data) != null;
                    return json(200, new JSONObject().put("status_code", 200).put("result", image ? "valid" : "invalid format"));
                }
                case "GET /upload": {
                    String fileId = url.queryParameter("fileId");
                    if (fileId == null || fileId.isEmpty() || fileId.contains("/")) {
                        return fail(400, "fileId is required");
                    }
                    pendingUploads.add(fileId);
                    return json(200, new JSONObject().put("presigned_url", FILES + fileId));
                }
                case "POST /upload": {
                    JSONObject upload = new JSONObject(request.getBody().clone().readUtf8());
                    Blob blob = files.get(upload.optString("fileUuid"));
                    if (blob == null) {
                        return json(404, new JSONObject().put("status", "error").put("message", "nothing was uploaded for this fileUuid"));
                    }
                    blob.name = upload.optString("fileName", blob.name);
                    return json(200, new JSONObject().put("status", "success")
                            .put("fileUuid", upload.optString("fileUuid")).put("fileName", blob.name));
                }
                default:
                    return fail(404, "not found");
            }
        }
    }

    private MockResponse login(String username, String password) throws JSONException {
        Account account;
        synchronized (this) {
            if (username == null || password == null || !password.equals(developers.get(username))) {
                return fail(403, "Invalid username or password.");
            }
            account = account(username);
        }
        return json(200, new JSONObject().put("userId", account.userId).put("providerId", account.providerId));
    }

    /** Serves a stored file, or takes the bytes PUT to an upload URL handed out by GET upload. */
    private synchronized MockResponse file(String method, String key, RecordedRequest request) {
        if (method.equals("PUT")) {
            if (!pendingUploads.remove(key)) {
                return new MockResponse().setResponseCode(403);
            }
            files.put(key, new Blob(request.getBody().clone().readByteArray(), key));
            return new MockResponse().setResponseCode(200);
        }
        Blob blob = files.get(key);
        if (blob == null || !method.equals("GET")) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setHeader("Content-Type", Media.contentType(blob.data))
                .setBody(new Buffer().write(blob.data));
    }

    private static JSONObject subscription(Account account) throws JSONException {
        boolean autoRenew = false;
        boolean downgrade = false;
        String endDate = "";
        for (int i = 0; i < account.products.length(); i++) {
            JSONObject product = account.products.getJSONObject(i);
            autoRenew |= product.optBoolean("auto_renew");
            downgrade |= product.optBoolean("downgrade_to_standard");
            if (product.optString("end_time").compareTo(endDate) > 0) {
                endDate = product.optString("end_time");
            }
        }
        // Each answered websocket request uses 5% of the credits.
        double used = Math.min(100, 5 * account.requests);
        return new JSONObject().put("products", new JSONArray(account.products.toString()))
                .put("active", account.products.length() > 0).put("auto_renew", autoRenew)
                .put("downgrade_to_standard", downgrade).put("new_user", account.products.length() == 0)
                .put("end_date", endDate).put("free_credit_usage_percentage", used)
                .put("available_standard_credits_percentage", 100 - used)
                .put("available_premium_credits_percentage", 100 - used);
    }

    // ---- accounts, threads and files (callers hold the lock) ----

    /** The user a "Bearer …" header names, or null: base64(username):base64(password) or an unsigned Google ID token. */
    synchronized Account authenticate(String authorization) {
        if (!authorization.startsWith("Bearer ")) {
            return null;
        }
        String token = authorization.substring("Bearer ".length()).trim();
        try {
            String[] jwt = token.split("\\.", -1);
            if (jwt.length == 3) {
                new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[0]), StandardCharsets.UTF_8));
                JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
                String sub = claims.optString("sub");
                return sub.isEmpty() ? null : account(sub);
            }
            String[] pair = token.split(":", -1);
            if (pair.length == 2) {
                String username = new String(Base64.getMimeDecoder().decode(pair[0]), StandardCharsets.UTF_8);
                String password = new String(Base64.getMimeDecoder().decode(pair[1]), StandardCharsets.UTF_8);
                return password.equals(developers.get(username)) ? account(username) : null;
            }
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
        return null;
    }

    synchronized Account account(String providerId) {
        return accounts.computeIfAbsent(providerId, Account::new);
    }

    synchronized void recordFrame(String text) {
        frames.add(text);
    }

    synchronized Blob fileById(String key) {
        return key == null ? null : files.get(key);
    }

    /** The stored file a URL on this server's host names points at, or null for any other URL. */
    synchronized Blob fileAt(String location) {
        HttpUrl url = location == null ? null : HttpUrl.parse(location);
        if (url == null || !HOSTS.contains(url.host()) || !url.encodedPath().startsWith("/files/")) {
            return null;
        }
        return files.get(url.encodedPath().substring("/files/".length()));
    }

    /** Stores a generated file under name and returns the URL it is served at. */
    synchronized String storeFile(String name, byte[] data) {
        files.put(name, new Blob(data, name));
        return FILES + name;
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    static MockResponse fail(int code, String error) {
        return json(code, "{\"error\":" + JSONObject.quote(error) + "}");
    }

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** TLS with the key in backend.p12: -Dbackend.keystore, else the one beside -Djdk.net.hosts.file, else stubs/backend.p12. */
    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("backend.keystore");
        String hosts = System.getProperty("jdk.net.hosts.file");
        if (path == null && hosts != null && new File(new File(hosts).getAbsoluteFile().getParentFile(), "backend.p12").isFile()) {
            path = new File(new File(hosts).getAbsoluteFile().getParentFile(), "backend.p12").getPath();
        }
        if (path == null) {
            path = "stubs/backend.p12";
        }
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("cannot load " + path, e);
        }
    }
}
