/*
 * Static helpers for Android views: reading trimmed EditText text, converting dp to pixels,
 * checking and switching visibility, dimming disabled views by alpha, and reading a color through
 * the application context.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

public class ViewUtils {

    /**
     * A null EditText gives "", otherwise the text without leading and trailing whitespace, so "
     * ab " gives "ab".
     */
    public static String getString(final EditText et) {
        if (et == null) return "";
        return et.getText().toString().trim();
    }


    /**
     * Converts dp to px.
     */
    public static int dp2px(Context context, float dpVal) {
        // applyDimension multiplies by the display density and the cast truncates: 48 dp at
        // density 2.75 gives 132.0, so 132; 1 dp at density 1.5 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    public static boolean isVisible(View view) {
        // A null view, INVISIBLE and GONE all give false.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Disabled views draw at 30% opacity and enabled ones fully opaque; v must be non-null.
     */
    public static void setEnabledByAlpha(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (enabled)
            v.setAlpha(1.0f);
        else
            v.setAlpha(0.3f);

    }

    public static void setEnabledByAlpha(boolean enabled, View... views) {
        for (View view : views) {
            view.setEnabled(enabled);
            if (enabled)
                view.setAlpha(1.0f);
            else
                view.setAlpha(0.3f);
        }
    }

    public static void visible(View... views) {
        // Only a null array is skipped; each element must be non-null.
        if (views == null) return;
        for (View v : views) {
            v.setVisibility(View.VISIBLE);
        }

    }

    public static void invisible(View... views) {
        if (views == null) return;
        for (View v : views) {
            v.setVisibility(View.INVISIBLE);
        }

    }

    public static void gone(View... views) {
        if (views == null) return;
        for (View v : views) {
            v.setVisibility(View.GONE);
        }

    }

    /**
     * Get color from resource id
     */
    public static int getColor(int id) {


        return AppUtils.getApplicationContext().getResources().getColor(id, null);
    }
}
