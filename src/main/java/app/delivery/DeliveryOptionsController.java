/*
 * Runs a chooser for shipping, local delivery or store pickup, and turns the user's choice into
 * checkout attributes. Each constructor reads the delivery_options settings and applies the
 * configured default option through applyDeliveryType. The option tiles, the zipcode field and
 * search icon, the place search, the store list and the date picker all lead back into
 * applyDeliveryType, the location checks in DeliveryRepository and the shared dateSetListener.
 * Network results are kept in deliveryData, selectedLocationIndex and zipcodeValidated, and the
 * chosen date, time and store go into deliveryAttributes, which resetDateTimeViews clears on every
 * option change, search or store choice. The host reads the outcome through validateSelection,
 * buildAddress, showSelectedStore and refreshMinimumValueState, and can watch option changes
 * through OptionChangeListener.
 */
package app.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import callback.ResultCallback;

import util.AppUtils;
import util.PriceFormatter;
import util.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.qualaro.model.Address;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConfig2;
import com.qualaro.model.AvailableDates;
import com.qualaro.model.CartItem;
import com.qualaro.model.UserManager;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.activity.StoreListActivity;
import com.qualaro.robin.fragment.CartFragmentNew;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import dialog.MessageDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import localization.LocalizedStrings;

import cart.CartItemProvider;
import cart.CartManager;

import online.himalayarudraksh.R;

public class DeliveryOptionsController {
    /**
     * Icon URLs for each option's selected (on) and unselected (off) state, filled from the images
     * block of delivery_options. An empty URL makes updateOptionImages leave that icon untouched.
     */
    private String shippingOffImage = "";
    private String shippingOnImage = "";
    private String storePickupOffImage = "";
    private String storePickupOnImage = "";
    private String localDeliveryOffImage = "";
    private String localDeliveryOnImage = "";
    /**
     * Square icon size in pixels. It is image_size converted from dp when that gives a positive
     * size, and otherwise 40 dp. It is used both for the ImageView layout params and as Glide's
     * override size.
     */
    private int imageSizePx = 0;
    /**
     * Whether store pickup and local delivery ask for a date. They decide if the date/time section
     * appears after a store or zipcode is accepted, and whether validateSelection demands the date
     * attributes.
     */
    private Boolean datetimeStorePicker = true;
    private Boolean datetimeLocalDelivery = true;
    /**
     * When true, the chosen date is saved without a time spinner, and validateSelection stops
     * requiring the matching Delivery-Time or Pickup-Time attribute.
     */
    private Boolean hideTimeslotLocalDelivery = false;
    private Boolean hideTimeslotStorePickup = false;
    private Boolean hideZipcodeLocalDelivery = false;
    /**
     * Set true by any successful zipcode or location check and false on failure, and reset by
     * every applyDeliveryType. validateSelection reads it only for local delivery while no
     * attributes exist.
     */
    private Boolean zipcodeValidated = false;
    private boolean darkMode = false;
    /**
     * When true, store pickup opens StoreListActivity instead of listing stores inline, and
     * showSelectedStore is allowed to fill in the chosen store.
     */
    private boolean storepickupSeparatePage = false;
    /**
     * SimpleDateFormat pattern for the Pickup-Date and Delivery-Date attribute values. The date
     * field on screen always uses "MMM dd, yyyy", whatever this holds.
     */
    private String outputDateFormat = "MMM dd, yyyy";
    private String accentColor = "";
    /**
     * When true, the zipcode field is switched to plain text input for local delivery.
     */
    private boolean textPincodeEnabled = false;
    public int selectedDeliveryType = 0; // 0 shipping, 1 local delivery, 2 store pickup
    /**
     * Attribute map sent for the chosen option, with keys such as Checkout-Method, Delivery-Date,
     * Pickup-Time and the Pickup-Location-* fields. Null means nothing has been chosen since the
     * last reset, and validateSelection judges the selection on that basis.
     */
    public JSONObject deliveryAttributes = null;
    /**
     * elapsedRealtime of the last accepted tap on the date field, used by onDateFieldClicked to
     * drop taps less than one second apart.
     */
    private long lastClickTime;
    /**
     * Set once when the views are initialised. Every date picker built later, including the one
     * rebuilt per store, opens on that day.
     */
    Calendar calendar;
    Date selectedDate = null; // could be to chosen date for local delivery or pickup
    String selectedTime = ""; // could be the chosen time for local delivery or pickup.
    private String mapApiKey = "";
    /**
     * Country code passed to the place autocomplete. An empty value leaves the search
     * unrestricted.
     */
    private String autoSearchCountryCode = "";
    /**
     * Hint colour for the date field, given to Color.parseColor, so it must be in a format that
     * method accepts. Only the activity path applies it.
     */
    private String placeholderColor = "";
    private Boolean autoSearchEnabled = false;
    /**
     * Cart lines rebuilt before each location check or pickup location fetch, one object per item
     * with variant_id, product_id, sku and quantity.
     */
    JSONArray cartItemsJson;
    /**
     * Index into deliveryData.locations for the chosen pickup store. -1 means none, and the pickup
     * helpers return early on that value.
     */
    private int selectedLocationIndex = -1;
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Replaced whole by each zipcode check, location check or pickup location fetch. A per-store
     * slot fetch only overwrites its slot fields, so its locations list survives.
     */
    public DeliveryRepository.DeliveryData deliveryData;
    private PickupLocationAdapter locationAdapter;
    DatePickerDialog datePickerDialog;
    private Context context;
    private Activity activity;
    /**
     * Null until applyDeliveryType first runs. refreshMinimumValueState uses it to decide which
     * minimum-order rule to re-check.
     */
    Integer selectedOption;
    private View rootView;
    CartManager cartManager;

    LinearLayout zipcodeLayout, dateTimeLayout;
    CardView minimumValueCard, autoSearchCard;
    ListView storeListView;
    /**
     * Minimum-order settings read by loadAddOnConfig. When a flag is on and CartActivity.cartTotal
     * is below the value, that option shows minimumValueCard instead of its inputs.
     */
    private boolean minOrderStorePickupEnabled = false, minOrderDeliveryEnabled = false;
    private String minOrderStorePickupText = "", minOrderDeliveryText = "", extraNote = "";
    private float minStorePickupValue, minDeliveryValue;
    JSONObject deliveryOptionsJson;
    FontTextView minimumValueText, extraNoteText;
    /**
     * Token in the minimum-order texts that is replaced with the formatted minimum value.
     */
    String amountPlaceholder = "{{amount}}";
    private AlertDialog progressDialog;
    /**
     * Callback fired at the start of every applyDeliveryType with 0 (shipping), 1 (local delivery)
     * or 2 (store pickup).
     */
    public interface OptionChangeListener {
        void onOptionChanged(int deliveryType);
    }

    private OptionChangeListener optionChangeListener;
    /**
     * Chooses which fragment manager setupPlacesAutocomplete searches for the autocomplete
     * fragment. It is true only for the constructor that takes a parent fragment.
     */
    private boolean usingFragment = false;
    private CartFragmentNew parentFragment;

    /**
     * Activity-hosted setup. initDeliveryViews runs inside the constructor, so settings are loaded
     * and the first applyDeliveryType happens before setOptionChangeListener can be called, and
     * the listener never sees that first option.
     */
    public DeliveryOptionsController(AppCompatActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
        cartManager = new CartManager(context);
        initDeliveryViews();
        usingFragment = false;
    }

    /**
     * Closes the shared progress dialog if it is showing, and swallows any failure from the
     * dismiss.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the delivery_options block of AppConfig2.addonConfigJson into fields and applies icon
     * size and tile visibility. Optional keys are checked with has(), but shipping_enabled,
     * dark_mode, output_date_format, default and the other plain getters need their keys. A
     * missing key throws, the catch at the end swallows it, and every setting after it keeps its
     * default.
     */
    private void loadDeliverySettings() {
        try {
            accentColor = AppConfig.ACCENT_COLOR;
            // These lookups happen before the early return below, so dateTimeLayout,
            // autoSearchCard and zipcodeLayout are assigned even when delivery_options is absent.
            LinearLayout storePickupLayout = (LinearLayout) activity.findViewById(R.id.zapiet_store_pickup_layout);
            LinearLayout shippingLayout = (LinearLayout) activity.findViewById(R.id.zapiet_shipping_layout);
            LinearLayout localDeliveryLayout = (LinearLayout) activity.findViewById(R.id.zapiet_local_delivery_layout);
            ImageView shippingImage = (ImageView) activity.findViewById(R.id.zapiet_shipping_image);
            ImageView localDeliveryImage = (ImageView) activity.findViewById(R.id.zapiet_local_delivery_image);
            ImageView storePickupImage = (ImageView) activity.findViewById(R.id.zapiet_store_pickup_image);
            dateTimeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_date_time_linearlayout);
            LinearLayout dateLinear = (LinearLayout) activity.findViewById(R.id.date_linear);
            autoSearchCard = activity.findViewById(R.id.autoSearchView);
            zipcodeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_zipcode_layout);
            // Without a delivery_options block, every field keeps its initial default and the
            // tiles keep their layout visibility.
            if (!AppConfig2.addonConfigJson.has("delivery_options")) {
                return;
            }

            // Once images is present, all six keys must exist. getString throws on the first
            // missing one and skips the rest of this method.
            if (AppConfig2.addonConfigJson.getJSONObject("delivery_options").has("images")) {
                JSONObject imagesObject = AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("images");

                shippingOffImage = imagesObject.getString("shipping_off");
                shippingOnImage = imagesObject.getString("shipping_on");
                storePickupOffImage = imagesObject.getString("store_pickup_off");
                storePickupOnImage = imagesObject.getString("store_pickup_on");
                localDeliveryOffImage = imagesObject.getString("local_delivery_off");
                localDeliveryOnImage = imagesObject.getString("local_delivery_on");

            }

            if (AppConfig2.addonConfigJson.getJSONObject("delivery_options").has("credentials")) {
                JSONObject credentials = AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("credentials");
                if (credentials.has("mapApiKey")) {
                    mapApiKey = credentials.getString("mapApiKey");
                }
            }

            if (AppConfig2.addonConfigJson.getJSONObject("delivery_options").has("config")) {
                JSONObject config = AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("config");
                if (config.has("autoSearchCountryCode")) {
                    autoSearchCountryCode = config.getString("autoSearchCountryCode");

                }
                if (config.has("placeholder_color")) {
                    placeholderColor = config.getString("placeholder_color");

                }
            }

            if (AppConfig2.addonConfigJson.getJSONObject("delivery_options").has("flags")) {
                JSONObject flags = AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("flags");
                if (flags.has("autoSearchDeliveryEnabled")) {
                    autoSearchEnabled = flags.getBoolean("autoSearchDeliveryEnabled");
                }
            }


