/*
 * Feeds a ListView from a list of PickupLocation, reusing recycled rows of the platform's two-line
 * item layout. The list is held rather than copied, and selectedIndex is read only in getView.
 * After setSelectedIndex, the caller must refresh the list, for example with notifyDataSetChanged,
 * for the highlight to move.
 */
package app.delivery;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import online.himalayarudraksh.R;

/**
 * Rows of pickup stores: the store's name over its address; the selected store is highlighted.
 */
public class PickupLocationAdapter extends BaseAdapter {
    private final Context context;
    private final List<DeliveryRepository.PickupLocation> locations;
    /**
     * -1 matches no position, so no row is highlighted until a store is chosen.
     */
    private int selectedIndex = -1;

    public PickupLocationAdapter(Context context, List<DeliveryRepository.PickupLocation> locations) {
        this.context = context;
        this.locations = locations;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public DeliveryRepository.PickupLocation getItem(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id refers to a different store once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both texts and the background are set on every call,
        // so nothing from the row's last store remains.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        DeliveryRepository.PickupLocation location = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(location.getCompany());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                location.getAddress1() + ", " + location.getCity() + " " + location.getZipcode());
        row.setBackgroundColor(position == selectedIndex
                ? ContextCompat.getColor(context, R.color.selected_row) : Color.TRANSPARENT);
        return row;
    }
}
