// Stand-in for the app's web service (http://www.service.example/api), which can't be had here.
// In memory, seeded from service-data.json: providers, their locations, categories, levels and
// weekly hours (slots for the next 30 days), stores, and one user with orders and bookings in
// every status. It takes requests in proxy form (the app's JVM points http.proxyHost/Port here):
// GET|POST /api<path>?auth_token=<Zcon-encoded JSON>, and answers JSON with error_code,
// error_message, is_empty and result, shaped as the app's Validation parsers read them. The SMS
// gateway is a stand-in inside it: it prints what it sends and keeps the last text per number. It
// also serves the providers' avatars and the two APKs (app update, V2 client).
//
// Alone: mvn -q test-compile exec:java [-Dexec.args=PORT]   (default port 8080)
package service;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Keeps the whole service in memory, seeded from the JSON resource on each start, so accounts,
 * demands, orders, bookings and sessions made while it runs are gone after stop() and a restart.
 * Slots are dated from the day the process starts, one per provider hour for days 1 to 30. A
 * seeded booking takes the matching slot, or a new slot if its day or hour lies outside those.
 * Every request runs through the single synchronized api method, so the lists and the nextId
 * counter are changed by one request at a time.
 */
public class ServiceStandIn {
    public static final String HOST = "http://www.service.example";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter CREATED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final Random random = new Random();
    private final JSONObject data;
    private final List<JSONObject> users = new ArrayList<>();
    private final List<JSONObject> demands = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> slots = new ArrayList<>();
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, String> smsOutbox = new HashMap<>();
    private int nextId = 1000;

    /** A request the service refuses: error_code and error_message. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ServiceStandIn(int port) throws IOException, JSONException {
        try (InputStream in = ServiceStandIn.class.getResourceAsStream("/service-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (JSONObject user : list(data.getJSONArray("users"))) {
            users.add(user);
        }
        for (JSONObject order : list(data.getJSONArray("orders"))) {
            orders.add(order);
            demands.add(new JSONObject().put("id", order.getInt("demand")).put("user", order.getInt("user"))
                    .put("provider", order.getInt("provider")).put("consult_type", order.getInt("consult_type")).put("status", "Ordered"));
        }
        LocalDate today = LocalDate.now();
        for (JSONObject provider : list(data.getJSONArray("providers"))) {
            for (int day = 1; day <= 30; day++) {
                for (int i = 0; i < provider.getJSONArray("hours").length(); i++) {
                    slot(provider, today.plusDays(day).atTime(provider.getJSONArray("hours").getInt(i), 0));
                }
            }
        }
        for (JSONObject booking : list(data.getJSONArray("bookings"))) {
            JSONObject provider = find(data.getJSONArray("providers"), "id", booking.getInt("provider"));
            LocalDateTime start = today.plusDays(booking.getInt("day")).atTime(booking.getInt("hour"), 0);
            JSONObject slot = null;
            for (JSONObject s : slots) {
                if (s.getInt("provider") == provider.getInt("id") && s.getString("start").equals(start.format(TIME))) {
                    slot = s;
                }
            }
            if (slot == null) {
                slot = slot(provider, start);
            }
            slot.put("user", booking.getInt("user")).put("status", booking.getString("status"))
                    .put("consult_type", booking.getInt("consult_type")).put("location", booking.getInt("location"))
                    .put("room", booking.optString("room", null)).put("room_password", booking.optString("room_password", null));
            if (booking.has("score")) {
                slot.put("evaluation", new JSONObject().put("id", nextId++).put("score", booking.getDouble("score")).put("comment", booking.getString("comment")));
            }
        }
        // The server binds only to the loopback address, so only a process on the same machine,
        // such as the app's JVM using it as its HTTP proxy, can reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ServiceStandIn service = new ServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Service stand-in for " + HOST + " on 127.0.0.1:" + service.port()
                + " (point the app's http.proxyHost/http.proxyPort here)");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last text the SMS gateway sent to this number. */
    public synchronized String lastSms(String mobile) {
        return smsOutbox.get(mobile);
    }

