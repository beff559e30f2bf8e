/*
 * The start command's runner (not a test): starts the service API stand-in, runs the app from
 * SplashActivity under Robolectric until the main screen shows, prints what the app did and
 * writes target/splash-screen.png and target/main-screen.png. Run by the README's command:
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.prilaria.chain.vid50028.MainActivity;
import com.prilaria.chain.vid50028.R;
import com.prilaria.chain.vid50028.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Host.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        SharedPreferences prefs = app.getSharedPreferences("UserDefaults", Context.MODE_PRIVATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.await(() -> !prefs.getString("TOKEN", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        screenshot(splash, "target/splash-screen.png");
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.await(() -> ServiceApi.requests.stream().anyMatch(r -> r.startsWith("PATCH ")));
        WebView webView = main.findViewById(R.id.webView);
        screenshot(main, "target/main-screen.png");

        System.out.println("Requests the service API answered:");
        ServiceApi.requests.forEach(r -> System.out.println("  " + r));
        System.out.println("Stored uid:   " + prefs.getString("uid", ""));
        System.out.println("Stored TOKEN: " + prefs.getString("TOKEN", ""));
        System.out.println("Main screen:  " + next.getComponent().getClassName()
                + ", web view loaded " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Screens: target/splash-screen.png, target/main-screen.png");
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        new File(file).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
