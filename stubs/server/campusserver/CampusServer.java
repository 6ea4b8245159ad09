// Stand-in for the school's campus server (the real one cannot be had here): a small HTTP server on
// this machine (JDK com.sun.net.httpserver + Gson) serving only the calls ApiUtil makes. Its store is
// seeded from stubs/server/seed.json and grown by uploads and entered faces; every answer is computed
// from the store. Tokens are passed and not checked.
package campusserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampusServer {

    /** 用户：type 2 教师，3 家长 */
    public static class User {
        public int id;
        public int type;
        public int schoolId;
        public String name;
    }

    /** 班级及其家长的用户 id */
    public static class Clazz {
        public long id;
        public long teacherId;
        public String coursesName;
        public List<Integer> parents = new ArrayList<>();
    }

    /** 已录入的人脸，字段名与 App 的 UserFace 一致 */
    public static class Face {
        public int id;
        public String faceUrl;
        public String faceInfo;
        public int userId;
        public int userType;
        public int schoolId;
        public int sdkType;
        public String name;
    }

    static class Store {
        List<User> users = new ArrayList<>();
        List<Clazz> classes = new ArrayList<>();
        List<Face> faces = new ArrayList<>();
    }

    private static final Gson GSON = new Gson();
    private final HttpServer http;
    private final Store store;
    private final Map<Integer, Integer> versions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    private CampusServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    public static CampusServer start(int port) throws IOException {
        Store store;
        try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/seed.json"), StandardCharsets.UTF_8)) {
            store = GSON.fromJson(r, Store.class);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        CampusServer server = new CampusServer(http, store);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** 已录入人脸的副本（供测试读取） */
    public synchronized List<Face> faces() {
        return new ArrayList<>(store.faces);
    }

    /** 录入或替换 (userId, userType, sdkType) 的人脸，并推进该校的人脸版本 */
    public synchronized void enterFace(int userId, int userType, int sdkType, String faceUrl, String faceInfo) {
        User user = user(userId, userType);
        Face face = null;
        for (Face f : store.faces) {
            if (f.userId == userId && f.userType == userType && f.sdkType == sdkType) {
                face = f;
            }
        }
        if (face == null) {
            face = new Face();
            face.id = store.faces.size() + 1;
            store.faces.add(face);
        }
        face.userId = userId;
        face.userType = userType;
        face.sdkType = sdkType;
        face.faceUrl = faceUrl;
        face.faceInfo = faceInfo;
        face.schoolId = user == null ? 0 : user.schoolId;
        face.name = user == null ? null : user.name;
        versions.merge(face.schoolId, 1, Integer::sum);
    }

    private User user(int id, int type) {
        for (User u : store.users) {
            if (u.id == id && u.type == type) {
                return u;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        Object answer;
        int status = 200;
        synchronized (this) {
            switch (path) {
                case "/api/face/tch_face":
                case "/api/face/patriarch_face": {
                    User u = user(Integer.parseInt(q.get("userId")), path.endsWith("tch_face") ? 2 : 3);
                    answer = u;
                    status = u == null ? 404 : 200;
                    break;
                }
                case "/api/face/user": {
                    Face found = null;
                    for (Face f : store.faces) {
                        if (f.userId == Integer.parseInt(q.get("userId")) && f.userType == Integer.parseInt(q.get("userType"))
                                && f.sdkType == Integer.parseInt(q.get("sdkType"))) {
                            found = f;
                        }
                    }
                    answer = ok(found);
                    break;
                }
                case "/api/face/upload": {
                    answer = ok(List.of(baseUrl() + "files/" + saveFilePart(ex, body)));
                    break;
                }
                case "/api/face/enter": {
                    JsonObject o = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
                    if (user(o.get("userId").getAsInt(), o.get("userType").getAsInt()) == null) {
                        answer = null; // 没有这个用户，不录入
                        status = 404;
                        break;
                    }
                    enterFace(o.get("userId").getAsInt(), o.get("userType").getAsInt(), o.get("sdkType").getAsInt(),
                            o.get("faceUrl").getAsString(), o.get("faceInfo").getAsString());
                    answer = ok(null);
                    break;
                }
                case "/api/face/version":
                    answer = ok(String.valueOf(versions.getOrDefault(Integer.parseInt(q.get("schoolId")), 0)));
                    break;
                case "/api/face/school": {
                    List<Face> list = new ArrayList<>();
                    for (Face f : store.faces) {
                        if (f.schoolId == Integer.parseInt(q.get("schoolId"))) {
                            list.add(f);
                        }
                    }
                    answer = ok(Map.of("data", list));
                    break;
                }
                case "/api/classes": {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Clazz c : store.classes) {
                        if (c.teacherId == Long.parseLong(q.get("teacherId"))) {
                            list.add(Map.of("id", c.id, "coursesName", c.coursesName));
                        }
                    }
                    answer = ok(list);
                    break;
                }
                case "/api/parents": {
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (Clazz c : store.classes) {
                        if (c.id == Long.parseLong(q.get("classesId"))) {
                            for (int id : c.parents) {
                                User u = user(id, 3);
                                list.add(Map.of("id", u.id, "username", u.name));
                            }
                        }
                    }
                    answer = ok(list);
                    break;
                }
                default:
                    answer = files.get(path.substring(path.lastIndexOf('/') + 1));
                    status = path.startsWith("/files/") && answer != null ? 200 : 404;
            }
        }
        byte[] out = answer instanceof byte[] ? (byte[]) answer
                : GSON.toJson(status == 200 ? answer : Map.of("code", status, "msg", "not found")).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "ok");
        m.put("data", data);
        return m;
    }

    /** 从 multipart 请求体中取出名为 "file" 的部分并保存，返回其存放名 */
    private String saveFilePart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                int f = head.indexOf("filename=\"");
                String name = f < 0 ? "file" : head.substring(f + 10, head.indexOf('"', f + 10));
                byte[] data = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, data, 0, data.length);
                name = "f" + (files.size() + 1) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
                files.put(name, data);
                return name;
            }
            start = next;
        }
        throw new IllegalArgumentException("no file part");
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                q.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    public static void main(String[] args) throws IOException {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("campus server at " + server.baseUrl());
    }
}
