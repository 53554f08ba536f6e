package com.valdelix.macrochip.sj.gps.pro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a link to another app.
 */
public class IntentUtils {

    /**
     * Opens the url in the browser.
     */
    public static void openWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }
}
