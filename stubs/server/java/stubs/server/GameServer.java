// Stand-in for the app's game server (which can't be had), for host runs and tests only.
// Answers the app's requests (network notes §2, E1-E15) from the data files in stubs/server/data
// and from the request itself. Listens on 127.0.0.1 on a free port and is reached as the device's
// HTTP proxy (absolute-URI request lines) or directly (plain paths); it routes by path and query,
// never by host. Links it hands out point at it directly.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class GameServer {

    /** One line of games.tsv. */
    static final class Game {
        int id;
        String name, kind, swf, mainver, rate, hot, latest, detail, browserType;
        List<String> lists, subs;
        byte[] swfBytes; // flash games only

        boolean isH5() {
            return "h5".equals(kind);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final Map<String, String[]> users = new HashMap<>(); // sid -> qq, nickname, avatar flag
    private final List<String[]> messages = new ArrayList<>(); // msgId, issueTime, type, gameId, gameType, text
    private final Properties update = new Properties();
    private final Properties settings = new Properties();
    private final Map<String, Long> lastFeedback = new HashMap<>();
    private final List<String> feedbacks = Collections.synchronizedList(new ArrayList<>());
    private final List<String> statRecords = Collections.synchronizedList(new ArrayList<>());
    final List<String> statCounters = Collections.synchronizedList(new ArrayList<>());
    private final byte[] browserApk;
    private final byte[] updateApk;
    private volatile CountDownLatch swfHold; // while set, swf downloads stall halfway

    private GameServer(File dataDir) throws IOException {
        load(new File(dataDir, "server.properties"), settings);
        load(new File(dataDir, "update.properties"), update);
        for (String[] c : readTsv(new File(dataDir, "games.tsv"))) {
            Game g = new Game();
            g.id = Integer.parseInt(c[0]);
            g.name = c[1];
            g.lists = Arrays.asList(c[2].split(","));
            g.subs = Arrays.asList(c[3].split(","));
            g.kind = c[4];
            g.swf = c[5];
            g.mainver = c[6];
            g.rate = c[7];
            g.hot = c[8];
            g.latest = c[9];
            g.detail = c[10];
            g.browserType = c.length > 11 ? c[11] : "2";
            if (!g.isH5()) {
                g.swfBytes = swfPlaceholder(g);
            }
            games.put(g.id, g);
        }
        for (String[] c : readTsv(new File(dataDir, "users.tsv"))) {
            users.put(c[0], new String[] {c[1], c[2], c[3]});
        }
        messages.addAll(readTsv(new File(dataDir, "messages.tsv")));
        browserApk = apkPlaceholder("browser", 6000);
        updateApk = apk(update.getProperty("Package"), update.getProperty("PluginName") + " " + update.getProperty("Version"), 9000);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-game-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 (free port) answering from the files in dataDir. */
    public static GameServer start(File dataDir) throws IOException {
        GameServer server = new GameServer(dataDir);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>" */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Stalls swf downloads halfway, as a slow connection does, until called again with false;
     * for a look at a download in progress.
     */
    public void holdSwfDownloads(boolean hold) {
        if (hold) {
            swfHold = new CountDownLatch(1);
        } else if (swfHold != null) {
            swfHold.countDown();
            swfHold = null;
        }
    }

    /** Records received by the E8 stats upload, in arrival order. */
    public List<String> statRecords() {
        return new ArrayList<>(statRecords);
    }

    /** Counters of each E9 'uploadstat' packet, as "eKey=iUse" joined by spaces, in arrival order. */
    public List<String> statCounters() {
        return new ArrayList<>(statCounters);
    }

    /** Feedback texts accepted by E5 ("sid: text"), in arrival order. */
    public List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            String lower = path.toLowerCase();
            if (path.equals("/ajax")) {
                ajax(ex, q, body);
            } else if (path.equals("/wup") || path.equals("/imtt")) {
                byte[] rsp = Packets.answer(this, body);
                send(ex, rsp == null ? 400 : 200, "application/octet-stream", rsp == null ? new byte[0] : rsp);
            } else if (path.startsWith("/swf/")) {
                Game g = games.get(intOf(path.split("/")[2]));
                if (g == null || g.swfBytes == null || !path.endsWith("/" + g.swf)) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else if (swfHold != null) {
                    stalled(ex, "application/x-shockwave-flash", g.swfBytes, swfHold);
                } else {
                    ranged(ex, "application/x-shockwave-flash", g.swfBytes);
                }
            } else if (path.equals("/apk/browser.apk")) {
                ranged(ex, "application/vnd.android.package-archive", browserApk);
            } else if (path.equals("/apk/update.apk")) {
                ranged(ex, "application/vnd.android.package-archive", updateApk);
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".gif")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/h5/") || path.equals("/quit")) {
                Game g = games.get(intOf(path.startsWith("/h5/") ? path.split("/")[2] : q.get("iGameID")));
                if (g == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + g.name
                            + "</title></head><body>" + g.name + "</body></html>").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void ajax(HttpExchange ex, Map<String, String> q, byte[] body) throws IOException {
        String ajaxType = q.getOrDefault("iAjaxType", "");
        String type = q.getOrDefault("iType", "");
        String sid = q.getOrDefault("sid", "");
        String reply; // null -> 404
        if (ajaxType.equals("33")) {
            reply = gameList(type, q.get("iSubType"), intOf(q.get("iStart")));
        } else if (ajaxType.equals("3")) {
            reply = userInfo(sid);
        } else if (ajaxType.equals("40") && type.equals("1")) {
            reply = feedback(sid, new String(body, StandardCharsets.UTF_8));
        } else if (!ajaxType.equals("39")) {
            reply = null;
        } else if (type.equals("2")) {
            reply = playParams(games.get(intOf(q.get("iGameID"))), sid);
        } else if (type.equals("3")) {
            reply = "{\"interval\":" + Long.parseLong(settings.getProperty("interval").trim()) + "}";
        } else if (type.equals("4")) {
            reply = messagesAfter(q.get("lastNotifinfoid"));
        } else if (type.equals("6")) {
            reply = stats(new String(body));
        } else if (type.equals("7")) {
            reply = updateCheck(q.get("version"));
        } else if (type.equals("9")) {
            reply = "{\"qbUrl\":" + str(base() + "/apk/browser.apk") + "}";
        } else if (type.equals("10")) {
            Game g = games.get(intOf(q.get("iGameID")));
            reply = g == null ? null : "{\"openUrl\":" + str(base() + "/quit?iGameID=" + g.id) + "}";
        } else {
            reply = null;
        }
        if (reply == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ JSON endpoints

    /** E1: with iSubType the games of that category, else the games of list iType; from iStart on, one page. */
    private String gameList(String type, String subType, int start) {
        List<Game> matching = new ArrayList<>();
        for (Game g : games.values()) {
            if (subType != null ? g.subs.contains(subType) : g.lists.contains(type)) {
                matching.add(g);
            }
        }
        int pageSize = Integer.parseInt(settings.getProperty("pageSize").trim());
        StringBuilder sb = new StringBuilder("[");
        for (int i = Math.max(start, 0); i < matching.size() && i < start + pageSize; i++) {
            Game g = matching.get(i);
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("{\"gameId\":").append(g.id)
                    .append(",\"gameName\":").append(str(g.name))
                    .append(",\"gameRate\":").append(g.rate)
                    .append(",\"score\":").append(str(String.valueOf(Integer.parseInt(g.rate) * 2)))
                    .append(",\"type\":").append(str(g.subs.get(0)))
                    .append(",\"hot\":").append(str(g.hot))
                    .append(",\"latest\":").append(g.latest)
                    .append(",\"detail\":").append(str(g.detail))
                    .append(",\"sIconSrc\":").append(str(base() + "/icon/" + g.id + ".png"))
                    .append(",\"isNetGame\":\"0\"")
                    .append(",\"size\":").append(str(g.isH5() ? "" : (g.swfBytes.length + 1023) / 1024 + "K"))
                    .append(",\"isH5Game\":").append(g.isH5() ? 1 : 0)
                    .append('}');
        }
        return sb.append(']').toString();
    }

    /** E3: qq "0" for a sid without a session. */
    private String userInfo(String sid) {
        String[] u = users.get(sid);
        if (u == null) {
            return "{\"qq\":\"0\",\"nickname\":\"\",\"imgurl\":\"\"}";
        }
        String img = "1".equals(u[2]) ? base() + "/face/" + u[0] + ".png" : "";
        return "{\"qq\":" + str(u[0]) + ",\"nickname\":" + str(u[1]) + ",\"imgurl\":" + str(img) + "}";
    }

    /**
     * E2: a sid that is neither the default "00" nor a known session is an expired login ("succ");
     * an unknown game id gets no answer (404).
     */
    private String playParams(Game g, String sid) {
        if (g == null) {
            return null;
        }
        if (!sid.isEmpty() && !"00".equals(sid) && !users.containsKey(sid)) {
            return "{\"succ\":0}";
        }
        if (g.isH5()) {
            String apk = base() + "/apk/browser.apk";
            return "{\"isH5Game\":1,\"h5PlayUrl\":" + str(base() + "/h5/" + g.id + "/index.html")
                    + ",\"h5BInfo\":[{\"bType\":" + g.browserType + ",\"bVer\":" + g.mainver + ",\"bMttUrl\":" + str(apk)
                    + ",\"bQbxUrl\":" + str(apk) + "}],\"fgDskIcon\":1,\"gameName\":" + str(g.name) + "}";
        }
        return "{\"playURL\":" + str(base() + "/play?iGameID=" + g.id)
                + ",\"data\":" + str("imtt://" + g.id + "/" + g.swf)
                + ",\"mainver\":" + str(g.mainver)
                + ",\"imtt\":" + str(base() + "/imtt")
                + ",\"flashvars\":" + str("qqb=0&desktopicon=1&sid=" + sid + "&gamename=" + g.name)
                + ",\"gameName\":" + str(g.name) + "}";
    }

    /** E5: reply chosen from the sid and the time since that sid's last accepted post. */
    private String feedback(String sid, String text) {
        if (!users.containsKey(sid)) {
            return "没有登录";
        }
        long now = System.currentTimeMillis();
        long window = Long.parseLong(settings.getProperty("feedbackSeconds").trim()) * 1000;
        synchronized (lastFeedback) {
            Long last = lastFeedback.get(sid);
            if (last != null && now - last < window) {
                return "超过频率限制";
            }
            lastFeedback.put(sid, now);
        }
        feedbacks.add(sid + ": " + text);
        return "发表评论成功";
    }

    /** E6: "" without a version, "{ }" when the request's version is not older than update.properties. */
    private String updateCheck(String version) {
        double have;
        try {
            have = Double.parseDouble(version.substring(version.indexOf('v') + 1));
        } catch (RuntimeException e) { // missing or not a version
            return "";
        }
        String offered = update.getProperty("Version");
        if (have >= Double.parseDouble(offered.substring(offered.indexOf('v') + 1))) {
            return "{ }";
        }
        return "{\"PluginName\":" + str(update.getProperty("PluginName"))
                + ",\"Version\":" + str(offered)
                + ",\"FileSize\":" + updateApk.length / 1024 // whole KB, as the app compares it with a file's length / 1024
                + ",\"DownloadUrl\":" + str(base() + "/apk/update.apk")
                + ",\"Description\":" + str(update.getProperty("Description"))
                + ",\"Tip\":" + str(update.getProperty("Tip"))
                + ",\"Md5\":" + str(md5(updateApk))
                + ",\"ForceUpdate\":" + Integer.parseInt(update.getProperty("ForceUpdate").trim()) + "}";
    }

    /** E8: records joined by '^'; the reply names how many were stored, "" when none. */
    private String stats(String body) {
        int n = 0;
        for (String r : body.split("\\^")) {
            if (!r.isEmpty()) {
                statRecords.add(r);
                n++;
            }
        }
        return n == 0 ? "" : "stored " + n;
    }

    /** E15: the messages issued after lastNotifinfoid (an issueTime; missing = 0). */
    private String messagesAfter(String last) {
        long after = last == null ? 0 : Long.parseLong(last.trim());
        StringBuilder sb = new StringBuilder("[");
        for (String[] m : messages) {
            if (Long.parseLong(m[1]) <= after) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append("{\"msgId\":").append(m[0]).append(",\"issueTime\":").append(m[1])
                    .append(",\"type\":").append(m[2]).append(",\"gameId\":").append(m[3])
                    .append(",\"gameType\":").append(m[4]).append(",\"text\":").append(str(m[5])).append('}');
        }
        return sb.append(']').toString();
    }

    // ------------------------------------------------------------------ packets (used by Packets)

    Game game(int id) {
        return games.get(id);
    }

    /** The swf download URL of a flash game. */
    String swfUrl(Game g) {
        return base() + "/swf/" + g.id + "/" + g.swf;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ files and placeholders

    /** Serves data whole (200) or, for "Range: bytes=N-[M]", the part (206); 416 when N is past the end. */
    private static void ranged(HttpExchange ex, String contentType, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range == null || !range.trim().startsWith("bytes=")) {
            send(ex, 200, contentType, data);
            return;
        }
        String[] se = range.trim().substring(6).split("-", -1);
        int total = data.length;
        int from = se[0].trim().isEmpty() ? Math.max(total - Integer.parseInt(se[1].trim()), 0) : Integer.parseInt(se[0].trim());
        int to = se[0].trim().isEmpty() || se[1].trim().isEmpty() ? total - 1 : Math.min(Integer.parseInt(se[1].trim()), total - 1);
        if (from >= total || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        send(ex, 206, contentType, Arrays.copyOfRange(data, from, to + 1));
    }

    /** Sends data whole (200), stopping after its first half until the hold is released. */
    private static void stalled(HttpExchange ex, String contentType, byte[] data, CountDownLatch hold) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data, 0, data.length / 2);
            os.flush();
            if (hold != null) { // released meanwhile
                hold.await(60, TimeUnit.SECONDS);
            }
            os.write(data, data.length / 2, data.length - data.length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A small PNG whose colour is derived from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                boolean border = x < 3 || y < 3 || x > 44 || y > 44;
                img.setRGB(x, y, border ? 0x404040 : rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A valid uncompressed SWF: header, a Metadata tag naming the game (padded to a few KB), ShowFrame, End. */
    private static byte[] swfPlaceholder(Game g) {
        StringBuilder meta = new StringBuilder("<stand-in swf for game " + g.id + " " + g.swf + " v" + g.mainver + ">");
        while (meta.length() < 2048 + (g.id % 7) * 512) {
            meta.append(' ');
        }
        byte[] text = meta.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        tags.write(0x00); // RECT with 0-bit fields
        le16(tags, 24 << 8); // frame rate 24.0
        le16(tags, 1); // frame count
        le16(tags, (77 << 6) | 0x3f); // Metadata, long form
        le32(tags, text.length + 1);
        tags.write(text, 0, text.length);
        tags.write(0);
        le16(tags, 1 << 6); // ShowFrame
        le16(tags, 0); // End
        ByteArrayOutputStream swf = new ByteArrayOutputStream();
        swf.write('F');
        swf.write('W');
        swf.write('S');
        swf.write(10);
        le32(swf, 8 + tags.size());
        swf.write(tags.toByteArray(), 0, tags.size());
        return swf.toByteArray();
    }

    /** A zip-format placeholder APK with one text entry, padded to about size bytes. */
    private static byte[] apkPlaceholder(String what, int size) throws IOException {
        StringBuilder sb = new StringBuilder("stand-in APK: " + what + "\n");
        int i = 0;
        while (sb.length() < size) {
            sb.append(Integer.toHexString(what.hashCode() * 31 + i++));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.setLevel(0);
            ZipEntry entry = new ZipEntry("assets/placeholder.txt");
            entry.setTime(1577836800000L); // fixed, so the bytes and their MD5 are the same on every start
            zip.putNextEntry(entry);
            zip.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    /** A real (unsigned) APK of the package, made with aapt: its manifest and one stored text asset of about size bytes. */
    private static byte[] apk(String pkg, String what, int size) throws IOException {
        File dir = Files.createTempDirectory("stub-apk").toFile();
        File assets = new File(dir, "assets");
        assets.mkdir();
        StringBuilder sb = new StringBuilder("stand-in APK: " + what + "\n");
        for (int i = 0; sb.length() < size; i++) {
            sb.append(Integer.toHexString(what.hashCode() * 31 + i));
        }
        Files.write(new File(assets, "placeholder.txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest package=\"" + pkg + "\"/>").getBytes(StandardCharsets.UTF_8));
        try {
            Process aapt = new ProcessBuilder("aapt", "package", "-0", "txt", "-M", "AndroidManifest.xml", "-A", "assets", "-F", "out.apk")
                    .directory(dir).inheritIO().start();
            if (aapt.waitFor() != 0) {
                throw new IOException("aapt failed");
            }
            return Files.readAllBytes(new File(dir, "out.apk").toPath());
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            for (File f : new File[] {new File(assets, "placeholder.txt"), assets, new File(dir, "AndroidManifest.xml"), new File(dir, "out.apk"), dir}) {
                f.delete();
            }
        }
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, (v >>> 16) & 0xffff);
    }

    // ------------------------------------------------------------------ helpers

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String v = pair.substring(eq + 1);
                try {
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    // values are sent unencoded; keep the raw text
                }
                q.put(pair.substring(0, eq), v);
            }
        }
        return q;
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** A JSON string literal. */
    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void load(File file, Properties into) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            into.load(r);
        }
    }

    /** Non-empty, non-'#' lines of a UTF-8 tab-separated file, split on tabs (empty columns kept). */
    private static List<String[]> readTsv(File file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }
}
