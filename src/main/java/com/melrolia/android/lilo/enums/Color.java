/*
 * Maps nine palette entries to Android color resource ids and looks them up both ways: an entry
 * resolves to a packed ARGB value through the application context, a random entry can be picked,
 * and a resource id maps back to its entry.
 */
package com.melrolia.android.lilo.enums;

import androidx.core.content.ContextCompat;

import com.melrolia.android.lilo.R;
import com.melrolia.android.lilo.application.LiloApp;

import java.util.Random;

public enum Color {

    COLOR1(R.color.cl_device_1),
    COLOR2(R.color.cl_device_2),
    COLOR3(R.color.cl_device_3),
    COLOR4(R.color.cl_device_4),
    COLOR5(R.color.cl_device_5),
    COLOR6(R.color.cl_device_6),
    COLOR7(R.color.cl_device_7),
    COLOR8(R.color.cl_device_8),
    COLOR9(R.color.cl_device_9),;

    int color;

    Color(int color){
        this.color = color;
    }

    public int getColor(){
        // Resolves through the static LiloApp.context rather than a context passed in by the
        // caller.
        return ContextCompat.getColor(LiloApp.context, color);
    }
    public int getResourceColor(){
        return color;
    }

    public static Color getRandomColor(){
        // nextInt(9) yields 0 to 8, so each of the nine entries is equally likely.
        int rnd = new Random().nextInt(values().length);
        return values()[rnd];
    }

    public static Color getColorFromInt(int color){
        switch (color){
            case R.color.cl_device_1:
                return COLOR1;
            case R.color.cl_device_2:
                return COLOR2;
            case R.color.cl_device_3:
                return COLOR3;
            case R.color.cl_device_4:
                return COLOR4;
            case R.color.cl_device_5:
                return COLOR5;
            case R.color.cl_device_6:
                return COLOR6;
            case R.color.cl_device_7:
                return COLOR7;
            case R.color.cl_device_8:
                return COLOR8;
            case R.color.cl_device_9:
                return COLOR9;
        }
        // Any id outside the nine cases, including 0, falls back to COLOR1.
        return COLOR1;
    }
}
