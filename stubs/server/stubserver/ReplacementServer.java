// Stand-in for the app's backend (the study / api hosts, the trace host and the image URLs it
// returns). Own code written from the app's callers: users, spaces, albums with their images and
// marks, and the trace log. Data lives in memory; image files are stored under a folder, and the
// file "verified" there lists the sign-in names of the verified accounts, one a line.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replacement backend server. Start it with {@link #start(int, File)} (port 0 picks a free one) or
 * from the command line with a port and a data folder. Every answer is the app's envelope
 * {"error":…, "errmsg":…, "data":…}; application errors are HTTP 200 with a non-zero error.
 */
public class ReplacementServer {

    /** Error codes. 8 and 0 are the client's own (ResponseCodeEnum); the others are this server's. */
    static final int OK = 0;
    static final int PARAM_ERROR = 2;
    static final int NOT_FOUND = 3;
    static final int USER_NOT_EXIST = 8;
    static final int NOT_LOGIN = 1001;

    private static final long TOKEN_LIFE_S = 30L * 24 * 3600;
    private static final long VERIFIED_LIFE_S = 365L * 24 * 3600;
    private static final String DEFAULT_SPACE = "掌上助教";

    static class User {
        int uid;
        String bduss, token, refreshToken;
        long expires;
        int latestSpaceId;
    }

    static class Space {
        int id, uid;
        String title, tag, kind;
    }

    static class Album {
        int id, uid, spaceId;
        String title;
        long createTime, updateTime, touched;
        List<Integer> imageIds = new ArrayList<>();
    }

    static class Image {
        int id, albumId;
        String fileName, marks;
        long size, updateTime;
    }