    /** The app version the service announces. */
    public synchronized void setVersion(int version) throws JSONException {
        data.put("version", version);
    }

    private JSONObject slot(JSONObject provider, LocalDateTime start) throws JSONException {
        JSONObject slot = new JSONObject().put("id", nextId++).put("provider", provider.getInt("id")).put("start", start.format(TIME))
                .put("duration", 50).put("price", level(provider).getInt("price"));
        slots.add(slot);
        return slot;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }

    private static JSONObject find(JSONArray array, String key, int value) throws JSONException {
        for (JSONObject item : list(array)) {
            if (item.getInt(key) == value) {
                return item;
            }
        }
        return null;
    }

    private JSONObject level(JSONObject provider) throws JSONException {
        return data.getJSONArray("levels").getJSONObject(provider.getInt("level"));
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            // Avatars are not stored. Any path under /avatars/ is answered with a drawn image for
            // the id made of the path's digits, whatever else the path holds.
            if (path.startsWith("/avatars/")) {
                body = avatar(Integer.parseInt(path.replaceAll("\\D", "")));
                type = "image/png";
            } else if (path.equals("/app/flyingsoul.apk") || path.equals("/app/v2.apk")) {
                body = apk(path.equals("/app/v2.apk") ? "com.v2.phone" : "com.solrino.flyingsoul");
                type = "application/vnd.android.package-archive";
            } else if (path.startsWith("/api/")) {
                body = api(exchange.getRequestMethod(), path.substring(4), exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] avatar(int providerId) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The colour comes only from the provider id, with a hue step of 0.27 per id. For example,
        // id 3 gives hue 0.81. The whole 64 by 64 image is that one colour.
        int rgb = Color.HSBtoRGB(providerId * 0.27f, 0.6f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] apk(String packageName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The package built here is a zip holding only a manifest that names the package. It has
        // no code and no signature, so Android cannot install it.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packageName + "\" />").getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private synchronized String api(String method, String path, String query) throws JSONException {
        JSONObject request = new JSONObject();
        if (query != null && query.startsWith("auth_token=")) {
            // Only a query that starts with auth_token= is decoded, and any other query leaves the
            // request empty. A body sent with POST is never read.
            request = new JSONObject(Validation.ZconDecode(URLDecoder.decode(query.substring(11), StandardCharsets.UTF_8)));
        }
        try {
            JSONObject result = route(method + " " + path, request);
            // the lists are plain JSON; every other result is Zcon-encoded text
            boolean plain = method.equals("GET") && path.matches("/orders|/appointments(/\\d+|/bookings)?");
            return new JSONObject().put("error_code", 0).put("error_message", "").put("is_empty", result.optInt("total", -1) == 0)
                    .put("result", plain ? result : Validation.ZconEncode(result.toString())).toString();
        } catch (ApiError e) {
            return new JSONObject().put("error_code", e.code).put("error_message", e.getMessage()).put("is_empty", true).put("result", "").toString();
        }
    }

    private JSONObject route(String call, JSONObject request) throws JSONException, ApiError {
        String[] parts = call.split(" ", 2);
        String path = parts[1];
        if (call.equals("GET /app/version")) {
            return new JSONObject().put("version", data.getInt("version"));
        } else if (call.equals("POST /login")) {
            return login(request);
        } else if (call.equals("POST /user")) {
            return register(request);
        } else if (call.equals("POST /user/forget-password")) {
            return forgetPassword(request);
        }
        JSONObject user = sessions.get(request.optString("token"));
        if (user == null) {
            throw new ApiError(401, "請重新登入");
        }
        switch (call) {
            case "POST /user/verify":
                return verify(user, request);
            case "POST /user/presend":
                sendCode(user, request.getString("type"));
                return status(true);
            case "POST /user/update":
                return update(user, request);
            case "GET /locatables":
                return locatables(request);
            case "POST /locatables/demand":
                return demand(user, request);
            case "POST /demands/reject":
                ownDemand(user, request.getInt("demand_id")).put("status", "Rejected");
                return status(true);
            case "POST /orders":
                return order(user, request);
            case "GET /orders":
                return orders(user, request.getInt("page"));
            case "POST /orders/evaluation":
                return evaluate(user, ownOrder(user, request.getInt("demand_id")), request);
            case "GET /appointments":
                return appointments();
            case "POST /appointments/booking":
                return booking(user, request);
            case "POST /appointments/cancel":
                return cancel(user, request);
            case "GET /appointments/bookings":
                return bookings(user, request.getInt("page"));
            case "POST /appointments/evaluation":
                return evaluate(user, ownSlot(user, request.getInt("appointment_id")), request);
        }
        if (parts[0].equals("GET") && path.startsWith("/appointments/provider-info/")) {
            return providerInfo(provider(Integer.parseInt(path.substring(28))));
        } else if (parts[0].equals("GET") && path.matches("/appointments/\\d+")) {
            return schedule(user, provider(Integer.parseInt(path.substring(14))), request);
        }
        throw new ApiError(404, "查無此服務 " + call);
    }

    private static JSONObject status(boolean ok) throws JSONException {
        return new JSONObject().put("status", ok);
    }

    // ---- accounts ----

    private JSONObject userInfo(JSONObject user) throws JSONException {
        String token = Validation.ZconEncode(new JSONObject().put("user_id", String.valueOf(user.getInt("id"))).put("full_name", user.getString("name"))
                .put("gender", user.getString("gender")).put("mobile", user.getString("mobile")).put("email", user.getString("email"))
                .put("session", random.nextInt(Integer.MAX_VALUE)).toString());
        // A session is just the issued token kept in this map. It never expires, and every new
        // login or update adds another token, while the tokens issued before it stay valid.
        sessions.put(token, user);
        return new JSONObject().put("token", token).put("type", user.getBoolean("verified") ? "finished" : "mobile")
                .put("age", user.getInt("age")).put("contact_mobile", user.getString("contact_mobile")).put("contact_name", user.getString("contact_name"));
    }

    private JSONObject login(JSONObject request) throws JSONException, ApiError {
        String name = request.optString("username");
        for (JSONObject user : users) {
            if (!name.isEmpty() && (user.getString("mobile").equals(name) || user.getString("email").equalsIgnoreCase(name))
                    && user.getString("password").equals(request.optString("password"))) {
                return userInfo(user);
            }
        }
        throw new ApiError(401, "帳號或密碼錯誤");
    }

    private static void required(JSONObject request, String... keys) throws ApiError {
        for (String key : keys) {
            if (request.optString(key).trim().isEmpty()) {
                throw new ApiError(422, "請填寫所有必填欄位");
            }
        }
    }

    private JSONObject register(JSONObject request) throws JSONException, ApiError {
        required(request, "mobile", "password", "name", "contact_name", "contact_mobile");
        for (JSONObject user : users) {
            if (user.getString("mobile").equals(request.getString("mobile"))) {
                throw new ApiError(409, "此手機號碼已註冊");
            }
        }
        JSONObject user = new JSONObject().put("id", nextId++).put("verified", false);
        for (String key : new String[]{"mobile", "password", "name", "email", "gender", "contact_name", "contact_mobile"}) {
            user.put(key, request.optString(key));
        }
        user.put("age", request.optInt("age", 18));
        users.add(user);
        sendCode(user, "mobile");
        return userInfo(user);
    }

    private void sms(String mobile, String text) {
        System.out.println("[SMS to " + mobile + "] " + text);
        smsOutbox.put(mobile, text);
    }

    private void sendCode(JSONObject user, String type) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        user.put("code_" + type, code);
        if (type.equals("mobile")) {
            sms(user.getString("mobile"), "您的驗證碼：" + code);
        } else {
            // Codes of any type other than mobile are only printed to the console. No e-mail is
            // sent, and nothing is kept in the outbox.
            System.out.println("[E-mail to " + user.getString("email") + "] 您的驗證碼：" + code);
        }
    }

    private JSONObject verify(JSONObject user, JSONObject request) throws JSONException, ApiError {
        String type = request.getString("type");
        if (!user.has("code_" + type) || !user.getString("code_" + type).equals(request.optString("code"))) {
            throw new ApiError(422, "驗證碼錯誤");
        }
        user.remove("code_" + type);
        if (type.equals("mobile")) {
            user.put("verified", true);
        }
        return status(true);
    }

    private JSONObject forgetPassword(JSONObject request) throws JSONException, ApiError {
        for (JSONObject user : users) {
            if (user.getString("mobile").equals(request.optString("mobile"))) {
                String password = String.format("%06d", random.nextInt(1000000));
                user.put("password", password);
                sms(user.getString("mobile"), "您的新密碼：" + password);
                return status(true);
            }
        }
        throw new ApiError(404, "查無此手機號碼");
    }

    private JSONObject update(JSONObject user, JSONObject request) throws JSONException, ApiError {
        required(request, "name", "contact_name", "contact_mobile");
        for (String key : new String[]{"name", "email", "gender", "contact_name", "contact_mobile"}) {
            user.put(key, request.optString(key));
        }
        user.put("age", request.optInt("age", user.getInt("age")));
        if (!request.optString("password").isEmpty()) {
            user.put("password", request.getString("password"));
        }
        return userInfo(user);
    }

    // ---- map and demands ----

    private JSONObject provider(int id) throws JSONException, ApiError {
        JSONObject provider = find(data.getJSONArray("providers"), "id", id);
        if (provider == null) {
            throw new ApiError(404, "查無此服務者");
        }
        return provider;
    }

    private JSONObject store(int id) throws JSONException {
        return find(data.getJSONArray("stores"), "id", id);
    }

    private static String fullName(JSONObject provider) throws JSONException {
        return provider.getString("first_name") + provider.getString("last_name");
    }

    private JSONArray names(String key) throws JSONException {
        JSONArray names = new JSONArray();
        for (JSONObject item : list(data.getJSONArray(key))) {
            names.put(item.getString("name"));
        }
        return names;
    }

    private JSONObject locatables(JSONObject request) throws JSONException {
        double lat = request.getDouble("lat"), lng = request.getDouble("lng");
        JSONArray near = new JSONArray();
        for (JSONObject store : list(data.getJSONArray("stores"))) {
            // within about 50 km
            if (Math.hypot(store.getDouble("lat") - lat, (store.getDouble("lng") - lng) * Math.cos(Math.toRadians(lat))) < 0.45) {
                near.put(new JSONObject().put("location_id", String.valueOf(store.getInt("id")))
                        .put("lat", String.valueOf(store.getDouble("lat"))).put("lng", String.valueOf(store.getDouble("lng"))));
            }
        }
        return new JSONObject().put("locations", near).put("demand_types", names("categories")).put("provider_levels", names("levels"));
    }

    private static boolean contains(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private JSONObject demand(JSONObject user, JSONObject request) throws JSONException, ApiError {
        JSONArray categories = data.getJSONArray("categories");
        int category = request.getInt("category_id"), level = request.getInt("level_id");
        if (category < 0 || category >= categories.length() || level < 0 || level >= data.getJSONArray("levels").length()) {
            throw new ApiError(422, "請選擇需求類型與服務者等級");
        }
        List<Integer> nearby = new ArrayList<>();
        for (String id : request.optString("locatable_ids").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                nearby.add(Integer.parseInt(id));
            }
        }
        for (JSONObject provider : list(data.getJSONArray("providers"))) {
            boolean near = false;
            for (int location : nearby) {
                near |= contains(provider.getJSONArray("locations"), location);
            }
            if (near && provider.getInt("level") == level && contains(provider.getJSONArray("categories"), categories.getJSONObject(category).getInt("id"))
                    && !rejected(user, provider)) {
                JSONObject demand = new JSONObject().put("id", nextId++).put("user", user.getInt("id")).put("provider", provider.getInt("id"))
                        .put("category", categories.getJSONObject(category).getInt("id")).put("consult_type", request.getInt("consult_type_id"))
                        .put("address", request.optString("address")).put("detail", request.optString("detail")).put("status", "Proposed");
                demands.add(demand);
                JSONObject info = providerInfo(provider).put("demand_id", demand.getInt("id")).put("id", provider.getInt("id"))
                        .put("email", provider.getString("email")).put("price", String.valueOf(level(provider).getInt("price")));
                return new JSONObject().put("is_accept", true).put("provider", new JSONArray().put(info.put("locations", places(provider))));
            }
        }
        return new JSONObject().put("is_accept", false);
    }

    private boolean rejected(JSONObject user, JSONObject provider) throws JSONException {
        for (JSONObject demand : demands) {
            if (demand.getInt("user") == user.getInt("id") && demand.getInt("provider") == provider.getInt("id") && demand.getString("status").equals("Rejected")) {
                return true;
            }
        }
        return false;
    }

    private JSONObject ownDemand(JSONObject user, int id) throws JSONException, ApiError {
        for (JSONObject demand : demands) {
            if (demand.getInt("id") == id && demand.getInt("user") == user.getInt("id")) {
                return demand;
            }
        }
        throw new ApiError(404, "查無此需求單");
    }

    private JSONObject ownOrder(JSONObject user, int demandId) throws JSONException, ApiError {
        for (JSONObject order : orders) {
            if (order.getInt("demand") == demandId && order.getInt("user") == user.getInt("id")) {
                return order;
            }
        }
        throw new ApiError(404, "查無此訂單");
    }

    private JSONObject providerInfo(JSONObject provider) throws JSONException {
        JSONObject info = new JSONObject().put("name", fullName(provider)).put("thumb_avatar", HOST + "/avatars/" + provider.getInt("id") + ".png");
        for (String key : new String[]{"first_name", "last_name", "gender", "job_title", "license", "specialty", "present_job", "education", "experience"}) {
            info.put(key, provider.getString(key));
        }
        return info;
    }

    // ---- orders ----

    private JSONObject order(JSONObject user, JSONObject request) throws JSONException, ApiError {
        if (request.has("demand_id")) {
            JSONObject demand = ownDemand(user, request.getInt("demand_id"));
            if (demand.getString("status").equals("Ordered")) {
                // paying again after an unpaid attempt: the order takes the new code
                ownOrder(user, demand.getInt("id")).put("order_code", request.getString("order_code"));
                return status(true);
            } else if (!demand.getString("status").equals("Proposed")) {
                return status(false);
            }
            int location = request.optInt("location_id", 0);
            if (demand.getInt("consult_type") == 1 && !contains(provider(demand.getInt("provider")).getJSONArray("locations"), location)) {
                throw new ApiError(422, "請選擇諮詢地點");
            }
            demand.put("status", "Ordered");
            orders.add(new JSONObject().put("demand", demand.getInt("id")).put("user", user.getInt("id")).put("provider", demand.getInt("provider"))
                    .put("category", demand.getInt("category")).put("consult_type", demand.getInt("consult_type")).put("location", location)
                    .put("created_at", LocalDateTime.now().format(CREATED)).put("status", "NotPay").put("order_code", request.getString("order_code")));
            return status(true);
        }
        JSONObject slot = ownSlot(user, request.getInt("appointment_id"));
        if (!slot.getString("status").equals("NotPay")) {
            return status(false);
        }
        slot.put("order_code", request.getString("order_code"));
        return status(true);
    }

    private JSONObject page(List<JSONObject> rows, int page) throws JSONException {
        int perPage = data.getInt("per_page");
        int lastPage = Math.max(1, (rows.size() + perPage - 1) / perPage);
        int from = (page - 1) * perPage;
        JSONArray items = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(rows.size(), from + perPage); i++) {
            items.put(rows.get(i));
        }
        return new JSONObject().put("total", rows.size()).put("per_page", perPage).put("current_page", page).put("last_page", lastPage)
                .put("next_page_url", page < lastPage ? "/?page=" + (page + 1) : JSONObject.NULL)
                .put("prev_page_url", page > 1 ? "/?page=" + (page - 1) : JSONObject.NULL)
                .put("from", items.length() > 0 ? from + 1 : JSONObject.NULL).put("to", items.length() > 0 ? from + items.length() : JSONObject.NULL)
                .put("data", items);
    }

