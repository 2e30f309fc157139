// The host's part that Robolectric leaves to its caller (Robolectric stands in for the device): while
// the app waits on its server, the main looper is driven, so replies are handled on the main thread
// as on a device, and the content providers of the manifest are started as the system starts them.
// Robolectric has no web engine: a web view's page is read from its server, and a link on it is
// followed through the app's WebViewClient, as a tap on it would be.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Host {

    private Host() {
    }

    /** Starts the providers that the app's manifest declares (Firebase starts through one). */
    @SuppressWarnings("unchecked")
    public static void startProviders(Context context) throws Exception {
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** Runs the main looper until done says so or the time is up; answers done. */
    public static boolean runUntil(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The page that the web view last loaded, as its server answers it. */
    public static String page(WebView view) throws IOException {
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the first link of the web view's page; answers whether the app's WebViewClient handled it. */
    public static boolean followLink(WebView view) throws IOException {
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page(view));
        return link.find() && shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
    }
}
