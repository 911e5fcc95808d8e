package com.dornemex.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.dornemex.dynamic.activity.ActivitySetWallpaper;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the start and the tests: the stand-in for the config server, which serves
 * stubs/server on 127.0.0.1 with config.example pointed at it by the JVM's HTTP proxy settings,
 * and the main looper run until a condition holds.
 */
public final class Harness {
    private static HttpServer server;
    /** When set, the server answers every request with this status and body. */
    public static volatile int status;
    public static volatile String body;

    public static void startConfigServer() throws IOException {
        status = 0;
        body = null;
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Harness::serve);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void serve(HttpExchange exchange) throws IOException {
        File file = new File("stubs/server", exchange.getRequestURI().getPath());
        byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8)
                : file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(body != null ? status : file.isFile() ? 200 : 404,
                bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Clicks the view and runs what the click posts. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Presses share and returns what it sends. External storage stays in one folder, as on a
     * device, since FileProvider keeps the root it first found for the process.
     */
    public static Intent share(Activity activity) throws InterruptedException {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external").toAbsolutePath());
        click(activity.findViewById(R.id.menuShare));
        return nextStarted(activity);
    }

    /** The colour at the middle of what the view draws. */
    public static int centerColor(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Starts ActivitySetWallpaper with the intent, waits for its image and presses its button: the
     * wallpaper takes the expected pixels, an ad is asked for, the toast shows and the screen ends.
     */
    public static void assertSetsWallpaper(Intent intent, Bitmap expected) throws InterruptedException {
        ActivitySetWallpaper set = Robolectric.buildActivity(ActivitySetWallpaper.class, intent).setup().get();
        CropImageView crop = set.findViewById(R.id.CropImageView);
        System.gc(); // a Target that nothing but Picasso holds would be lost here
        assertTrue(idleUntil(() -> crop.getCroppedImage() != null));
        long asks = adAsks();
        click(set.findViewById(R.id.setAsWallpaper));
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(set));
        assertTrue(idleUntil(() -> wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertTrue(wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(expected));
        assertEquals(asks + 1, adAsks());
        assertEquals(set.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    /** How often an interstitial has been asked for from the ad stand-ins. */
    public static long adAsks() {
        return ShadowLog.getLogsForTag("AdStandIn").stream().filter(l -> l.msg.startsWith("interstitial asked")).count();
    }

    /** Draws the activity's window on a bitmap and writes it to target/NAME.png. */
    public static void screenshot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String name = activity.getClass().getSimpleName();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": target/" + name + ".png");
    }
}