    private Object nullable(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    private JSONObject orders(JSONObject user, int page) throws JSONException, ApiError {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : orders) {
            // an order nobody has paid has no label in the app's lists
            if (order.getInt("user") == user.getInt("id") && !order.getString("status").equals("NotPay")) {
                JSONObject provider = provider(order.getInt("provider"));
                JSONObject store = store(order.getInt("location"));
                rows.add(new JSONObject().put("service_provider_code", String.valueOf(order.getInt("demand")))
                        .put("created_at", order.getString("created_at"))
                        .put("consult_method_name", data.getJSONArray("consult_methods").getString(order.getInt("consult_type")))
                        .put("doctor_name", fullName(provider)).put("doctor_title", provider.getString("job_title"))
                        .put("order_type", order.getString("status"))
                        .put("location_name", store == null ? "" : store.getString("name")).put("location_address", store == null ? "" : store.getString("address"))
                        .put("v2_room_id", nullable(order.optString("room", null))).put("v2_password", nullable(order.optString("room_password", null))));
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("created_at")).reversed());
        return page(rows, page);
    }

    private JSONObject evaluate(JSONObject user, JSONObject item, JSONObject request) throws JSONException, ApiError {
        if (!item.getString("status").equals("Evaluation")) {
            throw new ApiError(409, "此訂單目前無法評價");
        }
        item.put("status", "Finish").put("evaluation", new JSONObject().put("id", nextId++)
                .put("score", request.getDouble("score")).put("comment", request.optString("comment")));
        return status(true);
    }

