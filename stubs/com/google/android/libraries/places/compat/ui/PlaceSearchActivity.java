// Stand-in for the Places SDK compat library's autocomplete screen: a small search screen (a text
// field and a Search button, built in code) that looks the typed address up with the device's
// android.location.Geocoder and returns the first match as the Place (see PlaceAutocomplete).
// Nothing found: it says so and stays open. Geocoder unavailable: it ends with RESULT_ERROR.
// Back: RESULT_CANCELED.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceSearchActivity extends Activity {

    private Geocoder geocoder;
    private EditText queryView;
    private Button searchButton;
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        geocoder = new Geocoder(this, Locale.getDefault());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        queryView = new EditText(this);
        queryView.setHint("Address");
        queryView.setSingleLine(true);
        queryView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
        queryView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryView.setOnEditorActionListener((view, actionId, event) -> {
            search();
            return true;
        });
        layout.addView(queryView);

        searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(view -> search());
        layout.addView(searchButton);

        messageView = new TextView(this);
        layout.addView(messageView);

        setContentView(layout);
    }

    /**
     * The look-up does not block the main thread (Geocoder may ask a server); the answer comes
     * back on it.
     */
    private void search() {
        final String query = queryView.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        searchButton.setEnabled(false);
        messageView.setText("Searching…");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> onSearched(query, addresses, null));
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> onSearched(query, null, String.valueOf(errorMessage)));
                }
            });
            return;
        }
        new Thread(() -> {
            List<Address> addresses = null;
            String error = null;
            try {
                addresses = geocoder.getFromLocationName(query, 1);
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            final List<Address> found = addresses;
            final String failure = error;
            runOnUiThread(() -> onSearched(query, found, failure));
        }, "PlaceSearch").start();
    }

    private void onSearched(String query, List<Address> addresses, String error) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (error != null) {
            Intent data = new Intent();
            // Any geocoder failure is reported as NETWORK_ERROR, whatever its cause.
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_CODE, CommonStatusCodes.NETWORK_ERROR);
            data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "Address look-up failed: " + error);
            setResult(PlaceAutocomplete.RESULT_ERROR, data);
            finish();
            return;
        }
        Address address = null;
        if (addresses != null) {
            for (Address candidate : addresses) {
                if (candidate.hasLatitude() && candidate.hasLongitude()) {
                    address = candidate;
                    break;
                }
            }
        }
        // Unlike the real screen, no result list is shown: only one geocoder result is asked for,
        // and if it lacks coordinates the screen reports that nothing was found.
        if (address == null) {
            searchButton.setEnabled(true);
            messageView.setText("No place found for \"" + query + "\"");
            return;
        }

        List<String> lines = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            lines.add(address.getAddressLine(i));
        }
        Intent data = new Intent();
        // With no address lines, the typed query is used as the address.
        data.putExtra(PlaceAutocomplete.EXTRA_ADDRESS, lines.isEmpty() ? query : TextUtils.join(", ", lines));
        data.putExtra(PlaceAutocomplete.EXTRA_LAT_LNG, new LatLng(address.getLatitude(), address.getLongitude()));
        setResult(RESULT_OK, data);
        finish();
    }
}
