package com.mm.dogidentifier.backend;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST server (retrofit/PostService and retrofit/ProfileService): a small HTTP
 * server on 127.0.0.1 in the JVM of the test or the start command. It keeps its data in the Firebase
 * Realtime Database stand-in of the same JVM, at the paths the app reads back (profiles, posts,
 * post-likes, post-comments, post-followers, follow), and keeps uploaded images in a folder that it
 * serves at the post's imagePath. createprofile issues a token; every other call but the reads finds its user by
 * "Authorization: Bearer &lt;token&gt;".
 */
public class BackendServer {

    private static final Gson GSON = new Gson();
    /** Multipart part name to the field name under posts/&lt;id&gt;. */
    private static final String[][] POST_FIELDS = {{"title", "title"}, {"description", "description"},
            {"category", "filter"}, {"sub_category", "subFilterImageName"}, {"location", "location"},
            {"country", "country"}, {"lat", "lat"}, {"lng", "lng"}};

    /** What a visitor who isn't signed in may call: createprofile and the reads. */
    private static final List<String> PUBLIC = Arrays.asList("api/profile/createprofile", "api/profile/userdetails",
            "api/profile/getfollowers", "api/profile/getfollowings", "api/post/getpostbyid", "api/post/getposts",
            "api/post/filterpost");

    private static HttpServer server;
    private static File imagesDir;

