// Stand-in for the game's server: the HTTP API that UserAPI, QuizAPI and QuestionAPI call
// ({apiUrl}/{users|quizzes|questions}/{apiVersion}/{path}?platform=Android&key=...). A plain server on
// the JDK's com.sun.net.httpserver, state in memory, seed content read from seed.json beside it.
package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Answers every endpoint the app calls. Requests are POST bodies
 * {timestamp, language, data: Base64(JSON), appName, checksum: sha256hex(data), density}; replies are the
 * envelope {errorCode, errorMessage, log, data}, sent once more inside {"data": "<envelope>"} when the
 * request's host contains api.service.example, because GlobalAPI's interceptor unwraps one level for
 * that host. Error codes are the app's ErrorCode values.
 */
public final class GameServer {

    // ErrorCode values (api/enums/ErrorCode.kt)
    static final int SUCCESS = 0, INVALID_ACCESS = 1, INVALID_DATA = 2, GENERAL_ERROR = 3,
            LOGIN_DATA_INVALID = 4, ACCOUNT_EXISTS = 5, MAINTENANCE = 6, FACEBOOK_RECOVER_PASSWORD = 9;

    private static final String WRAP_HOST = "api.service.example";
    private static final int RANKING_PAGE = 50;
    private static final int PODIUM_WEEKS = 10;

    private static final Set<String> ROUTES = Set.of(
            "users/login", "users/create-account", "users/sync", "users/recover-password",
            "users/simulate-user", "users/sync-order", "users/follow", "users/get", "users/report-count",
            "users/podiums", "users/ranking",
            "quizzes/more-quizzes", "quizzes/list", "quizzes/search", "quizzes/my-quizzes",
            "quizzes/create-quiz", "quizzes/edit-quiz", "quizzes/edit-question", "quizzes/toggle-quiz-state",
            "quizzes/get", "quizzes/rate", "quizzes/ranking",
            "questions/report", "questions/version");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean maintenance;

    // seed content
    private int version;
    private JsonObject config;
    private JsonArray categories;
    private JsonArray themes;

    // state
    private final Map<Long, Account> users = new LinkedHashMap<>();
    private final Map<Long, QuizRec> quizzes = new LinkedHashMap<>();
    private final Map<Long, QuestionRec> questions = new HashMap<>();
    private final List<GameRec> games = new ArrayList<>();
    private final Set<String> usedTokens = new HashSet<>();
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Paging> searches = new HashMap<>();
    private final Map<Long, Integer> passwordResets = new HashMap<>();
    private final Map<Long, Set<Long>> podiumsHanded = new HashMap<>();
    private long nextUserId = 1, nextQuizId = 1, nextQuestionId = 1, nextSearch = 1;