    // ---- appointments ----

    private JSONArray places(JSONObject provider) throws JSONException {
        JSONArray places = new JSONArray();
        for (int i = 0; i < provider.getJSONArray("locations").length(); i++) {
            JSONObject store = store(provider.getJSONArray("locations").getInt(i));
            places.put(new JSONObject().put("id", String.valueOf(store.getInt("id"))).put("name", store.getString("name")).put("address", store.getString("address")));
        }
        return places;
    }

    private JSONObject appointments() throws JSONException {
        JSONArray stores = new JSONArray(), categories = new JSONArray(), providers = new JSONArray();
        for (JSONObject store : list(data.getJSONArray("stores"))) {
            stores.put(new JSONObject().put("id", String.valueOf(store.getInt("id"))).put("name", store.getString("name")).put("address", store.getString("address")));
        }
        for (JSONObject category : list(data.getJSONArray("categories"))) {
            categories.put(new JSONObject().put("id", String.valueOf(category.getInt("id"))).put("name", category.getString("name")));
        }
        for (JSONObject provider : list(data.getJSONArray("providers"))) {
            JSONArray own = new JSONArray();
            for (int i = 0; i < provider.getJSONArray("categories").length(); i++) {
                JSONObject category = find(data.getJSONArray("categories"), "id", provider.getJSONArray("categories").getInt(i));
                own.put(new JSONObject().put("id", String.valueOf(category.getInt("id"))).put("name", category.getString("name")));
            }
            providers.put(new JSONObject().put("id", String.valueOf(provider.getInt("id"))).put("first_name", provider.getString("first_name"))
                    .put("last_name", provider.getString("last_name")).put("job_title", provider.getString("job_title"))
                    .put("thumb_avatar", HOST + "/avatars/" + provider.getInt("id") + ".png")
                    .put("locations", places(provider)).put("doctor_categories", own));
        }
        return new JSONObject().put("stores", stores).put("categories", categories).put("providers", providers);
    }

