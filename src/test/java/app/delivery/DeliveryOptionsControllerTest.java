/*
 * Drives the cart screen's delivery options panel through taps, typed zipcodes, store list clicks
 * and date picks. It then checks the visible rows, the dates the picker offers, the time spinner,
 * dialog messages and the controller's deliveryData and deliveryAttributes. Each test edits the
 * live delivery options configuration before start() builds a fresh CartActivity, because the
 * panel reads that configuration while the activity is set up. Server answers arrive
 * asynchronously, so assertions that depend on them wait in App.idleUntil instead of checking at
 * once. The view helpers all read from the activity that was stored last, and the service's
 * recorded requests are cleared before every test, so request checks cover only that test.
 */
package app.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConfig2;
import com.qualaro.model.User;
import com.qualaro.model.UserManager;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.activity.CartFragmentActivity;
import com.qualaro.robin.activity.StoreListActivity;
import com.qualaro.robin.fragment.CartFragmentNew;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import localization.LocalizedStrings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import online.himalayarudraksh.R;
import testing.App;
import testing.AppTestRunner;
import util.PriceFormatter;

/** The delivery options of the cart screen, driven as the user does, against the stand-in service. */
@RunWith(AppTestRunner.class)
public class DeliveryOptionsControllerTest {
    /**
     * Activity whose views the helpers search; start() and the tests that build their own host
     * replace it, so the helpers always look at the newest screen.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared so that assertions on recorded requests, such as the single zipcode POST counted
        // later, see only this test's traffic.
        App.service().requests.clear();
        // Every test starts from the same two-line cart; tests that need a smaller order call
        // saveCart again before start().
        App.saveCart(new double[]{450, 2}, new double[]{1200, 1});
        // These static fields carry a store picked on the separate list page; resetting them keeps
        // a pick made in one test out of the next.
        StoreListActivity.selectedStoreIndex = -1;
        StoreListActivity.pickedStores = null;
    }

    /**
     * Returns the nested options object held inside the config rather than a copy, so put() on it
     * changes what the panel reads; it only takes effect if called before start().
     */
    private JSONObject options() throws Exception {
        return AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("options");
    }

    /**
     * Builds, creates and resumes a new CartActivity and returns its controller; calling it a
     * second time in one test replaces the screen that the helpers inspect.
     */
    private DeliveryOptionsController start() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        activity = cart;
        return cart.getDeliveryOptionsController();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The icon shows an image from the settings' address, no longer the placeholder. */
    private boolean loaded(int id) {
        return !(((ImageView) view(id)).getDrawable() instanceof ColorDrawable);
    }

    /**
     * Types the zipcode and taps the search button; the check answers asynchronously, so callers
     * wait afterwards.
     */
    private void searchZipcode(String zipcode) {
        ((EditText) view(R.id.zapiet_zipcode_editText)).setText(zipcode);
        view(R.id.zipsearch).performClick();
    }

