// The host's part that Robolectric leaves to its caller (Robolectric stands in for the device): while
// the app waits on its server, the main looper is driven, so replies are handled on the main thread
// as on a device, and the content providers of the manifest are started as the system starts them.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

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
}
