/*
 * Sends the cart together with a zipcode, a map position or a store id to the delivery service,
 * and turns its JSON answers into slots, pickup stores or available dates. The public methods
 * build a body or a query and pass a path and a parser to post or get. Those resolve the path
 * against AppConfig.API_BASE_URL and hand the request to send. send runs the call on OkHttp's
 * worker threads and reads the body there. It then posts to the main thread, where deliver parses
 * the answer and calls onSuccess or onError. The client, handler and DATE_FORMAT are static and
 * shared by every caller.
 */
package app.delivery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import callback.ResultCallback;

import com.google.android.gms.maps.model.LatLng;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AvailableDates;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the delivery service at AppConfig.API_BASE_URL. Every answer is parsed and handed to
 * its callback on the main thread; a failure without a message from the server is reported as
 * "generic".
 */
public class DeliveryRepository {
    /** Format of the service's dates, e.g. "2026-12-24". Use on the main thread only. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * This is the onError text whenever the call fails, the answer is not JSON or has no usable
     * message, or parsing throws; StoreListActivity compares against this text.
     */
    static final String GENERIC_ERROR = "generic";
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * A single client serves all requests, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Every callback goes through this main-looper handler, so onSuccess and onError may touch
     * views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Holds the result of parseSlots or parseLocations, and each parser fills only its own fields.
     * After parseSlots, locations stays null. After parseLocations, timeSlots is empty and the
     * slot fields are null.
     */
    public static class DeliveryData {
        public List<TimeSlot> timeSlots = new ArrayList<>();
        /**
         * Set only when the answer has an "override" object, and always together with
         * overrideDate; otherwise both stay null.
         */
        public TimeSlot overrideSlot;
        public Date overrideDate;
        public List<PickupLocation> locations;
        /**
         * The server's "slot_config" object as sent, or null when it is absent or not an object.
         */
        public JSONObject slotConfig;
        /**
         * The answer's required location_id, which is also copied into every TimeSlot built from
         * that answer.
         */
        public String deliveryLocationId;
    }

    /** The times offered on one weekday, or on the override date. */
    public static class TimeSlot {
        private final String day;
        private final List<String> times;
        private final String locationId;

        TimeSlot(String day, List<String> times, String locationId) {
            this.day = day;
            this.times = times;
            this.locationId = locationId;
        }

        /** Lowercase English weekday, e.g. "monday". */
        public String getDay() {
            return day;
        }

        public List<String> getTimes() {
            return times;
        }

        public String getLocationId() {
            return locationId;
        }
    }

    /**
     * One entry of the "locations" array. address2 and state become empty strings when they are
     * omitted, while every other address field must be present.
     */
    public static class PickupLocation {
        public String locationId;
        public String company;
        public String address1;
        public String address2;
        public String city;
        public String state;
        public String postalCode;
        public String country;
        /** Lowercase weekdays on which the store takes no pickups. */
        public final List<String> blackoutDays = new ArrayList<>();

        public String getId() {
            return locationId;
        }

        public String getCompany() {
            return company;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZipcode() {
            return postalCode;
        }

        public String getCountry() {
            return country;
        }
    }

    /**
     * Turns a successful answer's JSON into the callback's result; any exception it throws becomes
     * a "generic" error in deliver.
     */
    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException, ParseException;
    }

    /**
     * Posts app_id, cart and zipcode, and parses the answer into time slots.
     */
    public static void checkZipcode(Context context, String zipcode, ResultCallback<DeliveryData> callback, JSONArray cartItems) {
        post("delivery/zipcode", body(cartItems, "zipcode", zipcode), DeliveryRepository::parseSlots, callback);
    }

    public static void checkLocation(Context context, LatLng latLng, ResultCallback<DeliveryData> callback, JSONArray cartItems) {
        // The body ends up as app_id, cart, latitude and longitude, all at the top level of one
        // object.
        JSONObject body = body(cartItems, "latitude", latLng.latitude);
        post("delivery/location", put(body, "longitude", latLng.longitude), DeliveryRepository::parseSlots, callback);
    }

