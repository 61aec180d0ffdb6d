package apiserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the dating-service API the app reaches at HttpParams.BASE_URL (not part of this project and not
 * to be had). A small working replacement on the JDK's HTTP server, bound to 127.0.0.1: it keeps profiles,
 * uploads, reactions, matches, interests, subscriptions and sent pushes in memory and answers every endpoint of
 * network/ApiInterface plus the WAP subscription page. Its catalogues (interests, packages, configurations) and
 * settings (secret key, daily free swipes) are data files under stubs/server-data/apiserver/ on the class path,
 * as are the sample people the start command and a standalone run store (people.json; tests start empty).
 * Tests start it with {@link #startOnce()}; standalone: {@code java -cp <classes> apiserver.ApiServer [port]}.
 */
public class ApiServer {
    public static final String PATH = "/api/v11/";
    private static final String SUCCESS = "success", FAILED = "failed", NOT_FOUND = "not_found";
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static ApiServer instance;

    /** One (topic, data) push the server would have published through FCM. */
    public record Push(String topic, String data) { }

    private record Upload(String fileName, byte[] bytes) { }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final String secretKey;
    private final int dailyFree;
    private final List<Map<String, String>> interests = load("interests.json");
    private final List<Map<String, String>> packages = load("packages.json");
    private final Map<String, String> configurations = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, TreeMap<String, String>> photos = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, Integer>> reactions = new HashMap<>();
    private final Set<Set<String>> matches = new LinkedHashSet<>();
    private final Map<String, Set<String>> marks = new HashMap<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private final List<Map<String, String>> requests = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = resource("server.properties")) {
            settings.load(in);
        }
        secretKey = settings.getProperty("secretKey");
        dailyFree = Integer.parseInt(settings.getProperty("dailyFree"));
        loadConfigurations();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server once per JVM (class loader) on a free loopback port and points coffee.api.url at it. */
    public static synchronized ApiServer startOnce() {
        if (instance == null) {
            try {
                final ApiServer server = new ApiServer(0);
                // started from a daemon thread, so its dispatcher thread is a daemon and never holds the JVM open
                Thread starter = new Thread(server.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                instance = server;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("coffee.api.url", instance.baseUrl());
        return instance;
    }

    /** Standalone: {@code apiserver.ApiServer [port]} (port 0 or none: a free one); prints the base URL. */
    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.storePeople();
        server.http.start();
        System.out.println("coffee.api.url=" + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
    }

    // ---- for tests: seeding and reading what reached the server ----

    /** Stores (creates or updates) a profile exactly as Profiling.php does; returns the stored fields. */
    public synchronized Map<String, String> storeProfile(Map<String, String> fields) {
        String userId = fields.get("userId");
        Map<String, String> user = users.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        for (Map.Entry<String, String> e : fields.entrySet()) if (e.getValue() != null && !e.getKey().equals("secretkey")) user.put(e.getKey(), e.getValue());
        user.putIfAbsent("visibility", "1");
        user.putIfAbsent("showAge", "1");
        user.putIfAbsent("showMyDistance", "1");
        user.putIfAbsent("messageKey", "topic_" + userId);
        user.putIfAbsent("lastActive", now());
        return new LinkedHashMap<>(user);
    }

    /** Stores the sample profiles of people.json (people around Dhaka), so a new user finds somebody nearby. */
    public synchronized void storePeople() {
        for (Map<String, String> person : load("people.json")) storeProfile(person);
    }

    /** The stored profile fields of a user (photos aside), or null. */
    public synchronized Map<String, String> profile(String userId) {
        return users.containsKey(userId) ? new LinkedHashMap<>(users.get(userId)) : null;
    }

    /** Photo slots of a user: index ("0".."5") to URL. */
    public synchronized Map<String, String> photos(String userId) {
        return new TreeMap<>(photos.getOrDefault(userId, new TreeMap<>()));
    }

    /** The bytes stored for an upload URL this server returned, or null. */
    public synchronized byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** The reaction actor gave target (1 love, 2 like, 3 dislike), or null. */
    public synchronized Integer reaction(String actorId, String targetId) {
        return reactions.getOrDefault(actorId, Collections.emptyMap()).get(targetId);
    }

    /** Ids of the users matched with userId. */
    public synchronized List<String> matchesOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Set<String> pair : matches) if (pair.contains(userId)) for (String id : pair) if (!id.equals(userId)) ids.add(id);
        return ids;
    }

    public synchronized Set<String> interestsOf(String userId) {
        return new LinkedHashSet<>(marks.getOrDefault(userId, Collections.emptySet()));
    }

    public synchronized boolean isSubscribed(String userId, String packageId) {
        return subscriptions.getOrDefault(userId, Collections.emptySet()).contains(packageId);
    }

    /** Sets a user's state for one package (for tests that need a paying user). */
    public synchronized void setSubscribed(String userId, String packageId, boolean subscribed) {
        Set<String> ids = subscriptions.computeIfAbsent(userId, k -> new HashSet<>());
        if (subscribed) ids.add(packageId);
        else ids.remove(packageId);
    }

    public synchronized void setConfiguration(String key, String value) {
        configurations.put(key, value);
    }

    /** Every SendMessage.php push, in order. */
    public synchronized List<Push> sentMessages() {
        return new ArrayList<>(pushes);
    }

    /** The fields of every request that reached an endpoint (e.g. "Analytics.php"), in order; uploads as their file name. */
    public synchronized List<Map<String, String>> requests(String endpoint) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : requests) if (endpoint.equals(r.get("endpoint"))) out.add(new LinkedHashMap<>(r));
        return out;
    }

    /** Forgets every user, upload, reaction, match, mark, subscription, push and request; configurations as shipped. */
    public synchronized void reset() {
        for (java.util.Collection<?> c : List.of(requests, pushes, matches)) c.clear();
        for (Map<?, ?> m : List.of(users, photos, files, reactions, marks, subscriptions)) m.clear();
        loadConfigurations();
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(PATH)) {
                reply(ex, 404, NOT_FOUND, "unknown path");
                return;
            }
            String endpoint = path.substring(PATH.length());
            if (endpoint.startsWith("files/")) {
                serveFile(ex, endpoint.substring(6));
                return;
            }
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, Upload> uploads = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type != null && type.startsWith("multipart/form-data")) multipart(type, body, p, uploads);
            else form(new String(body, StandardCharsets.UTF_8), p);
            form(ex.getRequestURI().getRawQuery(), p);
            Map<String, String> logged = new LinkedHashMap<>(p);
            for (Map.Entry<String, Upload> u : uploads.entrySet()) logged.put(u.getKey(), u.getValue().fileName());
            logged.put("endpoint", endpoint);
            requests.add(logged);
            boolean trusted = secretKey.equals(p.get("secretkey"));
            if (endpoint.equals("subscriptions/SubscribeWap.php")) {
                subscribeWap(ex, p, trusted);
            } else if (endpoint.equals("subscriptions/WapResult.php")) {
                page(ex, 200, "<html><body>Subscription: " + p.get("outcome") + "</body></html>");
            } else if (endpoint.equals("GetMsisdn.php")) {
                String msisdn = ex.getRequestHeaders().getFirst("msisdn");
                // header enrichment: only an operator's proxy adds the msisdn header
                reply(ex, 200, msisdn != null ? SUCCESS : NOT_FOUND, map("msisdn", msisdn, "ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            } else if (!trusted) {
                reply(ex, 403, "authentication_failed", "invalid secret key");
            } else {
                api(ex, endpoint, p, uploads);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "error", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String endpoint, Map<String, String> p, Map<String, Upload> uploads) throws IOException {
        String userId = p.get("userId"), actor = p.get("actionUserId"), target = p.get("targetUserId");
        switch (endpoint) {
            case "Profiling.php":
                if (empty(userId)) reply(ex, 200, FAILED, "userId missing");
                else {
                    storeProfile(p);
                    reply(ex, 200, SUCCESS, "profile saved");
                }
                break;
            case "GetProfile.php":
                if (users.containsKey(userId)) reply(ex, 200, SUCCESS, user(userId, null));
                else reply(ex, 200, NOT_FOUND, null);
                break;
            case "GetOldProfile.php": {
                String found = users.containsKey(userId) ? userId : userByPhone(p.get("phone"));
                if (found != null) reply(ex, 200, SUCCESS, user(found, null));
                else reply(ex, 200, NOT_FOUND, null);
                break;
            }
            case "GetProfileVisibility.php":
                if (users.containsKey(userId)) reply(ex, 200, SUCCESS, map("userId", userId, "visibility", users.get(userId).get("visibility")));
                else reply(ex, 200, NOT_FOUND, null);
                break;
            case "SetProfileVisibility.php":
                if (!users.containsKey(userId) || empty(p.get("visibility"))) reply(ex, 200, FAILED, "unknown user");
                else {
                    users.get(userId).put("visibility", p.get("visibility"));
                    reply(ex, 200, SUCCESS, "visibility saved");
                }
                break;
            case "SyncProfilePictures.php": {
                Upload image = uploads.get("image");
                String index = p.get("index");
                if (image == null || empty(userId) || empty(index)) reply(ex, 200, FAILED, map("photoIndex", index));
                else {
                    String url = store(userId, image);
                    photos.computeIfAbsent(userId, k -> new TreeMap<>()).put(index, url);
                    reply(ex, 200, SUCCESS, map("photoIndex", index, "photoUrl", url));
                }
                break;
            }
            case "RemoveProfilePicture.php":
                photos.getOrDefault(userId, new TreeMap<>()).remove(p.get("index"));
                reply(ex, 200, SUCCESS, "photo removed");
                break;
            case "UploadFiles.php": {
                Upload file = uploads.get("file");
                if (file == null) reply(ex, 200, FAILED, "no file");
                else reply(ex, 200, SUCCESS, store(userId, file));
                break;
            }
            case "GetNearestUsers.php":
                nearestUsers(ex, p);
                break;
            case "GetMatches.php": {
                List<Object> list = new ArrayList<>();
                double[] at = point(p.get("latitude"), p.get("longitude"));
                for (String id : matchesOf(userId)) if (users.containsKey(id)) list.add(user(id, distance(at, users.get(id), p.get("unit"))));
                reply(ex, 200, SUCCESS, list);
                break;
            }
            case "Reaction.php":
            case "UpdateReaction.php": {
                int reaction = Integer.parseInt(p.get("reaction"));
                if (empty(actor) || empty(target)) reply(ex, 200, FAILED, "user missing");
                else {
                    reactions.computeIfAbsent(actor, k -> new HashMap<>()).put(target, reaction);
                    boolean mutual = likes(reaction) && likes(reaction(target, actor));
                    if (mutual) matches.add(Set.of(actor, target));
                    reply(ex, 200, SUCCESS, mutual ? "matched" : "reaction saved");
                }
                break;
            }
            case "SyncMatches.php":
                for (String id : p.getOrDefault("reactedIds", "").split(","))
                    if (!id.trim().isEmpty() && !id.trim().equals(userId)) matches.add(Set.of(userId, id.trim()));
                reply(ex, 200, SUCCESS, "matches saved");
                break;
            case "Unmatch.php":
                reply(ex, 200, matches.remove(new HashSet<>(List.of(actor, target))) ? SUCCESS : NOT_FOUND, "unmatched");
                break;
            case "GetInterests.php": {
                List<Object> list = new ArrayList<>();
                Set<String> marked = marks.getOrDefault(userId, Collections.emptySet());
                for (Map<String, String> i : interests) {
                    Map<String, Object> item = new LinkedHashMap<>(i);
                    item.put("isMarked", marked.contains(i.get("interestKey")));
                    list.add(item);
                }
                reply(ex, 200, SUCCESS, list);
                break;
            }
            case "SyncInterests.php": {
                Set<String> marked = marks.computeIfAbsent(userId, k -> new LinkedHashSet<>());
                for (String key : p.getOrDefault("interestKeys", "").split(",")) {
                    if (key.trim().isEmpty()) continue;
                    if ("1".equals(p.get("addOrRemove"))) marked.add(key.trim());
                    else marked.remove(key.trim());
                }
                reply(ex, 200, SUCCESS, "interests saved");
                break;
            }
            case "GetSubscriptions.php": {
                List<Object> list = new ArrayList<>();
                for (Map<String, String> pkg : packages) {
                    Map<String, Object> item = new LinkedHashMap<>(pkg);
                    item.put("isSubscribed", isSubscribed(userId, pkg.get("packageId")) ? "1" : "0");
                    list.add(item);
                }
                reply(ex, 200, SUCCESS, list);
                break;
            }
            case "UpdateSubscriptionStatus.php":
                if (pkg(p.get("packageId")) == null || empty(userId)) reply(ex, 200, FAILED, "unknown package");
                else {
                    setSubscribed(userId, p.get("packageId"), "1".equals(p.get("status")));
                    reply(ex, 200, SUCCESS, "subscription saved");
                }
                break;
            case "SyncUserStatus.php":
                if (users.containsKey(userId)) users.get(userId).put("lastActive", now());
                boolean subscribed = !subscriptions.getOrDefault(userId, Collections.emptySet()).isEmpty();
                reply(ex, 200, SUCCESS, map("isSubscribed", subscribed ? "1" : "0", "dailyFree", dailyFree));
                break;
            case "GetConfigurations.php": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> c : configurations.entrySet()) list.add(map("configKey", c.getKey(), "configValue", c.getValue()));
                reply(ex, 200, SUCCESS, list);
                break;
            }
            case "SendMessage.php":
                if (empty(p.get("topic")) || empty(p.get("data"))) reply(ex, 200, FAILED, "topic or data missing");
                else {
                    pushes.add(new Push(p.get("topic"), p.get("data")));
                    reply(ex, 200, SUCCESS, "message sent");
                }
                break;
            case "Analytics.php":
            case "UserJourney.php":
            case "SubscriptionLog.php":
                Map<String, String> entry = new LinkedHashMap<>(p);
                entry.remove("secretkey");
                System.out.println("[apiserver] " + endpoint + " " + entry);
                reply(ex, 200, SUCCESS, "logged");
                break;
            default:
                reply(ex, 404, NOT_FOUND, "unknown endpoint");
        }
    }

    /** Visible users of the asked gender within radius of the point, nearest first, not the caller nor anyone it reacted to. */
    private void nearestUsers(HttpExchange ex, Map<String, String> p) throws IOException {
        String userId = p.get("userId"), interestedIn = p.getOrDefault("interestedIn", "all");
        double[] at = point(p.get("latitude"), p.get("longitude"));
        double radius;
        try {
            radius = Double.parseDouble(p.get("radius"));
        } catch (RuntimeException e) {
            radius = -1;
        }
        if (at == null || radius < 0) {
            reply(ex, 200, FAILED, new ArrayList<>());
            return;
        }
        final Map<String, Double> near = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> u : users.entrySet()) {
            Map<String, String> f = u.getValue();
            Double d = distance(at, f, p.get("unit"));
            if (d == null || d > radius || u.getKey().equals(userId) || "0".equals(f.get("visibility")) || reaction(userId, u.getKey()) != null) continue;
            if (interestedIn.equals("all") || interestedIn.equals(f.get("gender"))) near.put(u.getKey(), d);
        }
        List<String> ids = new ArrayList<>(near.keySet());
        ids.sort(Comparator.comparing(near::get));
        int limit = p.containsKey("userLimit") ? Integer.parseInt(p.get("userLimit")) : ids.size();
        List<Object> list = new ArrayList<>();
        for (String id : ids.subList(0, Math.max(0, Math.min(limit, ids.size())))) list.add(user(id, near.get(id)));
        reply(ex, 200, SUCCESS, list);
    }

    /** The WAP page: subscribes the phone's user and redirects to a URL ending in the outcome suffix. */
    private void subscribeWap(HttpExchange ex, Map<String, String> p, boolean trusted) throws IOException {
        String outcome, phone = digits(p.get("phone")), packageId = p.get("packageId"), userId = userByPhone(phone);
        Map<String, String> pkg = pkg(packageId);
        if (!trusted) outcome = "error-authentication";
        else if (phone.isEmpty() || pkg == null) outcome = "error-invalid-parameter";
        else if ("google_int".equals(pkg.get("type"))) outcome = "error-not-available";
        else if (userId == null) outcome = "error-invalid-user";
        else if (isSubscribed(userId, packageId)) outcome = "success-already-subscribed";
        else {
            setSubscribed(userId, packageId, true);
            outcome = "success";
        }
        ex.getResponseHeaders().set("Location", baseUrl() + "subscriptions/WapResult.php?outcome=::" + outcome);
        page(ex, 302, "<html><body>" + outcome + "</body></html>");
    }

    // ---- helpers ----

    private Map<String, Object> user(String userId, Double distance) {
        Map<String, Object> out = new LinkedHashMap<>(users.get(userId));
        out.put("userId", userId);
        try {
            out.put("age", String.valueOf(Period.between(LocalDate.parse(users.get(userId).get("birthDate")), LocalDate.now()).getYears()));
        } catch (RuntimeException e) {
            out.put("age", "0");
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> photo : photos.getOrDefault(userId, new TreeMap<>()).entrySet())
            list.add(map("photoIndex", photo.getKey(), "photoUrl", photo.getValue()));
        out.put("photos", list);
        if (photos.getOrDefault(userId, new TreeMap<>()).containsKey("0")) out.put("profilePic", photos.get(userId).get("0"));
        if (distance != null) out.put("distance", String.valueOf(Math.round(distance)));
        return out;
    }

    /** Great-circle distance from the point to a stored user, in "mile" or else km; null when either has no position. */
    private static Double distance(double[] at, Map<String, String> user, String unit) {
        double[] to = point(user.get("latitude"), user.get("longitude"));
        if (at == null || to == null) return null;
        double la1 = Math.toRadians(at[0]), la2 = Math.toRadians(to[0]), dLa = la2 - la1, dLo = Math.toRadians(to[1] - at[1]);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        double km = 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
        return "mile".equals(unit) ? km / 1.609344 : km;
    }

    private static double[] point(String lat, String lng) {
        try {
            return new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean likes(Integer reaction) {
        return reaction != null && (reaction == 1 || reaction == 2);
    }

    private Map<String, String> pkg(String packageId) {
        for (Map<String, String> pkg : packages) if (pkg.get("packageId").equals(packageId)) return pkg;
        return null;
    }

    private String store(String userId, Upload upload) {
        String name = (userId == null ? "anon" : userId.replaceAll("\\W", "")) + "_" + (files.size() + 1) + "_"
                + new java.io.File(upload.fileName()).getName().replaceAll("[^\\w.-]", "_");
        files.put(name, upload.bytes());
        return baseUrl() + "files/" + name;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            reply(ex, 404, NOT_FOUND, "no such file");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        send(ex, 200, bytes);
    }

    private void reply(HttpExchange ex, int code, String status, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("data", data);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange ex, int code, String html) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, code, html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void form(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) return;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data: text parts into fields, file parts (those with a filename) into uploads. */
    private static void multipart(String type, byte[] body, Map<String, String> fields, Map<String, Upload> uploads) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = chunk.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = chunk.substring(0, head), content = chunk.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(headers), file = FILE.matcher(headers);
            if (!name.find()) continue;
            if (file.find()) uploads.put(name.group(1), new Upload(file.group(1), bytes));
            else fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** The first stored user whose phone has the same digits, or null (also for a number without digits). */
    private String userByPhone(String phone) {
        String wanted = digits(phone);
        if (!wanted.isEmpty()) for (Map.Entry<String, Map<String, String>> u : users.entrySet())
            if (wanted.equals(digits(u.getValue().get("phone")))) return u.getKey();
        return null;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static InputStream resource(String name) {
        InputStream in = ApiServer.class.getResourceAsStream("/apiserver/" + name);
        if (in == null) throw new IllegalStateException("missing data file apiserver/" + name + " (stubs/server-data)");
        return in;
    }

    private void loadConfigurations() {
        configurations.clear();
        for (Map<String, String> c : load("configurations.json")) configurations.put(c.get("configKey"), c.get("configValue"));
    }

    private List<Map<String, String>> load(String name) {
        try (InputStreamReader in = new InputStreamReader(resource(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, new TypeToken<List<Map<String, String>>>() { }.getType());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
