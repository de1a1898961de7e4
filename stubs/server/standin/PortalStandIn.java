package standin;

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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the camera portal, the sign-in service and the media host, which can't be had
 * here: a small HTTP server on this machine that answers the paths the app calls in the JSON shapes
 * it parses, from the accounts, cameras, recordings and events of a data file, and keeps what the
 * calls change. A portal request without a valid session cookie is answered with a redirectUrl.
 */
public class PortalStandIn {
    private static final String SESSION_COOKIE = "JSESSIONID";

    private final JSONObject data;
    private final HttpServer server;
    private final Map<String, JSONObject> authTokens = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final Map<String, Integer> setupPolls = new HashMap<String, Integer>();

    public PortalStandIn(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and returns its base URL, for the "camera.server" property. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every portal session, as the portal does when sessions time out. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    public synchronized JSONObject camera(String serial) throws JSONException {
        return find(data.getJSONArray("cameras"), "serial", serial);
    }

    public synchronized JSONObject account(String username) throws JSONException {
        return find(data.getJSONArray("accounts"), "username", username);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
        String body = read(exchange.getRequestBody());
        int status = 200;
        Object answer;
        try {
            if (path.startsWith("BigLdapProxy/SDK/AuthAPI/")) {
                answer = signIn(path, new JSONObject(body));
            } else if (path.equals("sdk")) {
                JSONObject account = authTokens.get(exchange.getRequestHeaders().getFirst("TCELL-SDK-TOKEN"));
                answer = account == null ? null : openSession(exchange, account);
            } else if (path.equals("doLogin")) {
                Map<String, String> form = form(body);
                JSONObject account = account(form.get("username"));
                boolean valid = account != null && "sol".equals(account.getString("kind"))
                        && account.getString("password").equals(form.get("password"));
                answer = valid ? openSession(exchange, account) : null;
            } else {
                JSONObject account = sessions.get(sessionId(exchange));
                answer = account == null ? new JSONObject().put("redirectUrl", "/login")
                        : portal(path.substring(path.lastIndexOf('/') + 1), body.isEmpty() ? new JSONObject() : new JSONObject(body), account, exchange);
            }
            if (answer == null) {
                status = 401;
                answer = new JSONObject().put("errorCode", "401").put("errorMsg", "Not signed in");
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The sign-in service: result code 0 with the tokens, 1 password expired, 2 wrong user or password, 200 token not valid. */
    private JSONObject signIn(String path, JSONObject request) throws JSONException {
        JSONObject account = null;
        if (path.endsWith("serviceLogin.json")) {
            account = account(request.optString("username"));
            if (account == null || !"sysabex".equals(account.getString("kind"))
                    || !account.getString("password").equals(request.optString("password"))) {
                return new JSONObject().put("resultCode", 2);
            }
            if (account.optBoolean("passwordExpired")) {
                return new JSONObject().put("resultCode", 1);
            }
            account.put("rememberMeToken", "yes".equals(request.optString("rememberMe")) ? UUID.randomUUID().toString() : null);
            account.put("clientSecret", UUID.randomUUID().toString());
        } else {
            JSONArray accounts = data.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject candidate = accounts.getJSONObject(i);
                if (request.optString("rememberMeToken").equals(candidate.optString("rememberMeToken", null))
                        && request.optString("clientSecret").equals(candidate.optString("clientSecret"))) {
                    account = candidate;
                }
            }
            if (account == null) {
                return new JSONObject().put("resultCode", 200);
            }
        }
        String authToken = UUID.randomUUID().toString();
        authTokens.put(authToken, account);
        return new JSONObject().put("resultCode", 0).put("authToken", authToken)
                .put("rememberMeToken", account.optString("rememberMeToken")).put("clientSecret", account.getString("clientSecret"));
    }

    private JSONObject openSession(HttpExchange exchange, JSONObject account) throws JSONException {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, account);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/");
        return new JSONObject().put("successMsg", "success");
    }

    private static String sessionId(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(SESSION_COOKIE + "=")) {
                    return cookie.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private JSONObject portal(String call, JSONObject request, JSONObject account, HttpExchange exchange) throws JSONException {
        JSONObject model = new JSONObject();
        String message = "success";
        JSONObject camera = camera(request.optString("serial", request.optString("macId")));
        switch (call) {
            case "streamlist":
                JSONArray stream = new JSONArray();
                JSONArray cameras = data.getJSONArray("cameras");
                for (int i = 0; i < cameras.length(); i++) {
                    JSONObject listed = new JSONObject(cameras.getJSONObject(i).toString());
                    listed.put("offer", listed.getJSONObject("offer").toString());
                    stream.put(listed);
                }
                model.put("stream", stream);
                break;
            case "eventcount":
                model.put("eventcnt", search("events", request, 0, Integer.MAX_VALUE).length());
                break;
            case "videolist":
            case "eventlist":
                String list = call.equals("videolist") ? "videos" : "events";
                String count = call.equals("videolist") ? "videocnt" : "eventcnt";
                int size = request.getInt("size");
                JSONArray page = search(list, request, request.getInt("page") * size, size);
                model.put(count, page.length()).put(list.substring(0, list.length() - 1), page);
                break;
            case "checktermcondition":
                model.put("approved", account.optBoolean("termsApproved")).put("templateMarkup", data.getString("terms"));
                break;
            case "approvetermcondition":
                account.put("termsApproved", request.getBoolean("approved"));
                break;
            case "getCameraSubscription":
                JSONObject subscription = new JSONObject().put("macId", camera.getString("serial"))
                        .put("model", camera.getString("detailedmodel")).put("modelDesc", camera.getString("cameraModelSysabexDesc"))
                        .put("recordMode", camera.getString("recordMode")).put("recordModeDesc", camera.getString("recordModeDesc"))
                        .put("status", camera.getString("subscriptionStatus")).put("statusDesc", camera.getString("subscriptionStatusDesc"))
                        .put("offer", camera.getJSONObject("offer")).put("offerToUpgrade", camera.optJSONObject("offerToUpgrade"));
                model.put("offerSubscription", subscription);
                break;
            case "upgradeCameraSubscription":
            case "addCameraSubscription":
                JSONObject offer = camera.optJSONObject("offerToUpgrade");
                if (offer == null) {
                    return error("-1", "There is no offer to take for this camera.");
                }
                camera.put("offer", offer).put("subscriptionStatus", "activated").put("subscriptionStatusDesc", "Active");
                camera.remove("offerToUpgrade");
                message = "Your offer is now " + offer.getString("offerDescription") + ".";
                break;
            case "startstreaming":
                if (request.has("id")) {
                    model.put("uri", media() + request.getString("type") + "/" + request.getLong("id") + ".mp4");
                } else if (camera.getInt("closed") == 1 || camera.getInt("online") == 0) {
                    return error("-2", "The camera is off.");
                } else {
                    model.put("uri", media() + "live/" + camera.getString("serial"));
                    camera.put("streaming", true);
                }
                break;
            case "stopstreaming":
                if (camera != null) {
                    camera.put("streaming", false);
                }
                break;
            case "openstream":
            case "closestream":
                camera.put("closed", call.equals("openstream") ? 0 : 1);
                break;
            case "updateusersubscription":
                camera.put("pushInfo", request.getBoolean("pushInfo"));
                break;
            case "setcamerabehavior":
                String action = request.getString("action");
                String field = new JSONObject().put("night_vision", "nightvision").put("flip_mode", "flipmode")
                        .put("video_quality", "quality").put("motion_sensitivity", "motionsensivity").optString(action, action);
                // the settings kept in the camera list are numbers; pan, tilt and image commands are kept as sent
                camera.put(field, field.equals(action) ? request.get("value") : request.getInt("value"));
                break;
            case "downloadvideo":
            case "downloadevent":
                String sessionId = sessionId(exchange);
                model.put("uri", "http" + media().substring(4) + "download/" + request.getLong("id") + ".mp4;jsessionid=" + sessionId).put("sessionid", sessionId);
                break;
            case "setupstate":
                String key = request.get("key").toString();
                int polls = setupPolls.containsKey(key) ? setupPolls.get(key) + 1 : 0;
                setupPolls.put(key, polls);
                message = polls == 0 ? "WAITING" : polls == 1 ? "50" : "FINISHED";
                break;
            default:
                return error("-404", "Unknown call " + call);
        }
        return new JSONObject().put("errorCode", "0").put("successMsg", message).put("model", model);
    }

    private static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorMsg", message);
    }

    private String media() {
        return "rtsp://127.0.0.1:" + server.getAddress().getPort() + "/vms/";
    }

    /** The entries of the list between the request's dates ("from", "to", MMddyyyy) for its camera, if any. */
    private JSONArray search(String list, JSONObject request, int skip, int size) throws JSONException {
        SimpleDateFormat day = new SimpleDateFormat("MMddyyyy");
        SimpleDateFormat shown = new SimpleDateFormat("dd.MM.yyyy");
        JSONArray entries = data.getJSONArray(list);
        JSONArray found = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = new JSONObject(entries.getJSONObject(i).toString());
            Calendar date = Calendar.getInstance();
            date.add(Calendar.DAY_OF_MONTH, -entry.getInt("daysAgo"));
            String key = day.format(date.getTime());
            if ((request.has("from") && sortable(key).compareTo(sortable(request.getString("from"))) < 0)
                    || (request.has("to") && sortable(key).compareTo(sortable(request.getString("to"))) > 0)
                    || (request.has("serial") && !request.getString("serial").equals(entry.getString("serial")))) {
                continue;
            }
            if (skip-- > 0 || found.length() >= size) {
                continue;
            }
            String id = entry.has("vid") ? "v" + entry.get("vid") : "e" + entry.get("eid");
            found.put(entry.put("date", shown.format(date.getTime())).put("snapshot", "snap/" + id + ".jpg"));
        }
        return found;
    }

    private static String sortable(String mmddyyyy) {
        return mmddyyyy.substring(4) + mmddyyyy.substring(0, 4);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
