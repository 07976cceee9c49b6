/*
 * File helpers for the stand-in backend: what a stored file is, and the images and speech it
 * makes. Images go through javax.imageio, which works without a display.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    static String contentType(byte[] data) {
        String head = new String(data, 0, Math.min(data.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) {
            return "image/png";
        } else if (head.startsWith("\u00ff\u00d8\u00ff")) {
            return "image/jpeg";
        } else if (head.startsWith("GIF8")) {
            return "image/gif";
        } else if (head.startsWith("RIFF") && head.endsWith("WEBP")) {
            return "image/webp";
        } else if (head.startsWith("RIFF") && head.endsWith("WAVE")) {
            return "audio/wav";
        } else if (head.startsWith("%PDF")) {
            return "application/pdf";
        }
        return "application/octet-stream";
    }

    /** {width, height, average RGB} of an image javax.imageio can read (PNG, JPEG, GIF, BMP), or null. */
    static int[] imageInfo(byte[] data) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        long[] sum = new long[3];
        int stepX = Math.max(1, image.getWidth() / 64);
        int stepY = Math.max(1, image.getHeight() / 64);
        long count = 0;
        for (int y = 0; y < image.getHeight(); y += stepY) {
            for (int x = 0; x < image.getWidth(); x += stepX) {
                int rgb = image.getRGB(x, y);
                sum[0] += (rgb >> 16) & 0xff;
                sum[1] += (rgb >> 8) & 0xff;
                sum[2] += rgb & 0xff;
                count++;
            }
        }
        int average = (int) (sum[0] / count) << 16 | (int) (sum[1] / count) << 8 | (int) (sum[2] / count);
        return new int[] {image.getWidth(), image.getHeight(), average};
    }

    /** A solid PNG of the given size and colour. */
    static byte[] png(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        Arrays.fill(row, rgb);
        for (int y = 0; y < height; y++) {
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** {seconds, sample rate, channels, bits per sample} from a WAV header, or null for other files. */
    static double[] wavInfo(byte[] data) {
        if (!contentType(data).equals("audio/wav")) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int rate = 0;
        int channels = 0;
        int bits = 0;
        for (int at = 12; at + 8 <= data.length; ) {
            String id = new String(data, at, 4, StandardCharsets.ISO_8859_1);
            long size = buffer.getInt(at + 4) & 0xffffffffL;
            if (id.equals("fmt ") && at + 24 <= data.length) {
                channels = buffer.getShort(at + 10);
                rate = buffer.getInt(at + 12);
                bits = buffer.getShort(at + 22);
            } else if (id.equals("data") && rate > 0 && channels > 0 && bits > 0) {
                long bytes = Math.min(size, data.length - at - 8);
                return new double[] {bytes / (double) (rate * channels * ((bits + 7) / 8)), rate, channels, bits};
            }
            at += 8 + size + (size & 1);
        }
        return null;
    }

    /** A WAV of a quiet tone: 8 kHz, mono, 16-bit PCM. */
    static byte[] wav(double seconds, int frequency) {
        int samples = (int) (8000 * seconds);
        ByteBuffer buffer = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (3000 * Math.sin(2 * Math.PI * frequency * i / 8000)));
        }
        return buffer.array();
    }

    /** Pages of a PDF: its "/Type /Page" objects. */
    static int pdfPages(byte[] data) {
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(new String(data, StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (page.find()) {
            pages++;
        }
        return pages;
    }
}
