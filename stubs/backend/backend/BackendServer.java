// Replacement for the app's backend server, which can't be had here: a small HTTP server on
// 127.0.0.1 that keeps accounts in memory and answers the account methods that the app posts.
// The app is pointed at it by the system property api.root.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer implements HttpHandler {

    private static final String PREFIX = "/api/v2/method/";
    private static final String REFUSED = "{\"error\": true}";

    public static class Account {
        public final long id;
        public final String username;
        final String password;
        String accessToken;
        public String gcmRegId;
        // only a test's own call changes it; 0 is a usable account
        public int state = 0;
        public Double lat;
        public Double lng;

        Account(long id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> byName = new HashMap<String, Account>();
    private final Map<Long, Account> byId = new HashMap<Long, Account>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PREFIX, this);
        server.start();
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String username) {
        return byName.get(username);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String method = exchange.getRequestURI().getPath().substring(PREFIX.length()).replace(".inc.php", "");
        byte[] body = answer(method, form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public synchronized String answer(String method, Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("password", "");
        Account account;

        switch (method) {
            case "account.signUp":
                if (username.isEmpty() || password.isEmpty() || byName.containsKey(username)) {
                    return REFUSED;
                }
                account = new Account(byId.size() + 1, username, password);
                byName.put(username, account);
                byId.put(account.id, account);
                account.accessToken = UUID.randomUUID().toString();
                break;
            case "account.signIn":
                account = byName.get(username);
                if (account == null || !account.password.equals(password) || account.state != 0) {
                    return REFUSED;
                }
                account.accessToken = UUID.randomUUID().toString();
                break;
            case "account.authorize":
            case "account.setGeoLocation":
                account = byId.get(Long.valueOf(form.getOrDefault("accountId", "0")));
                if (account == null || !account.accessToken.equals(form.get("accessToken"))) {
                    return REFUSED;
                }
                if (method.equals("account.setGeoLocation")) {
                    account.lat = Double.valueOf(form.get("lat"));
                    account.lng = Double.valueOf(form.get("lng"));
                    return "{\"error\": false}";
                }
                break;
            default:
                return REFUSED;
        }

        account.gcmRegId = form.get("gcm_regId");
        return "{\"error\": false, \"accountId\": " + account.id + ", \"accessToken\": \"" + account.accessToken
                + "\", \"state\": " + account.state + "}";
    }
}