    private GameServer(int port) throws IOException {
        loadSeed(System.getProperty("gameserver.seed", "stubs/gameserver/seed.json"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "gameserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the loopback address; port 0 takes a free port. */
    public static GameServer start(int port) {
        try {
            return new GameServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("game server did not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The apiUrl the app uses for this server (the name is mapped to this machine by the hosts file). */
    public String url() {
        return "http://" + WRAP_HOST + ":" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** While on, every endpoint answers MAINTENANCE. */
    public void maintenance(boolean on) {
        maintenance = on;
    }

    /** What the game's moderators do: sets an account's status ("banned" and "quizBan" may not make quizzes). */
    public void userStatus(long userId, String status) {
        synchronized (lock) {
            account(userId, INVALID_DATA).status = status;
        }
    }

    /** What the game's moderators do: sets a quiz's state ("review" while it waits for approval, "banned", "rejected"). */
    public void quizState(long quizId, String state) {
        synchronized (lock) {
            quiz(quizId).state = state;
        }
    }

    /** The skus of the orders the app has synced (sync-order, or carried by a sync), in arrival order. */
    public List<String> orderSkus() {
        synchronized (lock) {
            List<String> skus = new ArrayList<>();
            for (JsonObject o : orders.values()) skus.add(str(o, "sku"));
            return skus;
        }
    }

    /** Adds an active public quiz without questions, created now, owned by the first seed user; returns its id. */
    public long addQuiz(String title, long categoryId, long themeId) {
        synchronized (lock) {
            QuizRec q = new QuizRec();
            q.id = nextQuizId++;
            q.title = title;
            q.categoryId = categoryId;
            q.themeId = themeId;
            q.ownerId = users.isEmpty() ? -1 : users.keySet().iterator().next();
            q.dateCreated = System.currentTimeMillis();
            q.accessCode = "TTQ" + q.id;
            quizzes.put(q.id, q);
            return q.id;
        }
    }

    /** The comments of the reports made on a question, in arrival order. */
    public List<String> reportComments(long questionId) {
        synchronized (lock) {
            List<String> comments = new ArrayList<>();
            QuestionRec r = questions.get(questionId);
            if (r != null) for (JsonObject rep : r.reports) comments.add(str(rep, "comment"));
            return comments;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ transport

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] parts = ex.getRequestURI().getPath().split("/");
            String route = parts.length == 4 ? parts[1] + "/" + parts[3] : "";
            if (!"POST".equals(ex.getRequestMethod()) || !ROUTES.contains(route)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String out = answer(parts[3], route, queryParam(ex.getRequestURI().getRawQuery(), "key"), body).toString();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host != null && host.contains(WRAP_HOST)) {
                JsonObject wrapper = new JsonObject();
                wrapper.addProperty("data", out);
                out = wrapper.toString();
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private JsonObject answer(String path, String route, String key, String body) {
        try {
            if (maintenance) throw new Refused(MAINTENANCE);
            if (key == null || key.isEmpty()) throw new Refused(INVALID_ACCESS);
            JsonObject post;
            try {
                post = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refused(INVALID_DATA);
            }
            String data = str(post, "data");
            if (data == null) throw new Refused(INVALID_DATA);
            // checksum as the app makes it: lowercase hex SHA-256 of the Base64 text
            if (!sha256(data).equals(str(post, "checksum"))) throw new Refused(INVALID_ACCESS);
            JsonObject in;
            try {
                in = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refused(INVALID_DATA);
            }
            synchronized (lock) {
                return envelope(SUCCESS, route(path, route, in));
            }
        } catch (Refused r) {
            return envelope(r.code, null);
        }
    }

    private JsonElement route(String path, String route, JsonObject in) {
        switch (route) {
            case "users/login":
            case "users/create-account":
            case "users/sync":
            case "users/simulate-user": return sync(path, in);
            case "users/recover-password": return recoverPassword(in);
            case "users/sync-order": return syncOrder(in);
            case "users/follow": return follow(in);
            case "users/get": return userJson(account(num(in, "id", -1), INVALID_DATA));
            case "users/report-count": return reportCount(in);
            case "users/podiums": return userPodiums(in);
            case "users/ranking": return userRanking(in);
            case "quizzes/more-quizzes": return moreQuizzes(in);
            case "quizzes/list": return listQuizzes(in, null);
            case "quizzes/search": return listQuizzes(in, nz(str(in, "query")));
            case "quizzes/my-quizzes": return myQuizzes(in);
            case "quizzes/create-quiz": return createQuiz(in);
            case "quizzes/edit-quiz": return editQuiz(in);
            case "quizzes/edit-question": return editQuestion(in);
            case "quizzes/toggle-quiz-state": return toggleQuizState(in);
            case "quizzes/get": return getQuiz(in);
            case "quizzes/rate": return rateQuiz(in);
            case "quizzes/ranking": return quizRanking(in);
            case "questions/report": return reportQuestion(in);
            case "questions/version": return versionData(in);
            default: throw new Refused(INVALID_DATA);
        }
    }

    private static JsonObject envelope(int code, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message(code));
        o.add("log", new JsonArray());
        if (data != null) o.add("data", data);
        return o;
    }

    private static String message(int code) {
        switch (code) {
            case SUCCESS: return "Success";
            case INVALID_ACCESS: return "Invalid access (could not decrypt message, key invalid or session expired)";
            case INVALID_DATA: return "Invalid data send (missing required parameters)";
            case LOGIN_DATA_INVALID: return "Login data invalid";
            case ACCOUNT_EXISTS: return "Create account, account already exists";
            case MAINTENANCE: return "API is in maintenance";
            case FACEBOOK_RECOVER_PASSWORD: return "User has Facebook login";
            default: return "General error";
        }
    }

    // ------------------------------------------------------------------ users

    /** login, create-account, sync and simulate-user: all carry user, device, games, history, orders. */
    private JsonObject sync(String path, JsonObject in) {
        JsonObject u = obj(in, "user");
        if (u == null) throw new Refused(INVALID_DATA);
        Account a;
        boolean created = false;
        if (path.equals("login")) {
            String authType = nz(str(u, "authType"));
            if (authType.isEmpty() || authType.equals("simple")) {
                a = byEmail(str(u, "email"));
                if (a == null || !a.authType.equals("simple") || !a.passwordHash.equals(hash(a.salt, nz(str(u, "password")))))
                    throw new Refused(LOGIN_DATA_INVALID);
            } else {
                String authId = nz(str(u, "authId"));
                if (authId.isEmpty()) throw new Refused(INVALID_DATA);
                a = null;
                for (Account x : users.values())
                    if (x.authType.equals(authType) && x.authId.equals(authId)) a = x;
                if (a == null) {
                    a = newAccount(u, in);
                    a.authType = authType;
                    a.authId = authId;
                    a.email = nz(str(u, "email")).trim();
                    created = true;
                }
                if (a.name.isEmpty()) a.name = nz(str(u, "name"));
                if (!nz(str(u, "authPicture")).isEmpty()) a.authPicture = str(u, "authPicture");
            }
        } else if (path.equals("create-account")) {
            String email = nz(str(u, "email")).trim();
            if (email.isEmpty() || nz(str(u, "password")).isEmpty()) throw new Refused(INVALID_DATA);
            if (byEmail(email) != null) throw new Refused(ACCOUNT_EXISTS);
            a = newAccount(u, in);
            a.email = email;
            a.salt = hex(random.generateSeed(8));
            a.passwordHash = hash(a.salt, str(u, "password"));
            created = true;
        } else {
            a = account(num(u, "id", -1), INVALID_ACCESS);
            if (path.equals("sync")) {
                if (!nz(str(u, "name")).isEmpty()) a.name = str(u, "name");
                if (!nz(str(u, "country")).isEmpty()) a.country = str(u, "country");
                JsonObject photo = parseObject(str(u, "photo"));
                if (photo != null) a.photo = photo;
            }
        }
        if (!path.equals("simulate-user")) {
            // simulate-user only shows the account as the server has it; everything else records what it carries
            for (JsonElement e : arr(u, "achievements")) a.achievements.add(e.getAsInt());
            if (str(u, "isPremium") != null) a.isPremium = str(u, "isPremium");
            if (str(u, "isVip") != null) a.isVip = str(u, "isVip");
            if (str(u, "boughtStarterPacker") != null) a.boughtStarterPack = str(u, "boughtStarterPacker");
            if (str(in, "language") != null) a.language = str(in, "language");
            record(a, in);
        }
        return syncData(a, created);
    }

    private Account newAccount(JsonObject u, JsonObject in) {
        Account a = new Account();
        a.id = nextUserId++;
        a.name = nz(str(u, "name"));
        a.country = nz(str(u, "country"));
        a.language = nz(str(in, "language"));
        users.put(a.id, a);
        return a;
    }

    /** Games, gold history and orders the request carries, each counted once (by token) and only if its token is the app's. */
    private void record(Account a, JsonObject in) {
        for (JsonElement e : arr(in, "games")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject d = signed(g);
            if (d == null) continue;
            GameRec r = new GameRec();
            r.userId = a.id;
            r.timestamp = num(g, "timestamp", 0);
            r.quiz = num(d, "quiz", -1);
            r.category = num(d, "category", -1);
            r.theme = num(d, "theme", -1);
            r.score = num(d, "score", 0);
            r.bestQuestionScore = num(d, "bestQuestionScore", 0);
            r.correct = num(d, "correctQuestions", 0);
            r.total = num(d, "totalQuestions", 0);
            games.add(r);
        }
        for (JsonElement e : arr(in, "history")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject d = signed(h);
            long ts = num(h, "timestamp", 0);
            if (d == null || !d.has("newGold") || ts < a.goldTime) continue;
            a.goldBars = num(d, "newGold", 0);
            a.goldTime = ts;
        }
        for (JsonElement e : arr(in, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!nz(str(o, "orderId")).isEmpty() && !nz(str(o, "sku")).isEmpty()) storeOrder(a.id, o);
        }
    }

    /** The decoded data of a game or history row whose token is sha256(userId_sha256(data)_timestamp); null otherwise. */
    private JsonObject signed(JsonObject row) {
        String data = str(row, "data"), token = str(row, "token");
        if (data == null || token == null || usedTokens.contains(token)) return null;
        JsonElement uid = row.get("userId");
        String userId = uid == null || uid.isJsonNull() ? "null" : String.valueOf(uid.getAsLong());
        if (!sha256(userId + "_" + sha256(data) + "_" + row.get("timestamp")).equals(token)) return null;
        JsonObject d = parseObject(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        if (d != null) usedTokens.add(token);
        return d;
    }

    private void storeOrder(long userId, JsonObject o) {
        if (nz(str(o, "orderId")).isEmpty() || nz(str(o, "sku")).isEmpty()) throw new Refused(INVALID_DATA);
        JsonObject stored = o.deepCopy();
        stored.addProperty("userId", userId);
        orders.put(str(o, "orderId"), stored);
    }

    private JsonObject syncData(Account a, boolean created) {
        JsonObject d = new JsonObject();
        d.addProperty("id", a.id);
        d.addProperty("name", a.name);
        d.addProperty("authType", a.authType);
        d.addProperty("authPicture", a.authPicture);
        d.addProperty("authId", a.authId);
        d.addProperty("country", a.country);
        if (a.goldBars != null) d.addProperty("goldBars", a.goldBars);
        d.addProperty("isPremium", a.isPremium);
        d.addProperty("isVip", a.isVip);
        d.addProperty("boughtStarterPack", a.boughtStarterPack);
        d.addProperty("status", a.status);
        if (a.photo != null) d.add("photo", a.photo.deepCopy());
        if (created) d.addProperty("extra", "{\"isNewAccount\":\"yes\"}");
        d.add("stats", stats(a.id));
        return d;
    }

    /** SyncStat list: global, per quiz, per category and per theme, summed the way GameManager sums locally. */
    private JsonArray stats(long userId) {
        long day = dayStart(), week = weekStart();
        Stat global = new Stat();
        Map<Long, Stat> byQuiz = new TreeMap<>(), byCategory = new TreeMap<>(), byTheme = new TreeMap<>();
        for (GameRec g : games) {
            if (g.userId != userId) continue;
            global.add(g, day, week);
            byQuiz.computeIfAbsent(g.quiz, k -> new Stat()).add(g, day, week);
            byCategory.computeIfAbsent(g.category, k -> new Stat()).add(g, day, week);
            if (g.theme != -1) byTheme.computeIfAbsent(g.theme, k -> new Stat()).add(g, day, week);
        }
        JsonArray out = new JsonArray();
        JsonObject gs = global.json("global", 0, true);
        gs.addProperty("scoreDay", global.scoreDay);
        gs.addProperty("scoreWeek", global.scoreWeek);
        gs.addProperty("gamesPerfect", global.gamesPerfect);
        long[] places = new long[4];
        for (JsonObject p : podiumsOf(userId)) places[p.get("position").getAsInt()]++;
        gs.addProperty("podiumFirstPlace", places[1]);
        gs.addProperty("podiumSecondPlace", places[2]);
        gs.addProperty("podiumThirdPlace", places[3]);
        out.add(gs);
        byQuiz.forEach((id, s) -> out.add(s.json("quiz", id, true)));
        byCategory.forEach((id, s) -> out.add(s.json("category", id, false)));
        byTheme.forEach((id, s) -> out.add(s.json("theme", id, false)));
        return out;
    }

    private JsonElement recoverPassword(JsonObject in) {
        Account a = byEmail(str(in, "email"));
        if (a == null) throw new Refused(INVALID_DATA);
        if (!a.authType.equals("simple")) throw new Refused(FACEBOOK_RECOVER_PASSWORD);
        // the reset mail itself is not part of the stand-in; the request is counted
        passwordResets.merge(a.id, 1, Integer::sum);
        return null;
    }

    private JsonElement syncOrder(JsonObject in) {
        JsonObject order = obj(in, "order");
        if (order == null) throw new Refused(INVALID_DATA);
        storeOrder(num(in, "userId", -1), order);
        return null;
    }

    private JsonObject follow(JsonObject in) {
        Account a = account(num(in, "userId", -1), INVALID_DATA);
        long other = account(num(in, "opponentId", -1), INVALID_DATA).id;
        JsonElement f = in.get("isFollow");
        if (f != null && f.getAsBoolean()) a.friends.add(other);
        else a.friends.remove(other);
        JsonObject d = new JsonObject();
        JsonArray friends = new JsonArray();
        a.friends.forEach(friends::add);
        d.add("friends", friends);
        return d;
    }

    private JsonObject reportCount(JsonObject in) {
        long owner = num(in, "id", -1);
        long count = 0;
        for (QuizRec q : quizzes.values()) if (q.ownerId == owner) count += q.reportCount();
        JsonObject d = new JsonObject();
        d.addProperty("count", count);
        return d;
    }

    /** The player's podiums not yet handed over: each is returned once. */
    private JsonObject userPodiums(JsonObject in) {
        long userId = num(in, "id", -1);
        Set<Long> handed = podiumsHanded.computeIfAbsent(userId, k -> new HashSet<>());
        JsonArray a = new JsonArray();
        for (JsonObject p : podiumsOf(userId)) if (handed.add(p.get("timestamp").getAsLong())) a.add(p);
        JsonObject d = new JsonObject();
        d.addProperty("podiums", a.toString());
        return d;
    }

    private JsonObject userRanking(JsonObject in) {
        long userId = num(in, "id", -1);
        int type = (int) num(in, "rankingType", 0);
        int page = (int) Math.max(0, num(in, "page", 0));
        switch (type) {
            case 0: return rankingArray(rank(g -> true, userId), userId, page);
            case 1: { long w = weekStart(); return rankingArray(rank(g -> g.timestamp >= w, userId), userId, page); }
            case 2: { long d = dayStart(); return rankingArray(rank(g -> g.timestamp >= d, userId), userId, page); }
            case 5: { long m = monthStart(); return rankingArray(rank(g -> g.timestamp >= m, userId), userId, page); }
            case 3: return podiumData();
            default: throw new Refused(INVALID_DATA);
        }
    }

    // ------------------------------------------------------------------ rankings and podiums

    /** Users ordered by the summed score of the games that pass the filter; the asking account is always listed. */
    private List<long[]> rank(Predicate<GameRec> filter, long userId) {
        Map<Long, Long> scores = new HashMap<>();
        for (GameRec g : games) if (g.score > 0 && filter.test(g)) scores.merge(g.userId, g.score, Long::sum);
        if (users.containsKey(userId)) scores.putIfAbsent(userId, 0L);
        List<long[]> ranked = new ArrayList<>();
        scores.forEach((id, s) -> ranked.add(new long[]{id, s}));
        ranked.sort(Comparator.<long[]>comparingLong(r -> -r[1]).thenComparingLong(r -> r[0]));
        return ranked;
    }

    private JsonObject rankingArray(List<long[]> ranked, long userId, int page) {
        JsonObject d = new JsonObject();
        d.addProperty("numberOfUsers", ranked.size());
        int own = -1;
        for (int i = 0; i < ranked.size(); i++) if (ranked.get(i)[0] == userId) own = i;
        if (own >= 0) d.addProperty("userPosition", own + 1);
        int from = Math.min(page * RANKING_PAGE, ranked.size()), to = Math.min(from + RANKING_PAGE, ranked.size());
        JsonArray top = new JsonArray(), rest = new JsonArray();
        for (int i = from; i < to; i++) top.add(rankingUser(ranked.get(i)[0], ranked.get(i)[1], i + 1));
        if (own >= 0 && (own < from || own >= to))
            for (int i = Math.max(to, own - 2); i <= Math.min(ranked.size() - 1, own + 2); i++)
                rest.add(rankingUser(ranked.get(i)[0], ranked.get(i)[1], i + 1));
        d.add("top", top);
        d.add("rest", rest);
        return d;
    }

    private JsonObject rankingUser(long id, long score, long position) {
        Account a = users.get(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", a == null ? "" : a.name);
        o.addProperty("score", score);
        o.addProperty("position", position);
        if (a != null) {
            o.addProperty("authType", a.authType);
            o.addProperty("authPicture", a.authPicture);
            o.addProperty("isPremium", a.isPremium);
            o.addProperty("isVip", a.isVip);
            JsonArray ach = new JsonArray();
            a.achievements.forEach(ach::add);
            o.add("achievements", ach);
            o.addProperty("language", a.language);
            o.addProperty("country", a.country);
            if (a.photo != null) o.add("photo", a.photo.deepCopy());
            o.add("stats", stats(id));
        }
        return o;
    }

    /** The first three of each finished week's ranking, newest week first: {weekStart -> [[userId, score], ...]}. */
    private TreeMap<Long, List<long[]>> podiumWeeks() {
        long current = weekStart();
        TreeMap<Long, Map<Long, Long>> weeks = new TreeMap<>(Comparator.reverseOrder());
        for (GameRec g : games) {
            if (g.score <= 0 || g.timestamp >= current) continue;
            weeks.computeIfAbsent(weekStartOf(g.timestamp), k -> new HashMap<>()).merge(g.userId, g.score, Long::sum);
        }
        TreeMap<Long, List<long[]>> out = new TreeMap<>(Comparator.reverseOrder());
        weeks.forEach((start, scores) -> {
            List<long[]> ranked = new ArrayList<>();
            scores.forEach((id, s) -> ranked.add(new long[]{id, s}));
            ranked.sort(Comparator.<long[]>comparingLong(r -> -r[1]).thenComparingLong(r -> r[0]));
            out.put(start, ranked.subList(0, Math.min(3, ranked.size())));
        });
        return out;
    }

    /** The user's places on finished weeks: {userId, timestamp (week end, ms), position}. */
    private List<JsonObject> podiumsOf(long userId) {
        List<JsonObject> out = new ArrayList<>();
        podiumWeeks().forEach((start, top) -> {
            for (int i = 0; i < top.size(); i++) {
                if (top.get(i)[0] != userId) continue;
                JsonObject p = new JsonObject();
                p.addProperty("userId", userId);
                p.addProperty("timestamp", (start + 7 * 86400L) * 1000);
                p.addProperty("position", i + 1);
                out.add(p);
            }
        });
        return out;
    }

    private String podiumsJson(long userId) {
        JsonArray a = new JsonArray();
        podiumsOf(userId).forEach(a::add);
        return a.toString();
    }

    private JsonObject podiumData() {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, List<long[]>> w : podiumWeeks().entrySet()) {
            if (list.size() == PODIUM_WEEKS) break;
            JsonObject item = new JsonObject();
            item.addProperty("number", LocalDate.ofInstant(Instant.ofEpochSecond(w.getKey()), zone()).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
            String[] keys = {"firstPlace", "secondPlace", "thirdPlace"};
            for (int i = 0; i < w.getValue().size(); i++)
                item.add(keys[i], rankingUser(w.getValue().get(i)[0], w.getValue().get(i)[1], i + 1));
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.addProperty("numberOfPodiums", list.size());
        d.add("podiums", list);
        return d;
    }

    private JsonObject quizRanking(JsonObject in) {
        long quizId = quiz(num(in, "quizId", -1)).id;
        long userId = num(in, "id", -1);
        return rankingArray(rank(g -> g.quiz == quizId, userId), userId, 0);
    }

    // ------------------------------------------------------------------ quizzes

    private JsonObject listQuizzes(JsonObject in, String query) {
        long userId = num(in, "id", -1), category = num(in, "category", -1), theme = num(in, "theme", -1);
        String filter = nz(str(in, "filter"));
        List<QuizRec> found = new ArrayList<>();
        for (QuizRec q : quizzes.values()) {
            // an exact access code also finds an active quiz that is not public
            boolean byCode = query != null && !query.isEmpty() && q.accessCode.equals(query) && q.state.equals("active");
            if (!(listed(q) || byCode)) continue;
            if (category != -1 && q.categoryId != category) continue;
            if (theme != -1 && q.themeId != theme) continue;
            if (!byCode && !matches(q, query)) continue;
            found.add(q);
        }
        sort(found, filter);
        String signature = (query == null ? "list" : "search:" + query) + "|" + category + "|" + theme + "|" + filter;
        return quizArray(found, in, signature, Math.max(1, num(in, "page", 1)), userId);
    }

    private JsonObject moreQuizzes(JsonObject in) {
        long userId = num(in, "id", -1), quizId = num(in, "quizId", -1);
        long category = num(in, "category", -1), theme = num(in, "theme", -1);
        List<QuizRec> found = new ArrayList<>();
        for (QuizRec q : quizzes.values()) if (listed(q) && q.id != quizId) found.add(q);
        sort(found, "popular");
        // same theme first, then same category, then the rest
        found.sort(Comparator.comparingInt(q -> q.themeId == theme && theme != -1 ? 0 : q.categoryId == category ? 1 : 2));
        return quizArray(found, in, "more:" + quizId, 1, userId);
    }

    /** QuizArray {quizList, searchToken, hasMore}: one page, leaving out usedIds and what the token already returned. */
    private JsonObject quizArray(List<QuizRec> found, JsonObject in, String signature, long page, long userId) {
        Set<Long> used = new HashSet<>();
        for (JsonElement e : arr(in, "usedIds")) used.add(e.getAsLong());
        String token = nz(str(in, "searchToken"));
        Paging paging = searches.get(token);
        long offset = 0;
        if (paging == null || !paging.signature.equals(signature)) {
            token = "s" + nextSearch++;
            paging = new Paging(signature);
            searches.put(token, paging);
            offset = (page - 1) * listLimit();
        }
        List<QuizRec> left = new ArrayList<>();
        for (QuizRec q : found) if (!used.contains(q.id) && !paging.sent.contains(q.id)) left.add(q);
        JsonArray list = new JsonArray();
        for (int i = (int) Math.min(offset, left.size()); i < left.size() && list.size() < listLimit(); i++) {
            list.add(quizJson(left.get(i), userId));
            paging.sent.add(left.get(i).id);
        }
        JsonObject d = new JsonObject();
        d.add("quizList", list);
        d.addProperty("searchToken", token);
        d.addProperty("hasMore", left.size() > offset + list.size());
        return d;
    }

    private JsonObject myQuizzes(JsonObject in) {
        long userId = num(in, "id", -1), category = num(in, "category", -1), theme = num(in, "theme", -1);
        String query = nz(str(in, "query"));
        long created = 0, active = 0, votes = 0, voteScore = 0;
        List<QuizRec> found = new ArrayList<>();
        for (QuizRec q : quizzes.values()) {
            if (q.ownerId != userId) continue;
            created++;
            if (q.state.equals("active")) active++;
            votes += q.ratings.size();
            voteScore += q.voteScore();
            if ((category == -1 || q.categoryId == category) && (theme == -1 || q.themeId == theme) && matches(q, query))
                found.add(q);
        }
        sort(found, nz(str(in, "filter")));
        Set<Long> used = new HashSet<>();
        for (JsonElement e : arr(in, "usedIds")) used.add(e.getAsLong());
        JsonArray list = new JsonArray();
        for (QuizRec q : found) if (!used.contains(q.id)) list.add(quizJson(q, userId));
        JsonObject d = new JsonObject();
        d.addProperty("createdQuizzes", created);
        d.addProperty("activeQuizzes", active);
        d.addProperty("quizRating", votes == 0 ? 0f : (float) voteScore / votes);
        d.addProperty("quizVotes", votes);
        d.add("quizList", list);
        String token = nz(str(in, "searchToken"));
        d.addProperty("searchToken", token.isEmpty() ? "s" + nextSearch++ : token);
        return d;
    }

    private JsonObject createQuiz(JsonObject in) {
        Account owner = account(num(in, "id", -1), INVALID_ACCESS);
        if (nz(str(in, "name")).trim().isEmpty() || !hasId(categories, num(in, "category", -1))) throw new Refused(INVALID_DATA);
        QuizRec q = new QuizRec();
        q.id = nextQuizId++;
        q.ownerId = owner.id;
        q.language = nz(str(in, "language"));
        q.dateCreated = System.currentTimeMillis();
        q.accessCode = "TTQ" + q.id;
        q.state = "disabled";
        applyQuiz(q, in);
        quizzes.put(q.id, q);
        return quizJson(q, owner.id);
    }

    private JsonObject editQuiz(JsonObject in) {
        QuizRec q = owned(num(in, "quizId", -1), num(in, "id", -1));
        if (in.has("category") && !hasId(categories, num(in, "category", -1))) throw new Refused(INVALID_DATA);
        applyQuiz(q, in);
        q.dateUpdated = System.currentTimeMillis();
        return quizJson(q, q.ownerId);
    }

    /** The CreateQuizPostObject keys that are present; questions of type "new" are added, "update" ones change their question. */
    private void applyQuiz(QuizRec q, JsonObject in) {
        if (str(in, "name") != null) q.title = str(in, "name").trim();
        if (str(in, "image") != null) q.image = str(in, "image");
        if (in.has("category")) q.categoryId = num(in, "category", q.categoryId);
        if (in.has("theme")) q.themeId = num(in, "theme", -1);
        if (in.has("numberOfQuestions")) q.numberOfQuestions = num(in, "numberOfQuestions", 7);
        if (in.has("numberOfGamesPerUser")) q.gameLimitPerUser = num(in, "numberOfGamesPerUser", -1);
        if (in.has("endDate")) q.dateEnd = num(in, "endDate", 0);
        if (!nz(str(in, "accessCode")).trim().isEmpty()) q.accessCode = str(in, "accessCode").trim();
        if (str(in, "active") != null) q.state = str(in, "active").equals("yes") ? "active" : "disabled";
        if (str(in, "type") != null) q.type = str(in, "type");
        for (JsonElement e : arr(in, "questions")) {
            JsonObject c = e.getAsJsonObject();
            if ("update".equals(str(c, "type"))) {
                QuestionRec r = questions.get(num(c, "questionId", -1));
                if (r == null || r.quizId != q.id) throw new Refused(INVALID_DATA);
                applyQuestion(r, c);
            } else {
                QuestionRec r = new QuestionRec();
                r.id = nextQuestionId++;
                r.quizId = q.id;
                r.position = num(c, "position", num(c, "index", q.questions.size()));
                JsonArray answers = arr(c, "answers");
                if (answers.size() == 4) {
                    r.correct = answers.get(0).getAsString();
                    r.wrong1 = answers.get(1).getAsString();
                    r.wrong2 = answers.get(2).getAsString();
                    r.wrong3 = answers.get(3).getAsString();
                }
                applyQuestion(r, c);
                r.version = 1;
                q.questions.add(r);
                questions.put(r.id, r);
            }
        }
        q.questions.sort(Comparator.comparingLong(r -> r.position));
    }

    /** An APIQuestionChange: only the fields it carries change; each change is a new version. */
    private static void applyQuestion(QuestionRec r, JsonObject c) {
        if (str(c, "question") != null) r.question = str(c, "question");
        if (str(c, "explanation") != null) r.explanation = str(c, "explanation");
        if (str(c, "image") != null) r.image = str(c, "image");
        if (str(c, "correctAnswer") != null) r.correct = str(c, "correctAnswer");
        if (str(c, "wrongAnswer1") != null) r.wrong1 = str(c, "wrongAnswer1");
        if (str(c, "wrongAnswer2") != null) r.wrong2 = str(c, "wrongAnswer2");
        if (str(c, "wrongAnswer3") != null) r.wrong3 = str(c, "wrongAnswer3");
        if (c.has("position") && !c.get("position").isJsonNull()) r.position = num(c, "position", r.position);
        r.version++;
    }

    private JsonObject editQuestion(JsonObject in) {
        QuestionRec r = questions.get(num(in, "questionId", -1));
        JsonObject change = obj(in, "change");
        if (r == null || change == null) throw new Refused(INVALID_DATA);
        QuizRec q = owned(r.quizId, num(in, "id", -1));
        applyQuestion(r, change);
        // the owner's fix answers the reports made on this question
        r.reports.clear();
        q.dateUpdated = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.add("question", questionJson(q, r, true));
        d.addProperty("reportCount", q.reportCount());
        return d;
    }

    private JsonObject toggleQuizState(JsonObject in) {
        QuizRec q = owned(num(in, "quizId", -1), num(in, "id", -1));
        if (q.state.equals("active")) q.state = "disabled";
        else if (q.state.equals("disabled")) q.state = "active";
        else throw new Refused(INVALID_DATA);
        q.dateUpdated = System.currentTimeMillis();
        return quizJson(q, q.ownerId);
    }

    private JsonObject getQuiz(JsonObject in) {
        long userId = num(in, "id", -1);
        QuizRec q = quiz(num(in, "quizId", -1));
        if ("yes".equals(str(in, "isEdit"))) return quizJson(owned(q.id, userId), userId);
        if (q.ownerId != userId && !(q.state.equals("active") && !expired(q))) throw new Refused(INVALID_DATA);
        q.views++;
        // a game plays numberOfQuestions questions, drawn from the quiz's pool
        JsonObject o = quizJson(q, userId);
        List<JsonElement> pool = o.getAsJsonArray("questions").asList();
        Collections.shuffle(pool, random);
        pool.subList((int) Math.min(q.numberOfQuestions, pool.size()), pool.size()).clear();
        return o;
    }

    private JsonObject rateQuiz(JsonObject in) {
        long userId = num(in, "id", -1), rating = num(in, "rating", -1);
        QuizRec q = quiz(num(in, "quizId", -1));
        if (rating < 1) throw new Refused(INVALID_DATA);
        q.ratings.put(userId, rating);
        return quizJson(q, userId);
    }

    // ------------------------------------------------------------------ questions

    private JsonElement reportQuestion(JsonObject in) {
        QuestionRec r = questions.get(num(in, "questionId", -1));
        if (r == null) throw new Refused(INVALID_DATA);
        JsonObject report = new JsonObject();
        report.addProperty("date", System.currentTimeMillis());
        report.addProperty("comment", nz(str(in, "comment")));
        report.add("types", arr(in, "types").deepCopy());
        report.addProperty("version", num(in, "version", r.version));
        r.reports.add(report);
        return null;
    }

    private JsonObject versionData(JsonObject in) {
        JsonObject d = new JsonObject();
        d.addProperty("version", version);
        d.add("categories", categories.deepCopy());
        d.add("themes", themes.deepCopy());
        d.add("config", config.deepCopy());
        d.addProperty("podiums", podiumsJson(num(in, "id", -1)));
        return d;
    }

    // ------------------------------------------------------------------ payloads

    /** Quiz as the app's Quiz class reads it (Gson, field names); question reports only for the owner. */
    private JsonObject quizJson(QuizRec q, long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("title", q.title);
        o.addProperty("categoryId", q.categoryId);
        o.addProperty("themeId", q.themeId);
        o.addProperty("ownerId", q.ownerId);
        if (users.containsKey(q.ownerId)) o.add("owner", userJson(users.get(q.ownerId)));
        o.addProperty("difficultyId", q.difficultyId);
        o.addProperty("numberOfQuestions", q.numberOfQuestions);
        o.addProperty("language", q.language);
        o.addProperty("gameLimitPerUser", q.gameLimitPerUser);
        o.addProperty("accessCode", q.accessCode);
        o.addProperty("type", q.type);
        o.addProperty("state", q.state);
        o.addProperty("dateCreated", q.dateCreated);
        o.addProperty("dateUpdated", q.dateUpdated);
        o.addProperty("dateEnd", q.dateEnd);
        JsonObject render = new JsonObject();
        render.addProperty("image", q.image);
        o.add("renderProperties", render);
        o.addProperty("votes", q.ratings.size());
        o.addProperty("voteScore", q.voteScore());
        o.addProperty("reportCount", q.reportCount());
        long completed = 0, total = 0, correct = 0;
        for (GameRec g : games) {
            if (g.quiz != q.id) continue;
            completed++;
            total += g.total;
            correct += g.correct;
        }
        JsonObject stats = new JsonObject();
        stats.addProperty("quizId", q.id);
        stats.addProperty("completed", completed);
        stats.addProperty("questionsTotal", total);
        stats.addProperty("questionsCorrect", correct);
        stats.addProperty("views", q.views);
        o.add("quizStats", stats);
        o.addProperty("userRating", q.ratings.getOrDefault(userId, 0L));
        o.addProperty("totalQuestions", q.questions.size());
        JsonArray list = new JsonArray();
        for (QuestionRec r : q.questions) list.add(questionJson(q, r, q.ownerId == userId));
        o.add("questions", list);
        return o;
    }

    private static JsonObject questionJson(QuizRec q, QuestionRec r, boolean withReports) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("quizId", r.quizId);
        o.addProperty("version", r.version);
        o.addProperty("categoryId", q.categoryId);
        o.addProperty("themeId", q.themeId);
        o.addProperty("position", r.position);
        o.addProperty("question", r.question);
        o.addProperty("correctAnswer", r.correct);
        o.addProperty("wrongAnswer1", r.wrong1);
        o.addProperty("wrongAnswer2", r.wrong2);
        o.addProperty("wrongAnswer3", r.wrong3);
        o.addProperty("image", r.image);
        o.addProperty("explanation", r.explanation);
        JsonArray reports = new JsonArray();
        if (withReports) {
            for (JsonObject rep : r.reports) {
                JsonObject x = new JsonObject();
                x.add("date", rep.get("date"));
                x.add("comment", rep.get("comment"));
                reports.add(x);
            }
        }
        o.add("questionReports", reports);
        return o;
    }

    /** The public part of an account, under the app's User field names. */
    private static JsonObject userJson(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("authType", a.authType);
        o.addProperty("authPicture", a.authPicture);
        o.addProperty("country", a.country);
        o.addProperty("language", a.language);
        o.addProperty("premium", a.isPremium);
        o.addProperty("boughtVipPack", a.isVip);
        o.addProperty("boughtStarterPack", a.boughtStarterPack);
        o.addProperty("status", a.status);
        JsonArray ach = new JsonArray();
        a.achievements.forEach(ach::add);
        o.add("achievements", ach);
        return o;
    }

    // ------------------------------------------------------------------ lookups

    private Account account(long id, int codeIfMissing) {
        Account a = users.get(id);
        if (a == null) throw new Refused(codeIfMissing);
        return a;
    }

    private Account byEmail(String email) {
        if (email == null || email.trim().isEmpty()) return null;
        for (Account a : users.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private QuizRec quiz(long id) {
        QuizRec q = quizzes.get(id);
        if (q == null) throw new Refused(INVALID_DATA);
        return q;
    }

    private QuizRec owned(long quizId, long userId) {
        QuizRec q = quiz(quizId);
        if (q.ownerId != userId) throw new Refused(INVALID_ACCESS);
        return q;
    }

    private boolean listed(QuizRec q) {
        return q.state.equals("active") && q.type.equals("public") && !expired(q);
    }

    private static boolean expired(QuizRec q) {
        return q.dateEnd > 0 && q.dateEnd < System.currentTimeMillis();
    }

    private static boolean matches(QuizRec q, String query) {
        if (query == null || query.isEmpty()) return true;
        return q.title.toLowerCase(Locale.ENGLISH).contains(query.toLowerCase(Locale.ENGLISH)) || q.accessCode.equals(query);
    }

    /** "popular" (and no filter: the list the app caches for its popular view): rating x votes, then rating;
     *  anything else: newest first, as QuizManager orders them. */
    private static void sort(List<QuizRec> list, String filter) {
        if (filter.equals("popular") || filter.isEmpty())
            list.sort(Comparator.comparingDouble((QuizRec q) -> -q.rating() * q.ratings.size()).thenComparingDouble(q -> -q.rating()));
        else
            list.sort(Comparator.comparingLong((QuizRec q) -> -q.dateCreated).thenComparingDouble(q -> -q.rating()));
    }

    private int listLimit() {
        return config.has("quizListLimit") ? config.get("quizListLimit").getAsInt() : 10;
    }

    private static boolean hasId(JsonArray list, long id) {
        for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsLong() == id) return true;
        return false;
    }

    // ------------------------------------------------------------------ seed

    private void loadSeed(String path) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        version = seed.get("version").getAsInt();
        config = obj(seed, "config") == null ? new JsonObject() : obj(seed, "config");
        categories = arr(seed, "categories");
        themes = arr(seed, "themes");
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.id = u.get("id").getAsLong();
            a.name = nz(str(u, "name"));
            a.country = nz(str(u, "country"));
            users.put(a.id, a);
            nextUserId = Math.max(nextUserId, a.id + 1);
        }
        for (JsonElement e : arr(seed, "quizzes")) {
            JsonObject z = e.getAsJsonObject();
            QuizRec q = new QuizRec();
            q.id = z.get("id").getAsLong();
            q.title = nz(str(z, "title"));
            q.categoryId = num(z, "categoryId", -1);
            q.themeId = num(z, "themeId", -1);
            q.ownerId = num(z, "ownerId", -1);
            q.numberOfQuestions = num(z, "numberOfQuestions", 7);
            q.language = nz(str(z, "language"));
            q.type = nz(str(z, "type"));
            q.state = nz(str(z, "state"));
            q.dateCreated = num(z, "dateCreated", 0);
            q.image = nz(str(z, "image"));
            q.accessCode = "TTQ" + q.id;
            for (JsonElement qe : arr(z, "questions")) {
                JsonObject c = qe.getAsJsonObject();
                QuestionRec r = new QuestionRec();
                r.id = c.get("id").getAsLong();
                r.quizId = q.id;
                r.position = q.questions.size();
                r.version = 0;
                applyQuestion(r, c);
                q.questions.add(r);
                questions.put(r.id, r);
                nextQuestionId = Math.max(nextQuestionId, r.id + 1);
            }
            quizzes.put(q.id, q);
            nextQuizId = Math.max(nextQuizId, q.id + 1);
        }
    }

    // ------------------------------------------------------------------ small helpers

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static long dayStart() {
        return LocalDate.now(zone()).atStartOfDay(zone()).toEpochSecond();
    }

    /** Weeks start on Monday, as PreferencesManager.scoreForWeek counts them. */
    private static long weekStart() {
        return LocalDate.now(zone()).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone()).toEpochSecond();
    }

    private static long weekStartOf(long epochSecond) {
        return LocalDate.ofInstant(Instant.ofEpochSecond(epochSecond), zone())
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone()).toEpochSecond();
    }

    private static long monthStart() {
        return LocalDate.now(zone()).withDayOfMonth(1).atStartOfDay(zone()).toEpochSecond();
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String salt, String password) {
        return sha256(salt + ":" + password);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JsonObject parseObject(String text) {
        if (text == null) return null;
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long num(JsonObject o, String key, long def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            throw new Refused(INVALID_DATA);
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------ records

    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private static final class Account {
        long id;
        String name = "", email = "", salt = "", passwordHash = "", authType = "simple", authId = "", authPicture = "";
        String country = "", language = "", isPremium = "no", isVip = "no", boughtStarterPack = "no", status = "active";
        JsonObject photo;
        final Set<Integer> achievements = new TreeSet<>();
        final Set<Long> friends = new TreeSet<>();
        Long goldBars;
        long goldTime = Long.MIN_VALUE;
    }

    private static final class GameRec {
        long userId, timestamp, quiz, category, theme, score, bestQuestionScore, correct, total;
    }

    private static final class QuizRec {
        long id, categoryId = -1, themeId = -1, ownerId = -1, difficultyId, numberOfQuestions = 7, gameLimitPerUser = -1;
        long dateCreated, dateUpdated, dateEnd, views;
        String title = "", language = "", accessCode = "", type = "public", state = "active", image = "";
        final Map<Long, Long> ratings = new HashMap<>();
        final List<QuestionRec> questions = new ArrayList<>();

        long voteScore() {
            long s = 0;
            for (long r : ratings.values()) s += r;
            return s;
        }

        double rating() {
            return ratings.isEmpty() ? 0 : (double) voteScore() / ratings.size();
        }

        long reportCount() {
            long n = 0;
            for (QuestionRec r : questions) n += r.reports.size();
            return n;
        }
    }

    private static final class QuestionRec {
        long id, quizId, version, position;
        String question = "", correct = "", wrong1 = "", wrong2 = "", wrong3 = "", image = "", explanation = "";
        final List<JsonObject> reports = new ArrayList<>();
    }

    private static final class Paging {
        final String signature;
        final Set<Long> sent = new HashSet<>();

        Paging(String signature) {
            this.signature = signature;
        }
    }

    /** Sums of a user's games, as GameManager.endTheGame adds them to the local stats. */
    private static final class Stat {
        long score, scoreDay, scoreWeek, questionTotal, questionCorrect, games, gamesPerfect, bestScore, bestQuestionScore;

        void add(GameRec g, long day, long week) {
            games++;
            if (g.correct == g.total) gamesPerfect++;
            if (g.score > 0) {
                score += g.score;
                if (g.timestamp >= day) scoreDay += g.score;
                if (g.timestamp >= week) scoreWeek += g.score;
                bestQuestionScore = Math.max(bestQuestionScore, g.bestQuestionScore);
                bestScore = Math.max(bestScore, score);
            }
            questionTotal += g.total;
            questionCorrect += g.correct;
        }

        JsonObject json(String type, long objectId, boolean best) {
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("objectId", objectId);
            o.addProperty("score", score);
            o.addProperty("questionTotal", questionTotal);
            o.addProperty("questionCorrect", questionCorrect);
            o.addProperty("games", games);
            if (best) {
                o.addProperty("bestScore", bestScore);
                o.addProperty("bestQuestionScore", bestQuestionScore);
            }
            return o;
        }
    }
}
