// Stand-in for Google Maps' MapFragment (a framework fragment): the real one needs Google Play
// services on the device. This one shows a plain map-coloured area and hands out a stand-in
// GoogleMap that keeps what the app draws, so screens and tests can read it. It can be declared
// as a <fragment> in a layout and subclassed.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

    private static final int MAP_BACKGROUND = 0xFFE8E4DA;

    private final GoogleMap map = new GoogleMap();

    public MapFragment() {
    }

    /**
     * The view is a FrameLayout, so subclasses can lay their own views over the map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(MAP_BACKGROUND);
        map.setView(view);
        return view;
    }

    /**
     * Calls back on the main thread, after the current message, with this fragment's map (always
     * the same one).
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
