/*
 * Stand-in for the two servers the app talks to, which can't be reached from here: the mobile API
 * of ServiceManagerInterface and the location API of LocationServiceManagerInterface. One HTTP
 * server on a free loopback port does their work: it checks logins against accounts.properties
 * beside this file, hands out tokens bound to an ASP.NET_SessionId cookie, and stores the fixes and
 * forms it is sent.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import bralenia.com.mobilepanel.network.request.FormRequest;
import bralenia.com.mobilepanel.network.request.LocationTrackingRequest;
import bralenia.com.mobilepanel.network.utilityclasses.MConstants;

public class ServersStandIn {

    private static final String LOGIN = "/tspmobile/TSPMobile.svc/AuthenticationLogin";
    private static final String LOCATION = "/tspmobile/TSPMobile.svc/ServiceTeamRoadJobLocation";
    private static final String FORM = "/contracts/saveFeedPDF";

    public final List<LocationTrackingRequest> fixes = new CopyOnWriteArrayList<>();
    public final List<byte[]> forms = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final Properties accounts = new Properties();
    // session cookie value -> token handed out on that session's login
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ServersStandIn() throws IOException {
        try (InputStream in = ServersStandIn.class.getResourceAsStream("accounts.properties")) {
            accounts.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String session = sessionOf(exchange.getRequestHeaders().getFirst("Cookie"));
        if (session == null) {
            session = UUID.randomUUID().toString();
            exchange.getResponseHeaders().add("Set-Cookie", MConstants.SESSION_KEY + "=" + session + "; path=/");
        }
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8),
                JsonObject.class);
        if (body == null) {
            body = new JsonObject();
        }
        switch (exchange.getRequestURI().getPath()) {
            case LOGIN:
                String password = accounts.getProperty(text(body, "UserName"));
                if (password != null && password.equals(text(body, "UserPassword"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(session, token);
                    reply(exchange, MConstants.HTTP_SUCCESS_CODE, "{\"Data\":{\"Token\":\"" + token + "\"}}");
                } else {
                    reply(exchange, MConstants.HTTP_UNAUTH_CODE, "{}");
                }
                break;
            case LOCATION:
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                if (authorization != null && authorization.equals(tokens.get(session))) {
                    LocationTrackingRequest fix = gson.fromJson(body, LocationTrackingRequest.class);
                    fixes.add(fix);
                    System.out.println("[server] stored fix " + fix.getLatitude() + ", " + fix.getLongitude());
                    reply(exchange, MConstants.HTTP_SUCCESS_CODE, result(MConstants.SUCCESS_CODE));
                } else {
                    reply(exchange, MConstants.HTTP_UNAUTH_CODE, result(MConstants.LOGIN_REQUIRED));
                }
                break;
            case FORM:
                try {
                    byte[] form = Base64.getDecoder().decode(gson.fromJson(body, FormRequest.class).getImage());
                    forms.add(form);
                    System.out.println("[server] stored form of " + form.length + " bytes");
                    reply(exchange, MConstants.HTTP_SUCCESS_CODE, result(MConstants.SUCCESS_CODE));
                } catch (IllegalArgumentException | NullPointerException e) {
                    reply(exchange, MConstants.HTTP_SUCCESS_CODE, result(MConstants.FAIL_CODE));
                }
                break;
            default:
                reply(exchange, 404, "{}");
        }
    }

    private static String sessionOf(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(MConstants.SESSION_KEY)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static String result(int code) {
        return "{\"ResultCode\":" + code + "}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