            // The options object is required. Without it, nothing from here on is applied.
            JSONObject options = AppConfig2.addonConfigJson.getJSONObject("delivery_options").getJSONObject("options");
            if (options.has("hidezipcode_local_delivery")) {
                hideZipcodeLocalDelivery = options.getBoolean("hidezipcode_local_delivery");

            }

            if (options.has("datetime_store_picker")) {
                datetimeStorePicker = options.getBoolean("datetime_store_picker");
            }

            if (options.has("datetime_local_delivery")) {
                datetimeLocalDelivery = options.getBoolean("datetime_local_delivery");
            }

            if (options.has("hidetimeslot_local_delivery")) {
                hideTimeslotLocalDelivery = options.getBoolean("hidetimeslot_local_delivery");
            }

            if (options.has("hidetimeslot_store_pickup")) {
                hideTimeslotStorePickup = options.getBoolean("hidetimeslot_store_pickup");
            }

            if (options.has("storepickup_separate_page_enabled")) {
                storepickupSeparatePage = options.getBoolean("storepickup_separate_page_enabled");
            }

            // Worked example: image_size 48 gives dpToPx(48) and resizes all three icons. A key
            // that is absent, or that converts to 0, leaves imageSizePx at 0, and the next step
            // sets it to 40 dp.
            if (options.has("image_size")) {
                imageSizePx = AppUtils.dpToPx(options.getInt("image_size"));
                if (imageSizePx > 0) {
                    ViewGroup.LayoutParams shippingParams = shippingImage.getLayoutParams();
                    shippingParams.width = imageSizePx;
                    shippingParams.height = imageSizePx;
                    shippingImage.setLayoutParams(shippingParams);

                    ViewGroup.LayoutParams localDeliveryParams = localDeliveryImage.getLayoutParams();
                    localDeliveryParams.width = imageSizePx;
                    localDeliveryParams.height = imageSizePx;
                    localDeliveryImage.setLayoutParams(localDeliveryParams);

                    ViewGroup.LayoutParams storePickupParams = storePickupImage.getLayoutParams();
                    storePickupParams.width = imageSizePx;
                    storePickupParams.height = imageSizePx;
                    storePickupImage.setLayoutParams(storePickupParams);
                }
            }

            if (imageSizePx == 0) {
                imageSizePx = AppUtils.dpToPx(40.0);
            }

            // Each tile's visibility follows its enabled flag. These three keys are read with
            // getBoolean, so a missing one stops this method before the later tiles are set.
            if (options.getBoolean("local_delivery_enabled")) {
                localDeliveryLayout.setVisibility(View.VISIBLE);
            } else {
                localDeliveryLayout.setVisibility(View.GONE);
            }

            if (options.getBoolean("shipping_enabled")) {
                shippingLayout.setVisibility(View.VISIBLE);
            } else {
                shippingLayout.setVisibility(View.GONE);
            }


            if (options.getBoolean("store_pickup_enabled")) {
                storePickupLayout.setVisibility(View.VISIBLE);
            } else {
                storePickupLayout.setVisibility(View.GONE);
            }

            darkMode = options.getBoolean("dark_mode");
            outputDateFormat = options.getString("output_date_format");
            // Only 0, 1 and 2 change the starting option. Any other number leaves
            // selectedDeliveryType as it was, which is 0 on a new controller.
            int defaultOption = options.getInt("default");
            switch (defaultOption) {
                case 0:
                    selectedDeliveryType = 0;
                    break;
                case 1:
                    selectedDeliveryType = 1;
                    break;
                case 2:
                    selectedDeliveryType = 2;
                    break;
            }

            // A non-empty bg_color replaces AppConfig.ACCENT_COLOR as the highlight colour of the
            // selected tile.
            if (options.has("bg_color")) {
                if (options.getString("bg_color").length() > 0) {
                    accentColor = options.getString("bg_color");
                }
            }

