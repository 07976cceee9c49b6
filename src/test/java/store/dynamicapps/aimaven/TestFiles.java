package store.dynamicapps.aimaven;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/** Small real files for the picker, and a file stored on the backend as the app's upload leaves it. */
final class TestFiles {

    private TestFiles() {
    }

    /**
     * A blank image of the given size, encoded as PNG; a freshly made TYPE_INT_RGB image has every
     * pixel zero, so it is all black.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** One second of 8 kHz mono 16-bit silence. */
    static byte[] wav() {
        // 44 header bytes plus 16000 data bytes: 8000 samples a second × 2 bytes × 1 channel × 1
        // s. The data bytes stay zero from allocate, which is silence in 16-bit PCM.
        ByteBuffer wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + 16000). After it come the 16-byte fmt
        // chunk (format 1, 1 channel, 8000 Hz, 16000 bytes a second, block align 2, 16 bits) and
        // then the data chunk length.
        wav.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + 16000)
                .put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(16000);
        return wav.array();
    }

    /**
     * Writes one page object for each page, numbered from 1, so pdf(2) holds objects 1 and 2.
     * pages of zero or less gives just the header and %%EOF.
     */
    static byte[] pdf(int pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        for (int i = 0; i < pages; i++) {
            pdf.append(i + 1).append(" 0 obj << /Type /Page >> endobj\n");
        }
        return pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Stores bytes on the backend for a developer account and returns the URL they are served at. */
    static String stored(String username, String password, String fileId, byte[] bytes) throws Exception {
        TestBackend.signInDeveloper(username, password);
        Base64.Encoder base64 = Base64.getEncoder();
        // The token is each part Base64-encoded and joined by a colon, for example "ann" and "pw"
        // give "YW5u:cHc=".
        String token = base64.encodeToString(username.getBytes(StandardCharsets.UTF_8)) + ":"
                + base64.encodeToString(password.getBytes(StandardCharsets.UTF_8));
        OkHttpClient client = new OkHttpClient();
        Request presign = new Request.Builder().url("https://upload-api.example/production/api/upload?fileId=" + fileId)
                .header("Authorization", "Bearer " + token).build();
        String url;
        // The first call only gets the presigned_url field from the JSON reply. The bytes go up in
        // a second call, and any status other than 200 there throws, so a test never goes on with
        // a file that was not stored.
        try (Response response = client.newCall(presign).execute()) {
            url = new JSONObject(response.body().string()).getString("presigned_url");
        }
        try (Response response = client.newCall(new Request.Builder().url(url).put(RequestBody.create(bytes)).build()).execute()) {
            if (response.code() != 200) {
                throw new IllegalStateException("PUT " + response.code());
            }
        }
        return url;
    }
}
