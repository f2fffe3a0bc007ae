package com.solsatra.android.GAND.GloftMOUN;

import android.content.Intent;
import android.net.Uri;
import com.solsatra.android.wrapper.AppContext;

/**
 * Opens a web page in the device's browser.
 */
public final class BrowserLauncher {
    public static void openUrl(String url) {
        AppContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
