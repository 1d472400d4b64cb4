/**
 * Stand-in for the app's back-end server (login, staff and person lists, position reports, versions, files, user details,
 * app logs and the voiceprint service): a small JDK HttpServer on 127.0.0.1 serving the data of seed.json and keeping
 * what it receives in public fields that tests read directly.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    private static final String SEED = "stubs/server/backend/seed.json";
    private static final String FILES = "stubs/server/backend/files";
    private static final long IM_TOKEN_LIFETIME = 30L * 24 * 60 * 60 * 1000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Every endpoint as "METHOD path"; requests to a listed path with another method get 405. */
    private static final String[] ROUTES = {
        "POST /cmm/app/login.do", "GET /cmm/AppFeedback/ListOfStaff.do", "GET /cmm/AppFeedback/inCorrectivePersonnel.do",
        "POST /sfjzapp/ReportingPosition/insert.do", "GET /cmm/app/checkVersion.do", "GET /apiv2/app/check",
        "GET /cmm/app/userDetails.do", "POST /cmm/app/log.do", "GET /sfjzapp/xf/register.do", "GET /sfjzapp/xf/check.do",
        "GET /sfjzapp/xf/checkVocal.do", "POST /sfjzapp/xf/addVocal.do", "POST /sfjzapp/vocal/checkAndSave.do"};
    private static final Map<String, String> CONTENT_TYPES = Map.of("txt", "text/plain; charset=utf-8",
            "pdf", "application/pdf", "apk", "application/vnd.android.package-archive", "png", "image/png",
            "jpg", "image/jpeg", "json", "application/json; charset=utf-8");
    private static BackendServer instance;

    /** A login account; userType 1 = staff member, 3 = person under correction; id is the staff or person id. */
    public static class User {
        public int id;
        public String username;
        public String password;
        public int userType;
        public int orgId;
        public String realname;
        public String idCard;
        public String photo;
    }

    /** A staff row of ListOfStaff.do; worker 0 = office staff, 1 = correction officer. */
    public static class Staff {
        public int id;
        public String name;
        public String realname;
        public int orgId;
        public String photofile;
        public int worker;
    }

    /** A person under correction, a row of inCorrectivePersonnel.do. */
    public static class Person {
        public int id;
        public String name;
        public int orgId;
        public String photofile;
        public int sexId;
    }

    /** The newest app version; file is the name of the package under /files/. */
    public static class Version {
        public String versionName;
        public int versionCode;
        public String file;
    }

    private static class Seed {
        List<User> users;
        List<Staff> staff;
        List<Person> persons;
        Version newest;
    }

    private static class Part {
        String name;
        String filename;
        byte[] data;
    }

    public final List<User> users;
    public final List<Staff> staff;
    public final List<Person> persons;
    public Version newest;
    /** Reported positions: personId, orgId, latitude, longitude, locAddress, time. */
    public final List<Map<String, String>> positions = new CopyOnWriteArrayList<>();
    /** App logs posted to log.do, each JSON object as a map of strings. */
    public final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** Uploads to checkAndSave.do: personId, x, y, address, filename, bytes, score. */
    public final List<Map<String, String>> vocalUploads = new CopyOnWriteArrayList<>();
    /** Ids of persons registered with the voiceprint service. */
    public final Set<Integer> registered = ConcurrentHashMap.newKeySet();
    /** Stored voiceprint bytes by person id. */
    public final Map<Integer, byte[]> voiceprints = new ConcurrentHashMap<>();
    /** "METHOD path?query" of every request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** keepJvmAlive false: start from a daemon thread, so HttpServer's dispatcher thread (which inherits it) is a daemon. */
    private BackendServer(int port, boolean keepJvmAlive) throws IOException {
        Seed seed;
        try (Reader in = new InputStreamReader(new FileInputStream(SEED), UTF_8)) {
            seed = GSON.fromJson(in, Seed.class);
        }
        users = new CopyOnWriteArrayList<>(seed.users);
        staff = new CopyOnWriteArrayList<>(seed.staff);
        persons = new CopyOnWriteArrayList<>(seed.persons);
        newest = seed.newest;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "zjt-backend");
            t.setDaemon(true);
            return t;
        }));
        if (keepJvmAlive) {
            server.start();
            return;
        }
        Thread starter = new Thread(server::start, "zjt-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once (ephemeral port), points System property "zjt.server" at it and returns it. */
    public static synchronized BackendServer ensureStarted() {
        if (instance == null) {
            try {
                instance = new BackendServer(0, false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("zjt.server", instance.url());
        }
        return instance;
    }

    /** Runs the server on the port of "zjt.server" (default http://127.0.0.1:8089) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = URI.create(System.getProperty("zjt.server", "http://127.0.0.1:8089")).getPort();
        synchronized (BackendServer.class) {
            instance = new BackendServer(port < 0 ? 8089 : port, true);
        }
        System.setProperty("zjt.server", instance.url());
        System.out.println("zjt back-end listening on " + instance.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(method + " " + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
        try {
            String allowed = path.startsWith("/files/") ? "GET" : null;
            for (String route : ROUTES) {
                if (route.endsWith(" " + path)) {
                    allowed = route.substring(0, route.indexOf(' '));
                }
            }
            if (allowed == null) {
                send(ex, 404, answer("result", 1, "msg", "接口不存在"));
            } else if (!allowed.equals(method)) {
                ex.getResponseHeaders().set("Allow", allowed);
                send(ex, 405, answer("result", 1, "msg", "不支持的请求方法" + method));
            } else if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
            } else {
                Map<String, String> params = new HashMap<>();
                List<Part> files = new ArrayList<>();
                parseForm(query, params);
                readBody(ex, params, files);
                send(ex, 200, route(path, params, files));
            }
        } catch (RuntimeException e) {
            send(ex, 500, answer("result", 1, "msg", "服务器错误: " + e));
        }
    }

    private Object route(String path, Map<String, String> p, List<Part> files) {
        switch (path) {
            case "/cmm/app/login.do":
                return login(p);
            case "/cmm/AppFeedback/ListOfStaff.do":
                return page(p, true);
            case "/cmm/AppFeedback/inCorrectivePersonnel.do":
                return page(p, false);
            case "/sfjzapp/ReportingPosition/insert.do":
                return reportPosition(p);
            case "/cmm/app/checkVersion.do":
                return checkVersion(p.get("appversion"));
            case "/apiv2/app/check":
                return answer("code", 0, "data", answer("buildVersion", newest.versionName,
                        "buildVersionNo", "" + newest.versionCode, "downloadURL", url() + "/files/" + newest.file));
            case "/cmm/app/userDetails.do":
                return userDetails(p);
            case "/cmm/app/log.do":
                return log(p.get("jsons"));
            default:
                return voice(path, p, files);
        }
    }

    private Object login(Map<String, String> p) {
        for (String name : new String[]{"username", "password"}) {
            if (empty(p.get(name))) {
                return answer("code", 400, "msg", "缺少参数" + name);
            }
        }
        String password;
        try {
            password = new String(Base64.getMimeDecoder().decode(p.get("password")), UTF_8);
        } catch (IllegalArgumentException e) {
            password = null;
        }
        User user = null;
        for (User u : users) {
            if (u.username.equals(p.get("username"))) {
                user = u;
            }
        }
        if (user == null || !user.password.equals(password)) {
            return answer("code", 401, "msg", "用户名或密码错误");
        }
        String imToken = user.id + ":" + (System.currentTimeMillis() + IM_TOKEN_LIFETIME);
        String photo = absolute(user.photo);
        Map<String, Object> loginUser = answer("id", user.id, "photo", photo, "pictureOfHumanFace", photo,
                "userType", user.userType, "orgId", user.orgId, "username", user.username,
                "realname", user.realname, "idCard", user.idCard);
        return answer("code", 200, "msg", "登录成功", "portaltoken", UUID.randomUUID().toString().replace("-", ""),
                "imToken", imToken, "user", answer("loginUser", loginUser, "imToken", imToken, "avatar", photo));
    }

    /** One page of staff (optionally only worker == type) or persons of an org; offset is the index of its first row. */
    private Object page(Map<String, String> p, boolean staffList) {
        Map<String, Integer> n = new HashMap<>();
        for (String name : new String[]{"offset", "limit", "orgId"}) {
            Integer value = toInt(p.get(name));
            if (value == null || value < 0) {
                return answer("status", 400, "msg", "参数" + name + "缺失或不是非负整数");
            }
            n.put(name, value);
        }
        Integer type = null;
        if (staffList && !empty(p.get("type"))) {
            type = toInt(p.get("type"));
            if (type == null) {
                return answer("status", 400, "msg", "参数type不是整数");
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Object bean : staffList ? staff : persons) {
            JsonObject row = GSON.toJsonTree(bean).getAsJsonObject();
            if (row.get("orgId").getAsInt() == n.get("orgId") && (type == null || row.get("worker").getAsInt() == type)) {
                row.addProperty("photofile", absolute(row.get("photofile").getAsString()));
                rows.add(row);
            }
        }
        long from = Math.min(rows.size(), n.get("offset"));
        long to = Math.min(rows.size(), from + n.get("limit"));
        return answer("total", rows.size(), "rows", new ArrayList<>(rows.subList((int) from, (int) to)));
    }

    private Object reportPosition(Map<String, String> p) {
        Map<String, String> position = new LinkedHashMap<>();
        for (String name : new String[]{"personId", "orgId", "latitude", "longitude", "locAddress"}) {
            if (empty(p.get(name))) {
                return answer("result", 1, "msg", "缺少参数" + name);
            }
            position.put(name, p.get(name));
        }
        position.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        positions.add(position);
        return answer("result", 0, "msg", "上报成功");
    }

    private Object checkVersion(String appVersion) {
        if (empty(appVersion)) {
            return answer("result", -1, "msg", "缺少参数appversion");
        }
        Map<String, Object> data = answer("versionName", newest.versionName);
        return compareVersions(newest.versionName, appVersion) > 0
                ? answer("result", 1, "msg", "有新版本", "data", data)
                : answer("result", 0, "msg", "已是最新版本", "data", data);
    }

    /** Compares dotted version numbers part by part ("1.10" > "1.9"); a missing or non-numeric part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(leadingNumber(i < x.length ? x[i] : ""), leadingNumber(i < y.length ? y[i] : ""));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long leadingNumber(String s) {
        Matcher m = Pattern.compile("^\\s*(\\d{1,18})").matcher(s);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private Object userDetails(Map<String, String> p) {
        String appType = p.get("appType");
        if (empty(appType)) {
            return answer("result", 1, "msg", "缺少参数appType");
        }
        if (!Arrays.asList("jwt", "zjt", "xjt").contains(appType)) {
            return answer("result", 1, "msg", "未知的appType: " + appType);
        }
        if (empty(p.get("userId"))) {
            return answer("result", 1, "msg", "缺少参数userId");
        }
        Integer id = toInt(p.get("userId"));
        if (appType.equals("zjt")) {
            Person person = person(id);
            return person == null ? answer("result", 1, "msg", "用户不存在") : answer("result", 0, "data",
                    answer("person", answer("photofile", absolute(person.photofile), "name", person.name)));
        }
        Staff found = null;
        for (Staff s : staff) {
            if (id != null && s.id == id && (appType.equals("jwt") || s.worker == 1)) {
                found = s;
            }
        }
        if (found == null) {
            return answer("result", 1, "msg", "用户不存在");
        }
        return appType.equals("jwt")
                ? answer("result", 0, "data", answer("user",
                        answer("photofile", absolute(found.photofile), "realname", found.realname)))
                : answer("result", 0, "data", answer("correctGrou",
                        answer("photofile", absolute(found.photofile), "name", found.realname)));
    }

    private Object log(String jsons) {
        if (empty(jsons)) {
            return answer("result", 1, "msg", "缺少参数jsons");
        }
        JsonElement json;
        try {
            json = JsonParser.parseString(jsons);
        } catch (JsonParseException e) {
            json = null;
        }
        if (json == null || !json.isJsonObject()) {
            return answer("result", 1, "msg", "jsons不是JSON对象");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
            JsonElement v = field.getValue();
            entry.put(field.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? null : v.toString());
        }
        logs.add(entry);
        return answer("result", 0, "msg", "ok");
    }

    /** The voiceprint endpoints; all need a known personId. */
    private Object voice(String path, Map<String, String> p, List<Part> files) {
        boolean checkAndSave = path.equals("/sfjzapp/vocal/checkAndSave.do");
        Integer id = toInt(p.get("personId"));
        Map<String, Object> error = null;
        if (empty(p.get("personId"))) {
            error = answer("result", 1, "msg", "缺少参数personId");
        } else if (person(id) == null) {
            error = answer("result", 2, "msg", "人员不存在");
        }
        if (error != null) {
            if (checkAndSave) {
                error.put("data", answer());
            }
            return error;
        }
        Part file = files.isEmpty() || files.get(0).data.length == 0 ? null : files.get(0);
        switch (path) {
            case "/sfjzapp/xf/register.do":
                return registered.add(id) ? answer("result", 1, "msg", "注册成功") : answer("result", 0, "msg", "已注册");
            case "/sfjzapp/xf/check.do":
            case "/sfjzapp/xf/checkVocal.do":
                return voiceprints.containsKey(id) ? answer("result", 0, "msg", "已录入声纹") : answer("result", 1,
                        "msg", path.equals("/sfjzapp/xf/check.do") ? "未录入声纹" : "请先录入声纹");
            case "/sfjzapp/xf/addVocal.do":
                if (file == null) {
                    return answer("result", 1, "msg", "缺少文件");
                }
                voiceprints.put(id, file.data);
                return answer("result", 0, "msg", "声纹录入成功");
            default:
                return checkAndSave(id, p, file);
        }
    }

    private Object checkAndSave(int id, Map<String, String> p, Part file) {
        if (file == null) {
            return answer("result", 1, "msg", "缺少文件", "data", answer());
        }
        Map<String, String> upload = new LinkedHashMap<>();
        upload.put("personId", "" + id);
        upload.put("x", p.get("x"));
        upload.put("y", p.get("y"));
        upload.put("address", p.get("address"));
        upload.put("filename", file.filename);
        upload.put("bytes", "" + file.data.length);
        byte[] stored = voiceprints.putIfAbsent(id, file.data);
        String score = stored == null ? "" : "" + similarity(stored, file.data);
        upload.put("score", score);
        vocalUploads.add(upload);
        if (stored == null) {
            return answer("result", 0, "msg", "声纹已保存", "data", answer("score", score));
        }
        return Integer.parseInt(score) >= 60
                ? answer("result", 0, "msg", "比对完成", "data", answer("score", score))
                : answer("result", 1, "msg", "声纹比对不通过", "data", answer("score", score));
    }

    /** Share (0-100) of equal bytes at equal positions of the two recordings, past a 44-byte WAV header if present. */
    private static int similarity(byte[] a, byte[] b) {
        int startA = wavHeader(a);
        int startB = wavHeader(b);
        int lengthA = a.length - startA;
        int lengthB = b.length - startB;
        int equal = 0;
        for (int i = 0; i < Math.min(lengthA, lengthB); i++) {
            if (a[startA + i] == b[startB + i]) {
                equal++;
            }
        }
        int longest = Math.max(lengthA, lengthB);
        return longest == 0 ? 100 : (int) Math.round(100.0 * equal / longest);
    }

    private static int wavHeader(byte[] d) {
        boolean wav = d.length > 44 && new String(d, 0, 4, ISO_8859_1).equals("RIFF")
                && new String(d, 8, 4, ISO_8859_1).equals("WAVE");
        return wav ? 44 : 0;
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File file = new File(FILES, name);
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\") || !file.isFile()) {
            send(ex, 404, answer("result", 1, "msg", "文件不存在"));
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ex.getResponseHeaders().set("Content-Type", CONTENT_TYPES.getOrDefault(ext, "application/octet-stream"));
        ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void send(HttpExchange ex, int status, Object answer) throws IOException {
        byte[] data = GSON.toJson(answer).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Reads a form-encoded or multipart body: text fields go into params, parts with a filename into files. */
    private static void readBody(HttpExchange ex, Map<String, String> params, List<Part> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || body.length == 0) {
            return;
        }
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, UTF_8), params);
        } else if (type.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            for (Part part : m.find() ? multipart(body, m.group(1)) : new ArrayList<Part>()) {
                if (part.filename != null) {
                    files.add(part);
                } else {
                    params.put(part.name, new String(part.data, UTF_8));
                }
            }
        }
    }

    private static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, UTF_8);
            Part part = new Part();
            part.name = headerAttribute(headers, "name");
            part.filename = headerAttribute(headers, "filename");
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.name != null) {
                parts.add(part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String headerAttribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private Person person(Integer id) {
        for (Person p : persons) {
            if (id != null && p.id == id) {
                return p;
            }
        }
        return null;
    }

    private String absolute(String path) {
        return path != null && path.startsWith("/") ? url() + path : path;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** An ordered JSON object from key, value pairs. */
    private static Map<String, Object> answer(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
