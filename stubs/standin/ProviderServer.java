/*
 * Stand-in for the IPTV server and the provider-list host, which can't be had here: an in-process
 * HTTP server on 127.0.0.1 that serves the player_api.php protocol, media paths and the signed
 * provider list from stubs/standin/catalog.json. Every call checks the account's login.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every answer comes from the one catalog read at construction. A wrong login on an API action
 * gives 401, and any other failure, including unknown paths, unknown or offline ids and unknown
 * list names, gives 404 with an empty JSON object.
 */
public final class ProviderServer {
    // The provider list's signing key; the app holds only the matching public key.
    private static final String SIGNING_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQggV9k77b39KMIDTTtr2pT+tGldbeaIoCzJgZ+eyxQkOKhRANCAAQMFCaYcVfG1TVqaLpNeDpcuR2AzxUTqZd1vefTFvppByQmjNWw7Pn8s113SS25Jhdn5lhaLJxfoYG9JbmZbDLr";
    private static final Pattern MEDIA = Pattern.compile("/(live|movie|series)/([^/]+)/([^/]+)/([^/.]+)\\.(\\w+)");

    private final HttpServer server;
    private final JSONObject catalog;
    private final JSONObject account;

    public ProviderServer(int port) throws Exception {
        catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/catalog.json")), StandardCharsets.UTF_8));
        account = catalog.getJSONObject("account");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String username() {
        return account.optString("username");
    }

    public String password() {
        return account.optString("password");
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json";
        int status = 200;
        String body;
        try {
            Matcher media = MEDIA.matcher(path);
            if (path.equals("/player_api.php")) {
                body = api(query(exchange.getRequestURI().getRawQuery()));
            } else if (media.matches()) {
                String section = media.group(1).equals("live") ? "get_live_streams"
                        : media.group(1).equals("movie") ? "get_vod_streams" : "get_series_info";
                String idKey = media.group(1).equals("series") ? "id" : "stream_id";
                if (!loggedIn(media.group(2), media.group(3)) || !has(catalog.opt(section), idKey, media.group(4)))
                    throw new IllegalArgumentException("no such stream");
                type = media.group(5).equals("ts") ? "video/mp2t" : "video/mp4";
                // Media paths answer with a short text body under a video content type, not the
                // stream data a real IPTV server would send.
                body = "stand-in media " + media.group(4);
            } else if (path.startsWith("/dns")) {
                String list = catalog.getJSONObject("dns").toString().replace("{base}", base());
                String signature = sign(list);
                body = path.equals("/dns") ? list : path.equals("/dns.sig") ? signature
                        : path.equals("/dns.b64") ? encode(list) : path.equals("/dns.sig.b64") ? encode(signature) : null;
                type = "text/plain";
                if (body == null) throw new IllegalArgumentException("no such list");
            } else {
                throw new IllegalArgumentException("no such path");
            }
        } catch (SecurityException e) {
            status = 401;
            body = "{}";
        } catch (Exception e) {
            status = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String api(Map<String, String> query) throws Exception {
        boolean loggedIn = loggedIn(query.get("username"), query.get("password"));
        String action = query.get("action");
        if (action == null) {
            JSONObject user = new JSONObject().put("auth", loggedIn ? 1 : 0);
            // Only auth, username, status and exp_date are sent, with no server_info block, where
            // a real player_api.php server also reports further account and server details.
            if (loggedIn) user.put("username", username()).put("status", account.get("status")).put("exp_date", account.get("exp_date"));
            return new JSONObject().put("user_info", user).toString();
        }
        if (!loggedIn) throw new SecurityException("wrong login");
        Object data = catalog.get(action);
        if (data instanceof JSONObject) return ((JSONObject) data).getJSONObject(query.get("series_id")).toString();
        JSONArray all = (JSONArray) data;
        String category = query.get("category_id");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (category == null || category.equals(all.getJSONObject(i).optString("category_id"))) result.put(all.get(i));
        }
        return result.toString();
    }

    private boolean loggedIn(String username, String password) {
        return username().equals(username) && password().equals(password);
    }

    // True when an object under node, at any depth, has idKey equal to id and is not offline.
    private static boolean has(Object node, String idKey, String id) {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) if (has(((JSONArray) node).opt(i), idKey, id)) return true;
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            if (id.equals(object.optString(idKey)) && !object.optBoolean("offline")) return true;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) if (has(object.opt(keys.next()), idKey, id)) return true;
        }
        return false;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return values;
    }

    private static String sign(String text) throws Exception {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SIGNING_KEY))));
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return encode(signer.sign());
    }

    private static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
