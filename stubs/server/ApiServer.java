/*
 * Stand-in for the app's server: a small HTTP (port 80) and HTTPS (port 443) server that answers
 * every call of the app's web-service classes from state seeded from stubs/server/seed.json
 * (users, communities, templates, posts, comments) and changed by the calls.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;

public class ApiServer extends NanoHTTPD {
    static final String DIR = "stubs/server/";
    static final String JOIN_SENT = "Your request has been sent.";
    static final Gson GSON = new Gson();
    static final Pattern DATA_PART = Pattern.compile("post\\[data\\[(\\w*)\\]\\[(.+)\\]\\]");
    static final Pattern POST_PART = Pattern.compile("post\\[(\\w+)\\]");

    static class User { String name, email, password; }
    static class Community {
        String id, title, description, category, image, created_on, type, owner;
        List<String> members = new ArrayList<>(), requests = new ArrayList<>();
    }
    static class Field { String field_id, label, type; boolean mandatory; List<String> options; Boolean future_date_allowed; }
    static class Template {
        String id, community_id, name, description, icon;
        boolean require_post_moderation, disallow_new_post;
        List<Field> fields = new ArrayList<>();
    }
    static class Point { double lat, lon; }
    static class Comment { String description, created_by, created_on; }
    static class Post {
        String id, template_id, parent_id, created_by, created_on, layer_type = "point", zoom;
        double lat, lon;
        List<Point> latlngs = new ArrayList<>();
        Map<String, String> values = new LinkedHashMap<>();
        List<Comment> comments = new ArrayList<>();
    }
    static class Seed {
        int version, per_page;
        List<User> users; List<Community> communities; List<Template> templates; List<Post> posts; List<String> images;
    }
    /** Ends a request early with the given answer. */
    static class Fail extends RuntimeException {
        final Response r;
        Fail(Response.Status status, String error) { r = json(status, o("error", error)); }
    }

    static Seed s;
    static Map<String, String> tokens;
    static Map<String, byte[]> images;
    static int nextId;
    static ApiServer http;

    ApiServer(String ip, int port) { super(ip, port); }

    /** Starts the http and https servers on ip once, and (re)loads the state from the seed file. */
    public static synchronized void start(String ip) throws Exception {
        if (http == null) {
            ApiServer https = new ApiServer(ip, 443);
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "obveria").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/server.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            https.makeSecure(makeSSLSocketFactory(ks, kmf), null);
            https.start();
            http = new ApiServer(ip, 80);
            http.start();
        }
        s = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8), Seed.class);
        tokens = new HashMap<>();
        images = new HashMap<>();
        byte[] png = Files.readAllBytes(Paths.get(DIR + "image.png"));
        for (String path : s.images) images.put(path, png);
        nextId = 1;
        for (Post p : s.posts) nextId = Math.max(nextId, Integer.parseInt(p.id) + 1);
    }

    public static void main(String[] args) throws Exception {
        start(System.getProperty("server.ip", "127.0.0.1"));
        Thread.currentThread().join();
    }

    @Override
    public Response serve(IHTTPSession q) {
        synchronized (ApiServer.class) {
            try {
                return handle(q);
            } catch (Fail f) {
                return f.r;
            } catch (Exception e) {
                e.printStackTrace();
                return json(Response.Status.INTERNAL_ERROR, o("error", e.toString()));
            }
        }
    }

    Response handle(IHTTPSession q) throws Exception {
        Map<String, String> h = q.getHeaders(), files = new HashMap<>();
        String ct = h.get("content-type");
        // bodies are UTF-8 whatever they declare (the app's multipart says US-ASCII but holds UTF-8 parts)
        if (ct != null) h.put("content-type", ct.replaceAll(";\\s*charset=[^;]*", "") + "; charset=UTF-8");
        if (q.getMethod() == Method.POST || q.getMethod() == Method.PUT) q.parseBody(files);
        Map<String, List<String>> p = q.getParameters();
        // every app URL has "//api/...": runs of slashes count as one; ids become # in the route
        String path = q.getUri().replaceAll("/+", "/");
        String route = q.getMethod() + " " + path.replaceAll("/\\d+(?=\\.json|/|$)", "/#");
        Matcher m = Pattern.compile("/(\\d+)").matcher(path);
        String id = m.find() ? m.group(1) : null;
        String t = first(p, "token");
        if (blank(t)) t = h.get("token");
        if (blank(t) && h.get("authorization") != null) t = h.get("authorization").replaceFirst(".*token=", "");
        if (blank(t) || "null".equals(t)) t = null;
        User u = t == null ? null : user(tokens.get(t));
        boolean badToken = t != null && u == null;
        if (badToken && !route.endsWith("/template.json")) throw new Fail(Response.Status.UNAUTHORIZED, "Invalid token");
        switch (route) {
            case "POST /api/v2/users/signin.json": {
                User x = user(decode(h.get("un")));
                if (x == null || !x.password.equals(decode(h.get("up"))))
                    return ok(o("status", 401, "message", "Invalid email or password.", "error", "Invalid email or password."));
                return ok(signIn(x));
            }
            case "POST /api/v2/users/create.json": {
                JsonObject b = body(files).getAsJsonObject("user");
                String name = str(b, "name"), email = str(b, "email"), pw = str(b, "password");
                String error = blank(name) || blank(email) || blank(pw) ? "Name, email and password can't be blank"
                        : !pw.equals(str(b, "password_confirmation")) ? "Password confirmation doesn't match Password"
                        : user(name) != null || user(email) != null ? "Name or email has already been taken" : null;
                if (error != null) return ok(o("error", error));
                User x = new User();
                x.name = name;
                x.email = email;
                x.password = pw;
                s.users.add(x);
                return ok(signIn(x));
            }
            case "DELETE /api/v2/users/signout.json":
                need(u);
                tokens.remove(t);
                return ok(new JsonObject());
            case "GET /api/v2/version.json":
                return ok(o("version", s.version));
            case "GET /api/v2/users/communities.json":
            case "GET /api/v2/community/explore.json": {
                boolean mine = route.contains("users");
                if (mine) need(u);
                List<JsonObject> list = new ArrayList<>();
                for (Community c : s.communities) if (!mine || role(c, u) != null) list.add(community(c, u));
                return ok(ids(page(p, "communities", list), u));
            }
            case "GET /api/v2/community/#.json": {
                Community c = community(id);
                return ok(o("name", c.title, "posts", items(c, null, null)));
            }
            case "POST /api/v2/community/#/join.json": {
                Community c = community(id);
                if (role(c, need(u)) != null)
                    return ok(o("status", "You are already a member.", "error", "You are already a member."));
                if (c.requests.contains(u.name))
                    return ok(o("status", "Your request is already pending.", "error", "Your request is already pending."));
                c.requests.add(u.name);
                return ok(o("status", JOIN_SENT));
            }
            case "GET /api/v2/community/#/template_info.json": {
                List<JsonObject> list = new ArrayList<>();
                for (Template tp : templates(community(id))) {
                    int n = 0;
                    for (Post x : s.posts) if (x.template_id.equals(tp.id)) n++;
                    list.add(o("id", tp.id, "name", tp.name, "description", tp.description, "icon", tp.icon, "post_count", n));
                }
                return ok(o("templates", list));
            }
            case "GET /api/v3/community/#/template.json": {
                List<Template> list = templates(community(id));
                if (badToken) return ok(o("message", "Invalid token", "templates", new ArrayList<>()));
                String only = first(p, "template");
                if (only != null) list = Arrays.asList(template(only));
                return ok(o("templates", list));
            }
            case "GET /api/v4/community/#/posts.json": {
                Community c = community(id);
                String tl = first(p, "template"), sw = first(p, "sw_lat");
                Set<String> only = blank(tl) ? null : new HashSet<>(Arrays.asList(tl.split(",")));
                double[] box = sw == null ? null : new double[]{Double.parseDouble(sw), Double.parseDouble(first(p, "sw_lon")),
                        Double.parseDouble(first(p, "ne_lat")), Double.parseDouble(first(p, "ne_lon"))};
                JsonObject answer = page(p, "posts", items(c, only, box));
                answer.addProperty("name", c.title);
                return ok(answer);
            }
            case "GET /api/v2/post/#.json": {
                Post x = post(id);
                Community c = communityOf(x);
                return ok(o("id", x.id, "template_id", x.template_id, "lat", x.lat, "lon", x.lon, "latlngs", x.latlngs,
                        "layer_type", x.layer_type, "community", c.title, "community_id", c.id, "editable", editable(x, u),
                        "comments_count", x.comments.size(), "data", rows(x), "comments", x.comments));
            }
            case "GET /api/v3/post/#.json": {
                Post x = post(id);
                return ok(o("data", rows(x), "can_edit", role(communityOf(x), u) != null, "comments_count", x.comments.size(),
                        "lat", x.lat, "lon", x.lon, "layer_type", x.layer_type, "latlngs", shape(x)));
            }
            case "GET /api/v2/post/#/edit.json": {
                Post x = post(id);
                if (!editable(x, need(u))) return ok(o("error", "You can't edit this post."));
                Template tp = template(x.template_id);
                List<JsonElement> fields = new ArrayList<>();
                for (Field f : tp.fields) {
                    JsonObject j = GSON.toJsonTree(f).getAsJsonObject();
                    j.addProperty("value", value(x, f));
                    fields.add(j);
                }
                return ok(o("id", tp.id, "name", tp.name, "require_post_moderation", tp.require_post_moderation,
                        "disallow_new_post", tp.disallow_new_post, "post_id", x.id, "lat", x.lat, "lon", x.lon,
                        "latlngs", x.latlngs, "layer_type", x.layer_type, "fields", fields));
            }
            case "POST /api/v2/post/#/post.json": {
                JsonObject in = files.containsKey("postData") ? body(files).getAsJsonObject("post") : parts(p, files);
                Template tp = template(str(in, "layer_id") != null ? str(in, "layer_id") : id);
                Post x = new Post();
                fill(x, in);
                String parent = str(in, "parent_post_id");
                if (parent != null) post(parent); // 404 when the parent post is unknown
                String error = role(community(tp.community_id), need(u)) == null ? "You are not a member of this community."
                        : tp.disallow_new_post ? "This layer takes no new posts." : null;
                for (Field f : tp.fields) if (error == null && f.mandatory && blank(x.values.get(f.field_id))) error = f.label + " can't be blank";
                if (error != null) return ok(o("error", error));
                x.id = "" + nextId++;
                x.template_id = tp.id;
                x.parent_id = parent;
                x.created_by = u.name;
                x.created_on = now();
                s.posts.add(x);
                return ok(o("status", "Post created.", "id", x.id, "post_moderation_required", tp.require_post_moderation));
            }
            case "POST /api/v2/post/#": {
                Post x = post(id);
                if (!editable(x, need(u))) return ok(o("error", "You can't edit this post."));
                fill(x, parts(p, files));
                return ok(o("status", "Post updated.", "id", x.id));
            }
            case "POST /api/v2/post/#/comment.json": {
                Post x = post(id);
                need(u);
                String d = str(body(files).getAsJsonObject("comment"), "description");
                if (d == null || d.trim().length() < 10) return ok(o("error", "Description is too short (minimum is 10 characters)"));
                Comment c = new Comment();
                c.description = d;
                c.created_by = u.name;
                c.created_on = now();
                x.comments.add(c);
                return ok(o("status", "ok"));
            }
            case "GET /api/v3/search.json": {
                String word = String.valueOf(first(p, "q")).toLowerCase();
                if (!"Post".equalsIgnoreCase(first(p, "search_type"))) {
                    List<JsonObject> list = new ArrayList<>();
                    for (Community c : s.communities)
                        if ((c.title + " " + c.description + " " + c.category).toLowerCase().contains(word)) list.add(community(c, u));
                    return ok(ids(page(p, "communities", list), u));
                }
                List<JsonObject> list = new ArrayList<>();
                for (Post x : s.posts)
                    if (x.parent_id == null && String.join(" ", x.values.values()).toLowerCase().contains(word)) list.add(item(x));
                return ok(page(p, "posts", list));
            }
            case "GET /terms":
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", "<html><body><h1>Terms of use</h1>"
                        + "<p>Posts you share are visible to the members of their community. Be kind in comments.</p></body></html>");
            default:
                byte[] img = images.get(path.substring(1));
                if (img == null) img = images.get(path.substring(1).replace("/f/", "/t/"));
                if (img == null || q.getMethod() != Method.GET) throw new Fail(Response.Status.NOT_FOUND, "Not found");
                return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        new ByteArrayInputStream(img), img.length);
        }
    }

    // ---- answers

    static Response json(Response.Status status, JsonElement j) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", j.toString());
    }

    static Response ok(JsonElement j) { return json(Response.Status.OK, j); }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    /** The page asked for by "page" (all entries when there is none), with its meta_data. */
    static JsonObject page(Map<String, List<String>> p, String key, List<?> all) {
        int n = all.size(), per = first(p, "page") == null ? Math.max(1, n) : s.per_page;
        int pages = Math.max(1, (n + per - 1) / per), pg = Math.max(1, first(p, "page") == null ? 1 : Integer.parseInt(first(p, "page")));
        List<?> sub = all.subList(Math.min(n, (pg - 1) * per), Math.min(n, pg * per));
        return o(key, sub, "meta_data", o("current_page", pg, "total_entries", n, "total_pages", pages, "first_page", pg == 1,
                "last_page", pg >= pages, "previous_page", pg - 1, "next_page", pg < pages ? pg + 1 : 0, "out_of_bounds", pg > pages,
                "offset", (pg - 1) * per, "posts_count", n, "current_page_posts_count", sub.size()));
    }

    static JsonObject signIn(User x) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, x.name);
        return ids(o("name", x.name, "email", x.email, "token", token), x);
    }

    /** Adds the ids of the communities u owns, belongs to (owned ones too) and asked to join. */
    static JsonObject ids(JsonObject j, User u) {
        List<String> own = new ArrayList<>(), member = new ArrayList<>(), asked = new ArrayList<>();
        for (Community c : s.communities) {
            if (u != null && u.name.equals(c.owner)) own.add(c.id);
            if (role(c, u) != null) member.add(c.id);
            if (u != null && c.requests.contains(u.name)) asked.add(c.id);
        }
        j.add("owner_of", GSON.toJsonTree(own));
        j.add("member_of", GSON.toJsonTree(member));
        j.add("requested_for", GSON.toJsonTree(asked));
        return j;
    }

    /** One community as explore (title), my communities (name, role) and search (name, no_*) read it. */
    static JsonObject community(Community c, User u) {
        int posts = 0;
        Set<String> mappers = new HashSet<>();
        for (Post x : s.posts)
            if (template(x.template_id).community_id.equals(c.id)) {
                posts++;
                mappers.add(x.created_by);
            }
        String members = "" + (c.members.size() + 1);
        return o("id", c.id, "title", c.title, "name", c.title, "description", c.description, "category", c.category,
                "image", c.image, "created_on", c.created_on, "type", c.type, "role", role(c, u), "total_users", members,
                "total_members", members, "total_posts", "" + posts, "no_mappers", mappers.size(), "no_posts", posts);
    }

    /** The top-level posts of c, of the given templates and inside box {sw_lat, sw_lon, ne_lat, ne_lon} when given. */
    static List<JsonObject> items(Community c, Set<String> only, double[] box) {
        List<JsonObject> list = new ArrayList<>();
        for (Post x : s.posts) {
            boolean in = box == null;
            if (box != null) for (Point pt : shape(x))
                in |= pt.lat >= box[0] && pt.lon >= box[1] && pt.lat <= box[2] && pt.lon <= box[3];
            if (x.parent_id == null && in && communityOf(x) == c && (only == null || only.contains(x.template_id))) list.add(item(x));
        }
        return list;
    }

    /** A post as the lists read it (PostListResponse and SearchPostsModel), children newest first. */
    static JsonObject item(Post x) {
        Template tp = template(x.template_id);
        Community c = community(tp.community_id);
        List<JsonObject> children = new ArrayList<>();
        for (Post k : s.posts)
            if (x.id.equals(k.parent_id))
                children.add(0, o("id", k.id, "created_by", k.created_by, "created_on", k.created_on, "comments_count", "" + k.comments.size()));
        return o("id", x.id, "label", value(x, tp.fields.get(0)), "lat", x.lat, "lon", x.lon, "latlngs", x.latlngs,
                "layer_type", x.layer_type, "icon", tp.icon, "created_by", x.created_by, "created_on", x.created_on,
                "comments_count", "" + x.comments.size(), "template_id", tp.id, "template", tp.name, "community_id", c.id,
                "community_name", c.title, "children", children);
    }

    /** The post's field values in template order, as the detail screens read them. */
    static List<JsonObject> rows(Post x) {
        List<JsonObject> rows = new ArrayList<>();
        for (Field f : template(x.template_id).fields) {
            String v = value(x, f);
            List<String> values = new ArrayList<>();
            for (String one : v.split(",")) if (!one.trim().isEmpty()) values.add(one.trim());
            rows.add(o("field_id", f.field_id, "name", f.label, "type", f.type, "order", rows.size() + 1,
                    "value", v.replace("\n", "</br>"), "values", "multi_selection".equals(f.type) ? values : null,
                    "small_thumbnail", "image".equals(f.type) && !v.isEmpty() ? v : null));
        }
        return rows;
    }

    // ---- posts sent by the app

    /** The multipart parts of a post (post[x], post[data[F][x]], image files) as the pending-post JSON. */
    static JsonObject parts(Map<String, List<String>> p, Map<String, String> files) throws Exception {
        JsonObject post = new JsonObject(), data = new JsonObject();
        post.add("data", data);
        for (String key : p.keySet()) {
            String v = first(p, key);
            if (files.containsKey(key)) {
                v = "uploads/t/" + UUID.randomUUID() + ".jpg";
                images.put(v, Files.readAllBytes(Paths.get(files.get(key))));
            }
            Matcher m = DATA_PART.matcher(key);
            if (m.matches()) {
                if (!data.has(m.group(1))) data.add(m.group(1), o("field_id", m.group(1)));
                data.getAsJsonObject(m.group(1)).addProperty(m.group(2), v);
            } else if ((m = POST_PART.matcher(key)).matches()) {
                post.addProperty(m.group(1), v);
            }
        }
        return post;
    }

    /** Sets the geometry and the field values given in in (pending-post JSON shape). */
    static void fill(Post x, JsonObject in) {
        if (str(in, "latlngs") != null) {
            // any text holding lat/lon number pairs: [{"lat":1,"lon":2},...], [[1,2],...], "1,2;3,4"
            x.latlngs = new ArrayList<>();
            Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(str(in, "latlngs"));
            while (m.find()) {
                Point pt = new Point();
                pt.lat = Double.parseDouble(m.group());
                if (!m.find()) break;
                pt.lon = Double.parseDouble(m.group());
                x.latlngs.add(pt);
            }
            if (!x.latlngs.isEmpty()) {
                x.lat = x.latlngs.get(0).lat;
                x.lon = x.latlngs.get(0).lon;
            }
        }
        if (str(in, "lat") != null) x.lat = Double.parseDouble(str(in, "lat"));
        if (str(in, "lon") != null) x.lon = Double.parseDouble(str(in, "lon"));
        if (str(in, "layer_type") != null) x.layer_type = str(in, "layer_type");
        if (str(in, "zoom") != null) x.zoom = str(in, "zoom");
        if (in.get("data") == null || !in.get("data").isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : in.getAsJsonObject("data").entrySet()) {
            if (!e.getValue().isJsonObject()) continue;
            JsonObject f = e.getValue().getAsJsonObject();
            String v = str(f, "value");
            if (!blank(str(f, "value(1i)")))
                v = str(f, "value(1i)") + "-" + two(str(f, "value(2i)")) + "-" + two(str(f, "value(3i)"));
            if (!blank(str(f, "(4i)"))) v = two(str(f, "(4i)")) + ":" + two(str(f, "(5i)"));
            if (v != null) x.values.put(str(f, "field_id") != null ? str(f, "field_id") : e.getKey(), v);
        }
    }

    // ---- look-ups

    static User user(String nameOrEmail) {
        for (User x : s.users) if (x.name.equalsIgnoreCase(nameOrEmail) || x.email.equalsIgnoreCase(nameOrEmail)) return x;
        return null;
    }

    static User need(User u) {
        if (u == null) throw new Fail(Response.Status.UNAUTHORIZED, "Invalid token");
        return u;
    }

    static Community community(String id) {
        for (Community c : s.communities) if (c.id.equals(id)) return c;
        throw new Fail(Response.Status.NOT_FOUND, "Community not found");
    }

    static Template template(String id) {
        for (Template tp : s.templates) if (tp.id.equals(id)) return tp;
        throw new Fail(Response.Status.NOT_FOUND, "Template not found");
    }

    static List<Template> templates(Community c) {
        List<Template> list = new ArrayList<>();
        for (Template tp : s.templates) if (tp.community_id.equals(c.id)) list.add(tp);
        return list;
    }

    static Post post(String id) {
        for (Post x : s.posts) if (x.id.equals(id)) return x;
        throw new Fail(Response.Status.NOT_FOUND, "Post not found");
    }

    static Community communityOf(Post x) { return community(template(x.template_id).community_id); }

    /** "owner", "member" or null. */
    static String role(Community c, User u) {
        return u == null ? null : u.name.equals(c.owner) ? "owner" : c.members.contains(u.name) ? "member" : null;
    }

    static boolean editable(Post x, User u) {
        return u != null && (u.name.equals(x.created_by) || "owner".equals(role(communityOf(x), u)));
    }

    static String value(Post x, Field f) {
        String v = x.values.get(f.field_id);
        return v == null ? "" : v;
    }

    /** The post's points; a point post is its one point. */
    static List<Point> shape(Post x) {
        if (!x.latlngs.isEmpty()) return x.latlngs;
        Point pt = new Point();
        pt.lat = x.lat;
        pt.lon = x.lon;
        return Arrays.asList(pt);
    }

    // ---- small helpers

    static JsonObject body(Map<String, String> files) { return JsonParser.parseString(files.get("postData")).getAsJsonObject(); }

    static String first(Map<String, List<String>> p, String key) {
        List<String> l = p.get(key);
        return l == null || l.isEmpty() ? null : l.get(0);
    }

    static String str(JsonObject j, String key) {
        JsonElement e = j == null ? null : j.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

    static String two(String v) { return v != null && v.length() == 1 ? "0" + v : v; }

    static String decode(String b64) {
        return b64 == null ? null : new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