    /**
     * Collects the time spinner's entries in adapter order, or returns an empty list while the
     * spinner has no adapter; the null check sits in the loop condition, so a missing adapter ends
     * the loop at once.
     */
    private List<String> times() {
        Spinner spinner = view(R.id.time_spinner);
        List<String> times = new ArrayList<>();
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            times.add((String) spinner.getAdapter().getItem(i));
        }
        return times;
    }

    /** Opens the date field's picker and picks the date there. */
    private void pickDate(LocalDate date) {
        // Advances the main looper's clock by a second before the tap, so delayed work queued by
        // earlier steps runs before the date field is tapped.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view(R.id.date_editText).performClick();
        // Runs the click's posted work so the picker fragment is attached before the fragment list
        // is searched.
        shadowOf(activity.getMainLooper()).idle();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DatePickerDialog) {
                DatePickerDialog picker = (DatePickerDialog) fragment;
                // Calls the dialog's own listener as a tap on a day would; the picker counts
                // months from zero, so a December date is passed as month 11.
                picker.getOnDateSetListener().onDateSet(picker, date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                // Dismissed so that a later pickDate does not find this dialog among the fragments
                // and fire it again; if no picker is found, the pick is skipped and the test does
                // not fail here.
                picker.dismiss();
            }
        }
    }

    /**
     * Returns the next given weekday strictly after today, so the result is one to seven days
     * ahead and never today.
     */
    private static LocalDate next(DayOfWeek day) {
        return LocalDate.now().with(TemporalAdjusters.next(day));
    }

    @Test
    public void panelShowsEnabledOptionsWithTheirIconsAndTheDefaultSelected() throws Exception {
        start();
        assertEquals("Shipping", ((TextView) view(R.id.zapiet_shipping_text)).getText().toString());
        assertEquals("Local delivery", ((TextView) view(R.id.zapiet_local_delivery_text)).getText().toString());
        assertEquals("Store pickup", ((TextView) view(R.id.zapiet_store_pickup_text)).getText().toString());
        // An accent-coloured background marks the selected option, here shipping as the default.
        assertEquals(Color.parseColor(AppConfig.ACCENT_COLOR), ((ColorDrawable) view(R.id.zapiet_shipping_layout).getBackground()).getColor());
        // Icons load asynchronously from the configured URLs, so the test waits until none of the
        // three still holds its colour placeholder.
        App.idleUntil(() -> loaded(R.id.zapiet_shipping_image) && loaded(R.id.zapiet_local_delivery_image)
                && loaded(R.id.zapiet_store_pickup_image));
    }

    @Test
    public void disabledOptionsAndADisabledFeatureAreHidden() throws Exception {
        // Turning off one option hides only its own row, while the other rows stay.
        options().put("store_pickup_enabled", false);
        start();
        assertFalse(shown(R.id.zapiet_store_pickup_layout));
        assertTrue(shown(R.id.zapiet_local_delivery_layout));

        // With the whole feature off, a second fresh screen hides both the chooser and its
        // container.
        AppConfig2.zapietDeliveryOptionsEnabled = false;
        start();
        assertFalse(shown(R.id.zapiet_choose_delivery_option_layout));
        assertFalse(shown(R.id.zapietContainer));
    }

    @Test
    public void tappingShippingHidesTheOtherOptionsInputs() throws Exception {
        // Default 1 opens on local delivery, so its zipcode input is visible before shipping is
        // tapped.
        options().put("default", 1);
        DeliveryOptionsController controller = start();
        assertTrue(shown(R.id.zapiet_zipcode_layout));
        view(R.id.zapiet_shipping_layout).performClick();
        // Shipping is type 0; with it chosen, every local delivery and pickup input is hidden and
        // validation passes with nothing more chosen.
        assertEquals(0, controller.selectedDeliveryType);
        for (int id : new int[]{R.id.zapiet_zipcode_layout, R.id.store_lists, R.id.zapiet_date_time_linearlayout,
                R.id.zapiet_local_storepickup_minimum_value_view}) {
            assertFalse(shown(id));
        }
        assertTrue(controller.validateSelection());
    }

    /**
     * A day counts as offered when the picker does not treat it as out of range; the month is
     * again passed zero-based.
     */
    private static boolean offered(DatePickerDialog picker, LocalDate day) {
        return !picker.isOutOfRange(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
    }

    @Test
    public void aServedZipcodeShowsTheDateRowWithOnlyItsOfferedDates() throws Exception {
        DeliveryOptionsController controller = start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        searchZipcode("248001");
        // The wait also needs the Sunday condition because the row can appear before the zone's
        // dates reach the picker; the served zone has no Sunday slots.
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout)
                && !offered(controller.datePickerDialog, next(DayOfWeek.SUNDAY)));
        assertEquals("zone-dehradun", controller.deliveryData.deliveryLocationId);
        assertTrue(shown(R.id.second_divider));
        assertTrue(offered(controller.datePickerDialog, next(DayOfWeek.MONDAY)));

        // A second search in another zone must replace the first zone's dates, so the wait ends
        // only once Tuesday is offered and Monday no longer is.
        searchZipcode("249201");
        App.idleUntil(() -> offered(controller.datePickerDialog, next(DayOfWeek.TUESDAY))
                && !offered(controller.datePickerDialog, next(DayOfWeek.MONDAY)));
        assertTrue(offered(controller.datePickerDialog, next(DayOfWeek.FRIDAY)));
    }

    @Test
    public void zipcodeSearchReportsRefusalsAndSendsNothingWhenEmpty() throws Exception {
        start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        // An empty zipcode must not reach the server; the count of exactly one zipcode POST below
        // proves that only the following search was sent.
        searchZipcode("");
        EditText zipcode = view(R.id.zapiet_zipcode_editText);
        zipcode.setText("99999");
        // The keyboard's search action starts the same check as the search button.
        zipcode.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.idleUntil(() -> "Sorry, we do not deliver to 99999 yet.".equals(App.dialogMessage()));
        assertFalse(shown(R.id.zapiet_date_time_linearlayout));
        assertEquals(1, App.service().requests.stream().filter("POST /delivery/zipcode"::equals).count());

        // With the base URL repointed, the request fails outright and the panel shows the generic
        // error text instead of a server message.
        AppConfig.API_BASE_URL = "http://127.0.0.1:9/";
        searchZipcode("248001");
        App.idleUntil(() -> activity.getString(R.string.generic_long_error_message).equals(App.dialogMessage()));
    }

    @Test
    public void aConfiguredValidMessageShowsOnSuccess() throws Exception {
        // A configured valid_zipcode_message replaces the default success text shown after a
        // served zipcode.
        LocalizedStrings.INSTANCE.load(new JSONObject().put("valid_zipcode_message", "Delivered tomorrow"));
        start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        searchZipcode("249201");
        App.idleUntil(() -> "Delivered tomorrow".equals(App.dialogMessage()));
    }

    @Test
    public void withTheZipcodeHiddenTheLocationIsCheckedAtOnce() throws Exception {
        // With the zipcode input hidden on the default local delivery option, the location is
        // checked during setup without any input, and the date row appears on its own.
        options().put("default", 1).put("hidezipcode_local_delivery", true);
        start();
        assertFalse(shown(R.id.zapiet_zipcode_layout));
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
    }

    @Test
    public void belowTheMinimumAHiddenZipcodeIsNotChecked() throws Exception {
        // The cart is replaced by a single cheaper line, so the order falls below the local
        // delivery minimum.
        App.saveCart(new double[]{450, 1});
        options().put("hidezipcode_local_delivery", true);
        start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        assertTrue(shown(R.id.zapiet_local_storepickup_minimum_value_view));
        // Idles for a full second of wall-clock time, so that a check started in the background
        // would have been recorded before the assertions below.
        long end = System.currentTimeMillis() + 1000;
        App.idleUntil(() -> System.currentTimeMillis() > end);
        assertFalse(shown(R.id.zapiet_date_time_linearlayout));
        assertFalse(App.service().requests.contains("POST /delivery/zipcode"));
    }

    @Test
    public void aPlacePickedInTheAutocompleteIsCheckedByItsCoordinates() throws Exception {
        // Turning on address search replaces the zipcode input with the places autocomplete field,
        // and turning off the order minimum keeps the minimum from blocking the check.
        AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("flags")
                .put("autoSearchDeliveryEnabled", true).put("min_order_delivery_enabled", false);
        DeliveryOptionsController controller = start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        assertTrue(shown(R.id.autoSearchView));
        assertFalse(shown(R.id.zapiet_zipcode_layout));
        EditText search = view(com.google.android.libraries.places.R.id.places_autocomplete_search_input);
        // Typed coordinates are searched as a place; the first pair lies outside every zone and is
        // refused with the address message.
        search.setText("28.61, 77.20");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.idleUntil(() -> "Sorry, we do not deliver to that address yet.".equals(App.dialogMessage()));
        search.setText("30.32, 78.03");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        assertEquals("zone-dehradun", controller.deliveryData.deliveryLocationId);
    }

    @Test
    public void storePickupListsTheStoresAndATappedStoreLoadsItsDates() throws Exception {
        // Default 2 opens on store pickup, which lists the stores at once.
        options().put("default", 2);
        DeliveryOptionsController controller = start();
        ListView stores = view(R.id.store_lists);
        App.idleUntil(() -> stores.getAdapter() != null && shown(R.id.store_lists));
        assertEquals(2, stores.getAdapter().getCount());
        // With no store chosen, validation fails and shows the pickup message in a dialog.
        assertFalse(controller.validateSelection());
        assertEquals(activity.getString(R.string.invalid_zapiet_store_pickup_message), App.dialogMessage());

        // Tapping the second store loads that store's dates; it offers no Wednesday, and its
        // schedule holds seven weekly slots, one per weekday.
        stores.performItemClick(stores.getChildAt(1), 1, 1);
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout) && !offered(controller.datePickerDialog, next(DayOfWeek.WEDNESDAY)));
        assertEquals(7, controller.deliveryData.timeSlots.size());
    }

    @Test
    public void aStoresOverrideDayGivesItsOwnTimesAndNoOtherStores() throws Exception {
        options().put("default", 2);
        start();
        ListView stores = view(R.id.store_lists);
        App.idleUntil(() -> stores.getAdapter() != null);
        // performItemClick with a null view still reaches the list's item listener, so a store can
        // be picked before its row is laid out.
        stores.performItemClick(null, 1, 1);
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        // On the fixed override date, the second store offers only its single override time.
        pickDate(LocalDate.of(2026, 12, 24));
        assertEquals(List.of("08:00"), times());

        // The first store has no override for that date, so its normal weekday times apply.
        stores.performItemClick(null, 0, 0);
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        pickDate(LocalDate.of(2026, 12, 24));
        assertEquals(List.of("10:00", "12:00", "16:00"), times());
    }

    @Test
    public void pickupWithoutDateAndTimeKeepsTheTappedStoreAndItsAddress() throws Exception {
        // With the store date picker off, a tapped store is final at once and no date row appears.
        options().put("default", 2).put("datetime_store_picker", false);
        Address home = new Address();
        home.setPhone("+91 98765 43210");
        // The signed-in user's address supplies the phone number that buildAddress copies into the
        // pickup address.
        UserManager.setCurrentUser(new User(home));
        DeliveryOptionsController controller = start();
        ListView stores = view(R.id.store_lists);
        App.idleUntil(() -> stores.getAdapter() != null);
        stores.performItemClick(null, 1, 1);
        assertFalse(shown(R.id.zapiet_date_time_linearlayout));
        assertEquals("store-laxman-jhula", controller.deliveryAttributes.getString("Pickup-Location-Id"));
        assertEquals("249192", controller.deliveryAttributes.getString("Pickup-Location-Postal-Code"));
        // A store without a second address line leaves this attribute out instead of storing an
        // empty value.
        assertFalse(controller.deliveryAttributes.has("Pickup-Location-Address-Line-2"));
        // The in-store flag is set just before validation; with no date or time asked for, the
        // chosen store alone passes.
        AppConfig2.instorePickupLocalDeliveryEnabled = true;
        assertTrue(controller.validateSelection());
        // buildAddress takes the company, street and zipcode from the chosen store and the phone
        // from the current user.
        Address address = controller.buildAddress();
        assertEquals("Himalaya Rudraksh Laxman Jhula", address.getCompany());
        assertEquals("4 Tapovan Marg", address.getAddress1());
        assertEquals("249192", address.getZipcode());
        assertEquals("+91 98765 43210", address.getPhone());
    }

    @Test
    public void pickingADateFillsTheTimesAndTheDeliveryAttributes() throws Exception {
        DeliveryOptionsController controller = start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        searchZipcode("248001");
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        LocalDate monday = next(DayOfWeek.MONDAY);
        pickDate(monday);
        // A Monday in the served zone has two slots.
        assertEquals(List.of("10:00 - 12:00", "14:00 - 16:00"), times());
        assertTrue(shown(R.id.time_layout));
        // The attributes are filled after the spinner selects its first entry, so the test waits
        // for the time key; the first slot becomes the Delivery-Time.
        App.idleUntil(() -> controller.deliveryAttributes.has("Delivery-Time"));
        JSONObject attributes = controller.deliveryAttributes;
        assertEquals("delivery", attributes.getString("Checkout-Method"));
        assertEquals("zone-dehradun", attributes.getString("Delivery-Location-Id"));
        assertEquals(monday.toString(), attributes.getString("Delivery-Date"));
        assertEquals("10:00 - 12:00", attributes.getString("Delivery-Time"));

        // The override date replaces the weekday schedule with its single slot.
        pickDate(LocalDate.of(2026, 12, 24));
        assertEquals(List.of("08:00 - 09:00"), times());

        // This zone has no Sunday slots, so picking a Sunday shows the unavailable message instead
        // of an empty spinner.
        pickDate(next(DayOfWeek.SUNDAY));
        assertEquals(activity.getString(R.string.zapiet_delivery_slot_unavailable_message), App.dialogMessage());
    }

    @Test
    public void withTheInStoreFlagAHiddenTimeIsNotAskedFor() throws Exception {
        // With this flag set and both time slot rows hidden, a date alone satisfies validation,
        // for local delivery and for pickup.
        AppConfig2.instorePickupLocalDeliveryEnabled = true;
        options().put("hidetimeslot_local_delivery", true).put("hidetimeslot_store_pickup", true);
        DeliveryOptionsController controller = start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        searchZipcode("248001");
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        pickDate(next(DayOfWeek.MONDAY));
        assertTrue(controller.validateSelection());

        view(R.id.zapiet_store_pickup_layout).performClick();
        ListView stores = view(R.id.store_lists);
        App.idleUntil(() -> stores.getAdapter() != null);
        stores.performItemClick(null, 0, 0);
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        // A chosen pickup store without a picked date is still refused.
        assertFalse(controller.validateSelection());
        pickDate(next(DayOfWeek.SATURDAY));
        // Time slots are hidden, so the time row stays gone after the date is picked.
        assertFalse(shown(R.id.time_layout));
        assertTrue(controller.validateSelection());
    }

    @Test
    public void aBlackoutDayOfTheStoreIsRefused() throws Exception {
        options().put("default", 2);
        DeliveryOptionsController controller = start();
        ListView stores = view(R.id.store_lists);
        App.idleUntil(() -> stores.getAdapter() != null);
        stores.performItemClick(null, 0, 0);
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        // Sunday is a blackout day for the first store, so the pick is refused and no attributes
        // are built.
        pickDate(next(DayOfWeek.SUNDAY));
        assertEquals(activity.getString(R.string.store_pickup_blackout_error_message), App.dialogMessage());
        assertNull(controller.deliveryAttributes);
        pickDate(next(DayOfWeek.SATURDAY));
        assertEquals(List.of("10:00", "12:00"), times());
        // Saturday is accepted; once the first time is selected, the attributes switch to pickup
        // with this store's id.
        App.idleUntil(() -> controller.deliveryAttributes.has("Pickup-Time"));
        assertEquals("pickup", controller.deliveryAttributes.getString("Checkout-Method"));
        assertEquals("store-rajpur", controller.deliveryAttributes.getString("Pickup-Location-Id"));
    }

    @Test
    public void belowTheMinimumTheInputsGiveWayToTheMinimumMessage() throws Exception {
        // The cart is replaced by one line below both the local delivery and the store pickup
        // minimums named in the texts below.
        App.saveCart(new double[]{300, 1});
        DeliveryOptionsController controller = start();
        view(R.id.zapiet_local_delivery_layout).performClick();
        assertTrue(shown(R.id.zapiet_local_storepickup_minimum_value_view));
        assertFalse(shown(R.id.zapiet_zipcode_layout));
        assertEquals("Local delivery starts at orders of " + PriceFormatter.formatPrice(1000) + ".",
                ((TextView) view(R.id.tv_zapiet_local_storepickup_minimum_values_text)).getText().toString());
        assertEquals("Add a few more items to your cart to unlock it.",
                ((TextView) view(R.id.tv_zapiet_ExtraNote)).getText().toString());

        // cartTotal is set directly; refreshMinimumValueState returns whether the selected option
        // is still below its minimum, so a total above it returns false and brings the zipcode
        // input back.
        CartActivity.cartTotal = 1500;
        assertFalse(controller.refreshMinimumValueState());
        assertTrue(shown(R.id.zapiet_zipcode_layout));

        view(R.id.zapiet_store_pickup_layout).performClick();
        CartActivity.cartTotal = 300;
        // Store pickup has its own, lower minimum; below it, the store list gives way to the
        // message, which names that minimum.
        assertTrue(controller.refreshMinimumValueState());
        assertFalse(shown(R.id.store_lists));
        assertEquals("Store pickup starts at orders of " + PriceFormatter.formatPrice(500) + ".",
                ((TextView) view(R.id.tv_zapiet_local_storepickup_minimum_values_text)).getText().toString());
    }

    @Test
    public void optionChangesAreReportedAndAnUncheckedLocalDeliveryIsRefused() throws Exception {
        DeliveryOptionsController controller = start();
        List<Integer> changes = new ArrayList<>();
        // The listener receives each newly selected type index in tap order: 1 for local delivery,
        // then 0 for shipping.
        controller.setOptionChangeListener(changes::add);
        view(R.id.zapiet_local_delivery_layout).performClick();
        view(R.id.zapiet_shipping_layout).performClick();
        assertEquals(List.of(1, 0), changes);
        view(R.id.zapiet_local_delivery_layout).performClick();
        // Selecting local delivery again without a zipcode check leaves it invalid and shows the
        // date-and-time message.
        assertFalse(controller.validateSelection());
        assertEquals(activity.getString(R.string.invalid_zapiet_local_delivery_with_datetime_message), App.dialogMessage());
    }

    @Test
    public void aStoreChosenOnTheSeparatePageComesBackToTheCart() throws Exception {
        // With pickup on a separate page, setting up the cart starts the store list activity
        // instead of listing the stores inline.
        options().put("default", 2).put("storepickup_separate_page_enabled", true);
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class).setup();
        activity = cart.get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), intent.getComponent().getClassName());

        // The store list is built from the cart's own intent, as the system would start it.
        StoreListActivity list = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        ListView stores = list.findViewById(R.id.store_list);
        App.idleUntil(() -> stores.getAdapter() != null);
        stores.performItemClick(null, 1, 1);
        // Picking a store finishes the list page; the cart is then paused and resumed to take up
        // the choice, as it would be after returning from the list.
        assertTrue(list.isFinishing());

        cart.pause().resume();
        assertTrue(shown(R.id.selected_pickup_location_layout));
        // The first line joins the store's company and street with a dash, and the city line joins
        // the city and state with a comma.
        assertEquals("Himalaya Rudraksh Laxman Jhula - 4 Tapovan Marg", ((TextView) view(R.id.store_address1)).getText().toString());
        assertEquals("Rishikesh, UK", ((TextView) view(R.id.store_city)).getText().toString());
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));

        // This store has no second address line, so that row stays hidden.
        assertFalse(shown(R.id.store_address2));

        // The change link reopens the list; picking the first store, which has a second line,
        // shows that row after the next resume.
        view(R.id.change_text).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreListActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(StoreListActivity.class, intent).setup().get();
        ListView again = list.findViewById(R.id.store_list);
        App.idleUntil(() -> again.getAdapter() != null);
        again.performItemClick(null, 0, 0);
        cart.pause().resume();
        assertTrue(shown(R.id.store_address2));
        assertEquals("Near Clock Tower", ((TextView) view(R.id.store_address2)).getText().toString());
    }

    @Test
    public void theFragmentHostsTheSamePanel() throws Exception {
        options().put("default", 2);
        // CartFragmentActivity hosts CartFragmentNew in the content view, and the fragment builds
        // the same panel with its own controller.
        CartFragmentActivity host = Robolectric.buildActivity(CartFragmentActivity.class).setup().get();
        activity = host;
        CartFragmentNew fragment = (CartFragmentNew) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView stores = view(R.id.store_lists);
        // The test waits for both stores because the list is filled asynchronously.
        App.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);

        view(R.id.zapiet_local_delivery_layout).performClick();
        // Another zipcode of the same zone resolves to the same location id through the fragment's
        // controller.
        searchZipcode("248002");
        App.idleUntil(() -> shown(R.id.zapiet_date_time_linearlayout));
        assertEquals("zone-dehradun", fragment.getDeliveryOptionsController().deliveryData.deliveryLocationId);
    }
}
