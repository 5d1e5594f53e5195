/*
 * Drives the cart screen's zipcode row end to end under Robolectric. Each test builds CartActivity
 * with the DeliveryService running, types into the validator's binding, clicks its button, then
 * steps the main looper until the status line shows. Outcomes are read back from several places:
 * the status text and its colour, the button label, whether the field is enabled, and the
 * saved_zipcode entry in app_preferences. The service's request log is shared by every test of the
 * run, so request counts are compared before and after a click rather than taken as absolute
 * numbers.
 */
package com.qualaro.robin.kotlin.integration.zipcodevalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.qualaro.model.AppConfig;
import com.qualaro.robin.activity.CartActivity;

import databinding.TemplateZipcodeValidatorBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import online.himalayarudraksh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import testing.AppTestRunner;

/** The zipcode check of the cart screen, against the delivery-service stand-in. */
@RunWith(AppTestRunner.class)
public class ZipcodeValidatorTest {
    /**
     * Set anew by start(), which every test calls first; the helpers below read these fields, so
     * calling one before start() fails on a null.
     */
    private CartActivity activity;
    private ZipcodeValidator validator;
    private TemplateZipcodeValidatorBinding b;

    @Test
    public void acceptedZipcodeTurnsGreenSavesAndLocksTheField() throws Exception {
        start();
        check("248001");
        // The dialog shown last during the check must be closed by the time the status appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertStatus("We deliver to 248001 (Dehradun).", R.color.zapiet_green_color);
        // A zipcode that passes is kept under saved_zipcode, and the row switches to its remove
        // state: the field is disabled and the button is relabelled.
        assertEquals("248001", saved());
        assertFalse(b.zipcodeEditText.isEnabled());
        assertEquals(activity.getString(R.string.remove_button_title), b.checkButton.getText().toString());
    }

    @Test
    public void rejectedZipcodeTurnsRedOffersRecheckAndClearsTheSavedOne() throws Exception {
        start();
        // Saved first, so the empty saved value asserted below shows that the rejection cleared
        // it, not that it was never set.
        save("248001");
        check("99999");
        assertRejected("Sorry, we do not deliver to 99999 yet.");
        // Unlike an accepted zipcode, a rejected one leaves the field editable for another try.
        assertTrue(b.zipcodeEditText.isEnabled());
    }

