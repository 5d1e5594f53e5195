/*
 * Calls DeliveryRepository's static request methods directly and checks how each server answer is
 * parsed into DeliveryData, AvailableDates or an error message. Every request goes through
 * answer(), which idles until either callback has stored a value. cast() adapts the one Object
 * callback to whatever result type each method declares. setUp builds a one-item cart for the
 * requests that send a cart.
 */
package app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import callback.ResultCallback;

import com.google.android.gms.maps.model.LatLng;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AvailableDates;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.function.Consumer;

import testing.App;
import testing.AppTestRunner;

/** The delivery service's answers as the repository reads them, against the stand-in. */
@RunWith(AppTestRunner.class)
public class DeliveryRepositoryTest {
    /**
     * The cart sent with zipcode and pickup location requests; setUp adds one item, and a test
     * that passes an empty array instead gets the empty-cart refusal.
     */
    private final JSONArray cart = new JSONArray();
    /**
     * Holds whichever callback fired last: the data on success, or the message on error.
     */
    private Object result;

    @Before
    public void setUp() throws Exception {
        App.service();
        cart.put(new JSONObject().put("product_id", "p1").put("quantity", 1));
    }

    /** Sends a request and waits for its answer: the parsed data, or the error message. */
    private Object answer(Consumer<ResultCallback<Object>> request) throws Exception {
        // Reset first so the wait cannot end on the previous request's result; a request must
        // answer with a non-null value, since only that ends the wait.
        result = null;
        request.accept(new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                result = data;
            }

            @Override
            public void onError(String message) {
                result = message;
            }
        });
        App.idleUntil(() -> result != null);
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResultCallback<T> cast(ResultCallback<Object> callback) {
        // ResultCallback<Object> cannot be cast straight to ResultCallback<T>, so the cast goes
        // through the wildcard type; it holds because the Object callback accepts any result.
        return (ResultCallback<T>) (ResultCallback<?>) callback;
    }

    @Test
    public void aZoneAnswerGivesItsWeeklySlotsAndTheOverrideDay() throws Exception {
        DeliveryRepository.DeliveryData data = (DeliveryRepository.DeliveryData) answer(callback ->
                DeliveryRepository.checkZipcode(RuntimeEnvironment.getApplication(), "248003", cast(callback), cart));
        assertEquals("zone-dehradun", data.deliveryLocationId);
        // Seven weekly slots run from Monday, and the Sunday slot at index 6 exists but has no
        // times.
        assertEquals(7, data.timeSlots.size());
        assertEquals("monday", data.timeSlots.get(0).getDay());
        assertEquals("zone-dehradun", data.timeSlots.get(0).getLocationId());
        assertTrue(data.timeSlots.get(6).getTimes().isEmpty());
        // The override day is parsed into overrideDate, and its slot, a Thursday, is kept apart
        // from the weekly ones.
        assertEquals("2026-12-24", DeliveryRepository.DATE_FORMAT.format(data.overrideDate));
        assertEquals("thursday", data.overrideSlot.getDay());
        assertEquals(120, data.slotConfig.getInt("slot_minutes"));
    }

    @Test
    public void refusalsCarryTheServersMessageAndOtherFailuresAreGeneric() throws Exception {
        // A null context is enough for these refusals; the server's own message reaches onError
        // unchanged.
        assertEquals("Your cart is empty.", answer(callback ->
                DeliveryRepository.checkLocation(null, new LatLng(30.32, 78.03), cast(callback), new JSONArray())));
        assertEquals("Unknown location nowhere", answer(callback ->
                DeliveryRepository.fetchPickupSlots(null, "nowhere", cast(callback))));
        // A failed connection yields the fixed generic message instead of a server message.
        AppConfig.API_BASE_URL = "http://127.0.0.1:9/";
        assertEquals("generic", answer(callback ->
                DeliveryRepository.fetchDeliveryDates(cast(callback), "zone-dehradun")));
    }

    @Test
    public void storesComeWithTheirAddressesAndBlackoutDays() throws Exception {
        DeliveryRepository.DeliveryData data = (DeliveryRepository.DeliveryData) answer(callback ->
                DeliveryRepository.fetchPickupLocations(cast(callback), 1, cart));
        assertEquals(1, data.locations.size());
        DeliveryRepository.PickupLocation store = data.locations.get(0);
        assertEquals("store-rajpur", store.getId());
        assertEquals("248001", store.getZipcode());
        assertEquals("UK", store.getState());
        // Blackout days are matched by the lower-case weekday name.
        assertTrue(DeliveryRepository.isBlackoutDay(store, "sunday"));
        assertFalse(DeliveryRepository.isBlackoutDay(store, "monday"));
    }

    @Test
    public void offeredDatesSkipBlackoutDaysAndDaysWithoutTimes() throws Exception {
        AvailableDates pickup = (AvailableDates) answer(callback ->
                DeliveryRepository.fetchPickupDates(cast(callback), "store-laxman-jhula"));
        AvailableDates delivery = (AvailableDates) answer(callback ->
                DeliveryRepository.fetchDeliveryDates(cast(callback), "zone-dehradun"));
        // Two weeks: every weekday twice, less the store's two blackout days or the zone's Sunday.
        assertEquals(10, pickup.days.size());
        assertEquals(12, delivery.days.size());
        // The store's blackout days are Tuesday and Wednesday, so neither may appear among its
        // dates.
        for (Calendar day : pickup.days) {
            assertFalse(day.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
        }
        assertTrue(delivery.days.stream().noneMatch(day -> day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));
    }
}
