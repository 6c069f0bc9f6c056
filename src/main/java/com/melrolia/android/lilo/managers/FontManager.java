/*
 * Supplies the app's two custom typefaces from the asset folder through one instance created when
 * the class loads. getFont returns the stored Typeface field for the requested Font when it is
 * non-null and otherwise loads the file through createFont, which gets the path from
 * getFontAssetPath.
 */
package com.melrolia.android.lilo.managers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.melrolia.android.lilo.enums.Font;

/**
 * Class that provides common fonts access
 *
 */
public class FontManager {
    private static FontManager ourInstance = new FontManager();
    private Typeface simplyRounded = null;
    private Typeface myriadProRegular = null;

    public static FontManager getInstance() {
        return ourInstance;
    }

    private FontManager() {
    }

    /**
     * A Font value not covered by the switch returns null, and a null font throws
     * NullPointerException at the switch.
     */
    public Typeface getFont(Context context, Font font) {
        switch (font) {
            case SIMPLY_ROUNDED:
                return (simplyRounded != null ? simplyRounded : createFont(context, font));
            case MYRIADPRO_REGULAR:
                return (myriadProRegular != null ? myriadProRegular : createFont(context, font));
        }
        return null;
    }

    private Typeface createFont(Context context, Font font) {

        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), getFontAssetPath(font));
        }
        catch (Exception exception) {

            // Any failure while loading the asset is logged, and null is returned instead of an
            // exception.
            Log.e("ERROR", "Could not get typeface '" + getFontAssetPath(font) + "' because " + exception.getMessage());
        }
        return typeface;
    }

    private String getFontAssetPath(Font font) {

        switch (font) {
            case SIMPLY_ROUNDED:
                return "fonts/Simply-Rounded.ttf";
            case MYRIADPRO_REGULAR:
                return "fonts/MyriadPro-Regular.otf";
        }
        return null;
    }
}
