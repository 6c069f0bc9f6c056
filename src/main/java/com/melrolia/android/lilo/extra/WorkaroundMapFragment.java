/*
 * Covers a MapFragment's view with a transparent, full-size overlay that reports touch starts,
 * ends and cancels to a registered callback. After each report it lets normal dispatch go on.
 * onCreateView builds the overlay, and setListener supplies the callback.
 */
package com.melrolia.android.lilo.extra;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

public class WorkaroundMapFragment extends MapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View originalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup) originalContentView).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return originalContentView;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    /*
     Transparent overlay on top of the map that reports down, up and cancel touches to the listener.
     */
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // setListener has to run before the first touch reaches the overlay, since
                    // mListener is called directly here.
                    mListener.onTouch();
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(event);
        }
    }

    public interface OnTouchListener {
        void onTouch();
    }
}