    public static void fetchDeliveryDates(ResultCallback<AvailableDates> callback, String deliveryLocationId) {
        get("delivery/dates", deliveryLocationId, DeliveryRepository::parseDates, callback);
    }

    /** The pickup stores for the cart; a limit of 0 asks for all of them. */
    public static void fetchPickupLocations(ResultCallback<DeliveryData> callback, int limit, JSONArray cartItems) {
        // The limit is sent as it is; the answer fills only DeliveryData.locations.
        post("pickup/locations", body(cartItems, "limit", limit), DeliveryRepository::parseLocations, callback);
    }

    /**
     * Uses the same parser as the zipcode check, so a store's slots and any override arrive in the
     * same fields.
     */
    public static void fetchPickupSlots(Context context, String locationId, ResultCallback<DeliveryData> callback) {
        get("pickup/slots", locationId, DeliveryRepository::parseSlots, callback);
    }

    public static void fetchPickupDates(ResultCallback<AvailableDates> callback, String locationId) {
        get("pickup/dates", locationId, DeliveryRepository::parseDates, callback);
    }

    /**
     * The weekday must be lowercase English, because parseLocations lowercases blackout days;
     * "Monday" would never match.
     */
    public static boolean isBlackoutDay(PickupLocation location, String weekday) {
        return location.blackoutDays.contains(weekday);
    }

    /**
     * Type 1 means delivery and 2 means pickup. Every other value, including 0 or a negative
     * number, counts as shipping.
     */
    public static String getCheckoutMethod(int deliveryType) {
        switch (deliveryType) {
            case 1:
                return "delivery";
            case 2:
                return "pickup";
            default:
                return "shipping";
        }
    }

    /**
     * Every POST body starts with app_id and cart, followed by the caller's key and value.
     */
    private static JSONObject body(JSONArray cartItems, String key, Object value) {
        JSONObject body = put(new JSONObject(), "app_id", AppConfig.APP_ID);
        return put(put(body, "cart", cartItems), key, value);
    }

    /**
     * Turns the checked JSONException from JSONObject.put into an unchecked one, so body building
     * needs no try. put throws for a null key or a non-finite number, such as a NaN latitude.
     */
    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static <T> void post(String path, JSONObject body, Parser<T> parser, ResultCallback<T> callback) {
        // resolve treats the path as relative. A base ending in "api/" plus "delivery/zipcode"
        // ends in "api/delivery/zipcode", but a base ending in "api" would lose that last segment,
        // which is why the base must end with "/".
        Request request = new Request.Builder().url(HttpUrl.get(AppConfig.API_BASE_URL).resolve(path))
                .post(RequestBody.create(body.toString(), JSON_TYPE)).build();
        send(request, parser, callback);
    }

    private static <T> void get(String path, String locationId, Parser<T> parser, ResultCallback<T> callback) {
        // location_id is added as an encoded query parameter; a null id adds the bare name with no
        // value.
        HttpUrl url = HttpUrl.get(AppConfig.API_BASE_URL).resolve(path).newBuilder()
                .addQueryParameter("location_id", locationId).build();
        send(new Request.Builder().url(url).build(), parser, callback);
    }

