/*
 * Helpers for views and cart data: dp conversion, image placeholders, variant ids from option
 * JSON, a date picker limited to given days, and a ListView sized to its rows.
 * AvailableDaysLimiter keeps its days in a sorted set and, being a Parcelable DateRangeLimiter,
 * writes them as epoch milliseconds and reads them back through CREATOR.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualaro.model.AvailableDates;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.DateRangeLimiter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class AppUtils {
    public static int dpToPx(double dp) {
        // Uses the system display density rather than a context's: 16 dp at density 2.0 gives 32,
        // and 1.25 dp gives 2.5, rounded to 3.
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Shown while an image loads: a light or a dark grey. */
    public static Drawable getPlaceholderDrawable(Context context, boolean light) {
        return new ColorDrawable(light ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.rgb(0x61, 0x61, 0x61));
    }

    /**
     * The variant id of a cart line's option JSON; a global id such as
     * "gid://shop/ProductVariant/1001" gives its last part, "1001". Empty when there is none.
     */
    public static String getVariantId(String optionString) {
        try {
            // An id without '/' comes back whole, since lastIndexOf returns -1 and substring(0)
            // keeps everything; text that is not a JSON object lands in the catch.
            String variantId = new JSONObject(optionString).optString("variant_id");
            return variantId.substring(variantId.lastIndexOf('/') + 1);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Lets the picker offer exactly the given days, none it offered before; without any, it keeps
     * its range. The picker's setSelectableDays would add to the days a reused picker already has.
     */
    public static void applyAvailableDates(DatePickerDialog datePickerDialog, AvailableDates dates) {
        if (dates != null && !dates.days.isEmpty()) {
            // The limiter copies dates.days into its own sorted set, so later changes to that list
            // do not reach the picker.
            datePickerDialog.setDateRangeLimiter(new AvailableDaysLimiter(dates.days));
        }
    }

    /** Offers only its days, each a midnight in the default time zone. */
    static class AvailableDaysLimiter implements DateRangeLimiter {
        public static final Creator<AvailableDaysLimiter> CREATOR = new Creator<AvailableDaysLimiter>() {
            @Override
            public AvailableDaysLimiter createFromParcel(Parcel in) {
                List<Calendar> days = new ArrayList<>();
                for (int i = in.readInt(); i > 0; i--) {
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(in.readLong());
                    days.add(day);
                }
                return new AvailableDaysLimiter(days);
            }

            @Override
            public AvailableDaysLimiter[] newArray(int size) {
                return new AvailableDaysLimiter[size];
            }
        };
        /**
         * TreeSet orders and matches Calendars by instant through compareTo, so two Calendars for
         * the same millisecond count as one day.
         */
        private final TreeSet<Calendar> days;

        AvailableDaysLimiter(List<Calendar> days) {
            this.days = new TreeSet<>(days);
        }

        @Override
        public Calendar getStartDate() {
            return (Calendar) days.first().clone();
        }

        @Override
        public Calendar getEndDate() {
            return (Calendar) days.last().clone();
        }

        @Override
        public boolean isOutOfRange(int year, int month, int day) {
            Calendar date = Calendar.getInstance();
            // clear() zeroes every field, so the built date is that day's midnight in the default
            // zone, with month zero-based; it counts as offered only if a stored day has exactly
            // that instant.
            date.clear();
            date.set(year, month, day);
            return !days.contains(date);
        }

        /** The offered day nearest to the given one. */
        @Override
        public Calendar setToNearestDate(Calendar date) {
            Calendar before = days.floor(date);
            Calendar after = days.ceiling(date);
            // Ties go to the earlier day: with the 10th and 14th offered, midnight of the 12th
            // gives the 10th and the 13th gives the 14th; past the last day after is null and
            // before is taken, before the first day the reverse.
            boolean takeBefore = after == null || before != null
                    && date.getTimeInMillis() - before.getTimeInMillis() <= after.getTimeInMillis() - date.getTimeInMillis();
            return (Calendar) (takeBefore ? before : after).clone();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Count first, then each day's milliseconds in ascending order, the layout CREATOR
            // reads back.
            out.writeInt(days.size());
            for (Calendar day : days) {
                out.writeLong(day.getTimeInMillis());
            }
        }
    }

    /** Sizes a list placed inside a scrolling page so that all its rows show. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows: rows of 48, 60 and 48 px with a 2 px divider give 156 +
        // 4 = 160 px, and an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
