// Stands in for the app's back end: the content API (content.example/api/index.do), the account API
// (account.example/client.do), the comment service (api.duoshuo.com listPosts.json and
// comments-api.example veltavo.doubi.cmt) and publishing (api.site.example). State lives in memory,
// seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Keeps all of its state only in this process's memory: reset loads users, items, comments,
 * favorites and awards from the seed file, and every later registration, login session, vote,
 * comment, favorite and upload is lost when the process ends or reset runs again, where a real
 * back end would keep them.
 */
final class Doubi {
    static final Pattern PIC = Pattern.compile(".*/(\\d+)x(\\d+)-[\\w-]+\\.(\\w+)");
    static final SecureRandom RANDOM = new SecureRandom();
    static JsonObject seed;
    static List<JsonObject> items, posts;
    static Map<String, JsonObject> users;
    static Map<String, String> sessions, bindings, sms;
    static Map<String, List<Integer>> favorites;
    static Map<String, List<JsonObject>> awards;
    static Map<String, byte[]> uploads;
    static JsonObject upgrade;

    static synchronized void reset() {
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/seed.json", e);
        }
        users = new HashMap<>();
        for (JsonElement u : seed.getAsJsonArray("users")) users.put(str(u, "uid"), u.getAsJsonObject().deepCopy());
        bindings = new HashMap<>();
        for (Map.Entry<String, JsonElement> b : seed.getAsJsonObject("bindings").entrySet())
            bindings.put(b.getKey(), b.getValue().getAsString());
        items = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject it = e.getAsJsonObject().deepCopy();
            JsonObject u = users.get(str(it, "uid"));
            it.addProperty("writer", str(u, "username"));
            it.addProperty("avatar", str(u, "userimg"));
            it.addProperty("pageurl", "http://content.example/doubi/" + str(it, "id") + ".html");
            for (String k : new String[] {"goodpost", "badpost", "comments", "arcrank"}) if (!it.has(k)) it.addProperty(k, 0);
            Matcher m = PIC.matcher(str(it, "bigpic"));
            if (m.matches()) picture(it, str(it, "bigpic"), m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
            items.add(0, it);
        }
        posts = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject s = e.getAsJsonObject();
            addPost(s.get("thread").getAsInt(), str(s, "id"), str(s, "parent"), users.get(str(s, "uid")), str(s, "name"), str(s, "msg"), str(s, "at"));
        }
        favorites = new HashMap<>();
        for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("favorites").entrySet()) {
            List<Integer> l = new ArrayList<>();
            for (JsonElement id : f.getValue().getAsJsonArray()) l.add(id.getAsInt());
            favorites.put(f.getKey(), l);
        }
        awards = new HashMap<>();
        for (Map.Entry<String, JsonElement> a : seed.getAsJsonObject("awards").entrySet()) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement r : a.getValue().getAsJsonArray()) l.add(0, r.getAsJsonObject());
            awards.put(a.getKey(), l);
        }
        sessions = new HashMap<>();
        sms = new HashMap<>();
        uploads = new HashMap<>();
        upgrade = seed.getAsJsonObject("phoneversion").deepCopy();
    }

    // ---- content.example/api/index.do

    static synchronized JsonObject content(Map<String, String> p) {
        try {
            switch (p.getOrDefault("method", "")) {
                case "veltavo.doubi.list": return list(p);
                case "veltavo.doubi.tags": return ok(seed.get("tags").deepCopy(), 0);
                case "veltavo.doubi.digg.send": return digg(p);
                case "veltavo.doubi.login_new": return login(p);
                case "veltavo.doubi.uc": return uc(p);
                default: return err(100001, "接口不存在");
            }
        } catch (IllegalArgumentException e) {
            return err(100001, "参数错误");
        }
    }

    /** Latest/hot tabs send the returned down_offset as is; a tag list (label screen) sends down_offset + 1. */
    static JsonObject list(Map<String, String> p) {
        String tag = p.get("tag"), type = p.getOrDefault("list_type", "0");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : items) {
            if (it.get("arcrank").getAsInt() != 0) continue;
            if (tag != null ? Arrays.asList(str(it, "tags").split(",")).contains(tag)
                    : type.equals("0") || type.equals("1") || (type.equals("4") ? "gif".equals(str(it, "imgtype")) : type.equals(str(it, "type"))))
                l.add(it);
        }
        if (tag == null && type.equals("1")) l.sort((a, b) -> b.get("goodpost").getAsInt() - a.get("goodpost").getAsInt());
        return page(l, p, tag == null);
    }

    static JsonObject digg(Map<String, String> p) {
        JsonObject it = item(p.get("id"));
        String k = "yes".equals(p.get("ding")) ? "goodpost" : "yes".equals(p.get("cai")) ? "badpost" : null;
        if (it == null || k == null) return err(100001, "参数错误");
        if (p.containsKey("token") && user(p) == null) return err(100000, "请先登录");
        it.addProperty(k, it.get(k).getAsInt() + 1);
        JsonObject c = new JsonObject();
        c.add("goodpost", it.get("goodpost"));
        c.add("badpost", it.get("badpost"));
        return ok(c, 0);
    }

    /** Either userid (DES) + name after bind/registration, or name + password (DES). */
    static JsonObject login(Map<String, String> p) {
        JsonObject u;
        if (p.containsKey("userid")) {
            u = users.get(des(p.get("userid")));
            if (u == null || !str(u, "username").equals(p.get("name"))) return err(100101, "账号信息不匹配");
        } else {
            u = byName(p.get("name"));
            if (u == null || !p.containsKey("password") || !str(u, "password").equals(des(p.get("password"))))
                return err(100101, "用户名或密码错误");
        }
        return ok(loginModel(u, session(str(u, "uid"))), 0);
    }

    static JsonObject uc(Map<String, String> p) {
        JsonObject u = user(p);
        if (u == null) return err(100000, "请先登录");
        String uid = str(u, "uid"), func = p.getOrDefault("func", "");
        List<Integer> fav = favorites.computeIfAbsent(uid, k -> new ArrayList<>());
        switch (func) {
            case "info": {
                JsonObject o = new JsonObject();
                o.addProperty("userid", uid);
                for (String k : new String[] {"username", "userimg", "dou", "jiecao", "level", "title", "percent"}) o.add(k, u.get(k));
                o.addProperty("myarticle", String.valueOf(publications(uid).size()));
                o.addProperty("mycollect", String.valueOf(fav.size()));
                o.addProperty("myaward", String.valueOf(awards.getOrDefault(uid, new ArrayList<>()).size()));
                o.addProperty("tucao", posts.stream().filter(x -> uid.equals(str(x.getAsJsonObject("author"), "user_id"))).count());
                return ok(o, 0);
            }
            case "add_favorite":
            case "remove_favorite": {
                JsonObject it = item(p.get("aid"));
                if (it == null || it.get("arcrank").getAsInt() != 0) return err(100001, "段子不存在");
                Integer id = it.get("id").getAsInt();
                if (func.equals("add_favorite")) {
                    if (fav.contains(id)) return err(100801, "已经收藏过了");
                    fav.add(0, id);
                    return ok(new JsonPrimitive("收藏成功"), 0);
                }
                if (!fav.remove(id)) return err(100801, "还没有收藏");
                return ok(new JsonPrimitive("取消收藏成功"), 0);
            }
            case "favorite_list": {
                List<JsonObject> l = new ArrayList<>();
                for (Integer id : fav) l.add(item(String.valueOf(id)));
                return page(l, p, false);
            }
            case "award_list":
                return page(awards.getOrDefault(uid, new ArrayList<>()), p, false);
            case "": {
                String s = p.getOrDefault("status", "all");
                int rank = s.equals("all") ? 1 : s.equals("auditing") ? -1 : s.equals("passed") ? 0 : s.equals("denied") ? -2 : 9;
                if (rank == 9) return err(100001, "参数错误");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject it : publications(uid)) if (rank == 1 || it.get("arcrank").getAsInt() == rank) l.add(it);
                return page(l, p, false);
            }
            default:
                return err(100001, "接口不存在");
        }
    }

    // ---- account.example/client.do

    static synchronized JsonObject account(Map<String, String> p) {
        String phone = p.get("phone_num"), key = p.get("appname") + "|" + p.get("openid");
        switch (p.getOrDefault("module", "")) {
            case "code": {
                if (phone == null || !phone.matches("1\\d{10}")) return err(100001, "手机号码格式不正确");
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                sms.put(phone, code);
                // The verification code is only printed to this process's standard output, where a
                // real account service would send it to the phone as a text message, so a tester
                // reads it here to finish register_app.
                System.out.println("[SMS " + phone + "] 您的验证码是 " + code);
                return ok(new JsonPrimitive("验证码已发送"), 0);
            }
            case "register_app": {
                String name = p.get("username"), pw = p.get("password");
                if (empty(name) || empty(pw) || empty(phone) || empty(p.get("verification_code"))) return err(100001, "请填写完整的注册信息");
                if (!p.get("verification_code").equals(sms.get(phone))) return err(100001, "验证码错误");
                if (byName(name) != null) return err(100001, "用户名已存在");
                if (users.values().stream().anyMatch(u -> phone.equals(str(u, "phone")))) return err(100001, "该手机号已注册");
                sms.remove(phone);
                JsonObject u = register(name, pw, phone);
                if (!empty(p.get("appname")) && !empty(p.get("openid"))) bindings.put(key, str(u, "uid"));
                return ok(loginModel(u, null), 0);
            }
            case "bindinfo_app": {
                JsonObject u = users.get(bindings.get(key));
                return u == null ? err(100101, "该账号尚未绑定", new JsonObject()) : ok(loginModel(u, null), 0);
            }
            case "login_app": {
                JsonObject u = byName(p.get("name"));
                if (u == null || !str(u, "password").equals(p.get("password"))) return err(100101, "用户名或密码错误");
                if (!empty(p.get("appname")) && !empty(p.get("openid"))) bindings.put(key, str(u, "uid"));
                return ok(loginModel(u, session(str(u, "uid"))), 0);
            }
            default:
                return err(100001, "接口不存在");
        }
    }

    static JsonObject register(String name, String password, String phone) {
        int uid = 1001;
        while (users.containsKey(String.valueOf(uid))) uid++;
        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(uid));
        u.addProperty("username", name);
        u.addProperty("password", password);
        u.addProperty("phone", phone);
        u.addProperty("userimg", "http://files.example/img/96x96-avatar" + uid + ".png");
        u.addProperty("dou", 0);
        u.addProperty("jiecao", 0);
        u.addProperty("level", 1);
        u.addProperty("title", "逗比新人");
        u.addProperty("percent", 0);
        users.put(String.valueOf(uid), u);
        return u;
    }

    // ---- comments: api.duoshuo.com/threads/listPosts.json and comments-api.example veltavo.doubi.cmt

    static synchronized JsonObject listPosts(Map<String, String> p) {
        String key = p.getOrDefault("thread_key", p.getOrDefault("thread_id", ""));
        int page, limit;
        try {
            page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
            limit = Math.max(1, Integer.parseInt(p.getOrDefault("limit", "10")));
        } catch (NumberFormatException e) {
            return duoshuo(100001, "参数错误");
        }
        List<JsonObject> all = thread(key), top = new ArrayList<>();
        for (JsonObject x : all) if ("0".equals(str(x, "parent_id"))) top.add("asc".equals(p.get("order")) ? top.size() : 0, x);
        JsonObject r = duoshuo(0, null), parents = new JsonObject(), cursor = new JsonObject(), t = new JsonObject();
        JsonArray ids = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(top.size(), page * limit); i++) {
            parents.add(str(top.get(i), "post_id"), tree(top.get(i), all));
            ids.add(str(top.get(i), "post_id"));
        }
        cursor.addProperty("total", top.size());
        cursor.addProperty("pages", (top.size() + limit - 1) / limit);
        JsonObject it = item(key);
        t.addProperty("thread_id", key);
        t.addProperty("thread_key", key);
        t.addProperty("comments", all.size());
        t.addProperty("likes", it == null ? 0 : it.get("goodpost").getAsInt());
        t.addProperty("url", it == null ? "" : str(it, "pageurl"));
        r.add("cursor", cursor);
        r.add("thread", t);
        r.add("parentPosts", parents);
        r.add("response", ids);
        r.add("users", new JsonObject());
        r.add("hotPosts", new JsonArray());
        return r;
    }

    static synchronized JsonObject comment(Map<String, String> p) {
        String key = p.getOrDefault("thread_key", p.get("thread_id")), parent = p.getOrDefault("parent_id", "0");
        JsonObject it = item(key);
        if (!"veltavo.doubi.cmt".equals(p.get("method")) || it == null) return duoshuo(100001, "参数错误");
        if (empty(p.get("msg"))) return duoshuo(100001, "评论内容不能为空");
        JsonObject u = null;
        if (p.containsKey("token")) {
            if ((u = user(p)) == null) return duoshuo(100000, "请先登录");
        }
        if (empty(parent)) parent = "0";
        final String pid = parent;
        if (!pid.equals("0") && thread(key).stream().noneMatch(x -> pid.equals(str(x, "post_id")))) return duoshuo(101001, "回复的评论不存在");
        int id = posts.stream().mapToInt(x -> x.get("post_id").getAsInt()).max().orElse(0) + 1;
        JsonObject x = addPost(it.get("id").getAsInt(), String.valueOf(id), pid, u, p.getOrDefault("author_name", "匿名"), p.get("msg"),
                OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx")));
        JsonObject c = new JsonObject(), r = duoshuo(0, "ok");
        c.addProperty("post_id", id);
        c.addProperty("parent_id", Long.parseLong(pid));
        c.addProperty("thread_id", it.get("id").getAsLong());
        for (String k : new String[] {"status", "message", "created_at"}) c.add(k, x.get(k));
        c.add("author_name", x.getAsJsonObject("author").get("name"));
        r.add("comment", c);
        return r;
    }

    static JsonObject addPost(int thread, String id, String parent, JsonObject u, String name, String msg, String at) {
        JsonObject x = new JsonObject(), a = new JsonObject();
        a.addProperty("user_id", u == null ? "0" : str(u, "uid"));
        a.addProperty("name", u == null ? name : str(u, "username"));
        a.addProperty("avatar_url", u == null ? "" : str(u, "userimg"));
        x.addProperty("post_id", id);
        x.addProperty("thread_id", String.valueOf(thread));
        x.addProperty("parent_id", parent);
        x.addProperty("message", msg);
        x.addProperty("created_at", at);
        x.addProperty("status", "approved");
        x.add("author", a);
        posts.add(x);
        JsonObject it = item(String.valueOf(thread));
        if (it != null) it.addProperty("comments", thread(String.valueOf(thread)).size());
        return x;
    }

    static List<JsonObject> thread(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : posts) if (str(x, "thread_id").equals(key)) l.add(x);
        return l;
    }

    static JsonObject tree(JsonObject post, List<JsonObject> all) {
        JsonObject t = post.deepCopy();
        JsonArray children = new JsonArray();
        for (JsonObject x : all) if (str(x, "parent_id").equals(str(post, "post_id"))) children.add(tree(x, all));
        t.add("children", children);
        return t;
    }

    static JsonObject duoshuo(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        if (msg != null) r.addProperty("msg", msg);
        return r;
    }

    // ---- api.site.example: multipart veltavo.doubi.post

    static synchronized JsonObject publish(Map<String, String> p, String fileName, byte[] file) {
        JsonObject u = user(p), r = new JsonObject(), res = new JsonObject();
        String body = p.getOrDefault("body", "").trim();
        int code = u == null ? -1 : !"veltavo.doubi.post".equals(p.get("method")) ? -3 : body.isEmpty() && file == null ? -2 : 0;
        r.add("result", res);
        res.addProperty("code", code);
        res.addProperty("msg", new String[] {"发布成功", "请先登录", "内容不能为空", "参数错误"}[-code]);
        if (code < 0) return r;
        JsonObject it = new JsonObject();
        int id = items.stream().mapToInt(x -> x.get("id").getAsInt()).max().orElse(0) + 1;
        it.addProperty("id", id);
        it.addProperty("uid", str(u, "uid"));
        it.addProperty("writer", str(u, "username"));
        it.addProperty("avatar", str(u, "userimg"));
        it.addProperty("body", body);
        String[] tags = p.getOrDefault("tags", "").trim().split("[\\s,，]+");
        it.addProperty("tags", String.join(",", Arrays.copyOf(tags, Math.min(4, tags.length))));
        it.addProperty("type", "5");
        it.addProperty("arcrank", -1);
        it.addProperty("goodpost", 0);
        it.addProperty("badpost", 0);
        it.addProperty("comments", 0);
        it.addProperty("datetime", OffsetDateTime.now(ZoneOffset.ofHours(8)).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        it.addProperty("pageurl", "http://content.example/doubi/" + id + ".html");
        if (file != null) {
            String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
            uploads.put("/upload/" + id + "." + ext, file);
            BufferedImage img = null;
            try {
                img = ImageIO.read(new ByteArrayInputStream(file));
            } catch (Exception ignored) {
            }
            picture(it, "http://files.example/upload/" + id + "." + ext, ext, img == null ? 0 : img.getWidth(), img == null ? 0 : img.getHeight());
        }
        items.add(0, it);
        res.addProperty("aid", id);
        return r;
    }

    static void picture(JsonObject it, String url, String ext, int w, int h) {
        for (String k : new String[] {"bigpic", "firstpic", "litpic"}) it.addProperty(k, url);
        it.addProperty("imgtype", ext);
        if (w > 0 && h > 0) {
            it.addProperty("thumbnail", url);
            it.addProperty("width", w);
            it.addProperty("height", h);
        }
    }

    // ---- helpers

    static List<JsonObject> publications(String uid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : items) if (uid.equals(str(it, "uid"))) l.add(it);
        return l;
    }

    /** down_offset is the next item offset (next = true) or the offset of the last item delivered. */
    static JsonObject page(List<JsonObject> l, Map<String, String> p, boolean next) {
        int off = Math.max(0, Integer.parseInt(p.getOrDefault("pageoffset", "0"))), size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
        JsonArray a = new JsonArray();
        for (int i = off; i < Math.min(l.size(), off + size); i++) a.add(l.get(i));
        return ok(a, next ? off + a.size() : off + a.size() - 1);
    }

    static JsonObject ok(JsonElement content, int downOffset) {
        JsonObject r = err(0, "ok", content);
        r.getAsJsonObject("result").addProperty("down_offset", String.valueOf(downOffset));
        return r;
    }

    static JsonObject err(int code, String msg) {
        return err(code, msg, null);
    }

    static JsonObject err(int code, String msg, JsonElement content) {
        JsonObject r = new JsonObject(), c = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        c.addProperty("down_offset", "0");
        if (content != null) c.add("content", content);
        r.add("result", c);
        return r;
    }

    static JsonObject loginModel(JsonObject u, String token) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", str(u, "uid"));
        m.addProperty("username", str(u, "username"));
        if (token != null) m.addProperty("token", token);
        return m;
    }

    static String session(String uid) {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        sessions.put(token, uid);
        return token;
    }

    /** The user whose session matches userid + token, or null. */
    static JsonObject user(Map<String, String> p) {
        String uid = sessions.get(String.valueOf(p.get("token")));
        return uid != null && uid.equals(p.get("userid")) ? users.get(uid) : null;
    }

    static JsonObject byName(String name) {
        for (JsonObject u : users.values()) if (str(u, "username").equals(name)) return u;
        return null;
    }

    static JsonObject item(String id) {
        for (JsonObject it : items) if (str(it, "id").equals(id)) return it;
        return null;
    }

    /** Reverses DesCrypto.encrypt: Base64 of DES/ECB/PKCS5Padding with the key "dbRiJi15". */
    static String des(String s) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("dbRiJi15".getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(c.doFinal(Base64.getDecoder().decode(s)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String str(JsonElement o, String k) {
        JsonElement e = o == null ? null : o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