    private static <T> void send(Request request, Parser<T> parser, ResultCallback<T> callback) {
        // enqueue returns at once. Both methods below run on an OkHttp worker thread, and each
        // path ends in a single post to MAIN.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(GENERIC_ERROR));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                // The body is read here, off the main thread, because string() blocks on the
                // network. try-with-resources closes the body, which frees the connection.
                try (ResponseBody body = response.body()) {
                    text = body.string();
                } catch (IOException e) {
                    // A body that cannot be read is reported like a failed call, as "generic".
                    onFailure(call, e);
                    return;
                }
                // Only the status flag and the text cross to the main thread, since the response
                // is already closed.
                boolean successful = response.isSuccessful();
                MAIN.post(() -> deliver(successful, text, parser, callback));
            }
        });
    }

    /**
     * Runs on the main thread, which also keeps DATE_FORMAT's rule. Error answers must be JSON as
     * well. An error whose "message" is "Zipcode not served" gives onError("Zipcode not served"),
     * while an empty or missing message, or a body that is not JSON, gives "generic".
     */
    private static <T> void deliver(boolean successful, String text, Parser<T> parser, ResultCallback<T> callback) {
        T result;
        try {
            JSONObject json = new JSONObject(text);
            if (!successful) {
                String message = json.optString("message");
                callback.onError(message.isEmpty() ? GENERIC_ERROR : message);
                return;
            }
            result = parser.parse(json);
        } catch (JSONException | ParseException e) {
            callback.onError(GENERIC_ERROR);
            return;
        }
        // onSuccess is called outside the try, so an exception thrown by the callback itself never
        // turns into onError.
        callback.onSuccess(result);
    }

    /**
     * location_id and slots are required, and a missing one gives "generic". Days are lowercased
     * with Locale.US, so they match getDay's form whatever the device language is.
     */
    private static DeliveryData parseSlots(JSONObject json) throws JSONException, ParseException {
        DeliveryData data = new DeliveryData();
        data.deliveryLocationId = json.getString("location_id");
        data.slotConfig = json.optJSONObject("slot_config");
        JSONArray slots = json.getJSONArray("slots");
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.getJSONObject(i);
            data.timeSlots.add(new TimeSlot(slot.getString("day").toLowerCase(Locale.US),
                    strings(slot.getJSONArray("times")), data.deliveryLocationId));
        }
        JSONObject override = json.optJSONObject("override");
        if (override != null) {
            data.overrideDate = DATE_FORMAT.parse(override.getString("date"));
            // The weekday is derived from the date. "2026-12-24" parses to a Thursday, so the
            // slot's day is "thursday"; EEEE with Locale.US gives English names on any device.
            String day = new SimpleDateFormat("EEEE", Locale.US).format(data.overrideDate).toLowerCase(Locale.US);
            data.overrideSlot = new TimeSlot(day, strings(override.getJSONArray("times")), data.deliveryLocationId);
        }
        return data;
    }

    /**
     * Each store needs id, company, address1, city, postal_code and country. If one store lacks
     * any of them, the whole answer fails.
     */
    private static DeliveryData parseLocations(JSONObject json) throws JSONException {
        DeliveryData data = new DeliveryData();
        data.locations = new ArrayList<>();
        JSONArray locations = json.getJSONArray("locations");
        for (int i = 0; i < locations.length(); i++) {
            JSONObject store = locations.getJSONObject(i);
            PickupLocation location = new PickupLocation();
            location.locationId = store.getString("id");
            location.company = store.getString("company");
            location.address1 = store.getString("address1");
            location.address2 = store.optString("address2");
            location.city = store.getString("city");
            location.state = store.optString("state");
            location.postalCode = store.getString("postal_code");
            location.country = store.getString("country");
            // blackout_days may be absent; strings returns an empty list for a null array.
            for (String day : strings(store.optJSONArray("blackout_days"))) {
                location.blackoutDays.add(day.toLowerCase(Locale.US));
            }
            data.locations.add(location);
        }
        return data;
    }

    /**
     * Each date becomes a Calendar at local midnight of that day. A single malformed date throws
     * ParseException, and the whole answer becomes "generic".
     */
    private static AvailableDates parseDates(JSONObject json) throws JSONException, ParseException {
        AvailableDates dates = new AvailableDates();
        for (String date : strings(json.getJSONArray("dates"))) {
            Calendar day = Calendar.getInstance();
            day.setTime(DATE_FORMAT.parse(date));
            dates.days.add(day);
        }
        return dates;
    }

    /**
     * Accepts a null array and returns an empty list for it.
     */
    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }
}