    /** Starts the server once on a free port and returns its base URL, e.g. http://127.0.0.1:41234 */
    public static synchronized String start() throws IOException {
        if (server == null) {
            imagesDir = Files.createTempDirectory("backend-images").toFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
            seed();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A fresh server already holds two members' posts with their images, as a running server would. */
    private static void seed() throws IOException {
        if (db("posts").get().getResult().exists()) return;
        String[][] posts = {
                {"ann@mail.example", "Ann", "Beagle in the park", "Who can tell the breed?", "butterfly", "Berlin", "Germany", "52.52", "13.40", "FF8C00"},
                {"ben@mail.example", "Ben", "Our new puppy", "Found him a week ago.", "spider", "Paris", "France", "48.85", "2.35", "2E7D32"},
                {"ann@mail.example", "Ann", "Husky or malamute?", "Blue eyes, grey coat.", "insect", "Berlin", "Germany", "52.50", "13.38", "1565C0"}};
        for (int i = 0; i < posts.length; i++) {
            String[] p = posts[i];
            db("profiles/" + p[0]).setValue(json("id", p[0], "email", p[0], "username", p[1], "token", UUID.randomUUID().toString()));
            String id = db("posts").push().getKey();
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(Integer.parseInt(p[9], 16)));
            graphics.fillRect(0, 0, 320, 240);
            ImageIO.write(image, "png", new File(imagesDir, id + ".png"));
            db("posts/" + id).setValue(json("authorId", p[0], "title", p[2], "description", p[3], "filter", p[4],
                    "location", p[5], "country", p[6], "lat", Double.valueOf(p[7]), "lng", Double.valueOf(p[8]),
                    "createdDate", System.currentTimeMillis() - (posts.length - i) * 3600000L, "likesCount", 0L,
                    "commentsCount", 0L, "watchersCount", 0L, "imageTitle", id + ".png", "imagePath", "images/" + id + ".png"));
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** One request: query, JSON body or multipart form, and the user named by its bearer token. */
    private static class Request {
        final HttpExchange exchange;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        JsonObject body = new JsonObject();
        String fileName;
        byte[] file;
        String user;

        Request(HttpExchange exchange) throws Exception {
            this.exchange = exchange;
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (element.isJsonObject()) this.body = element.getAsJsonObject();
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) {
                String token = auth.substring(7);
                for (DataSnapshot profile : read("profiles").getChildren()) {
                    if (token.equals(profile.child("token").getValue())) user = profile.getKey();
                }
            }
        }

        /** A field of the JSON body, the multipart form or the query, null when absent. */
        String get(String name) {
            JsonElement element = body.get(name);
            if (element != null && !element.isJsonNull()) return element.getAsString();
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        /** Splits a multipart/form-data body: text parts go to form, the part with a filename to file. */
        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
                int start = pos + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                if (next < 0) break;
                String head = new String(body, start, next - start, StandardCharsets.ISO_8859_1);
                int headEnd = head.indexOf("\r\n\r\n");
                byte[] content = Arrays.copyOfRange(body, start + headEnd + 4, next - 2);
                String name = attribute(head.substring(0, headEnd), "name");
                String partFileName = attribute(head.substring(0, headEnd), "filename");
                if (partFileName != null) {
                    fileName = partFileName;
                    file = content;
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Object[] reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(exchange, new File(imagesDir, new File(path).getName()));
                return;
            }
            Request request = new Request(exchange);
            if (request.user == null && !PUBLIC.contains(path.substring(1))) {
                reply = reply(401, error("unknown or missing token"));
            } else {
                reply = route(path.substring(1), request);
            }
        } catch (Exception e) {
            reply = reply(500, error(String.valueOf(e)));
        }
        byte[] bytes = GSON.toJson(reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object[] route(String path, Request r) throws Exception {
        String user = r.user;
        String id = r.get("id");
        switch (path) {
            // profiles
            case "api/profile/createprofile":
                return createProfile(r);
            case "api/profile/updateprofile":
                if (r.get("username") != null) db("profiles/" + user + "/username").setValue(r.get("username"));
                if (r.file != null) db("profiles/" + user + "/photoUrl").setValue(baseUrl(r) + "/" + saveImage(user, r));
                return reply(200, profile(user, false));
            case "api/profile/registerToken":
                db("profiles/" + user + "/fcmToken").setValue(r.get("fcmToken"));
                return reply(200, profile(user, false));
            case "api/profile/userdetails":
                return found(profile(id, false));
            case "api/profile/follow":
            case "api/profile/unfollow":
                if (!read("profiles/" + id).exists()) return reply(404, error("no such profile"));
                boolean follow = path.endsWith("/follow");
                setOrRemove("follow/" + user + "/followings/" + id, follow ? json("profileId", id) : null);
                setOrRemove("follow/" + id + "/followers/" + user, follow ? json("profileId", user) : null);
                return reply(200, profile(id, false));
            case "api/profile/migrationfollow":
                db("follow/" + id + "/followers/" + r.get("profileId")).setValue(json("profileId", r.get("profileId")));
                return reply(200, json("id", id));
            case "api/profile/migrationfollowing":
                db("follow/" + id + "/followings/" + r.get("profileId")).setValue(json("profileId", r.get("profileId")));
                return reply(200, json("id", id));
            case "api/profile/followstate": {
                String other = r.get("otherId");
                Map<String, Object> state = new HashMap<>();
                state.put("userfollowme", read("follow/" + user + "/followers/" + other).exists());
                state.put("ifollowuser", read("follow/" + user + "/followings/" + other).exists());
                return reply(200, state);
            }
            case "api/profile/getfollowers":
            case "api/profile/getfollowings": {
                List<Object> profiles = new ArrayList<>();
                String list = path.endsWith("followers") ? "/followers" : "/followings";
                for (DataSnapshot s : read("follow/" + id + list).getChildren()) {
                    Map<String, Object> p = profile(s.getKey(), false);
                    if (p != null) profiles.add(p);
                }
                return reply(200, profiles);
            }
            // posts
            case "api/post/createimagepost":
            case "api/post/createpost":
                return createPost(r);
            case "api/post/updatepost": {
                Map<String, Object> post = post(id);
                if (post == null) return reply(404, error("no such post"));
                if (!user.equals(post.get("authorId"))) return reply(403, error("not the author"));
                db("posts/" + id).updateChildren(postFields(r, id));
                return reply(200, post(id));
            }
            case "api/post/deletepost": {
                Map<String, Object> post = post(id);
                if (post == null) return reply(404, error("no such post"));
                if (!user.equals(post.get("authorId"))) return reply(403, error("not the author"));
                for (String node : new String[]{"posts/", "post-likes/", "post-comments/", "post-followers/", "post-subscribers/"}) {
                    db(node + id).removeValue();
                }
                new File(imagesDir, String.valueOf(post.get("imageTitle"))).delete();
                return reply(200, json("id", id));
            }
            case "api/post/getpostbyid":
                return found(post(id));
            case "api/post/getposts":
                return reply(200, page(posts(p -> id.equals(p.get("authorId"))), -1, 1));
            case "api/post/filterpost":
                return filterPosts(r);
            case "api/post/followedpost":
                return reply(200, page(posts(p -> read("post-followers/" + p.get("id") + "/" + user).exists()), -1, 1));
            case "api/post/followpost":
            case "api/post/migrationfollowpost":
                return writePostNode(id, "post-followers", userOf(r), json("postId", id, "userId", userOf(r)));
            case "api/post/unfollowpost":
                return writePostNode(id, "post-followers", user, null);
            case "api/post/subscribepost":
                return writePostNode(id, "post-subscribers", user, true);
            case "api/post/like":
            case "api/post/migrationlike":
                return writePostNode(id, "post-likes", userOf(r),
                        json("id", userOf(r), "postId", id, "authorId", userOf(r), "createdDate", System.currentTimeMillis()));
            case "api/post/dislike":
                return writePostNode(id, "post-likes", user, null);
            case "api/post/comment":
            case "api/post/migrationcomment": {
                String commentId = db("post-comments/" + id).push().getKey();
                return writePostNode(id, "post-comments", commentId, json("id", commentId, "postId", id,
                        "authorId", userOf(r), "text", r.get("text"), "createdDate", Long.parseLong(r.get("createdDate"))));
            }
            case "api/post/updatecomment":
            case "api/post/deletecomment": {
                String commentPath = "post-comments/" + id + "/" + r.get("commentId");
                if (!user.equals(read(commentPath).child("authorId").getValue())) return reply(403, error("not the author"));
                return writePostNode(id, "post-comments", r.get("commentId"),
                        path.endsWith("updatecomment") ? json("text", r.get("text")) : null);
            }
            case "api/post/watcherscount": {
                Map<String, Object> post = post(id);
                if (post == null) return reply(404, error("no such post"));
                db("posts/" + id + "/watchersCount").setValue(((Number) post.get("watchersCount")).longValue() + 1);
                return reply(200, post(id));
            }
            default:
                return reply(404, error("no endpoint " + path));
        }
    }

    /** A new profile gets a token; an existing one answers 409 with the stored profile and its token. */
    private static Object[] createProfile(Request r) throws Exception {
        String id = r.get("id") != null ? r.get("id") : r.get("email");
        if (read("profiles/" + id).exists()) return reply(409, profile(id, true));
        db("profiles/" + id).setValue(json("id", id, "email", r.get("email"), "username", r.get("username"),
                "photoUrl", r.get("photoUrl"), "token", UUID.randomUUID().toString()));
        return reply(200, profile(id, true));
    }

    /** Multipart createimagepost (image, author from the token) or JSON createpost (the migration's Post). */
    private static Object[] createPost(Request r) throws Exception {
        String id = r.get("id") != null ? r.get("id") : db("posts").push().getKey();
        Map<String, Object> post = postFields(r, id);
        post.put("authorId", r.get("authorId") != null && r.file == null ? r.get("authorId") : r.user);
        String created = r.get("createdDate");
        post.put("createdDate", created != null ? Long.parseLong(created) : System.currentTimeMillis());
        post.put("likesCount", 0L);
        post.put("commentsCount", 0L);
        String watchers = r.get("watchersCount");
        post.put("watchersCount", watchers != null ? Long.parseLong(watchers) : 0L);
        if (r.get("imageTitle") != null) {
            post.put("imageTitle", r.get("imageTitle"));
            post.put("imagePath", "images/" + r.get("imageTitle"));
        }
        db("posts/" + id).setValue(post);
        return reply(200, post(id));
    }

    /** The post fields a form or a JSON Post carries, and the image when one was uploaded. */
    private static Map<String, Object> postFields(Request r, String id) throws IOException {
        Map<String, Object> fields = new HashMap<>();
        for (String[] field : POST_FIELDS) {
            String value = r.get(field[0]) != null ? r.get(field[0]) : r.get(field[1]);
            if (value != null) {
                fields.put(field[1], field[1].equals("lat") || field[1].equals("lng") ? (Object) Double.parseDouble(value) : value);
            }
        }
        if (r.file != null) {
            String path = saveImage(id, r);
            fields.put("imageTitle", path.substring(path.indexOf('/') + 1));
            fields.put("imagePath", path);
        }
        return fields;
    }

    /**
     * filterType all, category, sub_category, location, country, text (in the title) or likesCount
     * (most liked first); limit -1 means no limit. total_posts counts every match, posts holds the page.
     */
    private static Object[] filterPosts(Request r) throws Exception {
        String type = r.query.get("filterType");
        String value = String.valueOf(r.query.get("filterValue")).toLowerCase();
        Predicate<Map<String, Object>> match;
        switch (String.valueOf(type)) {
            case "all":
            case "likesCount":
                match = p -> true;
                break;
            case "category":
                match = p -> value.equalsIgnoreCase(String.valueOf(p.get("filter")));
                break;
            case "sub_category":
                match = p -> value.equalsIgnoreCase(String.valueOf(p.get("subFilterImageName")));
                break;
            case "location":
            case "country":
                match = p -> value.equalsIgnoreCase(String.valueOf(p.get(type)));
                break;
            case "text":
                match = p -> String.valueOf(p.get("title")).toLowerCase().contains(value);
                break;
            default:
                return reply(400, error("unknown filterType " + type));
        }
        List<Map<String, Object>> posts = posts(p -> !Boolean.TRUE.equals(p.get("hasComplain")) && match.test(p));
        if (type.equals("likesCount")) {
            posts.sort(Comparator.comparingLong(p -> -((Number) p.get("likesCount")).longValue()));
        }
        return reply(200, page(posts, Integer.parseInt(r.query.get("limit")), Integer.parseInt(r.query.get("page"))));
    }

    /** {total_posts, posts} for one page; a limit of 0 or less puts everything on page 1. */
    private static Map<String, Object> page(List<Map<String, Object>> posts, int limit, int page) {
        int from = limit > 0 ? Math.min((page - 1) * limit, posts.size()) : page > 1 ? posts.size() : 0;
        int to = limit > 0 ? Math.min(from + limit, posts.size()) : posts.size();
        return json("total_posts", posts.size(), "posts", posts.subList(from, to));
    }

    /**
     * Sets (or, with null, removes) &lt;node&gt;/&lt;postId&gt;/&lt;key&gt; and keeps the post's counter
     * of that node (likesCount, commentsCount) equal to its number of children.
     */
    private static Object[] writePostNode(String postId, String node, String key, Object value) throws Exception {
        if (post(postId) == null) return reply(404, error("no such post"));
        if (value instanceof Map && read(node + "/" + postId + "/" + key).exists()) {
            db(node + "/" + postId + "/" + key).updateChildren((Map<String, Object>) value);
        } else {
            setOrRemove(node + "/" + postId + "/" + key, value);
        }
        String counter = node.equals("post-likes") ? "likesCount" : node.equals("post-comments") ? "commentsCount" : null;
        if (counter != null) db("posts/" + postId + "/" + counter).setValue(read(node + "/" + postId).getChildrenCount());
        return reply(200, post(postId));
    }

    /** The acting user: the migration's profileId when given, else the token's user. */
    private static String userOf(Request r) {
        return r.get("profileId") != null ? r.get("profileId") : r.user;
    }

    /** posts/&lt;id&gt; with its id and its followPost list [{postId, userId}], or null. */
    private static Map<String, Object> post(String id) throws Exception {
        if (id == null || !(read("posts/" + id).getValue() instanceof Map)) return null;
        Map<String, Object> post = new HashMap<>((Map<String, Object>) read("posts/" + id).getValue());
        post.put("id", id);
        List<Object> followers = new ArrayList<>();
        for (DataSnapshot s : read("post-followers/" + id).getChildren()) followers.add(s.getValue());
        post.put("followPost", followers);
        return post;
    }

    /** Every post that matches, newest first. */
    private static List<Map<String, Object>> posts(Predicate<Map<String, Object>> match) throws Exception {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (DataSnapshot s : read("posts").getChildren()) {
            Map<String, Object> post = post(s.getKey());
            if (post != null && match.test(post)) posts.add(post);
        }
        posts.sort(Comparator.comparingLong(p -> -((Number) p.get("createdDate")).longValue()));
        return posts;
    }

    /** profiles/&lt;id&gt; with its counts (likes on the user's posts, followers, followings), or null. */
    private static Map<String, Object> profile(String id, boolean withToken) throws Exception {
        if (id == null || !(read("profiles/" + id).getValue() instanceof Map)) return null;
        Map<String, Object> profile = new HashMap<>((Map<String, Object>) read("profiles/" + id).getValue());
        if (!withToken) profile.remove("token");
        profile.remove("fcmToken");
        long likes = 0;
        for (Map<String, Object> post : posts(p -> id.equals(p.get("authorId")))) {
            likes += ((Number) post.get("likesCount")).longValue();
        }
        profile.put("likesCount", likes);
        profile.put("followersCount", read("follow/" + id + "/followers").getChildrenCount());
        profile.put("followingCount", read("follow/" + id + "/followings").getChildrenCount());
        return profile;
    }

    /** Saves the uploaded image as &lt;owner&gt;-&lt;time&gt;-&lt;name&gt; and returns its path "images/...". */
    private static String saveImage(String owner, Request r) throws IOException {
        String name = (owner + "-" + System.currentTimeMillis() + "-" + r.fileName).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(new File(imagesDir, name).toPath(), r.file);
        return "images/" + name;
    }

    private static void serveImage(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    private static DataSnapshot read(String path) {
        try {
            return Tasks.await(db(path).get());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setOrRemove(String path, Object value) {
        if (value == null) db(path).removeValue();
        else db(path).setValue(value);
    }

    private static Object[] found(Object body) {
        return body != null ? reply(200, body) : reply(404, error("not found"));
    }

    private static Object[] reply(int code, Object body) {
        return new Object[]{code, body};
    }

    private static Map<String, Object> error(String message) {
        return json("error", message);
    }

    /** A map of the given key, value pairs. */
    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String baseUrl(Request r) {
        return "http://" + r.exchange.getRequestHeaders().getFirst("Host");
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