            textPincodeEnabled = options.getBoolean("text_pincode_enabled");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Activity-path setup. If the add-on is disabled, it hides the chooser and container.
     * Otherwise it labels the tiles, loads settings, applies the default option, wires the tile
     * clicks and builds the date picker and its listener.
     */
    private void initDeliveryViews() {


        LinearLayout chooseLayout = (LinearLayout) activity.findViewById(R.id.zapiet_choose_delivery_option_layout);
        RelativeLayout containerLayout = (RelativeLayout) activity.findViewById(R.id.zapietContainer);
        if (AppConfig2.zapietDeliveryOptionsEnabled) {
            /* show the views */
            chooseLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            LinearLayout storePickupLayout = (LinearLayout) activity.findViewById(R.id.zapiet_store_pickup_layout);
            LinearLayout shippingLayout = (LinearLayout) activity.findViewById(R.id.zapiet_shipping_layout);
            LinearLayout localDeliveryLayout = (LinearLayout) activity.findViewById(R.id.zapiet_local_delivery_layout);
            FontTextView shippingText = (FontTextView) activity.findViewById(R.id.zapiet_shipping_text);
            FontTextView localDeliveryText = (FontTextView) activity.findViewById(R.id.zapiet_local_delivery_text);
            FontTextView storePickupText = (FontTextView) activity.findViewById(R.id.zapiet_store_pickup_text);
            LinearLayout timeLayout = (LinearLayout) activity.findViewById(R.id.time_layout);
            FontEditText dateEditText = (FontEditText) activity.findViewById(R.id.date_editText);
            dateEditText.setTypeface(AppConfig.TYPEFACE_DEFAULT);
            // Each label prefers the localized string and falls back to the bundled resource when
            // StringUtils.valueOrDefault rejects it.
            dateEditText.setHint(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getDateHint(), context.getResources().getString(R.string.hint_date)));
            shippingText.setText(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getShippingText(), context.getString(R.string.shipping_text)));
            localDeliveryText.setText(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getLocalDeliveryText(), context.getString(R.string.delivery_slot_text)));
            storePickupText.setText(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getStorePickupText(), context.getString(R.string.store_pickup_text)));
            // Settings must load before applyDeliveryType, because that call reads the flags,
            // accentColor and darkMode that loadDeliverySettings sets.
            loadDeliverySettings();
            applyDeliveryType(selectedDeliveryType);
            // Assigned after the first applyDeliveryType. Only the later date picker builders read
            // it.
            calendar = Calendar.getInstance();

            shippingLayout.setOnClickListener(this::onShippingOptionClicked);
            localDeliveryLayout.setOnClickListener(this::onLocalDeliveryOptionClicked);
            storePickupLayout.setOnClickListener(this::onStorePickupOptionClicked);


            // Runs when the user picks a day. It finds the weekday's time slot, applies any
            // override for that exact date, rejects blackout days for the pickup store, fills the
            // time spinner if times are shown, and saves the date through saveSelectedSlot.
            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
                    // The weekday name is computed in Locale.US so it can match the slot's day
                    // string. Android O and later use java.time with the picker's 0-based month
                    // plus one. Older versions use the deprecated Date constructor, which takes
                    // the year minus 1900 and a 0-based month.
                    String dayOfTheWeek = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            dayOfTheWeek = DateTimeFormatter.ofPattern("EEEE", Locale.US).format(LocalDate.of(year, monthOfYear + 1, dayOfMonth));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
                            Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
                            dayOfTheWeek = sdf.format(d);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Lowercases only the first letter, so "Tuesday" becomes "tuesday", which is
                    // compared with TimeSlot.getDay().
                    String selectedDay = dayOfTheWeek.substring(0, 1).toLowerCase() + dayOfTheWeek.substring(1);
                    // The Calendar keeps the current time of day. Only year, month and day come
                    // from the picker.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date inputDate = cal.getTime();
                    // Formatted with DeliveryRepository.DATE_FORMAT so it can be compared as text
                    // with the override date formatted the same way.
                    String inputDateString = DeliveryRepository.DATE_FORMAT.format(inputDate);

                    // The loop breaks only on an error dialog. If several slots share the weekday,
                    // each is applied in turn, and the last one's spinner and attributes remain.
                    for (int i = 0; i < deliveryData.timeSlots.size(); i++) {
                        // Null entries in the slot list are skipped here. The listener in
                        // initDeliveryViewsFrom does not skip them.
                        if (deliveryData.timeSlots.get(i) == null) {
                            continue;
                        }
                        DeliveryRepository.TimeSlot timeSlot = deliveryData.timeSlots.get(i);

                        if (selectedDay.equals(timeSlot.getDay())) {

                            // An override slot replaces the weekday slot only when its date equals
                            // the picked date, for example a special timetable on a single
                            // holiday.
                            if (deliveryData.overrideSlot != null && inputDateString.equals(DeliveryRepository.DATE_FORMAT.format(deliveryData.overrideDate))) {
                                timeSlot = deliveryData.overrideSlot;
                            }

                            // Blackout days are checked against the store at
                            // selectedLocationIndex. This assumes a store has been chosen before
                            // the picker opens in pickup mode.
                            if (selectedDeliveryType == 2) {
                                boolean selectedDayIsBlackout = DeliveryRepository.isBlackoutDay(deliveryData.locations.get(selectedLocationIndex), selectedDay);
                                if (selectedDayIsBlackout) {
                                    MessageDialog dialog = new MessageDialog();
                                    dialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.store_pickup_blackout_error_message));
                                    break;
                                }
                            }

                            // Shipping keeps the default false, so the time spinner is always
                            // filled when a slot matches in shipping mode.
                            Boolean timeSlotHidden = false;
                            if (selectedDeliveryType == 2) {
                                timeSlotHidden = hideTimeslotStorePickup;
                            } else if (selectedDeliveryType == 1) {
                                timeSlotHidden = hideTimeslotLocalDelivery;
                            }
                            if (!timeSlotHidden) {
                                // setupTimeSpinner returns false when the slot has no times. The
                                // user then sees the unavailable message, and the date is not
                                // saved.
                                if (!setupTimeSpinner(timeSlot)) {
                                    MessageDialog dialog = new MessageDialog();
                                    dialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.zapiet_delivery_slot_unavailable_message));
                                    break;
                                }
                                // The visible date uses a fixed "MMM dd, yyyy" pattern in the
                                // default locale. The stored attribute uses outputDateFormat
                                // instead.
                                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                                String strDate = formatter.format(inputDate);
                                dateEditText.setText(strDate);
                                timeLayout.setVisibility(View.VISIBLE);
                                try {
                                    // The spinner is filled before the slot is saved, and
                                    // saveSelectedSlot replaces deliveryAttributes. A time
                                    // attribute only survives if the spinner's listener fires
                                    // after this replacement.
                                    saveSelectedSlot(inputDate, timeSlot);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                timeLayout.setVisibility(View.GONE);
                                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                                String strDate = formatter.format(inputDate);
                                dateEditText.setText(strDate);
                                try {
                                    saveSelectedSlot(inputDate, timeSlot);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };

            // The picker opens on the day captured in calendar. Available dates are applied to it
            // later, after a successful zipcode or location check.
            datePickerDialog = DatePickerDialog.newInstance(
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            // This path debounces taps. The fragment path opens the picker on every tap.
            dateEditText.setOnClickListener(this::onDateFieldClicked);

            // Applied only when a placeholder colour was configured. The fragment path never
            // applies it.
            if (!placeholderColor.isEmpty()) {
                dateEditText.setHintTextColor(Color.parseColor(placeholderColor));
            }

        } else {
            /* hide the views */
            chooseLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fragment-path twin of initDeliveryViews that looks up its own views in parentView.
     * loadDeliverySettings, applyDeliveryType and the later helpers still call
     * activity.findViewById, so those views must also be reachable from the activity's window.
     */
    private void initDeliveryViewsFrom(View parentView) {


        LinearLayout chooseLayout = (LinearLayout) parentView.findViewById(R.id.zapiet_choose_delivery_option_layout);
        RelativeLayout containerLayout = (RelativeLayout) parentView.findViewById(R.id.zapietContainer);
        if (AppConfig2.zapietDeliveryOptionsEnabled) {
            /* show the views */
            chooseLayout.setVisibility(View.VISIBLE);
            containerLayout.setVisibility(View.VISIBLE);
            LinearLayout storePickupLayout = (LinearLayout) parentView.findViewById(R.id.zapiet_store_pickup_layout);
            LinearLayout shippingLayout = (LinearLayout) parentView.findViewById(R.id.zapiet_shipping_layout);
            LinearLayout localDeliveryLayout = (LinearLayout) parentView.findViewById(R.id.zapiet_local_delivery_layout);
            FontTextView shippingText = (FontTextView) parentView.findViewById(R.id.zapiet_shipping_text);
            FontTextView localDeliveryText = (FontTextView) parentView.findViewById(R.id.zapiet_local_delivery_text);
            FontTextView storePickupText = (FontTextView) parentView.findViewById(R.id.zapiet_store_pickup_text);
            LinearLayout timeLayout = (LinearLayout) parentView.findViewById(R.id.time_layout);
            FontEditText dateEditText = (FontEditText) parentView.findViewById(R.id.date_editText);
            dateEditText.setTypeface(AppConfig.TYPEFACE_DEFAULT);
            dateEditText.setHint(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getDateHint(), context.getResources().getString(R.string.hint_date)));
            shippingText.setText(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getShippingText(), context.getString(R.string.shipping_text)));
            localDeliveryText.setText(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getLocalDeliveryText(), context.getString(R.string.delivery_slot_text)));
            storePickupText.setText(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getStorePickupText(), context.getString(R.string.store_pickup_text)));

            // Same order as the activity path: settings first, then the default option, then
            // calendar.
            loadDeliverySettings();
            applyDeliveryType(selectedDeliveryType);
            calendar = Calendar.getInstance();

            shippingLayout.setOnClickListener(this::onShippingOptionTapped);
            localDeliveryLayout.setOnClickListener(this::onLocalDeliveryOptionTapped);
            storePickupLayout.setOnClickListener(this::onStorePickupOptionTapped);


            // Same flow as the activity listener, except that null slots are not skipped here.
            dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

                    String dayOfTheWeek = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            dayOfTheWeek = DateTimeFormatter.ofPattern("EEEE", Locale.US).format(LocalDate.of(year, monthOfYear + 1, dayOfMonth));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
                            Date d = new Date(year - 1900, monthOfYear, dayOfMonth);
                            dayOfTheWeek = sdf.format(d);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    String selectedDay = dayOfTheWeek.substring(0, 1).toLowerCase() + dayOfTheWeek.substring(1);
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    Date inputDate = cal.getTime();
                    String inputDateString = DeliveryRepository.DATE_FORMAT.format(inputDate);

                    // As in the activity listener, only error dialogs break the loop, so the last
                    // matching slot wins.
                    for (int i = 0; i < deliveryData.timeSlots.size(); i++) {
                        DeliveryRepository.TimeSlot timeSlot = deliveryData.timeSlots.get(i);


                        if (selectedDay.equals(timeSlot.getDay())) {

                            if (deliveryData.overrideSlot != null && inputDateString.equals(DeliveryRepository.DATE_FORMAT.format(deliveryData.overrideDate))) {
                                timeSlot = deliveryData.overrideSlot;
                            }

                            if (selectedDeliveryType == 2) {
                                boolean selectedDayIsBlackout = DeliveryRepository.isBlackoutDay(deliveryData.locations.get(selectedLocationIndex), selectedDay);
                                if (selectedDayIsBlackout) {
                                    MessageDialog dialog = new MessageDialog();
                                    dialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.store_pickup_blackout_error_message));
                                    break;
                                }
                            }

                            Boolean timeSlotHidden = false;
                            if (selectedDeliveryType == 2) {
                                timeSlotHidden = hideTimeslotStorePickup;
                            } else if (selectedDeliveryType == 1) {
                                timeSlotHidden = hideTimeslotLocalDelivery;
                            }
                            if (!timeSlotHidden) {
                                if (!setupTimeSpinner(timeSlot)) {
                                    MessageDialog dialog = new MessageDialog();
                                    dialog.show(activity, context.getResources().getString(R.string.title_message_text), context.getResources().getString(R.string.zapiet_delivery_slot_unavailable_message));
                                    break;
                                }
                                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                                String strDate = formatter.format(inputDate);
                                dateEditText.setText(strDate);
                                timeLayout.setVisibility(View.VISIBLE);
                                try {
                                    saveSelectedSlot(inputDate, timeSlot);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                timeLayout.setVisibility(View.GONE);
                                SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
                                String strDate = formatter.format(inputDate);
                                dateEditText.setText(strDate);
                                try {
                                    saveSelectedSlot(inputDate, timeSlot);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }


                }
            };

            datePickerDialog = DatePickerDialog.newInstance(
                    dateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );

            // No debounce here, so quick taps may each call show on the picker.
            dateEditText.setOnClickListener(this::showDatePicker);

        } else {
            /* hide the views */
            chooseLayout.setVisibility(View.GONE);
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the date picker through the host's fragment manager, ignoring taps within 1000 ms of
     * the last accepted one. Example: taps at 5000 ms and 5600 ms differ by 600, so the second is
     * dropped, while a tap at 6100 ms is accepted.
     */
    private void onDateFieldClicked(View view) {
        try {
            long clickTime = SystemClock.elapsedRealtime();
            if (clickTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Assumes context is a FragmentActivity. Any failure here, including a failed cast, is
            // caught and only printed.
            datePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the picker under the tag "Datepickerdialog" without checking the time since the last
     * tap.
     */
    private void showDatePicker(View v) {
        try {
            datePickerDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "Datepickerdialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Handler for the "change store" link. It restarts StoreListActivity with CLEAR_TOP and
     * CLEAR_TASK.
     */
    private void openStoreList(View v) {
        Intent intent = new Intent(context,
                StoreListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Editor-action path of the zipcode check. It clears the earlier date/time choice, sends the
     * zipcode with the cart lines to DeliveryRepository.checkZipcode, and on success stores
     * deliveryData and loads the dates allowed for that delivery location into the picker.
     */
    private boolean onZipcodeEditorAction(FontEditText zipcodeEditText, AtomicReference atomicReference, LinearLayout dateTimeLayout, FrameLayout secondDivider, TextView v, int actionId, KeyEvent event) {
        // The reset runs before the empty check, so even an empty submit clears the date field and
        // deliveryAttributes.
        resetDateTimeViews();
        if (zipcodeEditText.getText().length() == 0) return false;
        // atomicReference is the in-flight flag shared with the search icon for this selection.
        // While a check is running, new submits are ignored.
        if ((Boolean) atomicReference.get()) return false;
        showProgress();
        atomicReference.set(true);
        // Cart lines are rebuilt for each request. A JSONException stops the loop, and the request
        // is still sent with the items added so far.
        cartItemsJson = new JSONArray();
        try {
            List<CartItem> cartItems = CartItemProvider.getCartItems(cartManager, "");
            for (CartItem item : cartItems) {
                JSONObject jsonObj = new JSONObject();
                // variant_id is derived from the item's option string by AppUtils.getVariantId,
                // not taken from a field.
                jsonObj.put("variant_id", AppUtils.getVariantId(item.optionString));
                jsonObj.put("product_id", item.productID);
                jsonObj.put("sku", item.sku);
                jsonObj.put("quantity", item.quantity);
                cartItemsJson.put(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DeliveryRepository.checkZipcode(context, zipcodeEditText.getText().toString(), new ResultCallback<DeliveryRepository.DeliveryData>() {

            @Override
            public void onSuccess(DeliveryRepository.DeliveryData data) {
                try {
                    // A valid zipcode shows the date/time section only when local delivery asks
                    // for a date. Otherwise validateSelection relies on zipcodeValidated alone.
                    if (datetimeLocalDelivery) {
                        dateTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        dateTimeLayout.setVisibility(View.GONE);
                    }
                    zipcodeValidated = true;
                    // The success dialog appears only when a localized message is set. The
                    // resource fallback inside valueOrDefault is not reached here.
                    if (StringUtils.orEmpty(LocalizedStrings.INSTANCE.getValidZipcodeMessage()).length() > 0) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.show(activity, "", StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getValidZipcodeMessage(), context.getString(R.string.zapiet_valid_zipcode_message)));
                    }
                    secondDivider.setVisibility(View.VISIBLE);
                    // deliveryData is replaced before the dates fetch, so the date listener sees
                    // this location's time slots.
                    deliveryData = data;
                    zipcodeEditText.clearFocus();
                    // The flag is released before the dates arrive, so a new submit is accepted
                    // while the progress dialog is still up.
                    atomicReference.set(false);
                    // The progress dialog stays open until the dates request ends, and both
                    // outcomes close it. A failed fetch leaves the picker without new date limits.
                    DeliveryRepository.fetchDeliveryDates(new ResultCallback<AvailableDates>() {

                        @Override
                        public void onSuccess(AvailableDates dates) {
                            AppUtils.applyAvailableDates(datePickerDialog, dates);
                            dismissProgress();
                        }

                        @Override
                        public void onError(String message) {
                            dismissProgress();
                        }
                    }, data.deliveryLocationId);
                } catch (Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                try {
                    dismissProgress();
                    zipcodeEditText.clearFocus();
                    zipcodeValidated = false;
                    MessageDialog dialog = new MessageDialog();
                    // Message choice: a localized zipcode error wins. Without one, the code
                    // "generic" maps to the bundled long error text, and any other server message
                    // is shown as it is.
                    String msg = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getZipcodeErrorMessage());
                    if (msg.length() == 0) {
                        if (message.equals("generic")) {
                            msg = context.getString(R.string.generic_long_error_message);
                        } else {
                            msg = message;
                        }
                    }
                    dialog.show(activity, "", msg);
                    atomicReference.set(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, cartItemsJson);

        // Returning false leaves the editor action unconsumed, so the default handling for the IME
        // action still runs.
        return false;
    }

    /**
     * Item-click handler for the inline store list. It marks the tapped store and loads that
     * store's slots and dates.
     */
    private void onPickupLocationSelected(FrameLayout secondDivider, AdapterView<?> parent, View view, int index, long id) {
        try {
            // selected pickup location

            if (locationAdapter == null) {
                return;
            }
            if (index == -1) {
                return;

            }

            // The index is recorded before loadSlotsForLocation, because the date listener and
            // applyPickupAttributes read selectedLocationIndex.
            secondDivider.setVisibility(View.VISIBLE);
            selectedLocationIndex = index;
            locationAdapter.setSelectedIndex(index);
            locationAdapter.notifyDataSetChanged();
            loadSlotsForLocation(deliveryData.locations.get(index));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the chosen store's address fields to deliveryAttributes, only for pickup with a store
     * chosen. It creates the map when it is null, so the map can hold store fields without a date.
     */
    private void applyPickupAttributes() {
        try {
            if (selectedDeliveryType != 2) return;
            if (selectedLocationIndex == -1) return;

            if (deliveryAttributes == null) {
                deliveryAttributes = new JSONObject();
            }
            DeliveryRepository.PickupLocation location = deliveryData.locations.get(selectedLocationIndex);
            deliveryAttributes.put("Pickup-Location-Company", location.company);
            deliveryAttributes.put("Pickup-Location-Address-Line-1", location.address1);
            if (location.address2.length() > 0) {
                deliveryAttributes.put("Pickup-Location-Address-Line-2", location.address2);
            }
            deliveryAttributes.put("Pickup-Location-Id", location.getId());
            deliveryAttributes.put("Pickup-Location-City", location.city);
            deliveryAttributes.put("Pickup-Location-Postal-Code", location.postalCode);
            deliveryAttributes.put("Pickup-Location-Country", location.country);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the picked date and rebuilds deliveryAttributes for it: checkout method, the
     * delivery location id for non-pickup options, the date under Pickup-Date or Delivery-Date,
     * and for pickup the store fields.
     */
    private void saveSelectedSlot(Date date, DeliveryRepository.TimeSlot timeSlot) {
        try {
            // save the other parameters
            selectedDate = date;
            SimpleDateFormat sdf = new SimpleDateFormat(outputDateFormat);

            // A fresh map replaces the old one, so any time stored for an earlier date is dropped.
            deliveryAttributes = new JSONObject();

            deliveryAttributes.put("Checkout-Method", DeliveryRepository.getCheckoutMethod(selectedDeliveryType));
            // The slot's location id is stored for shipping and local delivery. Pickup identifies
            // its store through Pickup-Location-Id instead.
            if (selectedDeliveryType != 2) {
                deliveryAttributes.put("Delivery-Location-Id", timeSlot.getLocationId());
            }
            if (selectedDeliveryType == 2) {
                deliveryAttributes.put("Pickup-Date", sdf.format(selectedDate));
            } else {
                deliveryAttributes.put("Delivery-Date", sdf.format(selectedDate));
            }

            applyPickupAttributes();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the "on" icon for the chosen option and the "off" icons for the other two. An option
     * type outside 0 to 2 leaves all three URLs empty, so no icon changes.
     */
    private void updateOptionImages(int optionType) {
        try {
            ImageView shippingImage = (ImageView) activity.findViewById(R.id.zapiet_shipping_image);
            ImageView localDeliveryImage = (ImageView) activity.findViewById(R.id.zapiet_local_delivery_image);
            ImageView storePickupImage = (ImageView) activity.findViewById(R.id.zapiet_store_pickup_image);
            Drawable simplePlaceholder = AppUtils.getPlaceholderDrawable(context, true);
            String storePickupImageUrl = "", shippingImageUrl = "", localDeliveryImageUrl = "";
            if (optionType == 0) {
                shippingImageUrl = shippingOnImage;
                localDeliveryImageUrl = localDeliveryOffImage;
                storePickupImageUrl = storePickupOffImage;
            } else if (optionType == 1) {
                shippingImageUrl = shippingOffImage;
                localDeliveryImageUrl = localDeliveryOnImage;
                storePickupImageUrl = storePickupOffImage;
            } else if (optionType == 2) {
                shippingImageUrl = shippingOffImage;
                localDeliveryImageUrl = localDeliveryOffImage;
                storePickupImageUrl = storePickupOnImage;
            }

            // Every icon request is resized to imageSizePx square, shows the placeholder while
            // loading and uses Glide's full disk cache. Icons with an empty URL keep whatever
            // image they already show.
            if (shippingImageUrl.length() > 0) {
                RequestOptions requestOptions = new RequestOptions().override(imageSizePx, imageSizePx).centerInside().placeholder(simplePlaceholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                Glide.with(context).load(shippingImageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(shippingImage);
            }

            if (localDeliveryImageUrl.length() > 0) {
                RequestOptions requestOptions = new RequestOptions().override(imageSizePx, imageSizePx).centerInside().placeholder(simplePlaceholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                Glide.with(context).load(localDeliveryImageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(localDeliveryImage);
            }

            if (storePickupImageUrl.length() > 0) {
                RequestOptions requestOptions = new RequestOptions().centerInside().override(imageSizePx, imageSizePx).placeholder(simplePlaceholder).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontAnimate().dontTransform();
                Glide.with(context).load(storePickupImageUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(storePickupImage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares date selection for one pickup store. It clears the previous choice, rebuilds the
     * picker, and either fetches that store's slots and allowed dates or, when pickup asks for no
     * date, records just the store.
     */
    private void loadSlotsForLocation(DeliveryRepository.PickupLocation location) {
        LinearLayout dateTimeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_date_time_linearlayout);

        // The reset also nulls deliveryAttributes. A new picker is then built on the same
        // listener, so date limits applied for an earlier store do not carry over.
        resetDateTimeViews();
        /** Dynamic date picker **/
        datePickerDialog = DatePickerDialog.newInstance(
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // The "store selected" notice appears only when a localized text is set.
        if (StringUtils.orEmpty(LocalizedStrings.INSTANCE.getStoreSelectedMessage()).length() > 0) {
            MessageDialog dialog = new MessageDialog();
            dialog.show(activity, "", StringUtils.orEmpty(LocalizedStrings.INSTANCE.getStoreSelectedMessage()));
        }

        // With pickup dates enabled, the section stays hidden until the slots request succeeds.
        if (datetimeStorePicker) {
            try {
                String locationID = location.locationId;
                // This request sends no cart lines, only the store's locationId.
                DeliveryRepository.fetchPickupSlots(context, locationID, new ResultCallback<DeliveryRepository.DeliveryData>() {
                    @Override
                    public void onSuccess(DeliveryRepository.DeliveryData responseData) {
                        try {
                            // The slots, slot config and this store's override are taken from
                            // this response. deliveryData.locations is kept, so
                            // selectedLocationIndex still points at the same store.
                            deliveryData.timeSlots = responseData.timeSlots;
                            deliveryData.slotConfig = responseData.slotConfig;
                            deliveryData.overrideSlot = responseData.overrideSlot;
                            deliveryData.overrideDate = responseData.overrideDate;
                            dateTimeLayout.setVisibility(View.VISIBLE);
                            // Allowed pickup dates are applied when they arrive. A failure is
                            // ignored, and the picker keeps no extra limits.
                            DeliveryRepository.fetchPickupDates(new ResultCallback<AvailableDates>() {
                                @Override
                                public void onSuccess(AvailableDates dates) {
                                    AppUtils.applyAvailableDates(datePickerDialog, dates);
                                }

                                @Override
                                public void onError(String message) {

                                }
                            }, locationID);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Without slots the date section stays hidden, so the user cannot pick a
                        // date for this store.
                        dateTimeLayout.setVisibility(View.GONE);
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Pickup without a date: resetDateTimeViews left the map null, so
            // applyPickupAttributes creates one holding only the store fields, with no
            // Checkout-Method.
            dateTimeLayout.setVisibility(View.GONE);
            applyPickupAttributes();
        }


    }

    /**
     * Reads the minimum-order rules from AppConfig.ADD_ON_CONFIG, a different object from the one
     * loadDeliverySettings reads, and reloads the localized minimum and note texts. It runs on
     * every applyDeliveryType, so the texts regain their {{amount}} token each time.
     */
    private void loadAddOnConfig() {
        try {
            // No delivery_options block leaves the minimum-order fields at their last values.
            if (!AppConfig.ADD_ON_CONFIG.has("delivery_options")) return;
            deliveryOptionsJson = AppConfig.ADD_ON_CONFIG.getJSONObject("delivery_options");

            // flags and config must both exist. getJSONObject throws on either one, and the
            // exception is logged and skips the remaining settings.
            if (deliveryOptionsJson.getJSONObject("flags").has("min_order_store_pick_up_enabled")) {

                minOrderStorePickupEnabled =
                        deliveryOptionsJson.getJSONObject("flags").getBoolean("min_order_store_pick_up_enabled");

            }

            if (deliveryOptionsJson.getJSONObject("flags").has("should_use_store_address")) {

                // Writes a global AppConfig flag, so this setting reaches code outside this
                // controller.
                AppConfig.SHOULD_USE_STORE_ADDRESS =
                        deliveryOptionsJson.getJSONObject("flags").getBoolean("should_use_store_address");

            }

            if (deliveryOptionsJson.getJSONObject("flags").has("min_order_delivery_enabled")) {

                minOrderDeliveryEnabled =
                        deliveryOptionsJson.getJSONObject("flags").getBoolean("min_order_delivery_enabled");

            }

            if (deliveryOptionsJson.getJSONObject("config").has("min_order_store_pick_up_value")) {

                minStorePickupValue =
                        (float) deliveryOptionsJson.getJSONObject("config").getDouble("min_order_store_pick_up_value");

            }

            if (deliveryOptionsJson.getJSONObject("config").has("min_order_delivery_value")) {

                minDeliveryValue =
                        (float) deliveryOptionsJson.getJSONObject("config").getDouble("min_order_delivery_value");

            }

            // The texts are reloaded from LocalizedStrings here because the amount replacement
            // overwrites these fields.
            minOrderStorePickupText = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getMinOrderStorePickupText());
            minOrderDeliveryText = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getMinOrderDeliveryText());
            extraNote = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getExtraNote());


        } catch (Exception ex) {
            // Unlike the other catches, this one also reports the exception through the app's
            // logger.
            MyApplicationKt.logException(ex, true);
            ex.printStackTrace();

        }
    }

    /**
     * Empties the date field, hides the date/time section, the second divider and the time row,
     * and drops deliveryAttributes. Callers run it before any new option, search or store so that
     * no stale date survives.
     */
    private void resetDateTimeViews() {
        LinearLayout dateTimeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_date_time_linearlayout);
        FontEditText dateEditText = (FontEditText) activity.findViewById(R.id.date_editText);
        dateEditText.setTypeface(AppConfig.TYPEFACE_DEFAULT);
        dateEditText.setHint(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getDateHint(), context.getResources().getString(R.string.hint_date)));
        LinearLayout timeLayout = (LinearLayout) activity.findViewById(R.id.time_layout);

        FrameLayout secondDivider = (FrameLayout) activity.findViewById(R.id.second_divider);
        dateEditText.setText("");
        dateTimeLayout.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        // With the map gone, validateSelection fails for pickup until a new date or store is
        // recorded.
        deliveryAttributes = null;
    }

    //ExtraNote
    private void showExtraNote() {

        try {
            // The note is shown only when the localized extra note has text. A null or empty note
            // hides it.
            if (extraNote == null || extraNote.isEmpty()) {
                extraNoteText.setVisibility(View.GONE);
            } else {
                extraNoteText.setVisibility(View.VISIBLE);
                extraNoteText.setText(extraNote);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Colours the minimum-value message red and the extra note in the primary text colour, and
     * centres both.
     */
    private void styleMinimumText(FontTextView tv, boolean isMinimumValueText) {
        try {
            if (isMinimumValueText) {
                tv.setTextColor(context.getResources().getColor(R.color.red_g));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.primary_text_color));
            }
            tv.setGravity(Gravity.CENTER);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows one non-cancelable progress dialog. While one is already showing, further calls do
     * nothing, so the first dismissProgress closes it for every caller that showed it.
     */
    private void showProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                return;
            } else {

                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.template_progress_popup, null,
                        false);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
                builder.setView(view);
                // Not cancelable, so only dismissProgress can close it once a request is under
                // way.
                builder.setCancelable(false);
                progressDialog = builder.create();
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the message that matches what is missing. Local delivery uses the date/time message
     * when dates are required and the zipcode message otherwise, and pickup uses the store pickup
     * message.
     */
    private void showInvalidSelectionMessage() {
        try {
            MessageDialog dialog = new MessageDialog();
            String message = "";
            // Shipping matches neither branch, so its message stays empty.
            if (selectedDeliveryType == 1) {
                if (datetimeLocalDelivery) {
                    String defaultMessage = context.getResources().getString(R.string.invalid_zapiet_local_delivery_with_datetime_message);
                    message = StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getInvalidLocalDeliveryWithDatetimeMessage(), defaultMessage);
                } else {
                    String defaultMessage = context.getResources().getString(R.string.invalid_zapiet_zipcode_message);
                    message = StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getInvalidZipcodeMessage(), defaultMessage);
                }

            } else if (selectedDeliveryType == 2) {
                String defaultMessage = context.getResources().getString(R.string.invalid_zapiet_store_pickup_message);
                message = StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getInvalidStorePickupMessage(), defaultMessage);
            }

            dialog.show(activity, "", message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Switches the chooser to an option (0 shipping, 1 local delivery, 2 store pickup). It
     * notifies the listener, clears the earlier zipcode and date choice, reloads the minimum
     * rules, shows that option's inputs, highlights its tile and swaps the icons.
     */
    private void applyDeliveryType(int optionType) {
        this.selectedDeliveryType = optionType;

        // The listener is told before any view work, so it sees the new type even if a later step
        // fails.
        if (this.optionChangeListener != null) {
            this.optionChangeListener.onOptionChanged(optionType);
        }


        // All of these views come from the activity. This method never uses rootView.
        storeListView = (ListView) activity.findViewById(R.id.store_lists);
        LinearLayout dateTimeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_date_time_linearlayout);
        LinearLayout timeLayout = (LinearLayout) activity.findViewById(R.id.time_layout);
        zipcodeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_zipcode_layout);
        ImageView zipsearchIcon = (ImageView) activity.findViewById(R.id.zipsearch);
        FontEditText zipcodeEditText = (FontEditText) activity.findViewById(R.id.zapiet_zipcode_editText);
        zipcodeEditText.setTypeface(AppConfig.TYPEFACE_DEFAULT);
        zipcodeEditText.setHint(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getZipcodeHint(), context.getResources().getString(R.string.enter_pincode_hint)));
        LinearLayout shippingLayout = (LinearLayout) activity.findViewById(R.id.zapiet_shipping_layout);
        LinearLayout localDeliveryLayout = (LinearLayout) activity.findViewById(R.id.zapiet_local_delivery_layout);
        LinearLayout storePickupLayout = (LinearLayout) activity.findViewById(R.id.zapiet_store_pickup_layout);

        LinearLayout selectedPickupLocationLayout = (LinearLayout) activity.findViewById(R.id.selected_pickup_location_layout);
        // The selected-store summary is hidden on every switch. For pickup on a separate page it
        // is shown again below if a store was already chosen.
        selectedPickupLocationLayout.setVisibility(View.GONE);

        FrameLayout divider = (FrameLayout) activity.findViewById(R.id.divider);
        FrameLayout secondDivider = (FrameLayout) activity.findViewById(R.id.second_divider);
        ImageView shippingImage = (ImageView) activity.findViewById(R.id.zapiet_shipping_image);
        ImageView localDeliveryImage = (ImageView) activity.findViewById(R.id.zapiet_local_delivery_image);
        ImageView storePickupImage = (ImageView) activity.findViewById(R.id.zapiet_store_pickup_image);
        FontTextView shippingText = (FontTextView) activity.findViewById(R.id.zapiet_shipping_text);
        FontTextView localDeliveryText = (FontTextView) activity.findViewById(R.id.zapiet_local_delivery_text);
        FontTextView storePickupText = (FontTextView) activity.findViewById(R.id.zapiet_store_pickup_text);
        autoSearchCard = activity.findViewById(R.id.autoSearchView);
        minimumValueCard = activity.findViewById(R.id.zapiet_local_storepickup_minimum_value_view);
        minimumValueText = activity.findViewById(R.id.tv_zapiet_local_storepickup_minimum_values_text);
        extraNoteText = activity.findViewById(R.id.tv_zapiet_ExtraNote);

        // Falls back to the app accent colour when neither setting gave one.
        if (accentColor.length() == 0) {
            accentColor = AppConfig.ACCENT_COLOR;
        }

        styleMinimumText(minimumValueText, true);
        styleMinimumText(extraNoteText, false);

        // Each switch starts clean: empty zipcode, zipcode not validated, no date, no attributes.
        zipcodeEditText.setText("");
        zipcodeValidated = false;
        resetDateTimeViews();
        // Reloaded before the minimum checks below, so they use fresh flags and texts that still
        // contain the {{amount}} token.
        loadAddOnConfig();
        // Shipping needs no input, so every input view and the minimum card are hidden.
        if (optionType == 0) {
            selectedOption = optionType;
            dateTimeLayout.setVisibility(View.GONE);
            storeListView.setVisibility(View.GONE);
            zipcodeLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            secondDivider.setVisibility(View.GONE);
            autoSearchCard.setVisibility(View.GONE);
            minimumValueCard.setVisibility(View.GONE);


            // accentColor goes to Color.parseColor, so a configured colour it cannot parse throws
            // here.
            shippingLayout.setBackgroundColor(Color.parseColor(accentColor));
            localDeliveryLayout.setBackgroundColor(Color.WHITE);
            storePickupLayout.setBackgroundColor(Color.WHITE);


            // In dark mode only the backgrounds change. Text colours and icon tints are left as
            // they are.
            if (!darkMode) {
                shippingText.setTextColor(Color.WHITE);
                localDeliveryText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                storePickupText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                shippingImage.setColorFilter(Color.WHITE);
                localDeliveryImage.setColorFilter(null);
                storePickupImage.setColorFilter(null);
            }
        } else if (optionType == 1) {


            try {
                // With place search on, the zipcode field is hidden and the autocomplete is
                // configured on each switch. Otherwise its card is hidden.
                if (autoSearchEnabled) {
                    zipcodeLayout.setVisibility(View.GONE);
                    setupPlacesAutocomplete();
                } else {
                    autoSearchCard.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // Worked example: with the minimum on, cartTotal 18 and minDeliveryValue 25, the card
            // shows the minimum text and hides both location inputs. With cartTotal 30, the card
            // is hidden and the inputs follow setCardVisibility and setZipcodeVisibility.
            if (minOrderDeliveryEnabled) {
                try {
                    if (CartActivity.cartTotal < minDeliveryValue) {
                        minimumValueCard.setVisibility(View.VISIBLE);
                        zipcodeLayout.setVisibility(View.GONE);
                        setCardVisibility(autoSearchCard, false);
                        // The replacement writes back into the field, so the token is gone until
                        // loadAddOnConfig reloads the text.
                        minOrderDeliveryText = minOrderDeliveryText.replace(amountPlaceholder,
                                PriceFormatter.formatPrice(minDeliveryValue));

                        minimumValueText.setText(minOrderDeliveryText);
                        showExtraNote();
                    } else {
                        minimumValueCard.setVisibility(View.GONE);
                        setCardVisibility(autoSearchCard, true);
                        setZipcodeVisibility(zipcodeLayout);

                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {

                setZipcodeVisibility(zipcodeLayout);
                minimumValueCard.setVisibility(View.GONE);
                setCardVisibility(autoSearchCard, true);
            }

            // The date section starts hidden and opens only after a successful location check.
            selectedOption = optionType;
            divider.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.GONE);
            dateTimeLayout.setVisibility(View.GONE);
            storeListView.setVisibility(View.GONE);

            // text pincode
            if (textPincodeEnabled) {
                // Allows letters in the zipcode field for regions whose postal codes are not
                // numeric.
                zipcodeEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // A fresh in-flight flag per switch, shared by the search icon and the editor action
            // created below, so both block each other while a check is running.
            AtomicReference atomicReference = new AtomicReference<>();
            atomicReference.set(false);
            // With the zipcode field hidden and auto search off, the location check runs at once
            // with an empty zipcode, unless the cart is below the delivery minimum. No input from
            // the user is needed.
            if (!autoSearchEnabled && hideZipcodeLocalDelivery && minimumValueCard.getVisibility() != View.VISIBLE) {
                zipcodeLayout.setVisibility(View.GONE);

                resetDateTimeViews();
                showProgress();
                atomicReference.set(true);
                // Same cart line payload as the typed zipcode path.
                cartItemsJson = new JSONArray();
                try {
                    List<CartItem> cartItems = CartItemProvider.getCartItems(cartManager, "");


                    for (CartItem item : cartItems) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("variant_id", AppUtils.getVariantId(item.optionString));
                        jsonObj.put("product_id", item.productID);
                        jsonObj.put("sku", item.sku);
                        jsonObj.put("quantity", item.quantity);
                        cartItemsJson.put(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The empty string stands for the hidden zipcode. The handling of the result is
                // the same as in onZipcodeEditorAction.
                DeliveryRepository.checkZipcode(context, "", new ResultCallback<DeliveryRepository.DeliveryData>() {

                    @Override
                    public void onSuccess(DeliveryRepository.DeliveryData data) {
                        try {
                            if (datetimeLocalDelivery) {
                                dateTimeLayout.setVisibility(View.VISIBLE);
                            } else {
                                dateTimeLayout.setVisibility(View.GONE);
                            }
                            zipcodeValidated = true;
                            if (StringUtils.orEmpty(LocalizedStrings.INSTANCE.getValidZipcodeMessage()).length() > 0) {
                                MessageDialog dialog = new MessageDialog();
                                dialog.show(activity, "", StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getValidZipcodeMessage(),
                                        context.getString(R.string.zapiet_valid_zipcode_message)));
                            }
                            secondDivider.setVisibility(View.VISIBLE);
                            deliveryData = data;
                            zipcodeEditText.clearFocus();
                            atomicReference.set(false);
                            DeliveryRepository.fetchDeliveryDates(new ResultCallback<AvailableDates>() {

                                @Override
                                public void onSuccess(AvailableDates dates) {
                                    AppUtils.applyAvailableDates(datePickerDialog, dates);
                                    dismissProgress();
                                }

                                @Override
                                public void onError(String message) {
                                    dismissProgress();
                                }
                            }, data.deliveryLocationId);
                        } catch (Exception ex) {
                            dismissProgress();
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        try {
                            dismissProgress();
                            zipcodeEditText.clearFocus();
                            zipcodeValidated = false;
                            MessageDialog dialog = new MessageDialog();
                            String msg = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getZipcodeErrorMessage());
                            if (msg.length() == 0) {
                                if (message.equals("generic")) {
                                    msg = context.getString(R.string.generic_long_error_message);
                                } else {
                                    msg = message;
                                }
                            }
                            dialog.show(activity, "", msg);
                            atomicReference.set(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, cartItemsJson);

            } else {
                // Tapping the search icon clears the date choice and runs searchZipcode, which
                // also hides the keyboard.
                zipsearchIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetDateTimeViews();
                        searchZipcode(activity, zipcodeEditText, atomicReference, dateTimeLayout, secondDivider);
                    }
                });


                // Pressing the keyboard's action key runs the same check through
                // onZipcodeEditorAction.
                zipcodeEditText.setOnEditorActionListener((v, actionId, event) -> onZipcodeEditorAction(zipcodeEditText, atomicReference, dateTimeLayout, secondDivider, v, actionId, event));

            }


            // Highlight the local delivery tile. Dark mode again leaves text and tints alone.
            shippingLayout.setBackgroundColor(Color.WHITE);
            localDeliveryLayout.setBackgroundColor(Color.parseColor(accentColor));
            storePickupLayout.setBackgroundColor(Color.WHITE);

            if (!darkMode) {
                shippingText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                localDeliveryText.setTextColor(Color.WHITE);
                storePickupText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                shippingImage.setColorFilter(null);
                localDeliveryImage.setColorFilter(Color.WHITE);
                storePickupImage.setColorFilter(null);
            }
        } else if (optionType == 2) {

            // Pickup never uses place search.
            autoSearchCard.setVisibility(View.GONE);
            if (minOrderStorePickupEnabled) {

                try {
                    // Worked example: minimum on, cartTotal 10 and minStorePickupValue 20 show the
                    // card and highlight the tile, and no stores are fetched. A cartTotal of 20 or
                    // more hides the card and continues to the store flow.
                    if (CartActivity.cartTotal < minStorePickupValue) {
                        zipcodeLayout.setVisibility(View.GONE);

                        minimumValueCard.setVisibility(View.VISIBLE);


                        minOrderStorePickupText = minOrderStorePickupText.replace(amountPlaceholder,
                                PriceFormatter.formatPrice(minStorePickupValue));
                        minimumValueText.setText(minOrderStorePickupText);
                        showExtraNote();
                        selectedOption = optionType;
                        shippingLayout.setBackgroundColor(Color.WHITE);
                        localDeliveryLayout.setBackgroundColor(Color.WHITE);
                        storePickupLayout.setBackgroundColor(Color.parseColor(accentColor));

                        if (!darkMode) {
                            shippingText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                            localDeliveryText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                            storePickupText.setTextColor(Color.WHITE);
                            shippingImage.setColorFilter(null);
                            localDeliveryImage.setColorFilter(null);
                            storePickupImage.setColorFilter(Color.WHITE);
                        }

                        // This early return also skips updateOptionImages at the end, so the icons
                        // keep their previous URLs in this case.
                        return;
                    } else {
                        minimumValueCard.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            minimumValueCard.setVisibility(View.GONE);
            selectedOption = optionType;
            // Separate-page mode: the store list lives in StoreListActivity, which is launched on
            // every switch to pickup. The chosen store comes back through showSelectedStore.
            if (storepickupSeparatePage) {
                storeListView.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);

                Intent intent = new Intent(context,
                        StoreListActivity.class);
                context.startActivity(intent);

                shippingLayout.setBackgroundColor(Color.WHITE);
                localDeliveryLayout.setBackgroundColor(Color.WHITE);
                storePickupLayout.setBackgroundColor(Color.parseColor(accentColor));


                // StoreListActivity.selectedStoreIndex is a static value, so a store chosen
                // earlier still shows its summary here.
                if (StoreListActivity.selectedStoreIndex == -1) {
                    selectedPickupLocationLayout.setVisibility(View.GONE);
                } else {
                    selectedPickupLocationLayout.setVisibility(View.VISIBLE);
                }

                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                    localDeliveryText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                    storePickupText.setTextColor(Color.WHITE);
                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(Color.WHITE);
                }

            } else {
                // Inline mode: stores are fetched for the current cart and listed under the tiles.
                storeListView.setVisibility(View.GONE);
                dateTimeLayout.setVisibility(View.GONE);
                zipcodeLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                secondDivider.setVisibility(View.GONE);
                showProgress();

                try {
                    cartItemsJson = new JSONArray();
                    List<CartItem> cartItems = CartItemProvider.getCartItems(cartManager, "");
                    for (CartItem item : cartItems) {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("variant_id", AppUtils.getVariantId(item.optionString));
                        jsonObj.put("product_id", item.productID);
                        jsonObj.put("sku", item.sku);
                        jsonObj.put("quantity", item.quantity);
                        cartItemsJson.put(jsonObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both callbacks close the progress dialog first. The dialog text follows the same
                // "generic" mapping as the zipcode checks, without a localized override.
                DeliveryRepository.fetchPickupLocations(new ResultCallback<DeliveryRepository.DeliveryData>() {

                    @Override
                    public void onError(String message) {
                        dismissProgress();
                        MessageDialog dialog = new MessageDialog();
                        if (message.equals("generic")) {
                            dialog.show(activity, "", context.getString(R.string.generic_long_error_message));
                        } else {
                            dialog.show(activity, "", message);
                        }
                    }

                    @Override
                    public void onSuccess(DeliveryRepository.DeliveryData data) {
                        dismissProgress();
                        // A null result hides the list and both dividers. An empty one hides only
                        // the list.
                        if (data != null) {
                            deliveryData = data;
                            if (deliveryData.locations.size() == 0) {
                                // no store locations
                                storeListView.setVisibility(View.GONE);
                                return;
                            }
                            divider.setVisibility(View.VISIBLE);
                            storeListView.setVisibility(View.VISIBLE);
                            secondDivider.setVisibility(View.VISIBLE);
                            locationAdapter = new PickupLocationAdapter(context, deliveryData.locations);
                            // The first store is marked as chosen, but no slots are loaded for it
                            // until the user taps a store.
                            selectedLocationIndex = 0; // default to first one
                            storeListView.setAdapter(locationAdapter);
                            // The ListView sits inside a scrolling layout, so its height is set to
                            // fit all rows.
                            AppUtils.setListViewHeightBasedOnChildren(storeListView); // expand the storelistview based on the adapter size
                        } else {
                            storeListView.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                            secondDivider.setVisibility(View.GONE);
                        }
                    }
                }, 0, cartItemsJson);


                // Taps go to onPickupLocationSelected, which loads that store's slots.
                storeListView.setOnItemClickListener((parent, view, position, id) -> onPickupLocationSelected(secondDivider, parent, view, position, id));

                shippingLayout.setBackgroundColor(Color.WHITE);
                localDeliveryLayout.setBackgroundColor(Color.WHITE);
                storePickupLayout.setBackgroundColor(Color.parseColor(accentColor));

                if (!darkMode) {
                    shippingText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                    localDeliveryText.setTextColor(Color.parseColor(AppConfig.PRIMARY_TEXT_COLOR));
                    storePickupText.setTextColor(Color.WHITE);
                    shippingImage.setColorFilter(null);
                    localDeliveryImage.setColorFilter(null);
                    storePickupImage.setColorFilter(Color.WHITE);
                }

            }
        }
        // Reached by every path except the pickup minimum-order return above.
        updateOptionImages(optionType);
    }

    /**
     * Fills the time spinner with the slot's times and writes the chosen one into
     * deliveryAttributes. It returns false when the slot has no times or setup fails, which makes
     * the date listener show the unavailable message.
     */
    private boolean setupTimeSpinner(DeliveryRepository.TimeSlot timeSlot) {
        try {

            List<String> times = timeSlot.getTimes();
            // An empty list means no times for that day, so the caller does not save the date.
            if (times.size() == 0) return false;
            final ArrayAdapter spinnerAdapter = new ArrayAdapter(context, R.layout.custom_simple_spinner_item, times);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            AppCompatSpinner spinner = (AppCompatSpinner) activity.findViewById(R.id.time_spinner);
            spinner.setAdapter(spinnerAdapter);
            // The spinner starts on the first entry, and its listener reports that position when
            // it fires.
            spinner.setSelection(0);
            spinnerAdapter.notifyDataSetChanged();

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) {
                    try {

                        // When AppConfig2.instorePickupLocalDeliveryEnabled is on, position 0 is
                        // never recorded, so a time counts only after the user picks a later
                        // entry. Otherwise every real position is recorded.
                        if (AppConfig2.instorePickupLocalDeliveryEnabled) {
                            if (index > 0) {
                                selectedTime = times.get(index);
                                if (selectedDeliveryType == 2) {
                                    // Writes into the current map. If deliveryAttributes is null
                                    // at that moment, the put throws and the catch below swallows
                                    // it.
                                    deliveryAttributes.put("Pickup-Time", times.get(index));
                                } else {
                                    deliveryAttributes.put("Delivery-Time", times.get(index));
                                }
                            }
                        } else {

                            if (index != -1) {
                                selectedTime = times.get(index);
                                if (selectedDeliveryType == 2) {
                                    deliveryAttributes.put("Pickup-Time", times.get(index));
                                } else {
                                    deliveryAttributes.put("Delivery-Time", times.get(index));
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }


    /**
     * Methods through which the selected delivery option data can be retrieved.
     */
    DeliveryRepository.PickupLocation getSelectedLocation() {
        try {
            // Returns null when no store is chosen, no data is loaded or the index is out of
            // range, since the catch turns any of these into null.
            return deliveryData.locations.get(selectedLocationIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Builds a shipping address from the chosen pickup store, with the phone taken from the
     * current user's default address. It returns null when no store is chosen. A failure while
     * reading the store is not caught here.
     */
    public Address buildAddress() {
        if (selectedLocationIndex == -1) return null;
        Address address = new Address();
        DeliveryRepository.PickupLocation location = deliveryData.locations.get(selectedLocationIndex);
        address.setAddress1(location.getAddress1());
        address.setAddress2(location.getAddress2());
        address.setCity(location.getCity());
        address.setCountry(location.getCountry());
        address.setState(location.getState());
        address.setZipcode(location.getZipcode());
        address.setCompany(location.getCompany());
        address.setState(location.getState());

        try {
            // Only the phone lookup is guarded. A user without a default address simply leaves the
            // phone unset.
            if (UserManager.getCurrentUser() != null) {
                if (UserManager.getCurrentUser().defaultAddress.getPhone() != null) {
                    address.setPhone(UserManager.getCurrentUser().defaultAddress.getPhone());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return address;

    }

    /**
     * The card is visible only when show is true and place search is enabled. Every other
     * combination hides it.
     */
    void setCardVisibility(CardView cardView, boolean show) {
        try {
            if (show) {
                if (autoSearchEnabled) {
                    cardView.setVisibility(View.VISIBLE);
                } else {
                    cardView.setVisibility(View.GONE);
                }
            } else {
                if (autoSearchEnabled) {
                    cardView.setVisibility(View.GONE);
                } else {
                    cardView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The zipcode field is visible only when place search is off and the zipcode is not hidden for
     * local delivery.
     */
    void setZipcodeVisibility(LinearLayout zipLayout) {


        try {
            if (autoSearchEnabled) {
                zipLayout.setVisibility(View.GONE);
            } else if (hideZipcodeLocalDelivery) {
                zipLayout.setVisibility(View.GONE);
            } else {
                zipLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard attached to the zipcode field's window.
     */
    protected void hideKeyboard(Activity activity, FontEditText zipcodeEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(zipcodeEditText.getWindowToken(), 0);
    }

    /**
     * Gate before checkout. With no attributes, pickup always fails, and local delivery fails when
     * a date/time is required or the zipcode was not validated; shipping passes. With attributes,
     * date and time are checked only while instorePickupLocalDeliveryEnabled is on, and only those
     * that the settings show to the user. Any exception counts as valid.
     */
    public boolean validateSelection() {
        try {
            if (deliveryAttributes == null) {
                if (selectedDeliveryType == 2) {
                    showInvalidSelectionMessage();
                    return false;
                } else {
                    if (selectedDeliveryType == 1) {
                        if (datetimeLocalDelivery) {
                            showInvalidSelectionMessage();
                            return false;
                        }
                        if (!zipcodeValidated) {
                            showInvalidSelectionMessage();
                            return false;
                        }
                    }
                }
            } else {
                if (AppConfig2.instorePickupLocalDeliveryEnabled) {
                    if (selectedDeliveryType == 2) {
                        // Precedence: && binds tighter than ||, so this reads "dates on and (no
                        // date, or times shown and no time)". Example: a date without a time fails
                        // while hideTimeslotStorePickup is false and passes once it is true.
                        if (datetimeStorePicker && (!deliveryAttributes.has("Pickup-Date") || !hideTimeslotStorePickup && !deliveryAttributes.has("Pickup-Time"))) {
                            showInvalidSelectionMessage();
                            return false;
                        }
                    } else if (selectedDeliveryType == 1) {
                        // Local delivery without dates passes here even if the map lacks
                        // Delivery-Date.
                        if (!datetimeLocalDelivery) {
                            return true;
                        } else if (!deliveryAttributes.has("Delivery-Date") || !hideTimeslotLocalDelivery && !deliveryAttributes.has("Delivery-Time")) {
                            showInvalidSelectionMessage();
                            return false;
                        }
                    }

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reached by shipping, by every complete selection and by any swallowed exception.
        return true;
    }


    /**
     * Sets up the place autocomplete for local delivery: initialises Places with the configured
     * key once per process, finds the autocomplete fragment, styles its input, limits it to the
     * configured country and sends the chosen place's coordinates to searchByLatLng.
     */
    void setupPlacesAutocomplete() {
        try {
            // Initialize the SDK
            if (!Places.isInitialized()) {
                // Places keeps one global initialisation, so the key given first stays in use for
                // later calls.
                Places.initialize(activity.getApplicationContext(), mapApiKey);
            }

            AutocompleteSupportFragment autocompleteFragment = null;
            // In a fragment the autocomplete is a child fragment, so it is looked up through the
            // parent fragment's child manager. Otherwise the activity's manager is used.
            if (usingFragment) {
                autocompleteFragment = (AutocompleteSupportFragment) parentFragment.getChildFragmentManager().findFragmentById(R.id.autocomplete_fragment);
            } else {
                autocompleteFragment = (AutocompleteSupportFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
            }

            // If no autocomplete fragment is found, nothing is set up and no error is shown.
            if (autocompleteFragment != null) {
                autocompleteFragment.setHint(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getZipcodeHint(), context.getResources().getString(R.string.enter_pincode_hint)));
                // The search input is found by its id inside the Places widget's own view.
                EditText autocompleteEditText = (EditText)
                        autocompleteFragment.getView().findViewById(R.id.places_autocomplete_search_input);

                autocompleteEditText.setEllipsize(TextUtils.TruncateAt.END);
                autocompleteEditText.setHint(StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getZipcodeHint(), context.getResources().getString(R.string.enter_pincode_hint)));
                autocompleteEditText.setTextSize(16);
                if (autoSearchCountryCode != null && !autoSearchCountryCode.equals("")) {
                    autocompleteFragment.setCountry(autoSearchCountryCode);
                }
                // Specify the types of place data to return.
                autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG));

                // Set up a PlaceSelectionListener to handle the response.
                autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
                    @Override
                    public void onPlaceSelected(@NonNull Place place) {
                        // LAT_LNG is among the requested fields, which lets getLatLng return the
                        // coordinates passed on here. Autocomplete errors are ignored.
                        searchByLatLng(place.getLatLng());
                    }

                    @Override
                    public void onError(@NonNull Status status) {

                    }
                });

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called with the store chosen in StoreListActivity. It only acts for pickup on a separate
     * page with the add-on enabled, where it fills the store summary, wires the change link,
     * adopts the given data and index, and loads that store's slots.
     */
    public void showSelectedStore(DeliveryRepository.DeliveryData deliveryData, int selectedIndex) {
        try {
            if (selectedDeliveryType != 2)
                return;
            if (!AppConfig2.zapietDeliveryOptionsEnabled)
                return;
            if (!storepickupSeparatePage) return;


            TextView storeAddressLineOne = (FontTextView) activity.findViewById(R.id.store_address1);
            TextView storeAddressLineTwo = (FontTextView) activity.findViewById(R.id.store_address2);
            TextView storeCity = (FontTextView) activity.findViewById(R.id.store_city);
            TextView storePostalCode = (FontTextView) activity.findViewById(R.id.store_postal_code);
            TextView storeCountry = (FontTextView) activity.findViewById(R.id.store_country);

            LinearLayout selectedPickupLocationLayout = (LinearLayout) activity.findViewById(R.id.selected_pickup_location_layout);
            // The summary starts hidden and is shown again only when a valid store index is given.
            selectedPickupLocationLayout.setVisibility(View.GONE);
            FontTextView changeTextView = (FontTextView) activity.findViewById(R.id.change_text); // change store link

            // The change link reopens the store list through openStoreList.
            changeTextView.setOnClickListener(this::openStoreList);

            // An index of -1 or a null list keeps the summary hidden and leaves the controller's
            // own data untouched.
            if (deliveryData.locations != null && selectedIndex != -1) {
                DeliveryRepository.PickupLocation selectedLocation = deliveryData.locations.get(selectedIndex);
                selectedPickupLocationLayout.setVisibility(View.VISIBLE);

                storeAddressLineOne.setText(selectedLocation.getCompany() + " - " + selectedLocation.getAddress1());
                if (selectedLocation.getAddress2().isEmpty()) {
                    storeAddressLineTwo.setVisibility(View.GONE);
                } else {
                    storeAddressLineTwo.setVisibility(View.VISIBLE);
                }
                storeAddressLineTwo.setText(selectedLocation.getAddress2());
                // The city line, e.g. city "Springfield" and state "IL" give "Springfield, IL". A
                // blank state leaves the city alone.
                String cityLine = selectedLocation.getCity();
                if (selectedLocation.getState().length() > 0) {
                    cityLine += ", " + selectedLocation.getState();
                }
                storeCity.setText(cityLine);
                storePostalCode.setText(selectedLocation.getZipcode());
                storeCountry.setText(selectedLocation.getCountry());
                /** assign stored locations to deliveryData and selectedLocationIndex*/
                this.deliveryData = deliveryData;
                this.selectedLocationIndex = selectedIndex;
                // The fields are assigned first because loadSlotsForLocation and the date listener
                // read deliveryData and selectedLocationIndex.
                loadSlotsForLocation(deliveryData.locations.get(selectedIndex));

            } else {
                selectedPickupLocationLayout.setVisibility(View.GONE);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Icon-tap path of the zipcode check. It does the same as onZipcodeEditorAction but also hides
     * the keyboard on every exit, using this.activity rather than its activity parameter.
     */
    void searchZipcode(Activity activity, FontEditText zipcodeEditText, AtomicReference<Boolean> atomicReference, LinearLayout dateTimeLayout, FrameLayout secondDivider) {
        resetDateTimeViews();
        // Empty input and a running check both end early, after the reset and with the keyboard
        // hidden.
        if (zipcodeEditText.getText().length() == 0) {
            hideKeyboard(this.activity, zipcodeEditText);
            return;
        }
        if (atomicReference.get()) {
            hideKeyboard(this.activity, zipcodeEditText);
            return;
        }
        showProgress();
        atomicReference.set(true);
        cartItemsJson = new JSONArray();
        try {
            List<CartItem> cartItems = CartItemProvider.getCartItems(cartManager, "");


            for (CartItem item : cartItems) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("variant_id", AppUtils.getVariantId(item.optionString));
                jsonObj.put("product_id", item.productID);
                jsonObj.put("sku", item.sku);
                jsonObj.put("quantity", item.quantity);
                cartItemsJson.put(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callbacks match onZipcodeEditorAction: the success path shows the date section and
        // loads allowed dates, and the error path picks the same message.
        DeliveryRepository.checkZipcode(context, zipcodeEditText.getText().toString(), new ResultCallback<DeliveryRepository.DeliveryData>() {

            @Override
            public void onSuccess(DeliveryRepository.DeliveryData data) {
                try {
                    if (datetimeLocalDelivery) {
                        dateTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        dateTimeLayout.setVisibility(View.GONE);
                    }
                    zipcodeValidated = true;
                    if (StringUtils.orEmpty(LocalizedStrings.INSTANCE.getValidZipcodeMessage()).length() > 0) {
                        MessageDialog dialog = new MessageDialog();
                        // The method's own activity parameter shadows the field here, so the
                        // qualified name reaches the field.
                        dialog.show(DeliveryOptionsController.this.activity, "", StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getValidZipcodeMessage(),
                                context.getString(R.string.zapiet_valid_zipcode_message)));
                    }
                    secondDivider.setVisibility(View.VISIBLE);
                    deliveryData = data;
                    zipcodeEditText.clearFocus();
                    atomicReference.set(false);
                    DeliveryRepository.fetchDeliveryDates(new ResultCallback<AvailableDates>() {

                        @Override
                        public void onSuccess(AvailableDates dates) {
                            AppUtils.applyAvailableDates(datePickerDialog, dates);
                            dismissProgress();
                        }

                        @Override
                        public void onError(String message) {
                            dismissProgress();
                        }
                    }, data.deliveryLocationId);
                } catch (Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                try {
                    dismissProgress();
                    zipcodeEditText.clearFocus();
                    zipcodeValidated = false;
                    MessageDialog dialog = new MessageDialog();
                    String msg = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getZipcodeErrorMessage());
                    if (msg.length() == 0) {
                        if (message.equals("generic")) {
                            msg = context.getString(R.string.generic_long_error_message);
                        } else {
                            msg = message;
                        }
                    }
                    dialog.show(DeliveryOptionsController.this.activity, "", msg);
                    atomicReference.set(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, cartItemsJson);

        // Runs right after the request is sent, without waiting for the response.
        hideKeyboard(this.activity, zipcodeEditText);
    }

    /**
     * Checks a place picked in the autocomplete by its coordinates through
     * DeliveryRepository.checkLocation, with the same cart lines and handling as the zipcode
     * checks. Each call makes its own in-flight flag, so one place search does not block the next.
     */
    void searchByLatLng(LatLng latLng) {
        LinearLayout dateTimeLayout = (LinearLayout) activity.findViewById(R.id.zapiet_date_time_linearlayout);
        AtomicReference atomicReference = new AtomicReference<Boolean>(false);

        resetDateTimeViews();

        showProgress();
        atomicReference.set(true);
        cartItemsJson = new JSONArray();
        try {
            List<CartItem> cartItems = CartItemProvider.getCartItems(cartManager, "");

            for (CartItem item : cartItems) {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("variant_id", AppUtils.getVariantId(item.optionString));
                jsonObj.put("product_id", item.productID);
                jsonObj.put("sku", item.sku);
                jsonObj.put("quantity", item.quantity);
                cartItemsJson.put(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the zipcode paths, neither callback shows the second divider or clears focus from
        // the zipcode field.
        DeliveryRepository.checkLocation(context, latLng, new ResultCallback<DeliveryRepository.DeliveryData>() {

            @Override
            public void onSuccess(DeliveryRepository.DeliveryData data) {
                try {
                    if (datetimeLocalDelivery) {
                        dateTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        dateTimeLayout.setVisibility(View.GONE);
                    }
                    zipcodeValidated = true;
                    if (StringUtils.orEmpty(LocalizedStrings.INSTANCE.getValidZipcodeMessage()).length() > 0) {
                        MessageDialog dialog = new MessageDialog();
                        dialog.show(activity, "", StringUtils.valueOrDefault(LocalizedStrings.INSTANCE.getValidZipcodeMessage(),
                                context.getString(R.string.zapiet_valid_zipcode_message)));
                    }
                    // deliveryData takes the location's slots, so the date listener works with the
                    // location found for the place.
                    deliveryData = data;
                    atomicReference.set(false);
                    DeliveryRepository.fetchDeliveryDates(new ResultCallback<AvailableDates>() {

                        @Override
                        public void onSuccess(AvailableDates dates) {
                            AppUtils.applyAvailableDates(datePickerDialog, dates);
                            dismissProgress();
                        }

                        @Override
                        public void onError(String message) {
                            dismissProgress();
                        }
                    }, data.deliveryLocationId);
                } catch (Exception ex) {
                    dismissProgress();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                try {
                    dismissProgress();
                    zipcodeValidated = false;
                    MessageDialog dialog = new MessageDialog();
                    String msg = StringUtils.orEmpty(LocalizedStrings.INSTANCE.getZipcodeErrorMessage());
                    if (msg.length() == 0) {
                        if (message.equals("generic")) {
                            msg = context.getString(R.string.generic_long_error_message);
                        } else {
                            msg = message;
                        }
                    }
                    dialog.show(activity, "", msg);
                    atomicReference.set(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, cartItemsJson);
    }


    /**
     * Re-checks the minimum-order rule for the current option against CartActivity.cartTotal, for
     * use after the cart total changes. It returns true, after clearing the date choice, when the
     * minimum card ends up visible. It does not reload the settings.
     */
    public boolean refreshMinimumValueState() {

        // Before any applyDeliveryType, selectedOption is null and no views are changed here.
        if (selectedOption != null) {

            if (selectedOption == 1) {
                if (minOrderDeliveryEnabled) {
                    try {
                        // Below the delivery minimum, both location inputs and the date section
                        // are hidden. At or above it, the inputs follow setZipcodeVisibility and
                        // setCardVisibility.
                        if (CartActivity.cartTotal < minDeliveryValue) {

                            zipcodeLayout.setVisibility(View.GONE);
                            dateTimeLayout.setVisibility(View.GONE);
                            minimumValueCard.setVisibility(View.VISIBLE);
                            // The token was already replaced during applyDeliveryType, so this
                            // replace changes nothing. The text keeps the amount set then.
                            minOrderDeliveryText = minOrderDeliveryText.replace(amountPlaceholder,
                                    PriceFormatter.formatPrice(minDeliveryValue));
                            minimumValueText.setText(minOrderDeliveryText);
                            showExtraNote();
                            setCardVisibility(autoSearchCard, false);
                        } else {
                            minimumValueCard.setVisibility(View.GONE);
                            setZipcodeVisibility(zipcodeLayout);
                            setCardVisibility(autoSearchCard, true);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {

                    minimumValueCard.setVisibility(View.GONE);
                    setCardVisibility(autoSearchCard, true);
                    setZipcodeVisibility(zipcodeLayout);
                }
            } else if (selectedOption == 2) {
                if (minOrderStorePickupEnabled) {
                    try {
                        // Below the pickup minimum, the inline store list is hidden. At or above
                        // it, the list is made visible whatever it holds.
                        if (CartActivity.cartTotal < minStorePickupValue) {
                            storeListView.setVisibility(View.GONE);
                            minimumValueCard.setVisibility(View.VISIBLE);
                            minOrderStorePickupText = minOrderStorePickupText.replace(amountPlaceholder,
                                    PriceFormatter.formatPrice(minStorePickupValue));
                            minimumValueText.setText(minOrderStorePickupText);
                            showExtraNote();
                        } else {
                            // This shows the list view even in separate-page mode or before any
                            // store fetch.
                            storeListView.setVisibility(View.VISIBLE);
                            minimumValueCard.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    minimumValueCard.setVisibility(View.GONE);
                }
            } else {
                minimumValueCard.setVisibility(View.GONE);
            }
        }

        // minimumValueCard is null until applyDeliveryType has run, so this returns false in that
        // case.
        if (this.minimumValueCard != null && this.minimumValueCard.getVisibility() == View.VISIBLE) {
            resetDateTimeViews();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fragment-hosted setup. It keeps the parent view and fragment and builds the views from
     * parentView.
     */
    public DeliveryOptionsController(Activity activity, Context context, View parentView, CartFragmentNew parentFragment) {
        this.activity = activity;
        this.context = context;
        this.rootView = parentView;
        // Set before initDeliveryViewsFrom, because the first applyDeliveryType may already call
        // setupPlacesAutocomplete, which picks the fragment manager from this flag.
        this.usingFragment = true;
        this.parentFragment = parentFragment;
        this.cartManager = new CartManager(context);
        initDeliveryViewsFrom(parentView);
    }

    /**
     * Tile handlers for the activity path. Each one applies its fixed option.
     */
    private void onShippingOptionClicked(View view) {
        applyDeliveryType(0);
    }

    private void onLocalDeliveryOptionClicked(View view) {
        applyDeliveryType(1);
    }

    private void onStorePickupOptionClicked(View view) {
        applyDeliveryType(2);
    }

    /**
     * Tile handlers for the fragment path. They do the same as the activity handlers.
     */
    private void onShippingOptionTapped(View view) {
        applyDeliveryType(0);
    }

    private void onLocalDeliveryOptionTapped(View view) {
        applyDeliveryType(1);
    }

    private void onStorePickupOptionTapped(View view) {
        applyDeliveryType(2);
    }

    /**
     * Replaces any earlier listener. Because the constructor has already applied the default
     * option, the listener only hears about later changes.
     */
    public void setOptionChangeListener(OptionChangeListener listener) {
        this.optionChangeListener = listener;
    }

}
