// A plain stand-in for the ad service, which is not rebuilt here. It answers the SDK's requests
// (ads, UI pack, files, detail page, reports) from the data folder stubs/data; see stubs/README.md.
package com.mironor.yuedu.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubAdServer {

    /** BookRecord field names; the position is the field number on the wire. */
    static final List<String> FIELDS = Arrays.asList("title", "kind", "author", "index", "url",
            "bufferSize", "version", "summary", "cover", "status", "level", "mode", "state", "count",
            "path", "source", "tag", "extra", "note", "label", "lockFlag", "deleteFlag", "key",
            "timeout", "enabledFlag", "region", "rank", "hint", "link", "remark", "ext", "priority");
    static final Set<String> BYTE_FIELDS = new HashSet<String>(Arrays.asList("kind", "status",
            "level", "mode", "state", "lockFlag", "deleteFlag", "enabledFlag", "rank"));
    static final Set<String> INT_FIELDS = new HashSet<String>(Arrays.asList("index", "bufferSize",
            "count", "timeout", "priority"));

    private static StubAdServer running;

    private HttpServer server;
    private final File dataDir;
    private final List<Map<String, String>> ads = new ArrayList<Map<String, String>>();
    private final Set<String> refused = new HashSet<String>();
    private final List<String> reports = new ArrayList<String>();
    private final byte[] uiZip;

    private StubAdServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        readAds(new File(dataDir, "ads.txt"));
        uiZip = zipFolder(new File(dataDir, "ui"));
    }

    /** Starts the server once per classloader; null when another JVM or classloader holds the port. */
    public static synchronized StubAdServer start(int port, File dataDir) {
        if (running != null) {
            return running;
        }
        File dir = dataDir != null ? dataDir : defaultDataDir();
        try {
            StubAdServer stub = new StubAdServer(dir);
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            stub.server.createContext("/", stub::handle);
            stub.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-ad-server");
                t.setDaemon(true);
                return t;
            }));
            stub.server.start();
            running = stub;
            return stub;
        } catch (BindException e) {
            System.out.println("stub ad server: port " + port
                    + " is taken; another JVM or classloader already serves it");
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("stub ad server cannot start: " + e, e);
        }
    }

    public void stop() {
        synchronized (StubAdServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, without a slash at the end. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<String>(reports);
        }
    }

    /** stubs/data seen from the working directory, or from one level below the project. */
    public static File defaultDataDir() {
        for (String path : new String[] {"stubs/data", "../stubs/data"}) {
            File dir = new File(path);
            if (new File(dir, "ads.txt").isFile()) {
                return dir.getAbsoluteFile().toPath().normalize().toFile();
            }
        }
        return new File("stubs/data").getAbsoluteFile();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StubAdServer stub = start(port, dir);
        if (stub == null) {
            System.exit(1);
        }
        System.out.println("stub ad server on " + stub.baseUrl() + "/ (data " + dir + ")");
    }

    // ---- data file ----

    private void readAds(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).replace("\r", "");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            Map<String, String> ad = new LinkedHashMap<String, String>();
            for (String pair : line.split("\t")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair.trim() : pair.substring(0, eq).trim();
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                if (eq < 0 || !(name.equals("type") || name.equals("refuse") || FIELDS.contains(name))) {
                    throw new IOException(file + " line " + (n + 1) + ": bad pair '" + pair + "'");
                }
                ad.put(name, BYTE_FIELDS.contains(name) ? "" + Byte.parseByte(value.trim())
                        : INT_FIELDS.contains(name) ? "" + Integer.parseInt(value.trim()) : value);
            }
            if (ad.containsKey("refuse")) {
                refused.add(ad.get("refuse").trim());
            } else if (ad.containsKey("type")) {
                ads.add(ad);
            } else {
                throw new IOException(file + " line " + (n + 1) + ": no type");
            }
        }
    }

    private static byte[] zipFolder(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                    zip.closeEntry();
                }
            }
        }
        zip.close();
        return bytes.toByteArray();
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                    ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
            if (path.equals("/ad")) {
                send(ex, 200, "application/octet-stream", adAnswer(q.get("type"), q.get("a"), base));
            } else if (path.equals("/ui.zip")) {
                sendRanged(ex, uiZip, "application/zip");
            } else if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                File f = new File(new File(dataDir, "files"), name);
                if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain", bytes("no such file"));
                } else {
                    sendRanged(ex, Files.readAllBytes(f.toPath()), contentType(name));
                }
            } else if (path.equals("/detail")) {
                Map<String, String> ad = findByIndex(q.get("id"));
                if (ad == null) {
                    send(ex, 404, "text/plain", bytes("no such ad"));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", bytes(detailPage(ad, base)));
                }
            } else if (path.equals("/report")) {
                String line = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
                synchronized (reports) {
                    reports.add(line);
                }
                System.out.println("report: " + line);
                send(ex, 200, "text/plain", bytes("ok"));
            } else if (path.equals("/reports")) {
                StringBuilder all = new StringBuilder();
                for (String line : reports()) {
                    all.append(line).append('\n');
                }
                send(ex, 200, "text/plain; charset=utf-8", bytes(all.toString()));
            } else {
                send(ex, 404, "text/plain", bytes("not found"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", bytes(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** The form BookRecord.parseRecords reads. */
    private byte[] adAnswer(String type, String appId, String base) throws IOException {
        boolean refuse = appId != null && refused.contains(appId);
        List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
        for (Map<String, String> ad : ads) {
            if (!refuse && ad.get("type").trim().equals(type)) {
                hits.add(ad);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(refuse ? -1 : 0);        // status; negative refuses the app
        out.writeShort(0);
        out.writeShort(hits.size());           // record count at offset 3
        for (Map<String, String> ad : hits) {
            for (int field = 0; field < FIELDS.size(); field++) {
                String name = FIELDS.get(field);
                String value = ad.get(name);
                if (value == null) {
                    continue;
                }
                out.writeByte(field);
                if (BYTE_FIELDS.contains(name)) {
                    out.writeShort(1);
                    out.writeByte(Byte.parseByte(value));
                } else if (INT_FIELDS.contains(name)) {
                    out.writeShort(4);
                    out.writeInt(Integer.parseInt(value));
                } else {
                    byte[] text = bytes(absolute(value, base));
                    out.writeShort(text.length);
                    out.write(text);
                }
            }
            out.writeByte(-1);                 // end of the record
            out.writeShort(0);                 // the two bytes parseRecords skips after each record
        }
        out.flush();
        return bytes.toByteArray();
    }

    private Map<String, String> findByIndex(String id) {
        for (Map<String, String> ad : ads) {
            if (id != null && id.trim().equals(ad.get("index"))) {
                return ad;
            }
        }
        return null;
    }

    private static String detailPage(Map<String, String> ad, String base) {
        String id = ad.get("index");
        String kind = ad.containsKey("kind") ? ad.get("kind") : "1";
        String author = value(ad, "author", base);
        String summary = value(ad, "summary", base);
        String link = value(ad, "link", base);
        String image = value(ad, ad.containsKey("cover") ? "cover" : "region", base);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">");
        html.append("<title>").append(html(author)).append("</title></head>\n<body>\n<h1>")
                .append(html(author)).append("</h1>\n<img src=\"").append(html(image))
                .append("\" alt=\"\">\n<p>").append(html(summary)).append("</p>\n");
        button(html, "share", "cweb.share(" + js(author) + "," + js(summary) + ")");
        button(html, "like", "cweb.updateClickState(0," + id + ",4)");
        button(html, "download", "cweb.download(" + js(link) + "," + kind + "," + js(author) + ","
                + id + "," + js(summary) + ",-33,0)");
        button(html, "close", "cweb.exit()");
        html.append("<p><a id=\"apk\" href=\"").append(html(link)).append("\">")
                .append(html(link)).append("</a></p>\n</body></html>\n");
        return html.toString();
    }

    private static void button(StringBuilder html, String id, String onclick) {
        html.append("<button id=\"").append(id).append("\" onclick=\"").append(html(onclick))
                .append("\">").append(id).append("</button>\n");
    }

    // ---- answers with Range ----

    /** Full body with Accept-Ranges, or 206 for "Range: bytes=N-" / "bytes=N-M", 416 past the end. */
    private static void sendRanged(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.trim().matches("bytes=\\d+-\\d*")) {
            send(ex, 200, type, body);
            return;
        }
        String[] parts = range.trim().substring("bytes=".length()).split("-", -1);
        long start = Long.parseLong(parts[0]);
        long end = parts[1].isEmpty() ? body.length - 1 : Math.min(Long.parseLong(parts[1]), body.length - 1);
        if (start >= body.length || end < start) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, (int) start, (int) end + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }

    // ---- small helpers ----

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                q.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    /** Values starting with "/" are paths on this server. */
    private static String absolute(String value, String base) {
        return value.startsWith("/") ? base + value : value;
    }

    private static String value(Map<String, String> ad, String name, String base) {
        return ad.containsKey(name) ? absolute(ad.get(name), base) : "";
    }

    private static String contentType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String js(String s) {
        return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
