/*
 * Stands in for the music SDK's API server (com.selvanix.xiamisdk, reached through XiamiOAuth at
 * the address of the setting XiamiOAuth.PREF_API_URL), which is outside the program. On loopback
 * HTTP it answers, from catalogue.json beside this file:
 * - /api: the API methods the SDK calls, in the envelope ApiResponse parses ({"status":"ok","data":
 *   ...} or {"status":"failed","err":...}), each call checked for a known api_key and the
 *   signature XiamiOAuth makes (md5 of the sorted "keyvalue" pairs and the app's secret):
 *   AuthIp.getStatus (true: this address may play), Search.songs (key, page, limit: the songs whose
 *   title, artist or album holds the key; none for a blank key), Songs.detail (id: the song with
 *   its audio, lyric and cover addresses; an unknown id answers an error), Search.autocomplete1
 *   (the songs, artists and albums as search suggestions) and Rank.Song (every song);
 * - /audio/<id>.wav: the song as mono 16-bit PCM WAV, a tone of the entry's pitch and length,
 *   which the decoder stand-in (fm.xiami.ffmpegdecoder.NativeDecoder) plays;
 * - /lyric/<id>.lrc and /cover/<id>.png: a timed lyric of the song's names and a one-colour cover.
 * start() runs it once per JVM; start(context) also points the SDK of that context at it.
 * main() runs it on its own.
 */
