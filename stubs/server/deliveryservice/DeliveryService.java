// Stand-in for the shop's delivery service (local delivery, store pickup and the zipcode check),
// which cannot be had here. It runs on loopback and answers from its data file, service-data.json
// (zones by zipcode and by distance from a centre, stores with their blackout weekdays, weekly
// slots, an override date, how many days ahead are offered), and from what each request asks. It
// also serves the files of files/ (images the app shows). Start: DeliveryService.main(port).
package deliveryservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeliveryService {
    private static final String[] WEEKDAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private final HttpServer server;
    private final JsonObject data;
    private final Path files;
    /** Method and path of every request answered, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private static final class Answer extends Exception {
        final int status;

        Answer(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public DeliveryService(Path dir, int port) throws IOException {
        data = JsonParser.parseString(Files.readString(dir.resolve("service-data.json"))).getAsJsonObject();
        files = dir.resolve("files");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private static DeliveryService running;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        running(port);
        System.out.println("Delivery service stand-in on http://127.0.0.1:" + port + "/");
    }

    /** The service of this process, started on the port at the first call. */
    public static synchronized DeliveryService running(int port) throws IOException {
        if (running == null) {
            running = new DeliveryService(Path.of("stubs/server"), port);
        }
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        try {
            if (path.startsWith("/files/")) {
                Path file = files.resolve(path.substring("/files/".length())).normalize();
                if (!file.startsWith(files) || !Files.isRegularFile(file)) {
                    throw new Answer(404, "No such file");
                }
                send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
                return;
            }
            JsonObject request = body(exchange);
            String locationId = query(exchange, "location_id");
            JsonObject answer;
            switch (path) {
                case "/zipcode/check": answer = checkZipcode(request); break;
                case "/delivery/zipcode": answer = slots(zoneByZipcode(cart(request).get("zipcode").getAsString())); break;
                case "/delivery/location": answer = slots(zoneByPoint(cart(request))); break;
                case "/delivery/dates": answer = dates(find("zones", locationId)); break;
                case "/pickup/locations": answer = stores(cart(request).get("limit").getAsInt()); break;
                case "/pickup/slots": answer = slots(find("stores", locationId)); break;
                case "/pickup/dates": answer = dates(find("stores", locationId)); break;
                default: throw new Answer(404, "Unknown request " + path);
            }
            sendJson(exchange, 200, answer);
        } catch (Answer e) {
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            sendJson(exchange, e.status, error);
        } catch (RuntimeException e) {
            sendJson(exchange, 400, new JsonObject());
        }
    }

    private JsonObject checkZipcode(JsonObject request) throws Answer {
        if (!data.getAsJsonArray("app_ids").contains(request.get("appid"))) {
            throw new Answer(403, "Unknown app id " + request.get("appid"));
        }
        String zipcode = request.has("zipcode") ? request.get("zipcode").getAsString().trim() : "";
        if (zipcode.isEmpty()) {
            throw new Answer(400, "Please send a zipcode.");
        }
        if (!"products".equals(request.get("checktype").getAsString())) {
            throw new Answer(400, "Unknown check type " + request.get("checktype"));
        }
        JsonObject answer = new JsonObject();
        try {
            JsonObject zone = zoneByZipcode(zipcode);
            answer.addProperty("status", "success");
            answer.addProperty("message", "We deliver to " + zipcode + " (" + zone.get("name").getAsString() + ").");
        } catch (Answer e) {
            answer.addProperty("status", "unavailable");
            answer.addProperty("message", e.getMessage());
        }
        return answer;
    }

    /** The request, once it is known to carry a cart with at least one line. */
    private JsonObject cart(JsonObject request) throws Answer {
        if (!request.has("cart") || request.getAsJsonArray("cart").isEmpty()) {
            throw new Answer(400, "Your cart is empty.");
        }
        return request;
    }

    /** An empty zipcode means the shop's default zone, for shops that hide the zipcode. */
    private JsonObject zoneByZipcode(String zipcode) throws Answer {
        if (zipcode.isEmpty()) {
            return find("zones", data.get("default_zone").getAsString());
        }
        for (JsonElement zone : data.getAsJsonArray("zones")) {
            if (zone.getAsJsonObject().getAsJsonArray("zipcodes").contains(new JsonPrimitive(zipcode))) {
                return zone.getAsJsonObject();
            }
        }
        throw new Answer(404, "Sorry, we do not deliver to " + zipcode + " yet.");
    }

    private JsonObject zoneByPoint(JsonObject request) throws Answer {
        double latitude = request.get("latitude").getAsDouble();
        double longitude = request.get("longitude").getAsDouble();
        for (JsonElement element : data.getAsJsonArray("zones")) {
            JsonObject zone = element.getAsJsonObject();
            JsonArray center = zone.getAsJsonArray("center");
            if (distanceKm(latitude, longitude, center.get(0).getAsDouble(), center.get(1).getAsDouble())
                    <= zone.get("radius_km").getAsDouble()) {
                return zone;
            }
        }
        throw new Answer(404, "Sorry, we do not deliver to that address yet.");
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject find(String kind, String id) throws Answer {
        for (JsonElement element : data.getAsJsonArray(kind)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new Answer(404, "Unknown location " + id);
    }

    /** A zone's or a store's weekly slots, every weekday listed, with its override date. */
    private JsonObject slots(JsonObject place) {
        JsonObject answer = new JsonObject();
        answer.addProperty("location_id", place.get("id").getAsString());
        JsonArray slots = new JsonArray();
        for (String weekday : WEEKDAYS) {
            JsonObject slot = new JsonObject();
            slot.addProperty("day", weekday);
            slot.add("times", times(place, weekday));
            slots.add(slot);
        }
        answer.add("slots", slots);
        if (place.has("override")) {
            answer.add("override", place.get("override"));
        }
        answer.add("slot_config", data.get("slot_config"));
        return answer;
    }

    private static JsonArray times(JsonObject place, String weekday) {
        JsonObject slots = place.getAsJsonObject("slots");
        return slots.has(weekday) ? slots.getAsJsonArray(weekday) : new JsonArray();
    }

    /** The next days_ahead days, from today, that have times and are no blackout day. */
    private JsonObject dates(JsonObject place) {
        JsonArray dates = new JsonArray();
        LocalDate today = LocalDate.now();
        JsonObject override = place.has("override") ? place.getAsJsonObject("override") : null;
        for (int i = 0; i < data.get("days_ahead").getAsInt(); i++) {
            LocalDate day = today.plusDays(i);
            String weekday = day.getDayOfWeek().name().toLowerCase(Locale.US);
            boolean blackout = place.has("blackout_days")
                    && place.getAsJsonArray("blackout_days").contains(new JsonPrimitive(weekday));
            boolean overridden = override != null && override.get("date").getAsString().equals(day.toString());
            if (overridden || (!blackout && !times(place, weekday).isEmpty())) {
                dates.add(day.toString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("dates", dates);
        return answer;
    }

    private JsonObject stores(int limit) {
        JsonArray stores = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("stores")) {
            if (limit > 0 && stores.size() == limit) {
                break;
            }
            JsonObject store = element.getAsJsonObject().deepCopy();
            store.remove("slots");
            store.remove("override");
            stores.add(store);
        }
        JsonObject answer = new JsonObject();
        answer.add("locations", stores);
        return answer;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
