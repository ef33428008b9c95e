// Stand-in for the shop's servers, which are not reachable here: the shop site and its API (settings, members,
// deliveries, push benefits, uploads), the domain lookup, the secure host, the push servers and the Play Store page.
// stubs/hosts points every host name the app uses at this machine (-Djdk.net.hosts.file=stubs/hosts); the server
// listens on port 80, and on 443 with the self-signed certificate in stubs/data/keystore.p12, which start() makes
// this JVM trust. It answers from its own state: the data files under stubs/ on the class path (shop.properties,
// settings.json, members.json, deliveries.json, products.json, shopimages/, play/) and what was posted to it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ShopServer implements HttpHandler {

    /** One request as the server received it: host, path (without the query) and every parameter. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    private static ShopServer instance;

    private final Properties shop = new Properties();
    private final Map<String, Object> settings;
    private final List<Map<String, Object>> members, deliveries, products;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Map<String, String>> tokens = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private final List<Map<String, Object>> pushes = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
    /** Changes to the push history in order: time, chg_type (1 added, 2 benefit not received, 3 received), push id. */
    private final List<String[]> pushChanges = Collections.synchronizedList(new ArrayList<String[]>());
    /** How many of pushChanges each device (push_history_edit keycode) has been sent. */
    private final Map<String, Integer> pushChangesSent = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    private final Map<String, String> sessions = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /** Benefit claims by msecure_key: mkey, user id, rkey, "Y" once paid. */
    private final Map<String, String[]> claims = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    private final List<String> viewed = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    @SuppressWarnings("unchecked")
    private ShopServer() throws IOException {
        shop.load(new ByteArrayInputStream(read("shop.properties")));
        settings = (Map<String, Object>) json("settings.json");
        members = (List<Map<String, Object>>) json("members.json");
        deliveries = (List<Map<String, Object>>) json("deliveries.json");
        products = (List<Map<String, Object>>) json("products.json");
    }

    /** Starts the server once (later calls return the running one) and makes this JVM trust its certificate. */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                // A Robolectric sandbox of another test configuration loads its own copy of this class: its server
                // gives up the ports
                Object other = System.getProperties().get(ShopServer.class.getName());
                if (other != null) {
                    other.getClass().getMethod("stop").invoke(other);
                }
                ShopServer server = new ShopServer();
                char[] password = "changeit".toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(new ByteArrayInputStream(read("keystore.p12")), password);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, password);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keys);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                SSLContext.setDefault(ssl);
                HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

                server.executor = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "ShopServer");
                    t.setDaemon(true);
                    return t;
                });
                // The address the hosts file points the shop's names at (-Dstubs.address, 127.0.0.1 by default).
                InetAddress address = InetAddress.getByName(System.getProperty("stubs.address", "127.0.0.1"));
                server.http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                server.https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                server.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer s : new HttpServer[]{server.http, server.https}) {
                    s.createContext("/", server);
                    s.setExecutor(server.executor);
                    s.start();
                }
                instance = server;
                System.getProperties().put(ShopServer.class.getName(), server);
            } catch (Exception e) {
                throw new IllegalStateException("ShopServer did not start", e);
            }
        }
        return instance;
    }

    public synchronized void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        synchronized (ShopServer.class) {
            instance = null;
            System.getProperties().remove(ShopServer.class.getName(), this);
        }
    }

    // ---- state, for tests ----

    /** admin_id and domain of the shop, and the app's version on the store (shop.properties). */
    public Properties shop() {
        return shop;
    }

    /** The settings get_setting_data answers with, in the order of settings.json. */
    public Map<String, Object> settings() {
        return settings;
    }

    public List<Map<String, Object>> members() {
        return members;
    }

    public List<Map<String, Object>> deliveries() {
        return deliveries;
    }

    public List<Map<String, Object>> products() {
        return products;
    }

    /** Every request received, in order. */
    public List<Request> requests() {
        return requests;
    }

    /** The last insert_token_new.html post of each device, by its uuid. */
    public Map<String, Map<String, String>> tokens() {
        return tokens;
    }

    /** The pushes sent or added to the history: id, time, title, msg, img_url, link_url, benefit, read, received. */
    public List<Map<String, Object>> pushes() {
        return pushes;
    }

    /** The uids of the products whose pages were viewed, the latest first (neoproduct_list.action.html lists them). */
    public List<String> viewed() {
        return viewed;
    }

    /** Uploaded files by the path they are served at. */
    public Map<String, byte[]> uploads() {
        return uploads;
    }

    /**
     * Sends a push to the shop's devices: it is kept for the history's read states and the benefit list (a device
     * stores it from the message, so push_history_edit does not add it again), and the returned
     * map is the FCM data message a device receives (title and message URL-encoded in EUC-KR, as the push server
     * sends them).
     */
    public Map<String, String> sendPush(String title, String message, String imageUrl, String linkUrl, boolean benefit) {
        Map<String, Object> push = keep(title, message, imageUrl, linkUrl, benefit);
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("type", "powerapp");
        data.put("title", URLEncoder.encode(title, Charset.forName("EUC-KR")));
        data.put("message", URLEncoder.encode(message, Charset.forName("EUC-KR")));
        data.put("url", imageUrl);
        data.put("load_url", linkUrl);
        data.put("key", push.get("id") + "|makepowerapp");
        return data;
    }

    /**
     * Puts a message in the devices' push history without sending it (a device learns of it from push_history_edit,
     * chg_type 1). Returns its key ("id|makepowerapp").
     */
    public String addToHistory(String title, String message, String imageUrl, String linkUrl, boolean benefit) {
        Map<String, Object> push = keep(title, message, imageUrl, linkUrl, benefit);
        pushChanges.add(new String[]{(String) push.get("time"), "1", (String) push.get("id")});
        return push.get("id") + "|makepowerapp";
    }

    private Map<String, Object> keep(String title, String message, String imageUrl, String linkUrl, boolean benefit) {
        Map<String, Object> push = new LinkedHashMap<String, Object>();
        synchronized (pushes) {
            push.put("id", String.valueOf(pushes.size() + 1));
            push.put("time", now());
            push.put("title", title);
            push.put("msg", message);
            push.put("img_url", imageUrl);
            push.put("link_url", linkUrl);
            push.put("benefit", benefit);
            push.put("read", false);
            push.put("received", false);
            pushes.add(push);
        }
        return push;
    }

    /**
     * Marks a sent push's benefit received or not, as the push history reports it to devices (the app keeps it as
     * check_yn and offers no claim once it is "Y"). Opening a push (daily_push_stats2) only marks it read.
     */
    public void setReceived(String key, boolean received) {
        Map<String, Object> push = push(key);
        if (push != null) {
            push.put("received", received);
            pushChanges.add(new String[]{now(), received ? "3" : "2", (String) push.get("id")});
        }
    }

    /** Logs a member in and returns the session's login_id_key (sent back as the cookie of that name). */
    public String login(String memberId) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, memberId);
        return key;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // "//list/API/…" (a domain that ends with "/" plus "/list/…") parses with "list" as the authority
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
                    + uri.getRawPath();
            path = URLDecoder.decode(path.replaceAll("/+", "/"), "UTF-8");
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher cs = Pattern.compile("charset=\"?([\\w-]+)").matcher(type);
            String charset = cs.find() ? cs.group(1) : "UTF-8";
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<String, String>();
            form(uri.getRawQuery(), "UTF-8", params);
            if (!type.startsWith("multipart/")) {
                form(new String(body, StandardCharsets.ISO_8859_1), charset, params);
            }
            requests.add(new Request(ex.getRequestMethod(), host, path, params));

            Object answer = answer(ex, host, path, params, body, type, charset);
            byte[] out;
            String contentType;
            if (answer == null || answer instanceof byte[]) {
                out = answer == null ? new byte[0] : (byte[]) answer;
                contentType = path.endsWith(".png") ? "image/png" : "image/jpeg";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                contentType = (((String) answer).startsWith("<") ? "text/html" : "text/plain") + "; charset=UTF-8";
            } else {
                out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
                contentType = "application/json; charset=UTF-8";
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            int status = ex.getResponseHeaders().containsKey("Location") ? 302 : answer == null ? 404 : 200;
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** A String is sent as HTML (when it starts with "<") or plain text, a byte[] as an image, a map or list as JSON. */
    private Object answer(HttpExchange ex, String host, String path, Map<String, String> p, byte[] body, String type,
                          String charset) throws Exception {
        String adminId = shop.getProperty("admin_id");
        switch (path) {
            case "/list/API/powerapp_info.html":
            case "/list/API/powerapp_join.html":
                return api(p);
            case "/list/API/powerapp_domain.html":
                return adminId.equals(p.get("id")) ? shop.getProperty("domain") : "";
            case "/list/API/powerapp_upload.html":
                return upload(p, body, type, charset);
            case "/ssl/msecure_ssl.html":
                return secureKey(p);
            case "/list/API/powerapp_push.html":
                return claim(p);
            case "/api/insert_token_new.html":
                tokens.put(p.get("uuid"), p);
                return result(adminId.equals(p.get("shop_id")), "");
            case "/api/daily_push_stats2.html":
                if (push(p.get("skey")) != null) {
                    push(p.get("skey")).put("read", true);
                }
                return result(push(p.get("skey")) != null, "");
            case "/api/push_history_edit.html":
                return pushHistory(p);
            case "/api/basket_info2.html":
                return result(adminId.equals(p.get("shop_id")), "");
            case "/m/userinfo_check.ajax.html": {
                String key = cookie(ex, "login_id_key");
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("login", key != null && sessions.containsKey(key) ? "Y" : "N");
                if (key != null && sessions.containsKey(key)) {
                    r.put("login_id_key", key);
                }
                return r;
            }
            case "/m/neoproduct_list.action.html": {
                StringBuilder html = new StringBuilder("<ul>");
                synchronized (viewed) {
                    for (String uid : viewed) {
                        Map<String, Object> product = find(products, "uid", uid);
                        html.append("<li><a href=\"/m/product.html?branduid=").append(uid).append("\"><img src=\"")
                                .append(product.get("image")).append("\" alt=\"").append(product.get("name"))
                                .append("\"></a></li>");
                    }
                }
                Map<String, Object> r = new LinkedHashMap<String, Object>();
                r.put("html", html.append("</ul>").toString());
                return r;
            }
            case "/store/apps/details":
                byte[] page = read("play/" + p.get("id") + ".html");
                return page == null ? null : new String(page, StandardCharsets.UTF_8).replace("{store_version}", shop.getProperty("store_version"));
        }
        if (path.equals("/m/download.html")) {
            // a shop's file link: redirects to the file, which is sent as an attachment under its own name
            ex.getResponseHeaders().set("Location", "http://" + host + "/shopimages/" + adminId + "/" + p.get("file") + "?download=1");
            return "";
        }
        if (path.startsWith("/shopimages/") && !path.contains("..")) {
            if (p.containsKey("download")) {
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + path.replaceFirst(".*/", "") + "\"");
            }
            return uploads.containsKey(path) ? uploads.get(path) : read(path.substring(1));
        }
        if (path.equals("/m/login.html") && p.containsKey("id")) {
            Map<String, Object> member = find(members, "id", p.get("id"));
            if (member == null || !String.valueOf(member.get("passwd")).equals(p.get("passwd"))) {
                return page(host, path, "아이디 또는 비밀번호가 일치하지 않습니다.");
            }
            ex.getResponseHeaders().add("Set-Cookie", "login_id_key=" + login(p.get("id")) + "; Path=/");
            return page(host, path, member.get("user_name") + "님 로그인되었습니다.");
        }
        if (path.equals("/m/product.html") && find(products, "uid", p.get("branduid")) != null) {
            viewed.remove(p.get("branduid"));
            viewed.add(0, p.get("branduid"));
            return page(host, path, String.valueOf(find(products, "uid", p.get("branduid")).get("name")));
        }
        return ex.getRequestMethod().equals("GET") ? page(host, path, "") : null;
    }

    /** powerapp_info.html and powerapp_join.html, by "type". */
    private Object api(Map<String, String> p) throws Exception {
        if (!shop.getProperty("admin_id").equals(p.get("admin_id"))) {
            return result(false, "등록되지 않은 쇼핑몰입니다.");
        }
        String userId = new String(Base64.getMimeDecoder().decode(p.getOrDefault("user_id", "")), StandardCharsets.UTF_8);
        Map<String, Object> member = find(members, "id", userId);
        Map<String, Object> r;
        switch (String.valueOf(p.get("type"))) {
            case "get_setting_data":
                r = result(true, "");
                r.put("data", settings);
                return r;
            case "find_delivery": {
                List<Object> data = new ArrayList<Object>();
                String from = p.getOrDefault("start_date", ""), to = p.getOrDefault("end_date", "");
                for (Map<String, Object> d : deliveries) {
                    String date = String.valueOf(d.get("order_date"));
                    if (d.get("user_id").equals(userId) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                        data.add(d);
                    }
                }
                r = result(member != null, member != null ? "" : "로그인 후 이용해 주세요.");
                r.put("data", data);
                return r;
            }
            case "GET_PUSH_BENEFIT_LIST": {
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                for (String key : p.getOrDefault("push_list", "").split(",")) {
                    if (push(key) != null) {
                        data.put(key, Collections.singletonMap("benefit", push(key).get("benefit")));
                    }
                }
                r = result(true, "");
                r.put("data", data);
                return r;
            }
            case "update_user_info": {
                boolean in = member != null && userId.equals(sessions.get(p.get("login_id_key")));
                r = result(in, in ? "" : "로그인 정보가 없습니다.");
                r.put("user_update", "false");
                if (in) {
                    for (String key : new String[]{"user_group", "user_reserve", "user_emoney", "user_point",
                            "user_coupon", "advert_push_agree", "info_push_agree", "user_update"}) {
                        r.put(key, String.valueOf(member.get(key)));
                    }
                }
                return r;
            }
            case "update_push_agree":
                if (member == null) {
                    return result(false, "로그인 후 이용해 주세요.");
                }
                member.put("advert_push_agree", p.get("advert_push_agree"));
                member.put("info_push_agree", p.get("info_push_agree"));
                return result(true, "알림 설정이 저장되었습니다.");
            case "get_user_name":
                r = result(member != null, "");
                if (member != null) {
                    r.put("user_name", member.get("user_name"));
                }
                return r;
            case "find_id_password": {
                String name = new String(Base64.getMimeDecoder().decode(p.getOrDefault("user_name", "")), "EUC-KR");
                for (Map<String, Object> m : members) {
                    if (name.equals(m.get("user_name")) && String.valueOf(p.get("email")).equals(m.get("email"))) {
                        return result(true, "회원님의 아이디는 " + m.get("id") + " 입니다.");
                    }
                }
                return result(false, "일치하는 회원 정보가 없습니다.");
            }
        }
        return result(false, "지원하지 않는 요청입니다.");
    }

    /** msecure_ssl.html: a logged-in member's benefit claim gets a key pair, "success|msecure_key|mkey". */
    private String secureKey(Map<String, String> p) throws Exception {
        String userId = URLDecoder.decode(p.getOrDefault("user_id", ""), "EUC-KR");
        if (!shop.getProperty("admin_id").equals(p.get("admin_id")) || find(members, "id", userId) == null) {
            return "fail";
        }
        synchronized (claims) {
            String mkey = String.valueOf(claims.size() + 1);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (p.get("rkey") + "|" + userId + "|" + p.get("uuid") + "|" + mkey).getBytes(StandardCharsets.UTF_8));
            String key = String.format("%064x", new java.math.BigInteger(1, hash)).substring(0, 32);
            claims.put(key, new String[]{mkey, userId, p.get("rkey"), "N"});
            return "success|" + key + "|" + mkey;
        }
    }

    /** powerapp_push.html: pays a claim once per member and push. */
    private Map<String, Object> claim(Map<String, String> p) {
        String[] c = claims.get(p.get("msecure_key"));
        if (!"success".equals(p.get("success")) || c == null || !c[0].equals(p.get("mkey"))) {
            return result(false, "잘못된 요청입니다.");
        }
        synchronized (claims) {
            for (String[] o : claims.values()) {
                if (o[3].equals("Y") && o[1].equals(c[1]) && o[2].equals(c[2])) {
                    return result(false, "이미 혜택을 받으셨습니다.");
                }
            }
            c[3] = "Y";
        }
        return result(true, "혜택이 지급되었습니다.");
    }

    /**
     * push_history_edit.html: the messages added to the history and the read states changed since search_date (all
     * when empty) that this device (keycode) has not been sent yet.
     */
    private List<Object> pushHistory(Map<String, String> p) {
        List<Object> list = new ArrayList<Object>();
        if (!shop.getProperty("admin_id").equals(p.get("shop_id"))) {
            return list;
        }
        String since = p.getOrDefault("search_date", "");
        synchronized (pushChanges) {
            int sent = pushChangesSent.getOrDefault(String.valueOf(p.get("keycode")), 0);
            pushChangesSent.put(String.valueOf(p.get("keycode")), pushChanges.size());
            for (String[] change : pushChanges.subList(sent, pushChanges.size())) {
                if (change[0].compareTo(since) >= 0) {
                    Map<String, Object> push = push(change[2]);
                    Map<String, Object> item = new LinkedHashMap<String, Object>();
                    item.put("chg_type", change[1]);
                    for (String key : new String[]{"title", "msg", "img_url", "link_url"}) {
                        item.put(key, push.get(key));
                    }
                    item.put("rkey", push.get("id") + "|makepowerapp");
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** powerapp_upload.html: a multipart post with a "file" part, served afterwards under /shopimages/. */
    private Map<String, Object> upload(Map<String, String> p, byte[] body, String type, String charset) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String stored = null;
        for (String part : all.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
            byte[] content = part.substring(split + 4).replaceFirst("\r\n$", "").getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                stored = "/shopimages/" + shop.getProperty("admin_id") + "/upload/" + (uploads.size() + 1) + "_"
                        + new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), charset);
                uploads.put(stored, content);
            } else {
                p.put(name.group(1), new String(content, charset));
            }
        }
        Map<String, Object> r = result(stored != null, stored != null ? "" : "파일이 없습니다.");
        r.put("file_name", stored != null ? stored : "");
        r.put("fileobj_name", p.getOrDefault("fileobj_name", ""));
        return r;
    }

    // ---- helpers ----

    private Map<String, Object> push(String key) {
        String id = key == null ? "" : key.replaceFirst("\\|.*", "");
        synchronized (pushes) {
            return find(pushes, "id", id);
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String field, Object value) {
        for (Map<String, Object> item : list) {
            if (String.valueOf(item.get(field)).equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** {"result": "true"|"false", "msg": URL-encoded message}, as the shop's API answers. */
    private static Map<String, Object> result(boolean ok, String msg) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("result", String.valueOf(ok));
        r.put("msg", URLEncoder.encode(msg, StandardCharsets.UTF_8));
        return r;
    }

    private String page(String host, String path, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + settings.get("shopname")
                + "</title></head><body><h1>" + settings.get("shopname") + "</h1><p>"
                + (host + path).replace("&", "&amp;").replace("<", "&lt;") + "</p><p>" + text + "</p></body></html>";
    }

    private static void form(String text, String charset, Map<String, String> params) throws IOException {
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String c : header.split(";\\s*")) {
                if (c.startsWith(name + "=")) {
                    return c.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A data file under stubs/ on the class path, or null. */
    private static byte[] read(String name) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("/stubs/" + name);
        if (in == null) {
            return null;
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private static Object json(String name) throws IOException {
        return Json.parse(new String(read(name), StandardCharsets.UTF_8));
    }
}
