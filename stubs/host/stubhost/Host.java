/*
 * The host set-up shared by the start command and the tests: on Android, HttpURLConnection is
 * OkHttp's and takes PATCH; the JVM's refuses it, so OkHttp's URL handlers are installed once per
 * JVM. It starts the service API stand-in (ServiceApi) and waits on the main looper.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.URL;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class Host {

    public static void start() {
        try {
            URL.setURLStreamHandlerFactory(new OkUrlFactory(new OkHttpClient()));
        } catch (Error alreadyInstalled) {
            // installed earlier in this JVM (the factory can be set only once)
        }
        try {
            ServiceApi.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ServiceApi.reset();
    }

    /** Calls the bridge as the page does, on a thread of its own with no looper, then idles. */
    public static void onPageThread(Runnable call) {
        Thread page = new Thread(call);
        page.start();
        try {
            page.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