    @Test
    public void httpErrorShowsTheServersMessageAndDismissesTheProgress() throws Exception {
        start();
        save("248001");
        // Changed after start(), so the expected message depends on APP_ID being read when the
        // check is sent, not when the screen is built.
        AppConfig.APP_ID = "bogus";
        check("248001");
        // The server's own text is expected on screen as it comes, quotes included.
        assertRejected("Unknown app id \"bogus\"");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void networkFailureShowsTheGenericMessage() throws Exception {
        // Called while API_BASE_URL still names the configured port, since App.service() takes its
        // port from that field.
        App.service();
        // The view model's API address is fixed when the activity creates it.
        AppConfig.API_BASE_URL = "http://127.0.0.1:1/";
        start();
        save("248001");
        check("248001");
        // There is no server text to show, so the generic error string is expected instead.
        assertRejected(activity.getString(R.string.generic_error_message));
    }

    @Test
    public void removeResetsTheRowAndClearsTheSavedZipcode() throws Exception {
        start();
        check("248001");
        // The same button, relabelled by the accepted check, now removes the zipcode instead of
        // checking it.
        b.checkButton.performClick();
        assertEquals(activity.getString(R.string.cart_page_zipcode_validator_button_check), b.checkButton.getText().toString());
        assertTrue(b.zipcodeEditText.isEnabled());
        assertEquals("", b.zipcodeEditText.getText().toString());
        assertEquals(View.GONE, b.deliveryStatusText.getVisibility());
        // saved() returns null for a missing key, so "" here means that remove stores an empty
        // zipcode rather than deleting the entry.
        assertEquals("", saved());
    }

    @Test
    public void emptyFieldAsksForAZipcodeWithoutARequest() throws Exception {
        start();
        // Counted before the click because the request log spans every test of the run.
        int before = checks();
        b.checkButton.performClick();
        assertEquals(activity.getString(R.string.cart_page_toast_enter_zipcode), ShadowToast.getTextOfLatestToast());
        // No status ever appears to wait for, so the looper runs for a fixed 300 ms to give any
        // stray request time to reach the service before counting.
        long end = System.currentTimeMillis() + 300;
        App.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(before, checks());
        assertEquals(View.GONE, b.deliveryStatusText.getVisibility());
    }

    @Test
    public void offlineCheckOffersARetryThatChecksAgain() throws Exception {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later; a null active network is what makes the click see the
        // device as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        int before = checks();
        b.zipcodeEditText.setText("248001");
        b.checkButton.performClick();
        // App.dialogMessage gives null unless a dialog is showing, so this also requires the
        // offline dialog to be open.
        assertEquals(activity.getString(R.string.offline_message), App.dialogMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Restored before Retry is pressed, so the retried check finds a network and goes out.
        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.idleUntil(() -> b.deliveryStatusText.getVisibility() == View.VISIBLE);
        assertStatus("We deliver to 248001 (Dehradun).", R.color.zapiet_green_color);
        // Exactly one request: the offline click sent none and the retry sent one.
        assertEquals(before + 1, checks());
    }

    @Test
    public void listenerHearsEachFetchAndValidationChange() throws Exception {
        start();
        List<String> heard = new ArrayList<>();
        validator.setZipcodeValidatorListerner(new ZipcodeValidator.ZipcodeValidatorInterface() {
            @Override
            public void onValidationChanged(boolean valid) {
                heard.add("valid " + valid);
            }

            @Override
            public void onFetchStateChanged(boolean completed) {
                heard.add("fetched " + completed);
            }
        });
        check("248001");
        b.checkButton.performClick();
        check("99999");
        // Trace: the accepted check reports fetched true, then valid true. Remove reports fetched
        // false, then valid false, with no request. The rejected check reports fetched true, then
        // valid false again, so an unchanged validity is still reported.
        assertEquals(List.of("fetched true", "valid true", "fetched false", "valid false", "fetched true", "valid false"), heard);
    }

    private void start() throws Exception {
        App.service();
        // setup() takes the activity through create, start and resume, so the validator is
        // inflated and bound by the time it is looked up.
        activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        validator = activity.findViewById(R.id.zipcode_validator);
        b = validator.getBinding();
    }

    private void check(String zipcode) throws Exception {
        b.zipcodeEditText.setText(zipcode);
        b.checkButton.performClick();
        // Waits for either outcome, since accept and reject both show the status line. It fails
        // after ten seconds, so it cannot be used where the status stays hidden, such as an empty
        // field or the offline dialog.
        App.idleUntil(() -> b.deliveryStatusText.getVisibility() == View.VISIBLE);
    }

    private void assertStatus(String message, int color) {
        assertEquals(message, b.deliveryStatusText.getText().toString());
        assertEquals(View.VISIBLE, b.deliveryStatusText.getVisibility());
        // Colours are compared as resolved ints, not as resource ids.
        assertEquals(activity.getColor(color), b.deliveryStatusText.getCurrentTextColor());
    }

    private void assertRejected(String message) {
        assertStatus(message, R.color.zapiet_red_color);
        // Every rejection path ends the same way: red text, the recheck label and no saved
        // zipcode. This holds for a refusal, an HTTP error and a network failure.
        assertEquals(activity.getString(R.string.cart_page_zipcode_validator_button_recheck), b.checkButton.getText().toString());
        assertEquals("", saved());
    }

    private void save(String zipcode) {
        // commit() writes synchronously, so the activity sees the value once this returns.
        prefs().edit().putString("saved_zipcode", zipcode).commit();
    }

    private String saved() {
        return prefs().getString("saved_zipcode", null);
    }

    private android.content.SharedPreferences prefs() {
        // Must match the file name the app itself uses, or save() and saved() would not touch the
        // app's state.
        return activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** Zipcode checks the stand-in has answered so far. */
    private static int checks() throws Exception {
        List<String> requests = App.service().requests;
        // Locked while counting, since the service may append to the list from its own threads.
        synchronized (requests) {
            return Collections.frequency(requests, "POST /zipcode/check");
        }
    }
}
