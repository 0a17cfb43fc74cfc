/*
 * Replacement for the app's server: a small HTTP (port 80) and HTTPS (port 443) server that answers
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
        final Response response;
        Fail(Response.Status status, String error) { response = json(status, object("error", error)); }
    }

    static Seed seed;
    static Map<String, String> tokens;
    static Map<String, byte[]> images;
    static int nextId;
    static ApiServer http;

    ApiServer(String ip, int port) { super(ip, port); }

    /** Starts the http and https servers on ip once, and (re)loads the state from the seed file. */
    public static synchronized void start(String ip) throws Exception {
        if (http == null) {
            ApiServer https = new ApiServer(ip, 443);
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "obveria").toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/server.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, password);
            https.makeSecure(makeSSLSocketFactory(keyStore, keyManagers), null);
            https.start();
            http = new ApiServer(ip, 80);
            http.start();
        }
        seed = GSON.fromJson(new String(Files.readAllBytes(Paths.get(DIR + "seed.json")), StandardCharsets.UTF_8), Seed.class);
        tokens = new HashMap<>();
        images = new HashMap<>();
        byte[] png = Files.readAllBytes(Paths.get(DIR + "image.png"));
        for (String path : seed.images) images.put(path, png);
        nextId = 1;
        for (Post post : seed.posts) nextId = Math.max(nextId, Integer.parseInt(post.id) + 1);
    }

    public static void main(String[] args) throws Exception {
        start(System.getProperty("server.ip", "127.0.0.1"));
        Thread.currentThread().join();
    }

    @Override
    public Response serve(IHTTPSession session) {
        synchronized (ApiServer.class) {
            try {
                return handle(session);
            } catch (Fail fail) {
                return fail.response;
            } catch (Exception error) {
                error.printStackTrace();
                return json(Response.Status.INTERNAL_ERROR, object("error", error.toString()));
            }
        }
    }

    Response handle(IHTTPSession session) throws Exception {
        Map<String, String> headers = session.getHeaders(), files = new HashMap<>();
        String contentType = headers.get("content-type");
        // bodies are UTF-8 whatever they declare (the app's multipart says US-ASCII but holds UTF-8 parts)
        if (contentType != null) headers.put("content-type", contentType.replaceAll(";\\s*charset=[^;]*", "") + "; charset=UTF-8");
        if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) session.parseBody(files);
        Map<String, List<String>> params = session.getParameters();
        // every app URL has "//api/...": runs of slashes count as one; ids become # in the route
        String path = session.getUri().replaceAll("/+", "/");
        String route = session.getMethod() + " " + path.replaceAll("/\\d+(?=\\.json|/|$)", "/#");
        Matcher matcher = Pattern.compile("/(\\d+)").matcher(path);
        String id = matcher.find() ? matcher.group(1) : null;
        String token = first(params, "token");
        if (blank(token)) token = headers.get("token");
        if (blank(token) && headers.get("authorization") != null) token = headers.get("authorization").replaceFirst(".*token=", "");
        if (blank(token) || "null".equals(token)) token = null;
        User user = token == null ? null : user(tokens.get(token));
        boolean badToken = token != null && user == null;
        if (badToken && !route.endsWith("/template.json")) throw new Fail(Response.Status.UNAUTHORIZED, "Invalid token");
        switch (route) {
            case "POST /api/v2/users/signin.json": {
                User account = user(decode(headers.get("un")));
                if (account == null || !account.password.equals(decode(headers.get("up"))))
                    return ok(object("status", 401, "message", "Invalid email or password.", "error", "Invalid email or password."));
                return ok(signIn(account));
            }
            case "POST /api/v2/users/create.json": {
                JsonObject sent = body(files).getAsJsonObject("user");
                String name = str(sent, "name"), email = str(sent, "email"), password = str(sent, "password");
                String error = blank(name) || blank(email) || blank(password) ? "Name, email and password can't be blank"
                        : !password.equals(str(sent, "password_confirmation")) ? "Password confirmation doesn't match Password"
                        : user(name) != null || user(email) != null ? "Name or email has already been taken" : null;
                if (error != null) return ok(object("error", error));
                User account = new User();
                account.name = name;
                account.email = email;
                account.password = password;
                seed.users.add(account);
                return ok(signIn(account));
            }
            case "DELETE /api/v2/users/signout.json":
                need(user);
                tokens.remove(token);
                return ok(new JsonObject());
            case "GET /api/v2/version.json":
                return ok(object("version", seed.version));
            case "GET /api/v2/users/communities.json":
            case "GET /api/v2/community/explore.json": {
                boolean mine = route.contains("users");
                if (mine) need(user);
                List<JsonObject> list = new ArrayList<>();
                for (Community community : seed.communities) if (!mine || role(community, user) != null) list.add(community(community, user));
                return ok(ids(page(params, "communities", list), user));
            }
            case "GET /api/v2/community/#.json": {
                Community community = community(id);
                return ok(object("name", community.title, "posts", items(community, null, null)));
            }
            case "POST /api/v2/community/#/join.json": {
                Community community = community(id);
                if (role(community, need(user)) != null)
                    return ok(object("status", "You are already a member.", "error", "You are already a member."));
                if (community.requests.contains(user.name))
                    return ok(object("status", "Your request is already pending.", "error", "Your request is already pending."));
                community.requests.add(user.name);
                return ok(object("status", JOIN_SENT));
            }
            case "GET /api/v2/community/#/template_info.json": {
                List<JsonObject> list = new ArrayList<>();
                for (Template template : templates(community(id))) {
                    int count = 0;
                    for (Post post : seed.posts) if (post.template_id.equals(template.id)) count++;
                    list.add(object("id", template.id, "name", template.name, "description", template.description,
                            "icon", template.icon, "post_count", count));
                }
                return ok(object("templates", list));
            }
            case "GET /api/v3/community/#/template.json": {
                List<Template> list = templates(community(id));
                if (badToken) return ok(object("message", "Invalid token", "templates", new ArrayList<>()));
                String only = first(params, "template");
                if (only != null) list = Arrays.asList(template(only));
                // a community with no layers has no "templates", which the app answers with an alert
                return ok(object("templates", list.isEmpty() ? null : list));
            }
            case "GET /api/v4/community/#/posts.json": {
                Community community = community(id);
                String templateIds = first(params, "template"), swLat = first(params, "sw_lat");
                Set<String> only = blank(templateIds) ? null : new HashSet<>(Arrays.asList(templateIds.split(",")));
                double[] box = swLat == null ? null : new double[]{Double.parseDouble(swLat), Double.parseDouble(first(params, "sw_lon")),
                        Double.parseDouble(first(params, "ne_lat")), Double.parseDouble(first(params, "ne_lon"))};
                JsonObject answer = page(params, "posts", items(community, only, box));
                answer.addProperty("name", community.title);
                return ok(answer);
            }
            case "GET /api/v2/post/#.json": {
                Post post = post(id);
                Community community = communityOf(post);
                return ok(object("id", post.id, "template_id", post.template_id, "lat", post.lat, "lon", post.lon, "latlngs", post.latlngs,
                        "layer_type", post.layer_type, "community", community.title, "community_id", community.id, "editable", editable(post, user),
                        "comments_count", post.comments.size(), "data", rows(post), "comments", post.comments));
            }
            case "GET /api/v3/post/#.json": {
                Post post = post(id);
                return ok(object("data", rows(post), "can_edit", role(communityOf(post), user) != null, "comments_count", post.comments.size(),
                        "lat", post.lat, "lon", post.lon, "layer_type", post.layer_type, "latlngs", shape(post)));
            }
            case "GET /api/v2/post/#/edit.json": {
                Post post = post(id);
                if (!editable(post, need(user))) return ok(object("error", "You can't edit this post."));
                Template template = template(post.template_id);
                List<JsonElement> fields = new ArrayList<>();
                for (Field field : template.fields) {
                    JsonObject json = GSON.toJsonTree(field).getAsJsonObject();
                    json.addProperty("value", value(post, field));
                    fields.add(json);
                }
                return ok(object("id", template.id, "name", template.name, "require_post_moderation", template.require_post_moderation,
                        "disallow_new_post", template.disallow_new_post, "post_id", post.id, "lat", post.lat, "lon", post.lon,
                        "latlngs", post.latlngs, "layer_type", post.layer_type, "fields", fields));
            }
            case "POST /api/v2/post/#/post.json": {
                JsonObject in = parts(params, files);
                Template template = template(str(in, "layer_id") != null ? str(in, "layer_id") : id);
                Post post = new Post();
                fill(post, in);
                String parent = str(in, "parent_post_id");
                if (parent != null) post(parent); // 404 when the parent post is unknown
                String error = role(community(template.community_id), need(user)) == null ? "You are not a member of this community."
                        : template.disallow_new_post ? "This layer takes no new posts." : null;
                for (Field field : template.fields)
                    if (error == null && field.mandatory && blank(post.values.get(field.field_id))) error = field.label + " can't be blank";
                if (error != null) return ok(object("error", error));
                post.id = "" + nextId++;
                post.template_id = template.id;
                post.parent_id = parent;
                post.created_by = user.name;
                post.created_on = now();
                seed.posts.add(post);
                return ok(object("status", "Post created.", "id", post.id, "post_moderation_required", template.require_post_moderation));
            }
            case "POST /api/v2/post/#": {
                Post post = post(id);
                if (!editable(post, need(user))) return ok(object("error", "You can't edit this post."));
                fill(post, parts(params, files));
                return ok(object("status", "Post updated.", "id", post.id));
            }
            case "POST /api/v2/post/#/comment.json": {
                Post post = post(id);
                need(user);
                String description = str(body(files).getAsJsonObject("comment"), "description");
                if (description == null || description.trim().length() < 10)
                    return ok(object("error", "Description is too short (minimum is 10 characters)"));
                Comment comment = new Comment();
                comment.description = description;
                comment.created_by = user.name;
                comment.created_on = now();
                post.comments.add(comment);
                return ok(object("status", "ok"));
            }
            case "GET /api/v3/search.json": {
                String word = String.valueOf(first(params, "q")).toLowerCase();
                if (!"Post".equalsIgnoreCase(first(params, "search_type"))) {
                    List<JsonObject> list = new ArrayList<>();
                    for (Community community : seed.communities)
                        if ((community.title + " " + community.description + " " + community.category).toLowerCase().contains(word))
                            list.add(community(community, user));
                    return ok(ids(page(params, "communities", list), user));
                }
                List<JsonObject> list = new ArrayList<>();
                for (Post post : seed.posts)
                    if (post.parent_id == null && String.join(" ", post.values.values()).toLowerCase().contains(word)) list.add(item(post));
                return ok(page(params, "posts", list));
            }
            case "GET /terms":
                return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", "<html><body><h1>Terms of use</h1>"
                        + "<p>Posts you share are visible to the members of their community. Be kind in comments.</p></body></html>");
            default:
                byte[] img = images.get(path.substring(1));
                if (img == null) img = images.get(path.substring(1).replace("/f/", "/t/"));
                if (img == null || session.getMethod() != Method.GET) throw new Fail(Response.Status.NOT_FOUND, "Not found");
                return newFixedLengthResponse(Response.Status.OK, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        new ByteArrayInputStream(img), img.length);
        }
    }

    // ---- answers

    static Response json(Response.Status status, JsonElement content) {
        return newFixedLengthResponse(status, "application/json; charset=UTF-8", content.toString());
    }

    static Response ok(JsonElement content) { return json(Response.Status.OK, content); }

    /** A JSON object from key/value pairs; null values are left out. */
    static JsonObject object(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i + 1] != null) object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return object;
    }

    /** The page asked for by "page" (all entries when there is none), with its meta_data. */
    static JsonObject page(Map<String, List<String>> params, String key, List<?> all) {
        int total = all.size(), perPage = first(params, "page") == null ? Math.max(1, total) : seed.per_page;
        int pages = Math.max(1, (total + perPage - 1) / perPage);
        int current = Math.max(1, first(params, "page") == null ? 1 : Integer.parseInt(first(params, "page")));
        List<?> sub = all.subList(Math.min(total, (current - 1) * perPage), Math.min(total, current * perPage));
        return object(key, sub, "meta_data", object("current_page", current, "total_entries", total, "total_pages", pages,
                "first_page", current == 1, "last_page", current >= pages, "previous_page", current - 1,
                "next_page", current < pages ? current + 1 : 0, "out_of_bounds", current > pages,
                "offset", (current - 1) * perPage, "posts_count", total, "current_page_posts_count", sub.size()));
    }

    static JsonObject signIn(User account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.name);
        return ids(object("name", account.name, "email", account.email, "token", token), account);
    }

    /** Adds the ids of the communities user owns, belongs to (owned ones too) and asked to join. */
    static JsonObject ids(JsonObject answer, User user) {
        List<String> own = new ArrayList<>(), member = new ArrayList<>(), asked = new ArrayList<>();
        for (Community community : seed.communities) {
            if (user != null && user.name.equals(community.owner)) own.add(community.id);
            if (role(community, user) != null) member.add(community.id);
            if (user != null && community.requests.contains(user.name)) asked.add(community.id);
        }
        answer.add("owner_of", GSON.toJsonTree(own));
        answer.add("member_of", GSON.toJsonTree(member));
        answer.add("requested_for", GSON.toJsonTree(asked));
        return answer;
    }

    /** One community as explore (title), my communities (name, role) and search (name, no_*) read it. */
    static JsonObject community(Community community, User user) {
        int posts = 0;
        Set<String> mappers = new HashSet<>();
        for (Post post : seed.posts)
            if (template(post.template_id).community_id.equals(community.id)) {
                posts++;
                mappers.add(post.created_by);
            }
        String members = "" + (community.members.size() + 1);
        return object("id", community.id, "title", community.title, "name", community.title, "description", community.description,
                "category", community.category, "image", community.image, "created_on", community.created_on, "type", community.type,
                "role", role(community, user), "total_users", members,
                "total_members", members, "total_posts", "" + posts, "no_mappers", mappers.size(), "no_posts", posts);
    }

    /** The top-level posts of community, of the given templates and inside box {sw_lat, sw_lon, ne_lat, ne_lon} when given. */
    static List<JsonObject> items(Community community, Set<String> only, double[] box) {
        List<JsonObject> list = new ArrayList<>();
        for (Post post : seed.posts) {
            boolean in = box == null;
            if (box != null) for (Point point : shape(post))
                in |= point.lat >= box[0] && point.lon >= box[1] && point.lat <= box[2] && point.lon <= box[3];
            if (post.parent_id == null && in && communityOf(post) == community && (only == null || only.contains(post.template_id)))
                list.add(item(post));
        }
        return list;
    }

    /** A post as the lists read it (PostListResponse and SearchPostsModel), children newest first. */
    static JsonObject item(Post post) {
        Template template = template(post.template_id);
        Community community = community(template.community_id);
        List<JsonObject> children = new ArrayList<>();
        for (Post child : seed.posts)
            if (post.id.equals(child.parent_id))
                children.add(0, object("id", child.id, "created_by", child.created_by, "created_on", child.created_on,
                        "comments_count", "" + child.comments.size()));
        return object("id", post.id, "label", value(post, template.fields.get(0)), "lat", post.lat, "lon", post.lon, "latlngs", post.latlngs,
                "layer_type", post.layer_type, "icon", template.icon, "created_by", post.created_by, "created_on", post.created_on,
                "comments_count", "" + post.comments.size(), "template_id", template.id, "template", template.name, "community_id", community.id,
                "community_name", community.title, "children", children);
    }

    /** The post's field values in template order, as the detail screens read them. */
    static List<JsonObject> rows(Post post) {
        List<JsonObject> rows = new ArrayList<>();
        for (Field field : template(post.template_id).fields) {
            String text = value(post, field);
            List<String> values = new ArrayList<>();
            for (String one : text.split(",")) if (!one.trim().isEmpty()) values.add(one.trim());
            rows.add(object("field_id", field.field_id, "name", field.label, "type", field.type, "order", rows.size() + 1,
                    "value", text.replace("\n", "</br>"), "values", "multi_selection".equals(field.type) ? values : null,
                    "small_thumbnail", "image".equals(field.type) && !text.isEmpty() ? text : null));
        }
        return rows;
    }

    // ---- posts sent by the app

    /** The multipart parts of a post (post[x], post[data[F][x]], image files) as the pending-post JSON. */
    static JsonObject parts(Map<String, List<String>> params, Map<String, String> files) throws Exception {
        JsonObject post = new JsonObject(), data = new JsonObject();
        post.add("data", data);
        for (String key : params.keySet()) {
            String value = first(params, key);
            if (files.containsKey(key)) {
                value = "uploads/t/" + UUID.randomUUID() + ".jpg";
                images.put(value, Files.readAllBytes(Paths.get(files.get(key))));
            }
            Matcher matcher = DATA_PART.matcher(key);
            if (matcher.matches()) {
                if (!data.has(matcher.group(1))) data.add(matcher.group(1), object("field_id", matcher.group(1)));
                data.getAsJsonObject(matcher.group(1)).addProperty(matcher.group(2), value);
            } else if ((matcher = POST_PART.matcher(key)).matches()) {
                post.addProperty(matcher.group(1), value);
            }
        }
        return post;
    }

    /** Sets the geometry and the field values given in in (pending-post JSON shape). */
    static void fill(Post post, JsonObject in) {
        if (str(in, "latlngs") != null) {
            // as DynamicFormFragment sends them: [{"lat":1,"lon":2},...]
            post.latlngs = new ArrayList<>(Arrays.asList(GSON.fromJson(str(in, "latlngs"), Point[].class)));
            if (!post.latlngs.isEmpty()) {
                post.lat = post.latlngs.get(0).lat;
                post.lon = post.latlngs.get(0).lon;
            }
        }
        if (str(in, "lat") != null) post.lat = Double.parseDouble(str(in, "lat"));
        if (str(in, "lon") != null) post.lon = Double.parseDouble(str(in, "lon"));
        if (str(in, "layer_type") != null) post.layer_type = str(in, "layer_type");
        if (str(in, "zoom") != null) post.zoom = str(in, "zoom");
        if (in.get("data") == null || !in.get("data").isJsonObject()) return;
        for (Map.Entry<String, JsonElement> entry : in.getAsJsonObject("data").entrySet()) {
            if (!entry.getValue().isJsonObject()) continue;
            JsonObject field = entry.getValue().getAsJsonObject();
            String value = str(field, "value");
            if (!blank(str(field, "value(1i)")))
                value = str(field, "value(1i)") + "-" + two(str(field, "value(2i)")) + "-" + two(str(field, "value(3i)"));
            if (!blank(str(field, "(4i)"))) value = two(str(field, "(4i)")) + ":" + two(str(field, "(5i)"));
            if (value != null) post.values.put(str(field, "field_id") != null ? str(field, "field_id") : entry.getKey(), value);
        }
    }

    // ---- look-ups

    static User user(String nameOrEmail) {
        for (User account : seed.users) if (account.name.equalsIgnoreCase(nameOrEmail) || account.email.equalsIgnoreCase(nameOrEmail)) return account;
        return null;
    }

    static User need(User user) {
        if (user == null) throw new Fail(Response.Status.UNAUTHORIZED, "Invalid token");
        return user;
    }

    static Community community(String id) {
        for (Community community : seed.communities) if (community.id.equals(id)) return community;
        throw new Fail(Response.Status.NOT_FOUND, "Community not found");
    }

    static Template template(String id) {
        for (Template template : seed.templates) if (template.id.equals(id)) return template;
        throw new Fail(Response.Status.NOT_FOUND, "Template not found");
    }

    static List<Template> templates(Community community) {
        List<Template> list = new ArrayList<>();
        for (Template template : seed.templates) if (template.community_id.equals(community.id)) list.add(template);
        return list;
    }

    static Post post(String id) {
        for (Post post : seed.posts) if (post.id.equals(id)) return post;
        throw new Fail(Response.Status.NOT_FOUND, "Post not found");
    }

    static Community communityOf(Post post) { return community(template(post.template_id).community_id); }

    /** "owner", "member" or null. */
    static String role(Community community, User user) {
        return user == null ? null : user.name.equals(community.owner) ? "owner" : community.members.contains(user.name) ? "member" : null;
    }

    static boolean editable(Post post, User user) {
        return user != null && (user.name.equals(post.created_by) || "owner".equals(role(communityOf(post), user)));
    }

    static String value(Post post, Field field) {
        String text = post.values.get(field.field_id);
        return text == null ? "" : text;
    }

    /** The post's points; a point post is its one point. */
    static List<Point> shape(Post post) {
        if (!post.latlngs.isEmpty()) return post.latlngs;
        Point point = new Point();
        point.lat = post.lat;
        point.lon = post.lon;
        return Arrays.asList(point);
    }

    // ---- small helpers

    static JsonObject body(Map<String, String> files) { return JsonParser.parseString(files.get("postData")).getAsJsonObject(); }

    static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    static boolean blank(String text) { return text == null || text.trim().isEmpty(); }

    static String two(String number) { return number != null && number.length() == 1 ? "0" + number : number; }

    static String decode(String b64) {
        return b64 == null ? null : new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
