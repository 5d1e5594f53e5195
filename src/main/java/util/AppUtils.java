package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qualaro.model.AvailableDates;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class AppUtils {
    public static int dpToPx(double dp) {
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
            String variantId = new JSONObject(optionString).optString("variant_id");
            return variantId.substring(variantId.lastIndexOf('/') + 1);
        } catch (JSONException e) {
            return "";
        }
    }

    /** Lets the picker offer only the given days; without any, it keeps its whole range. */
    public static void applyAvailableDates(DatePickerDialog datePickerDialog, AvailableDates dates) {
        if (dates != null && !dates.days.isEmpty()) {
            datePickerDialog.setSelectableDays(dates.days.toArray(new Calendar[0]));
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
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
