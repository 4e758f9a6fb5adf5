// Stands in for every server the app talks to, on 127.0.0.1:80 (http) and :443 (https), chosen by
// the Host header: content.example, account.example, api.duoshuo.com, comments-api.example and
// api.site.example (the app's back end, see Doubi), files.example (upgrade JSON, APK, pictures),
// activity.example (events pages) and api.weibo.com (token revoke). stubs/hosts maps the names here.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static HttpServer[] servers;
    private static byte[] apk;

    /**
     * Binds 127.0.0.1:80 and :443 and seeds the state, once. A copy of this class in another
     * class loader (e.g. another Robolectric sandbox) that started earlier hands the ports over.
     */
    public static synchronized void start() {
        Object running = System.getProperties().get("stubserver.servers");
        if (servers != null && running == servers) return;
        if (running != null) for (HttpServer s : (HttpServer[]) running) s.stop(0);
        Doubi.reset();
        try {
            byte[] pad = new byte[64 * 1024];
            new Random(1).nextBytes(pad);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(pad);
            }
            apk = out.toByteArray();
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(KeyStore.getInstance(new File(store), pass), pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            // the address the hosts file gives the app's servers (127.0.0.1 in stubs/hosts)
            InetAddress host = InetAddress.getByName("content.example");
            HttpsServer https = HttpsServer.create(new InetSocketAddress(host, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            servers = new HttpServer[] {HttpServer.create(new InetSocketAddress(host, 80), 0), https};
            for (HttpServer s : servers) {
                s.createContext("/", StubServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            System.getProperties().put("stubserver.servers", servers);
        } catch (Exception e) {
            throw new IllegalStateException("stub server", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub servers on " + servers[0].getAddress().getAddress().getHostAddress() + ":80 and :443");
        Thread.currentThread().join();
    }

    // ---- test hooks

    /** Reseeds all state from stubs/server/seed.json. */
    public static void reset() {
        Doubi.reset();
    }

    /** The last SMS code sent to the phone (not yet used by a registration), or null. */
    public static String smsCode(String phone) {
        synchronized (Doubi.class) {
            return Doubi.sms.get(phone);
        }
    }

    /** Binds appname ("qq"/"weibo") + openid to the user uid; uid null unbinds. */
    public static void bind(String appname, String openid, String uid) {
        synchronized (Doubi.class) {
            if (uid == null) Doubi.bindings.remove(appname + "|" + openid);
            else Doubi.bindings.put(appname + "|" + openid, uid);
        }
    }

    /** Sets one field of the record phoneversion.json serves (seeded from seed.json "phoneversion"). */
    public static void setUpgrade(String field, String value) {
        synchronized (Doubi.class) {
            Doubi.upgrade.addProperty(field, value);
        }
    }

    /** The user's favourite item ids, newest first. */
    public static List<Integer> favorites(String uid) {
        synchronized (Doubi.class) {
            return new ArrayList<>(Doubi.favorites.getOrDefault(uid, new ArrayList<>()));
        }
    }

    /** A copy of an item as the lists send it (goodpost, badpost, comments, arcrank, ...), or null. */
    public static JsonObject item(int id) {
        synchronized (Doubi.class) {
            JsonObject it = Doubi.item(String.valueOf(id));
            return it == null ? null : it.deepCopy();
        }
    }

    /** Sets one field of an item as the lists send it (e.g. body2; arcrank -1 takes it off the lists). */
    public static void setItem(int id, String field, String value) {
        synchronized (Doubi.class) {
            Doubi.item(String.valueOf(id)).addProperty(field, value);
        }
    }

    /** The thread's posts in posting order (post_id, parent_id, message, author{name}, ...). */
    public static List<JsonObject> comments(int itemId) {
        synchronized (Doubi.class) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : Doubi.thread(String.valueOf(itemId))) l.add(x.deepCopy());
            return l;
        }
    }

    /** The user's items of every arcrank (0 passed, -1 checking, -2 not passed), newest first. */
    public static List<JsonObject> publications(String uid) {
        synchronized (Doubi.class) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject x : Doubi.publications(uid)) l.add(x.deepCopy());
            return l;
        }
    }

    /** Registers a user and returns the new uid. */
    public static String register(String username, String password, String phone) {
        synchronized (Doubi.class) {
            return Doubi.str(Doubi.register(username, password, phone), "uid");
        }
    }

    /** Issues a login token for the user, as a login does. */
    public static String session(String uid) {
        synchronized (Doubi.class) {
            return Doubi.session(uid);
        }
    }

    // ---- transport

    private static void handle(HttpExchange ex) {
        try {
            Object[] r;
            try {
                r = route(ex);
            } catch (Exception e) {
                e.printStackTrace();
                r = new Object[] {500, "text/plain", String.valueOf(e)};
            }
            byte[] body = r[2] instanceof byte[] ? (byte[]) r[2] : String.valueOf(r[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (String) r[1]);
            ex.sendResponseHeaders((Integer) r[0], body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Answers {status, content type, String or byte[] body}. */
    private static Object[] route(HttpExchange ex) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath(), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        Object[] file = {null, null};
        if (type.startsWith("multipart/form-data")) multipart(body, type, p, file);
        else form(new String(body, StandardCharsets.UTF_8), p);
        switch (host + path) {
            case "content.example/api/index.do": return json(Doubi.content(p));
            case "account.example/client.do": return json(Doubi.account(p));
            case "api.duoshuo.com/threads/listPosts.json": return json(Doubi.listPosts(p));
            case "comments-api.example/api/index.do": return json(Doubi.comment(p));
            case "api.site.example/api/index.do": return json(Doubi.publish(p, (String) file[0], (byte[]) file[1]));
            case "api.weibo.com/oauth2/revokeoauth2": return new Object[] {200, "application/json", "{\"result\":\"true\"}"};
            case "files.example/app/android/phoneversion.json": return json(upgradeJson());
            default:
        }
        synchronized (Doubi.class) {
            if (host.equals("activity.example") && Doubi.seed.getAsJsonObject("pages").has(path))
                return new Object[] {200, "text/html; charset=utf-8", Doubi.seed.getAsJsonObject("pages").get(path).getAsString()};
            Matcher m = Pattern.compile("/doubi/(\\d+)\\.html").matcher(path);
            if (host.equals("content.example") && m.matches() && Doubi.item(m.group(1)) != null)
                return new Object[] {200, "text/html; charset=utf-8", "<html><body><p>" + Doubi.str(Doubi.item(m.group(1)), "body") + "</p></body></html>"};
            if (host.equals("files.example") && Doubi.uploads.containsKey(path))
                return new Object[] {200, "image/" + path.substring(path.lastIndexOf('.') + 1), Doubi.uploads.get(path)};
        }
        if (host.equals("files.example") && path.endsWith(".apk")) return new Object[] {200, "application/vnd.android.package-archive", apk};
        Matcher m = Pattern.compile("/img/(\\d+)x(\\d+)-[\\w-]+\\.(png|jpg|gif)").matcher(path);
        if (host.equals("files.example") && m.matches()) return new Object[] {200, "image/" + m.group(3).replace("jpg", "jpeg"), image(path, m)};
        return new Object[] {404, "text/plain", "not found: " + host + path};
    }

    private static Object[] json(JsonObject o) {
        return new Object[] {200, "application/json; charset=utf-8", o.toString()};
    }

    private static JsonObject upgradeJson() {
        synchronized (Doubi.class) {
            return Doubi.upgrade.deepCopy();
        }
    }

    /** A picture of the size the name asks for, its colour taken from the name. */
    private static byte[] image(String name, Matcher m) throws Exception {
        int w = Math.min(1024, Integer.parseInt(m.group(1))), h = Math.min(1024, Integer.parseInt(m.group(2)));
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, m.group(3), out);
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] a = kv.split("=", 2);
            if (!a[0].isEmpty()) p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Minimal multipart/form-data parser: text parts go to p, the first file part to file {name, bytes}. */
    private static void multipart(byte[] b, String type, Map<String, String> p, Object[] file) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, delim, 0);
        while (i >= 0 && i + delim.length + 1 < b.length && b[i + delim.length] != '-') {
            int head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), i), next = head < 0 ? -1 : indexOf(b, delim, head);
            if (next < 0) return;
            String h = new String(b, i, head - i, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h), f = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
            if (f.find()) {
                if (file[1] == null) {
                    file[0] = f.group(1);
                    file[1] = data;
                }
            } else if (n.find()) {
                p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            i = next;
        }
    }

    private static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = from; i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }
}
