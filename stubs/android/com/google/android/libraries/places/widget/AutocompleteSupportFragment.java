// Stand-in for the Google Places SDK (not served by any registry; a Google service is not
// rebuilt): the autocomplete fragment holds a search field with the SDK's id. Text typed as
// "latitude,longitude" and confirmed with the keyboard's action is picked as a place at that
// point; any other text is reported to the listener as an error.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private CharSequence hint;
    private String country;
    private List<Place.Field> placeFields;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText searchInput = new EditText(inflater.getContext());
        searchInput.setId(R.id.places_autocomplete_search_input);
        searchInput.setSingleLine(true);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setHint(hint);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            pick(v.getText().toString());
            return true;
        });
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addView(searchInput);
        return view;
    }

    private void pick(String text) {
        if (listener == null) {
            return;
        }
        String[] parts = text.split(",");
        try {
            LatLng latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            listener.onPlaceSelected(new Place(latLng));
        } catch (RuntimeException e) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place matches " + text));
        }
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (getView() != null) {
            ((EditText) getView().findViewById(R.id.places_autocomplete_search_input)).setHint(hint);
        }
    }

    /**
     * The country is only stored and never narrows what can be picked, unlike the Places SDK,
     * where it limits predictions to that country.
     */
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The fields are only stored and never read, unlike the Places SDK, where they set which
     * fields the selected place carries.
     */
    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
