// Stands in for the car2share backend (REST, JSON): a small working replacement on 127.0.0.1 with an
// in-memory store seeded from stubs/server/data/backend.json (booking times there are minutes from the start).
package de.welvitor.car2share.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    private static final Pattern OR = Pattern.compile("\\$or\\[(\\d+)]\\[(\\w+)]");
    private static final Pattern SORT = Pattern.compile("sort\\[(\\w+)]");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final double MAX_UNLOCK_DISTANCE_METERS = 500;

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data/backend.json"))).getAsJsonObject();
        ZonedDateTime now = ZonedDateTime.now();
        for (JsonObject booking : objects("bookings")) {
            seedDates(booking, now);
        }
        // The default executor is a single thread, so the store is never touched concurrently.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("car2share backend: " + backend.getBaseUrl());
        for (JsonObject user : backend.objects("users")) {
            System.out.println(string(user, "email") + " / " + string(user, "password"));
        }
    }

    /**
     * startMinutes and endMinutes become startDate and endDate in the app's format; "today" keeps the start
     * inside the current day, moving the end along.
     */
    private static void seedDates(JsonObject booking, ZonedDateTime now) {
        ZonedDateTime start = now.plusMinutes(booking.remove("startMinutes").getAsLong());
        ZonedDateTime end = now.plusMinutes(booking.remove("endMinutes").getAsLong());
        JsonElement today = booking.remove("today");
        if (today != null && today.getAsBoolean()) {
            ZonedDateTime day = now.toLocalDate().atStartOfDay(now.getZone());
            ZonedDateTime kept = start.isBefore(day) ? day : start.isBefore(day.plusDays(1)) ? start : day.plusDays(1).minusMinutes(1);
            end = end.plus(Duration.between(start, kept));
            start = kept;
        }
        booking.addProperty("startDate", DATE.format(start));
        booking.addProperty("endDate", DATE.format(end));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        JsonElement answer;
        try {
            answer = route(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Failure failure) {
            status = failure.status;
            answer = error(failure.getMessage());
        } catch (RuntimeException e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            answer = error("INTERNAL_SERVER_ERROR");
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/version")) {
            JsonObject version = new JsonObject();
            version.add("version", data.get("version"));
            return version;
        }
        if (method.equals("POST") && path.equals("/users/auth")) {
            return authenticate(json(body));
        }
        JsonObject user = sessions.get(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            throw new Failure(HttpURLConnection.HTTP_UNAUTHORIZED, "HTTP_ACCESS_DENIED");
        }
        String[] segments = path.substring(1).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (method + " " + segments[0] + (segments.length == 1 ? "" : segments.length == 2 ? " id" : " id " + segments[2])) {
            case "GET users":
                return drivers(user);
            case "PUT users id":
                return editUser(find("users", segments[1]), json(body));
            case "GET locations":
                return data.get("locations");
            case "GET vehicles":
                return list("vehicles", query);
            case "GET gasolinecards":
                return list("gasolinecards", query);
            case "GET bookings":
                return bookings(query);
            case "PUT bookings id":
                return update(find("bookings", segments[1]), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            case "PUT bookings id release":
                return release(find("bookings", segments[1]), json(body));
            case "PUT bookings id return":
                return finish(find("bookings", segments[1]), json(body));
            case "PUT bookings id unlockvehicle":
                return unlock(find("bookings", segments[1]), json(body));
            case "PUT bookings id lockvehicle":
                return lock(find("bookings", segments[1]));
            case "GET bookings id getvehiclestate":
                return vehicle(find("bookings", segments[1])).get("state");
            default:
                throw new Failure(HttpURLConnection.HTTP_NOT_FOUND, "HTTP_NOT_FOUND");
        }
    }

    private JsonObject authenticate(JsonObject credentials) {
        for (JsonObject user : objects("users")) {
            if (string(user, "email").equalsIgnoreCase(string(credentials, "email"))
                    && string(user, "password").equals(string(credentials, "password"))) {
                byte[] bytes = new byte[24];
                random.nextBytes(bytes);
                String id = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                sessions.put(id, user);
                JsonObject token = new JsonObject();
                token.addProperty("_id", id);
                token.add("user", withoutPassword(user));
                token.add("company", find("companies", string(user, "companyId")));
                return token;
            }
        }
        throw new Failure(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid_credentials");
    }

    /** Drivers are the users of the caller's company without the disponent permission. */
    private JsonArray drivers(JsonObject caller) {
        JsonArray drivers = new JsonArray();
        for (JsonObject user : objects("users")) {
            if (string(user, "companyId").equals(string(caller, "companyId"))
                    && !user.getAsJsonArray("permissions").contains(new JsonPrimitive("daimlerDisponent"))) {
                drivers.add(withoutPassword(user));
            }
        }
        return drivers;
    }

    private JsonObject editUser(JsonObject user, JsonObject sent) {
        if (sent.has("tasks")) {
            user.add("tasks", sent.get("tasks"));
        }
        JsonObject android = object(sent, "extended", "Android");
        if (android.has("fcmToken")) {
            object(user, "extended", "Android").add("fcmToken", android.get("fcmToken"));
        }
        return withoutPassword(user);
    }

    private JsonArray list(String kind, Map<String, String> query) {
        JsonArray found = new JsonArray();
        for (JsonObject item : objects(kind)) {
            if ((!"true".equals(query.get("active")) || flag(item, "active"))
                    && ("true".equals(query.get("includeRental")) || !flag(item, "rental"))) {
                found.add(item);
            }
        }
        return found;
    }

    /** Plain keys must all match; $or[n][field] groups match when any group does; sort[field]=1 or -1. */
    private JsonArray bookings(Map<String, String> query) {
        Map<String, String> all = new HashMap<>();
        Map<String, Map<String, String>> any = new TreeMap<>();
        Comparator<JsonObject> order = null;
        for (Map.Entry<String, String> entry : query.entrySet()) {
            Matcher or = OR.matcher(entry.getKey());
            Matcher sort = SORT.matcher(entry.getKey());
            if (or.matches()) {
                any.computeIfAbsent(or.group(1), key -> new HashMap<>()).put(or.group(2), entry.getValue());
            } else if (sort.matches()) {
                String field = sort.group(1);
                order = Comparator.comparing(booking -> OffsetDateTime.parse(string(booking, field)).toInstant());
                order = entry.getValue().equals("-1") ? order.reversed() : order;
            } else {
                all.put(entry.getKey(), entry.getValue());
            }
        }
        List<JsonObject> found = objects("bookings");
        found.removeIf(booking -> !matches(booking, all) || !(any.isEmpty() || any.values().stream().anyMatch(group -> matches(booking, group))));
        if (order != null) {
            found.sort(order);
        }
        JsonArray answer = new JsonArray();
        found.forEach(answer::add);
        return answer;
    }

    /** Multipart update; a part named a[b][c] sets the nested field. JSON parts (Booleans) are parsed, text parts (Strings) taken as they are. */
    private JsonObject update(JsonObject booking, String contentType, String body) {
        requireState(booking, "created");
        for (String part : body.split(Pattern.quote("--" + contentType.substring(contentType.indexOf("boundary=") + 9)))) {
            Matcher name = PART_NAME.matcher(part);
            int content = part.indexOf("\r\n\r\n");
            if (content >= 0 && name.find()) {
                String[] keys = name.group(1).replace("]", "").split("\\[");
                String[] parents = Arrays.copyOf(keys, keys.length - 1);
                String value = part.substring(content + 4).replaceFirst("\r\n$", "");
                object(booking, parents).add(keys[keys.length - 1], part.substring(0, content).contains("application/json")
                        ? JsonParser.parseString(value) : new JsonPrimitive(value));
            }
        }
        return booking;
    }

    private JsonObject release(JsonObject booking, JsonObject sent) {
        requireState(booking, "created");
        booking.addProperty("state", "keyreleased");
        if (sent.has("startDate")) {
            booking.add("startDate", sent.get("startDate"));
        }
        booking.add("startMileage", vehicle(booking).getAsJsonObject("state").get("mileage"));
        JsonObject bluetoothToken = object(booking, "extended", "Invers", "bluetoothtoken");
        bluetoothToken.addProperty("token", randomBase64(64));
        bluetoothToken.addProperty("sessionKey", randomBase64(16));
        return booking;
    }

    private JsonObject finish(JsonObject booking, JsonObject sent) {
        requireState(booking, "keyreleased");
        booking.addProperty("state", "returned");
        for (String field : new String[]{"endDate", "endMileage", "vehicleStatus"}) {
            if (sent.has(field)) {
                booking.add(field, sent.get(field));
            }
        }
        return booking;
    }

    /** A known position (not 0/0) farther than 500 m from the vehicle is refused. */
    private JsonObject unlock(JsonObject booking, JsonObject sent) {
        requireState(booking, "keyreleased");
        JsonObject vehicle = vehicle(booking);
        JsonObject user = object(sent, "extended", "Invers", "user");
        double lat = user.has("lat") ? user.get("lat").getAsDouble() : 0;
        double lon = user.has("lon") ? user.get("lon").getAsDouble() : 0;
        JsonObject position = vehicle.getAsJsonObject("position");
        if ((lat != 0 || lon != 0) && distanceMeters(lat, lon, position.get("lat").getAsDouble(),
                position.get("lon").getAsDouble()) > MAX_UNLOCK_DISTANCE_METERS) {
            throw new Failure(HttpURLConnection.HTTP_BAD_REQUEST, "too_far_from_vehicle_title");
        }
        vehicle.getAsJsonObject("state").addProperty("central_lock", "unlocked");
        return booking;
    }

    private JsonObject lock(JsonObject booking) {
        requireState(booking, "keyreleased");
        vehicle(booking).getAsJsonObject("state").addProperty("central_lock", "locked");
        return booking;
    }

    private static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private JsonObject vehicle(JsonObject booking) {
        return find("vehicles", string(booking, "vehicleId"));
    }

    private static void requireState(JsonObject booking, String state) {
        if (!state.equals(string(booking, "state"))) {
            throw new Failure(HttpURLConnection.HTTP_BAD_REQUEST, "wrongState");
        }
    }

    private JsonObject find(String kind, String id) {
        for (JsonObject item : objects(kind)) {
            if (string(item, "_id").equals(id)) {
                return item;
            }
        }
        throw new Failure(HttpURLConnection.HTTP_NOT_FOUND, "HTTP_NOT_FOUND");
    }

    private List<JsonObject> objects(String kind) {
        List<JsonObject> objects = new ArrayList<>();
        data.getAsJsonArray(kind).forEach(element -> objects.add(element.getAsJsonObject()));
        return objects;
    }

    /** Walks down the keys, creating the objects that are missing. */
    private static JsonObject object(JsonObject parent, String... keys) {
        for (String key : keys) {
            if (!(parent.get(key) instanceof JsonObject)) {
                parent.add(key, new JsonObject());
            }
            parent = parent.getAsJsonObject(key);
        }
        return parent;
    }

    private static boolean matches(JsonObject item, Map<String, String> fields) {
        return fields.entrySet().stream().allMatch(field -> field.getValue().equals(string(item, field.getKey())));
    }

    private static String string(JsonObject item, String key) {
        return item.get(key) == null || item.get(key).isJsonNull() ? null : item.get(key).getAsString();
    }

    private static boolean flag(JsonObject item, String key) {
        return item.has(key) && item.get(key).getAsBoolean();
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject json(String body) {
        return body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static JsonObject error(String key) {
        JsonObject error = new JsonObject();
        error.addProperty("error", key);
        return error;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private String randomBase64(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String error) {
            super(error);
            this.status = status;
        }
    }
}
