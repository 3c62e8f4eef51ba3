// Stands in for the game's server (account, start-up data, ranks and logs, and the ad service): a
// small HTTP server on 127.0.0.1 that answers each path the SDK posts to from its own state and
// from data.json. The SDK reaches it when the system property gp.server is set to baseUrl().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {

    /** data.json and files/ are read from here, relative to the project root. */
    private static final File DIR = new File("stubs/server");

    /** One account registered through user/quickReg. */
    public static class Account {
        public int uid;
        public String username;
        public String password;
        public String token = "";
        public String nickname;
        public long regTime;
    }

    private static final String UPDATE = "gp.server.update";

    private final HttpServer http;
    private final String baseUrl;
    private final JSONObject data;
    private final Random random = new Random();

    private final List<Account> accounts = new ArrayList<Account>();
    private Account lastLogin = null;
    // rank_type -> uid -> {score, score_ext} (ranks/*), type -> uid -> score (commonpvp/*)
    private final Map<String, Map<Integer, double[]>> ranks = new HashMap<String, Map<Integer, double[]>>();
    private final Map<String, Map<Integer, Double>> pvp = new HashMap<String, Map<Integer, Double>>();
    private final Map<Integer, String> archives = new HashMap<Integer, String>();
    // path -> the forms received there (bigbear/addRechargeLog, apporder/addIosLog)
    private final Map<String, List<Map<String, String>>> logs = new HashMap<String, List<Map<String, String>>>();
    // keys put over data.json's adConfig in the answers of apporder/IosAdnew (null: none)
    private JSONObject adConfigChanges = null;

    private GameServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8);
        data = new JSONObject(text.replace("{server}", baseUrl));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    /** Starts a server on the port (0 = a free one), bound to 127.0.0.1 only. */
    public static GameServer start(int port) {
        try {
            GameServer server = new GameServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes game/getAllParam offer data.json's update (checkVersion) with this is_update, or stops
     * offering it. Its download names a host of its own, which the setting gp.server sends here
     * too. Kept in a system property, so that a call made inside the app's class loader (a test or
     * a start call) reaches the server started outside it.
     */
    public static void offerUpdate(boolean offer, int isUpdate) {
        if (offer) {
            System.setProperty(UPDATE, String.valueOf(isUpdate));
        } else {
            System.clearProperty(UPDATE);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<Account>(accounts);
    }

    /** The forms received at a log path, e.g. "bigbear/addRechargeLog" or "apporder/addIosLog". */
    public synchronized List<Map<String, String>> logs(String path) {
        List<Map<String, String>> list = logs.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    /** Puts the keys of changes over data.json's adConfig in later answers of apporder/IosAdnew; null for none. */
    public synchronized void adConfig(JSONObject changes) {
        adConfigChanges = changes;
    }

    /** uid -> best score sent to ranks/setRanks for the rank type ("" for the score-only call). */
    public synchronized Map<Integer, Double> ranks(String rankType) {
        Map<Integer, Double> result = new HashMap<Integer, Double>();
        Map<Integer, double[]> scores = ranks.get(rankType);
        if (scores != null) {
            for (Map.Entry<Integer, double[]> e : scores.entrySet()) {
                result.put(e.getKey(), e.getValue()[0]);
            }
        }
        return result;
    }

    /** uid -> PvP score (the sum of the values sent to commonpvp/setRank) for the type. */
    public synchronized Map<Integer, Double> pvp(String type) {
        Map<Integer, Double> scores = pvp.get(type);
        return scores == null ? new HashMap<Integer, Double>() : new HashMap<Integer, Double>(scores);
    }

    /** Replaces one top-level entry of data.json (e.g. "otherParam") and returns the old value. */
    public synchronized Object setData(String key, Object value) {
        try {
            Object old = data.opt(key);
            data.put(key, value);
            return old;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** uid -> the text last sent to commonpvp/setArchive. */
    public synchronized Map<Integer, String> archives() {
        return new HashMap<Integer, String>(archives);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(new File(DIR, "files"), path.substring(path.lastIndexOf('/') + 1));
                if (!file.isFile()) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String type = file.getName().endsWith(".png") ? "image/png"
                        : file.getName().endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
                reply(ex, 200, type, Files.readAllBytes(file.toPath()));
                return;
            }
            if (path.equals("/h5")) {
                reply(ex, 200, "text/html; charset=utf-8", h5().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = form(ex);
            JSONObject answer;
            synchronized (this) {
                answer = answer(path.substring(1), form);
            }
            if (answer == null) {
                reply(ex, 404, "application/json", fail("not found").toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            // account
            case "user/quickReg":
                return quickReg();
            case "user/login":
                return login(form);
            case "user/updateUser":
                return updateUser(form);
            // game data
            case "bigbear/getPacksList":
                return ok().put("data", data.get("packs"));
            case "bigbear/getLogInit":
                return ok().put("data", data.get("logInit"));
            case "bigbear/getCDKey":
                return cdKey(form);
            case "bigbear/addRechargeLog":
            case "apporder/addIosLog":
                log(path, form);
                return ok();
            case "game/getAllParam":
                JSONObject all = new JSONObject()
                        .put("getAdList", data.get("ads"))
                        .put("getMailList", data.get("mails"))
                        .put("getLogInit", data.get("logInit"))
                        .put("otherParam", data.get("otherParam"));
                if (System.getProperty(UPDATE) != null) {
                    all.put("checkVersion", new JSONObject(data.getJSONObject("update").toString())
                            .put("is_update", Integer.parseInt(System.getProperty(UPDATE))));
                }
                return ok().put("data", all);
            case "game/getMailList":
                return ok().put("data", data.get("mails"));
            // ranks and PvP
            case "ranks/setRanks":
                return setRanks(form);
            case "ranks/getRanks":
                return getRanks(form);
            case "ranks/uploadUserInfo":
                return uploadUserInfo(form);
            case "commonpvp/setRank":
                return setPvpRank(form);
            case "commonpvp/getRank":
                return getPvpRank(form);
            case "commonpvp/getNearUsers":
                return nearUsers(form);
            case "commonpvp/getRival":
                return rival(form);
            case "commonpvp/setArchive":
                return setArchive(form);
            case "commonpvp/getArchive":
                return getArchive(form);
            // ad service
            case "apporder/IosAdnew":
                return adConfig().put("status", 1);
            case "apporder/gmgadissue":
                return ok().put("data", data.get("gmgAds"));
            case "apporder/getGmginfo":
                return ok().put("data", data.get("promos"));
            case "apporder/gmgADIssue2":
                return ok().put("data", data.get("shell"));
            case "apporder/gmgADIssue3":
                return ok().put("data", data.get("exit"));
        }
        return null;
    }

    // ---- account

    private JSONObject quickReg() throws Exception {
        Account a = new Account();
        a.uid = 100001 + accounts.size();
        a.username = "guest" + a.uid;
        a.password = hex(8);
        a.nickname = "Player" + a.uid;
        a.regTime = now();
        a.token = newToken(a);
        accounts.add(a);
        return user(a).put("password", a.password);
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        Account a = byName(form.get("username"));
        if (a == null) {
            return fail("user not found").put("status", -1);
        }
        if (!md5(a.password).equals(form.get("password"))) {
            return fail("wrong password");
        }
        a.token = newToken(a);
        lastLogin = a;
        return user(a);
    }

    private JSONObject updateUser(Map<String, String> form) throws Exception {
        Account a = byToken(form.get("token"));
        if (a == null) {
            return fail("invalid token");
        }
        String nickname = form.get("nickname");
        if (nickname != null && !nickname.isEmpty()) {
            a.nickname = nickname;
        }
        return ok().put("nickname", a.nickname);
    }

    private JSONObject user(Account a) throws Exception {
        return ok()
                .put("uid", a.uid)
                .put("username", a.username)
                .put("nickname", a.nickname)
                .put("token", a.token)
                .put("expired_time", now() + 30 * 24 * 3600)
                .put("regTime", a.regTime)
                .put("time", now());
    }

    private JSONObject cdKey(Map<String, String> form) throws Exception {
        String code = form.get("cdkey") == null ? "" : form.get("cdkey").trim();
        JSONObject codes = data.getJSONObject("cdkeys");
        if (!codes.has(code)) {
            return fail("invalid code");
        }
        return ok().put("cdkey", code).put("data", codes.get(code));
    }

    private JSONObject adConfig() throws Exception {
        JSONObject config = new JSONObject(data.getJSONObject("adConfig").toString());
        if (adConfigChanges != null) {
            Iterator<String> keys = adConfigChanges.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.put(key, adConfigChanges.get(key));
            }
        }
        return config;
    }

    // ---- ranks and PvP

    private JSONObject setRanks(Map<String, String> form) throws Exception {
        Account a = who(form);
        if (a == null) {
            return fail("not logged in");
        }
        String type = value(form, "rank_type");
        double score = number(form, "score");
        double ext = number(form, "score_ext");
        Map<Integer, double[]> scores = ranks.get(type);
        if (scores == null) {
            scores = new HashMap<Integer, double[]>();
            ranks.put(type, scores);
        }
        double[] old = scores.get(a.uid);
        if (old == null || score > old[0]) {
            scores.put(a.uid, new double[] {score, ext});
        }
        return ok().put("data", rankEntry(type, a.uid));
    }

    private JSONObject getRanks(Map<String, String> form) throws Exception {
        String type = value(form, "rank_type");
        int limit = form.containsKey("limit") ? (int) number(form, "limit") : 100;
        List<Integer> order = order(ranksAsScores(type));
        JSONArray list = new JSONArray();
        for (int i = 0; i < order.size() && i < limit; i++) {
            list.put(rankEntry(type, order.get(i)));
        }
        return ok().put("data", list);
    }

    private JSONObject uploadUserInfo(Map<String, String> form) throws Exception {
        Account a = who(form);
        if (a == null) {
            return fail("not logged in");
        }
        return ok().put("data", new JSONObject().put("uid", a.uid).put("nickname", a.nickname));
    }

    private JSONObject setPvpRank(Map<String, String> form) throws Exception {
        Account a = who(form);
        if (a == null) {
            return fail("not logged in");
        }
        Map<Integer, Double> scores = pvpScores(value(form, "type"));
        Double old = scores.get(a.uid);
        scores.put(a.uid, (old == null ? 0 : old) + number(form, "value"));
        return ok().put("data", pvpEntry(value(form, "type"), a.uid));
    }

    private JSONObject getPvpRank(Map<String, String> form) throws Exception {
        String type = value(form, "type");
        int start = (int) number(form, "startR");
        int end = (int) number(form, "endR");
        List<Integer> order = order(pvpScores(type));
        JSONArray list = new JSONArray();
        for (int i = start; i <= end && i < order.size(); i++) {
            list.put(pvpEntry(type, order.get(i)));
        }
        return ok().put("data", list);
    }

    private JSONObject nearUsers(Map<String, String> form) throws Exception {
        final String type = value(form, "type");
        final double value = number(form, "value");
        final Map<Integer, Double> scores = pvpScores(type);
        Account a = who(form);
        List<Integer> others = new ArrayList<Integer>(scores.keySet());
        if (a != null) {
            others.remove(Integer.valueOf(a.uid));
        }
        Collections.sort(others, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                return Double.compare(Math.abs(scores.get(x) - value), Math.abs(scores.get(y) - value));
            }
        });
        JSONArray list = new JSONArray();
        for (int i = 0; i < others.size() && i < 10; i++) {
            list.put(pvpEntry(type, others.get(i)));
        }
        return ok().put("data", list);
    }

    private JSONObject rival(Map<String, String> form) throws Exception {
        Account a = byUid(form.get("fuid"));
        if (a == null) {
            return fail("user not found");
        }
        String archive = archives.get(a.uid);
        return ok().put("data", pvpEntry(value(form, "type"), a.uid).put("archive", archive == null ? "" : archive));
    }

    private JSONObject setArchive(Map<String, String> form) throws Exception {
        Account a = who(form);
        if (a == null) {
            return fail("not logged in");
        }
        archives.put(a.uid, value(form, "data"));
        return ok();
    }

    private JSONObject getArchive(Map<String, String> form) throws Exception {
        Account a = who(form);
        if (a == null) {
            return fail("not logged in");
        }
        String archive = archives.get(a.uid);
        return ok().put("data", archive == null ? "" : archive);
    }

    private JSONObject rankEntry(String type, int uid) throws Exception {
        double[] s = ranks.get(type).get(uid);
        return entry(uid, order(ranksAsScores(type)).indexOf(uid) + 1, s[0]).put("score_ext", s[1]);
    }

    private JSONObject pvpEntry(String type, int uid) throws Exception {
        Map<Integer, Double> scores = pvpScores(type);
        Double score = scores.get(uid);
        return entry(uid, order(scores).indexOf(uid) + 1, score == null ? 0 : score);
    }

    private JSONObject entry(int uid, int rank, double score) throws Exception {
        Account a = byUid(String.valueOf(uid));
        return new JSONObject().put("rank", rank).put("uid", uid)
                .put("nickname", a == null ? "" : a.nickname).put("score", score);
    }

    private Map<Integer, Double> ranksAsScores(String type) {
        Map<Integer, Double> scores = new HashMap<Integer, Double>();
        Map<Integer, double[]> all = ranks.get(type);
        if (all != null) {
            for (Map.Entry<Integer, double[]> e : all.entrySet()) {
                scores.put(e.getKey(), e.getValue()[0]);
            }
        }
        return scores;
    }

    private Map<Integer, Double> pvpScores(String type) {
        Map<Integer, Double> scores = pvp.get(type);
        if (scores == null) {
            scores = new HashMap<Integer, Double>();
            pvp.put(type, scores);
        }
        return scores;
    }

    /** The uids, highest score first. */
    private static List<Integer> order(final Map<Integer, Double> scores) {
        List<Integer> uids = new ArrayList<Integer>(scores.keySet());
        Collections.sort(uids, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                return Double.compare(scores.get(y), scores.get(x));
            }
        });
        return uids;
    }

    // ---- state helpers

    /**
     * The player a request is for: by its token, else by the uid in guid (one of the common fields),
     * else the account that logged in last.
     */
    private Account who(Map<String, String> form) {
        Account a = byToken(form.get("token"));
        if (a == null) {
            a = byUid(form.get("guid"));
        }
        return a == null ? lastLogin : a;
    }

    private Account byName(String username) {
        for (Account a : accounts) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private Account byToken(String token) {
        for (Account a : accounts) {
            if (token != null && !token.isEmpty() && a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private Account byUid(String uid) {
        for (Account a : accounts) {
            if (String.valueOf(a.uid).equals(uid)) {
                return a;
            }
        }
        return null;
    }

    private void log(String path, Map<String, String> form) {
        List<Map<String, String>> list = logs.get(path);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            logs.put(path, list);
        }
        list.add(form);
    }

    private String newToken(Account a) {
        return "tk" + a.uid + "_" + hex(12);
    }

    private String hex(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    /** Lowercase hex MD5 of the text's characters, each cut to 8 bits, as the SDK hashes passwords. */
    private static String md5(String s) throws Exception {
        char[] c = s.toCharArray();
        byte[] bytes = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            bytes[i] = (byte) c[i];
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    private static double number(Map<String, String> form, String key) {
        try {
            return Double.parseDouble(value(form, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", 1);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    // ---- http

    /** The "more games" page: the promoted games with their icons and store links. */
    private String h5() throws Exception {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>More games</title></head>"
                + "<body><h1>More games</h1><ul>");
        JSONArray promos = data.getJSONArray("promos");
        for (int i = 0; i < promos.length(); i++) {
            JSONObject p = promos.getJSONObject(i);
            sb.append("<li><a href=\"market://details?id=").append(p.getString("download_link")).append("\">")
                    .append("<img src=\"").append(p.getString("icon")).append("\" width=\"48\" height=\"48\"> ")
                    .append(p.getString("title")).append("</a> ").append(p.getString("description")).append("</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    /** The url-encoded form in the body, and the query's fields. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), form);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        parse(new String(body.toByteArray(), StandardCharsets.UTF_8), form);
        return form;
    }

    private static void parse(String text, Map<String, String> form) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