    private JSONObject schedule(JSONObject user, JSONObject provider, JSONObject request) throws JSONException {
        LocalDateTime now = LocalDateTime.now();
        LocalDate last = LocalDate.now().plusDays(request.getInt("days"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject slot : slots) {
            LocalDateTime start = LocalDateTime.parse(slot.getString("start"), TIME);
            boolean mine = slot.optInt("user", -1) == user.getInt("id");
            if (slot.getInt("provider") == provider.getInt("id") && start.isAfter(now) && !start.toLocalDate().isAfter(last)
                    && (!slot.has("user") || mine)) {
                rows.add(new JSONObject().put("id", String.valueOf(slot.getInt("id"))).put("status", mine ? slot.getString("status") : JSONObject.NULL)
                        .put("start_time", slot.getString("start")).put("duration", String.valueOf(slot.getInt("duration")))
                        .put("price", String.valueOf(slot.getInt("price")))
                        .put("consult_method_id", mine ? String.valueOf(slot.getInt("consult_type")) : JSONObject.NULL));
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("start_time")));
        return page(rows, request.getInt("page"));
    }

    private JSONObject slotById(int id) throws ApiError, JSONException {
        for (JSONObject slot : slots) {
            if (slot.getInt("id") == id) {
                return slot;
            }
        }
        throw new ApiError(404, "查無此預約時段");
    }

    private JSONObject ownSlot(JSONObject user, int id) throws JSONException, ApiError {
        JSONObject slot = slotById(id);
        if (slot.optInt("user", -1) != user.getInt("id")) {
            throw new ApiError(404, "查無此預約");
        }
        return slot;
    }

    private JSONObject booking(JSONObject user, JSONObject request) throws JSONException, ApiError {
        JSONObject slot = slotById(request.getInt("appointment_id"));
        if (!slot.has("user")) {
            int consultType = request.getInt("consult_type_id");
            int location = request.optInt("location_id", 0);
            if (!contains(provider(slot.getInt("provider")).getJSONArray("locations"), location)) {
                throw new ApiError(422, "請選擇諮詢地點");
            }
            slot.put("user", user.getInt("id")).put("status", "NotPay").put("consult_type", consultType).put("location", location);
            return status(true);
        }
        // the slot is not free to book; only the payment provider pays a booking
        return status(false);
    }

    private JSONObject cancel(JSONObject user, JSONObject request) throws JSONException, ApiError {
        JSONObject slot = ownSlot(user, request.getInt("appointment_id"));
        if (!slot.getString("status").equals("NotPay")) {
            return status(false);
        }
        for (String key : new String[]{"user", "status", "consult_type", "location", "order_code"}) {
            slot.remove(key);
        }
        return status(true);
    }

    private JSONObject bookings(JSONObject user, int page) throws JSONException, ApiError {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject slot : slots) {
            if (slot.optInt("user", -1) == user.getInt("id")) {
                JSONObject provider = provider(slot.getInt("provider"));
                JSONObject store = store(slot.getInt("location"));
                JSONObject evaluation = slot.optJSONObject("evaluation");
                rows.add(new JSONObject().put("id", String.valueOf(slot.getInt("id"))).put("name", fullName(provider))
                        .put("job_title", provider.getString("job_title")).put("start_time", slot.getString("start"))
                        .put("price", String.valueOf(slot.getInt("price"))).put("thumb_avatar", HOST + "/avatars/" + provider.getInt("id") + ".png")
                        .put("duration", String.valueOf(slot.getInt("duration"))).put("status", slot.getString("status"))
                        .put("consult_method_id", String.valueOf(slot.getInt("consult_type")))
                        .put("consult_method_name", data.getJSONArray("consult_methods").getString(slot.getInt("consult_type")))
                        .put("location_id", String.valueOf(slot.getInt("location"))).put("location_name", store == null ? "" : store.getString("name"))
                        .put("location_address", store == null ? "" : store.getString("address"))
                        .put("v2_room_id", nullable(slot.optString("room", null))).put("v2_room_password", nullable(slot.optString("room_password", null)))
                        .put("evaluation_id", evaluation == null ? JSONObject.NULL : String.valueOf(evaluation.getInt("id")))
                        .put("evaluation_score", evaluation == null ? "0" : String.valueOf(evaluation.getDouble("score")))
                        .put("evaluation_comment", evaluation == null ? "" : evaluation.getString("comment")));
            }
        }
        rows.sort(Comparator.comparing((JSONObject row) -> row.optString("start_time")).reversed());
        return page(rows, page);
    }
}