package com.selvanix.musicapi;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selvanix.xiamisdk.oauth.XiamiOAuth;
import com.selvanix.xiamisdk.util.Preferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class MusicApiStandIn {

    static final String CATALOGUE = "catalogue.json";
    /** Holds the base address once the stand-in runs, so that every class loader finds it. */
    public static final String URL_PROPERTY = "musicapi.url";
    private static final int RATE = 8000;

    private final JsonObject apps;
    private final Map<Long, JsonObject> songs = new LinkedHashMap<Long, JsonObject>();
    private String base;

    private MusicApiStandIn(File catalogue) throws IOException {
        Reader in = new InputStreamReader(Files.newInputStream(catalogue.toPath()), StandardCharsets.UTF_8);
        try {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            apps = root.getAsJsonObject("apps");
            for (JsonElement song : root.getAsJsonArray("songs")) {
                songs.put(song.getAsJsonObject().get("song_id").getAsLong(), song.getAsJsonObject());
            }
        } finally {
            in.close();
        }
    }

    /** Starts the stand-in once per JVM; answers its base address ("http://127.0.0.1:port"). */
    public static synchronized String start() {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            try {
                MusicApiStandIn standIn = new MusicApiStandIn(catalogue());
                HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                standIn.base = url = "http://127.0.0.1:" + server.getAddress().getPort();
                server.createContext("/", standIn::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "music-api-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                System.setProperty(URL_PROPERTY, url);
            } catch (IOException e) {
                throw new IllegalStateException("the music API stand-in cannot start", e);
            }
        }
        return url;
    }

    /**
     * Starts the stand-in once per JVM and points the music SDK of this context at it: the setting
     * XiamiOAuth.PREF_API_URL in the SDK's preferences. Answers the API address.
     */
    public static String start(Context context) {
        String api = start() + "/api";
        Preferences.setString(context, XiamiOAuth.PREF_API_URL, api);
        return api;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("music API stand-in at " + start() + "/api");
        Thread.currentThread().join();
    }

    /** The catalogue: -Dmusicapi.dir=..., else stubs/com/selvanix/musicapi above the working directory. */
    static File catalogue() throws IOException {
        String dir = System.getProperty("musicapi.dir");
        if (dir != null) {
            return new File(dir, CATALOGUE);
        }
        for (File at = new File(System.getProperty("user.dir")).getAbsoluteFile(); at != null; at = at.getParentFile()) {
            File candidate = new File(at, "stubs/com/selvanix/musicapi/" + CATALOGUE);
            if (candidate.isFile()) {
                return candidate;
            }
        }
        throw new IOException("no " + CATALOGUE + " under stubs/com/selvanix/musicapi (set -Dmusicapi.dir)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            int dot = path.lastIndexOf('.');
            JsonObject song = null;
            if (dot > 0 && path.lastIndexOf('/') < dot) {
                song = songs.get(number(path.substring(path.lastIndexOf('/') + 1, dot), -1));
            }
            if (path.equals("/api")) {
                send(ex, 200, "application/json", api(query(ex.getRequestURI().getRawQuery())).toString().getBytes(StandardCharsets.UTF_8));
            } else if (song != null && path.startsWith("/audio/")) {
                send(ex, 200, "audio/wav", wav(song.get("tone").getAsInt(), song.get("seconds").getAsInt()));
            } else if (song != null && path.startsWith("/lyric/")) {
                String lrc = "[00:00.00]" + name(song, "song_name") + "\n[00:01.00]" + name(song, "artist_name")
                        + " - " + name(song, "album_name") + "\n";
                send(ex, 200, "text/plain; charset=utf-8", lrc.getBytes(StandardCharsets.UTF_8));
            } else if (song != null && path.startsWith("/cover/")) {
                send(ex, 200, "image/png", cover(song.get("tone").getAsInt()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new TreeMap<String, String>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
            }
        }
        return q;
    }

    /** One API call: its signature checked, then its method answered. */
    private JsonObject api(Map<String, String> q) {
        String sig = q.remove("api_sig");
        JsonElement secret = q.get("api_key") == null ? null : apps.get(q.get("api_key"));
        if (secret == null) {
            return error("invalid api_key");
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            signed.append(e.getKey()).append(e.getValue());
        }
        if (!md5(signed.append(secret.getAsString()).toString()).equals(sig)) {
            return error("invalid signature");
        }
        String method = String.valueOf(q.get("method"));
        JsonObject data = new JsonObject();
        if (method.equals("AuthIp.getStatus")) {
            return ok(new JsonPrimitive(true));
        } else if (method.equals("Search.songs")) {
            String key = q.containsKey("key") ? q.get("key").trim().toLowerCase(Locale.ROOT) : "";
            int page = (int) number(q.get("page"), 1);
            int limit = (int) number(q.get("limit"), 20);
            JsonArray found = new JsonArray();
            for (JsonObject song : songs.values()) {
                String names = (name(song, "song_name") + "\n" + name(song, "artist_name") + "\n"
                        + name(song, "album_name")).toLowerCase(Locale.ROOT);
                if (!key.isEmpty() && names.contains(key)) {
                    found.add(entry(song, false));
                }
            }
            JsonArray pageOf = new JsonArray();
            for (int i = (page - 1) * limit; i >= 0 && i < found.size() && i < page * limit; i++) {
                pageOf.add(found.get(i));
            }
            data.add("songs", pageOf);
            data.addProperty("total", found.size());
            data.addProperty("next", found.size() > page * limit ? page + 1 : page);
        } else if (method.equals("Songs.detail")) {
            JsonObject song = songs.get(number(q.get("id"), -1));
            if (song == null) {
                return error("song not found");
            }
            data.add("song", entry(song, true));
        } else if (method.equals("Search.autocomplete1")) {
            Map<String, JsonObject> results = new LinkedHashMap<String, JsonObject>();
            for (JsonObject song : songs.values()) {
                suggest(results, "1", song.get("song_id"), name(song, "song_name"));
                suggest(results, "2", song.get("album_id"), name(song, "album_name"));
                suggest(results, "3", song.get("artist_id"), name(song, "artist_name"));
            }
            JsonArray list = new JsonArray();
            for (JsonObject result : results.values()) {
                list.add(result);
            }
            data.add("results", list);
            data.addProperty("next", number(q.get("page"), 1));
        } else if (method.equals("Rank.Song")) {
            JsonArray list = new JsonArray();
            for (JsonObject song : songs.values()) {
                list.add(entry(song, false));
            }
            data.add("songs", list);
        } else {
            return error("unknown method " + method);
        }
        return ok(data);
    }

    /** A song as the API answers it; its details add the addresses of its audio, lyric and cover. */
    private JsonObject entry(JsonObject song, boolean detail) {
        JsonObject out = new JsonObject();
        for (String field : new String[] {"song_id", "song_name", "artist_name", "album_name", "album_id", "artist_id"}) {
            out.add(field, song.get(field));
        }
        out.add("singers", song.get("artist_name"));
        out.addProperty("logo", base + "/cover/" + song.get("song_id") + ".png");
        if (detail) {
            out.addProperty("listen_file", base + "/audio/" + song.get("song_id") + ".wav");
            out.addProperty("lyric_file", base + "/lyric/" + song.get("song_id") + ".lrc");
        }
        return out;
    }

    private static void suggest(Map<String, JsonObject> results, String type, JsonElement id, String name) {
        if (!results.containsKey(type + name)) {
            JsonObject result = new JsonObject();
            result.addProperty("id", id.getAsString());
            result.addProperty("name", name);
            result.addProperty("type", type);
            result.addProperty("keys", name.toLowerCase(Locale.ROOT));
            results.put(type + name, result);
        }
    }

    private static String name(JsonObject song, String field) {
        return song.get(field).getAsString();
    }

    private static long number(String value, long otherwise) {
        try {
            return value == null ? otherwise : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        out.add("data", data);
        return out;
    }

    private static JsonObject error(String err) {
        JsonObject out = new JsonObject();
        out.addProperty("status", "failed");
        out.addProperty("err", err);
        return out;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Mono 16-bit PCM WAV: a sine tone of the given pitch and length. */
    static byte[] wav(int hertz, int seconds) {
        int n = RATE * 2 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, RATE, 4);
        le(out, RATE * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, n, 4);
        for (int i = 0; i < n / 2; i++) {
            le(out, (int) (8000 * Math.sin(2 * Math.PI * hertz * i / RATE)), 2);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i) & 0xff);
        }
    }

    /** A 64-pixel square of one colour, taken from the song's pitch. */
    private static byte[] cover(int hertz) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((hertz % 360) / 360f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