    /** Thrown by a handler to answer with a non-zero error. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final File filesDir, verifiedFile;
    private final List<Map<String, String>> clicks = new CopyOnWriteArrayList<>();
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Space> spaces = new LinkedHashMap<>();
    private final Map<Integer, Album> albums = new LinkedHashMap<>();
    private final Map<Integer, Image> images = new HashMap<>();
    private int nextId = 1;
    private long touchCounter;

    private ReplacementServer(int port, File folder) throws IOException {
        filesDir = new File(folder, "files");
        verifiedFile = new File(folder, "verified");
        if (!filesDir.isDirectory() && !filesDir.mkdirs()) {
            throw new IOException("cannot create " + filesDir);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The default executor runs every exchange on one thread, so the data needs no locks.
        server.createContext("/", this::handle);
    }

    public static ReplacementServer start(int port, File folder) throws IOException {
        ReplacementServer s = new ReplacementServer(port, folder);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Query maps of the /click.gif trace requests, in arrival order. */
    public List<Map<String, String>> clicks() {
        return Collections.unmodifiableList(clicks);
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: ReplacementServer PORT DATA_FOLDER");
            System.exit(2);
        }
        ReplacementServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Replacement server at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/stickers/")) {
                serveSticker(ex, path.substring("/stickers/".length()));
                return;
            }
            JsonObject env = new JsonObject();
            try {
                Map<String, String> p = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readParams(ex, p, files);
                JsonElement data = route(ex, path, p, files);
                if (data == null) {
                    send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                env.addProperty("error", OK);
                env.addProperty("errmsg", "OK");
                env.add("data", data);
            } catch (ApiError e) {
                env.addProperty("error", e.code);
                env.addProperty("errmsg", e.getMessage());
            }
            send(ex, 200, "application/json;charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement route(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> files)
            throws IOException {
        switch (path) {
            case "/click.gif":
                clicks.add(p);
                return new JsonObject();
            case "/api/account/loginna":
                return login(header(ex, "User-Baidu"));
            case "/api/v2/refreshtoken":
                return refresh(need(p, "token"), need(p, "refreshToken"));
            case "/api/account/info":
                return info(header(ex, "User-Token"));
            case "/api/n/eduspace/space/special-list":
                return spaceList(user(ex));
            case "/api/n/eduspace/space/space-note-auto-build":
                return spaceJson(defaultSpace(user(ex)));
            case "/api/n/resource/album/create":
                return albumCreate(user(ex), need(p, "title"));
            case "/api/n/resource/album/upload":
                return upload(user(ex), p, files.get("file"));
            case "/api/n/resource/album/sort":
                return sort(album(user(ex), need(p, "album_id")), need(p, "sort_detail"));
            case "/api/n/eduspace/resource/mount-album":
                return mount(user(ex), p);
            case "/api/n/resource/album/delete":
                return delete(user(ex), p);
            case "/api/n/resource/album/detail":
                return detail(ex, album(user(ex), need(p, "album_id")));
            case "/api/n/eduspace/resource/user-resource-list":
                return list(ex, user(ex), number(p, "pn"), number(p, "rn"));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- users

    private JsonElement login(String bduss) {
        if (bduss.isEmpty()) {
            throw new ApiError(USER_NOT_EXIST, "user does not exist");
        }
        return issueTokens(byBduss(bduss));
    }

    private JsonElement refresh(String token, String refreshToken) {
        for (User u : users) {
            if (token.equals(u.token) && refreshToken.equals(u.refreshToken)) {
                return issueTokens(u);
            }
        }
        throw new ApiError(NOT_LOGIN, "invalid token");
    }

    private JsonElement issueTokens(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.refreshToken = UUID.randomUUID().toString().replace("-", "");
        u.expires = now() + TOKEN_LIFE_S;
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.addProperty("expires", u.expires);
        o.addProperty("refresh_token", u.refreshToken);
        return o;
    }

    private JsonElement info(String token) throws IOException {
        User u = byToken(token);
        JsonObject o = new JsonObject();
        o.addProperty("isLogin", u != null);
        if (u != null) {
            o.addProperty("userId", String.valueOf(u.uid));
            o.addProperty("nick_name", name(u));
            o.addProperty("displayname", name(u));
            o.addProperty("avatar", "");
            o.addProperty("org_id", 1);
            o.addProperty("phase", "");
            o.addProperty("orgClassification", 0);
            boolean verified = verified(u);
            o.addProperty("expire", verified ? now() + VERIFIED_LIFE_S : 0);
            o.addProperty("is_verify_org", verified ? 1 : 0);
        }
        return o;
    }

    /** The sign-in name: the passport stand-in makes the BDUSS by URL-encoding it. */
    private static String name(User u) {
        try {
            return URLDecoder.decode(u.bduss, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return u.bduss;
        }
    }

    /** Whether the verified file lists the account's sign-in name; read anew on each call. */
    private boolean verified(User u) throws IOException {
        return verifiedFile.isFile() && Files.readAllLines(verifiedFile.toPath(), StandardCharsets.UTF_8).stream()
                .anyMatch(line -> line.trim().equals(name(u)));
    }

    /** The caller: by User-Token, else by the passport value in User-Baidu (created on first sight). */
    private User user(HttpExchange ex) {
        User u = byToken(header(ex, "User-Token"));
        if (u == null && !header(ex, "User-Baidu").isEmpty()) {
            u = byBduss(header(ex, "User-Baidu"));
        }
        if (u == null) {
            throw new ApiError(NOT_LOGIN, "not logged in");
        }
        return u;
    }

    private User byToken(String token) {
        for (User u : users) {
            if (!token.isEmpty() && token.equals(u.token) && u.expires > now()) {
                return u;
            }
        }
        return null;
    }

    /** Finds the user of a passport value, or creates one on first sight. */
    private User byBduss(String bduss) {
        for (User u : users) {
            if (u.bduss.equals(bduss)) {
                return u;
            }
        }
        User u = new User();
        u.uid = nextId++;
        u.bduss = bduss;
        users.add(u);
        return u;
    }

    // ---------------------------------------------------------------- spaces

    private Space newSpace(User u, String title, String kind, String tag) {
        Space s = new Space();
        s.id = nextId++;
        s.uid = u.uid;
        s.title = title;
        s.tag = tag;
        s.kind = kind;
        spaces.put(s.id, s);
        return s;
    }

    private Space defaultSpace(User u) {
        return findOrMake(u, DEFAULT_SPACE, "my_create", "1");
    }

    /**
     * The space an account comes with: a verified one its class space, an unverified one a
     * free-trial space (tag "4"), made when first needed.
     */
    private Space accountSpace(User u) throws IOException {
        return verified(u) ? findOrMake(u, "班级空间", "class_create", "1") : findOrMake(u, "体验空间", "my_create", "4");
    }

    private Space findOrMake(User u, String title, String kind, String tag) {
        for (Space s : spaces.values()) {
            if (s.uid == u.uid && s.kind.equals(kind) && s.title.equals(title) && s.tag.equals(tag)) {
                return s;
            }
        }
        return newSpace(u, title, kind, tag);
    }

    private JsonElement spaceList(User u) throws IOException {
        accountSpace(u);
        JsonObject o = new JsonObject();
        JsonObject list = new JsonObject();
        list.add("class_create", new JsonArray());
        list.add("my_create", new JsonArray());
        for (Space s : spaces.values()) {
            if (s.uid != u.uid) {
                continue;
            }
            // The client joins latest and the two lists, so latest is not repeated in them.
            if (s.id == u.latestSpaceId) {
                o.add("latest", spaceJson(s));
            } else {
                list.getAsJsonArray(s.kind).add(spaceJson(s));
            }
        }
        o.add("list", list);
        return o;
    }

    private JsonObject spaceJson(Space s) {
        JsonObject o = new JsonObject();
        o.addProperty("title", s.title);
        o.addProperty("space_id", s.id);
        o.addProperty("space_tag", s.tag);
        return o;
    }

    private Space space(User u, String id) {
        Space s = spaces.get(toInt(id));
        if (s == null || s.uid != u.uid) {
            throw new ApiError(NOT_FOUND, "space not found: " + id);
        }
        return s;
    }

    // ---------------------------------------------------------------- albums

    private JsonElement albumCreate(User u, String title) {
        Album a = new Album();
        a.id = nextId++;
        a.uid = u.uid;
        a.title = title;
        a.createTime = now();
        albums.put(a.id, a);
        touch(a);
        JsonObject o = new JsonObject();
        o.addProperty("album_id", String.valueOf(a.id));
        return o;
    }

    /** Adds an image (image_id "") or updates one; an empty file keeps the stored image. */
    private JsonElement upload(User u, Map<String, String> p, byte[] file) throws IOException {
        Album a = album(u, need(p, "album_id"));
        String imageId = p.getOrDefault("image_id", "");
        boolean hasFile = file != null && file.length > 0;
        Image img;
        if (imageId.isEmpty()) {
            if (!hasFile) {
                throw new ApiError(PARAM_ERROR, "missing file");
            }
            img = new Image();
            img.id = nextId++;
            img.albumId = a.id;
            images.put(img.id, img);
            a.imageIds.add(img.id);
        } else {
            img = image(a, imageId);
        }
        if (hasFile) {
            Files.write(new File(filesDir, String.valueOf(img.id)).toPath(), file);
            img.size = file.length;
            img.fileName = p.getOrDefault("file_name", "");
        }
        img.marks = p.getOrDefault("ext", "[]");
        img.updateTime = now();
        touch(a);
        JsonObject o = new JsonObject();
        o.addProperty("space_id", String.valueOf(a.spaceId));
        o.addProperty("album_id", String.valueOf(a.id));
        o.addProperty("image_id", String.valueOf(img.id));
        o.addProperty("image_resource_id", String.valueOf(img.id));
        o.addProperty("is_repeated", false);
        o.addProperty("resource_url", fileUrl(null, img));
        o.addProperty("thumbnail_url", fileUrl(null, img));
        return o;
    }

    /** Puts the listed images first, in the given order; the others keep theirs after them. */
    private JsonElement sort(Album a, String sortDetail) {
        List<Integer> order = new ArrayList<>();
        for (String id : sortDetail.split(",")) {
            int i = toInt(id.trim());
            if (a.imageIds.contains(i) && !order.contains(i)) {
                order.add(i);
            }
        }
        for (int i : a.imageIds) {
            if (!order.contains(i)) {
                order.add(i);
            }
        }
        a.imageIds = order;
        touch(a);
        return new JsonObject();
    }

    /**
     * Puts the album in space_id, or without one: an unverified account's in its free-trial space,
     * a verified one's in its latest space (the default space when there is none). An album is in
     * one space at a time, so origin_space_id needs no own step.
     */
    private JsonElement mount(User u, Map<String, String> p) throws IOException {
        Album a = album(u, need(p, "album_id"));
        String spaceId = p.getOrDefault("space_id", "");
        Space s;
        if (!spaceId.isEmpty()) {
            s = space(u, spaceId);
        } else if (!verified(u)) {
            s = accountSpace(u);
        } else if (spaces.containsKey(u.latestSpaceId)) {
            s = spaces.get(u.latestSpaceId);
        } else {
            s = defaultSpace(u);
        }
        String sortDetail = p.getOrDefault("sort_detail", "");
        if (!sortDetail.isEmpty()) {
            sort(a, sortDetail);
        }
        a.spaceId = s.id;
        u.latestSpaceId = s.id;
        touch(a);
        JsonObject o = new JsonObject();
        o.addProperty("space_id", String.valueOf(s.id));
        o.addProperty("space_name", s.title);
        o.addProperty("album_id", String.valueOf(a.id));
        o.addProperty("category_id", "0");
        return o;
    }

    /** Deletes the listed images (image_id "id1,id2"), or the whole album when image_id is empty. */
    private JsonElement delete(User u, Map<String, String> p) {
        String imageIds = p.getOrDefault("image_id", "");
        if (imageIds.isEmpty()) {
            Album a = album(u, need(p, "album_id"));
            for (int id : a.imageIds) {
                removeImage(id);
            }
            albums.remove(a.id);
            return new JsonObject();
        }
        for (String id : imageIds.split(",")) {
            Image img = images.get(toInt(id.trim()));
            if (img == null || albums.get(img.albumId).uid != u.uid) {
                throw new ApiError(NOT_FOUND, "image not found: " + id);
            }
        }
        for (String id : imageIds.split(",")) {
            Album a = albums.get(images.get(toInt(id.trim())).albumId);
            a.imageIds.remove(Integer.valueOf(toInt(id.trim())));
            removeImage(toInt(id.trim()));
            touch(a);
        }
        return new JsonObject();
    }

    private void removeImage(int id) {
        images.remove(id);
        new File(filesDir, String.valueOf(id)).delete();
    }

    private JsonElement detail(HttpExchange ex, Album a) {
        JsonArray list = new JsonArray();
        int noteCnt = 0;
        for (int id : a.imageIds) {
            Image img = images.get(id);
            JsonObject info = new JsonObject();
            info.addProperty("cdn_url", fileUrl(ex, img));
            info.addProperty("bos_url", fileUrl(ex, img));
            info.addProperty("ext", type(img).substring("image/".length()));
            info.addProperty("file_name", img.fileName);
            info.addProperty("size_info", String.valueOf(img.size));
            JsonObject note = new JsonObject();
            note.addProperty("note_content", img.marks);
            note.addProperty("note_cnt", String.valueOf(markCount(img)));
            note.addProperty("update_time", String.valueOf(img.updateTime));
            JsonObject item = new JsonObject();
            item.addProperty("image_id", String.valueOf(img.id));
            item.add("image_info", info);
            item.add("note_info", note);
            list.add(item);
            noteCnt += markCount(img);
        }
        JsonObject o = new JsonObject();
        o.addProperty("album_id", String.valueOf(a.id));
        o.addProperty("space_id", String.valueOf(a.spaceId));
        o.addProperty("album_title", a.title);
        o.add("image_list", list);
        o.addProperty("resource_cnt", a.imageIds.size());
        o.addProperty("note_cnt", String.valueOf(noteCnt));
        o.addProperty("create_time", String.valueOf(a.createTime));
        o.addProperty("uid", a.uid);
        o.addProperty("update_time", String.valueOf(a.updateTime));
        o.addProperty("is_public", 0);
        o.addProperty("status", "0");
        return o;
    }

    /** The user's albums that hold images, last changed first, page pn (from 1) of rn items. */
    private JsonElement list(HttpExchange ex, User u, int pn, int rn) {
        List<Album> mine = new ArrayList<>();
        for (Album a : albums.values()) {
            if (a.uid == u.uid && !a.imageIds.isEmpty()) {
                mine.add(a);
            }
        }
        mine.sort((x, y) -> Long.compare(y.touched, x.touched));
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (pn - 1) * rn); i < Math.min(mine.size(), pn * rn); i++) {
            Album a = mine.get(i);
            Space s = spaces.get(a.spaceId);
            JsonArray urls = new JsonArray();
            int noteCnt = 0;
            for (int id : a.imageIds) {
                urls.add(fileUrl(ex, images.get(id)));
                noteCnt += markCount(images.get(id));
            }
            JsonObject o = new JsonObject();
            o.addProperty("album_id", String.valueOf(a.id));
            o.addProperty("album_name", a.title);
            o.addProperty("uid", String.valueOf(a.uid));
            o.addProperty("space_id", String.valueOf(a.spaceId));
            o.addProperty("space_name", s == null ? "" : s.title);
            o.addProperty("space_name_prefix", "");
            o.add("images", urls);
            o.addProperty("album_resource_cnt", a.imageIds.size());
            o.addProperty("album_note_cnt", noteCnt);
            o.addProperty("create_time", String.valueOf(a.createTime));
            o.addProperty("update_time", String.valueOf(a.updateTime));
            o.addProperty("notes_update_time", String.valueOf(a.updateTime));
            list.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", String.valueOf(mine.size()));
        page.addProperty("pn", pn);
        page.addProperty("rn", rn);
        JsonObject o = new JsonObject();
        o.add("page_info", page);
        o.add("list", list);
        return o;
    }

    private Album album(User u, String id) {
        Album a = albums.get(toInt(id));
        if (a == null || a.uid != u.uid) {
            throw new ApiError(NOT_FOUND, "album not found: " + id);
        }
        return a;
    }

    private Image image(Album a, String id) {
        int i = toInt(id);
        if (!a.imageIds.contains(i)) {
            throw new ApiError(NOT_FOUND, "image not found: " + id);
        }
        return images.get(i);
    }

    private void touch(Album a) {
        a.updateTime = now();
        a.touched = ++touchCounter;
    }

    /** Number of marks in the image's marks JSON array (0 when it is not an array). */
    private int markCount(Image img) {
        try {
            JsonElement e = JsonParser.parseString(img.marks);
            return e.isJsonArray() ? e.getAsJsonArray().size() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- files

    /** URL of the stored file on the host the client used (Host header), else on loopback. */
    private String fileUrl(HttpExchange ex, Image img) {
        String host = ex == null ? null : ex.getRequestHeaders().getFirst("Host");
        return (host == null ? baseUrl() : "http://" + host + "/") + "files/" + img.id;
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        Image img = images.get(toInt(id));
        if (img == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, type(img), Files.readAllBytes(new File(filesDir, id).toPath()));
    }

    /** The AR sticker zips, kept beside this server in stubs/server/stickers (or the folder stubserver.stickers names). */
    private void serveSticker(HttpExchange ex, String name) throws IOException {
        File zip = new File(System.getProperty("stubserver.stickers", "stubs/server/stickers"), name);
        if (name.contains("/") || !zip.isFile()) {
            send(ex, 404, "text/plain", "no such sticker".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/zip", Files.readAllBytes(zip.toPath()));
    }

    /** The client labels every file image/png, so the type is read from the bytes. */
    private String type(Image img) {
        byte[] head = new byte[4];
        try (InputStream in = Files.newInputStream(new File(filesDir, String.valueOf(img.id)).toPath())) {
            in.read(head);
        } catch (IOException e) {
            return "image/jpeg";
        }
        return head[0] == (byte) 0x89 && head[1] == 'P' ? "image/png"
                : head[0] == 'G' && head[1] == 'I' ? "image/gif"
                : head[0] == 'R' && head[1] == 'I' ? "image/webp" : "image/jpeg";
    }

    // ---------------------------------------------------------------- transport

    /** Query parameters, then a JSON object body or multipart text parts; file parts go to files. */
    private void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) {
            readMultipart(body, m.group(1), p, files);
        } else if (type.contains("json")) {
            JsonElement e;
            try {
                e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException bad) {
                throw new ApiError(PARAM_ERROR, "body is not JSON");
            }
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                    if (en.getValue().isJsonPrimitive()) {
                        p.put(en.getKey(), en.getValue().getAsString());
                    }
                }
            }
        }
    }

    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");

    private void readMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no leading CRLF; searching from -2 lets one pattern find all.
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) - 2;
        while (pos >= -2) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) {
                    files.put(m.group(1), data);
                } else {
                    p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new ApiError(PARAM_ERROR, "missing field: " + key);
        }
        return v;
    }

    private static int number(Map<String, String> p, String key) {
        int n = toInt(need(p, key));
        if (n < 1) {
            throw new ApiError(PARAM_ERROR, "bad field: " + key);
        }
        return n;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
