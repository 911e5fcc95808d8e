/*
 * Serves files from stubs/server over both plain HTTP and TLS on ephemeral loopback ports. It
 * points the JVM's proxy properties at those servers, so the app's outgoing requests land here.
 * HTTPS requests reach the TLS server through a small CONNECT tunnel, using a self-signed key pair
 * that serves as both key and trust store. The static status and body override every response, and
 * served records the last request. Both are read by the server threads and set by tests, which is
 * why they are volatile. The remaining helpers drive the main looper, click views, read pixels and
 * save screenshots for the tests.
 */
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import com.dornemex.dynamic.activity.ActivitySetWallpaper;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The host's part for the start and the tests: the stand-in for the config server, which serves
 * stubs/server on 127.0.0.1 with config.example pointed at it by the JVM's HTTP proxy settings
 * (HTTPS through a CONNECT tunnel, with a certificate for config.example made by keytool that
 * only this JVM trusts), and the main looper run until a condition holds.
 */
public final class Harness {
    /**
     * The servers are static and created once per JVM, so later startConfigServer calls reuse the
     * same ports.
     */
    private static HttpServer server;
    private static HttpsServer tls;
    private static ServerSocket tunnel;
    /** The last request served, as "http /path" or "https /path". */
    public static volatile String served;
    /** When set, the server answers every request with this status and body. */
    public static volatile int status;
    public static volatile String body;

    public static void startConfigServer() throws Exception {
        // The override is reset on every call, so each test starts with plain file serving unless
        // it sets status and body again.
        status = 0;
        body = null;
        if (server == null) {
            // Port 0 lets the OS choose a free port, and the chosen port is read back from
            // getAddress when the proxy is set.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", Harness::serve);
            server.start();
            SSLContext context = configContext();
            tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(context));
            tls.createContext("/", Harness::serve);
            tls.start();
            // HttpsURLConnection then uses this context by default, and its trust store holds only
            // the generated certificate, so the TLS server's certificate is accepted.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            // Backlog 50 on loopback. The accept loop runs on a daemon thread, so it never keeps
            // the JVM alive after the tests end.
            tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(Harness::tunnel);
        }
        // The properties are set on every call, not only the first, so the proxies point here even
        // if something cleared them between tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    /** Keys and trust for config.example: a self-signed certificate, made once under target/. */
    private static SSLContext configContext() throws Exception {
        // The keystore is kept under target/, so keytool runs only when the file is missing and
        // later runs reuse the same certificate.
        File store = new File("target/config-example.p12");
        String password = "harness";
        if (!store.isFile()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", password,
                    "-keyalg", "RSA", "-dname", "CN=config.example", "-ext", "SAN=dns:config.example",
                    "-validity", "3650").inheritIO().start();
            // A keytool failure stops the test here, before the missing keystore would fail to
            // load.
            assertEquals(0, keytool.waitFor());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keys, password.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        // The trust store is the same keystore, so the only certificate trusted is the self-signed
        // one just made.
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /** Answers each CONNECT as an HTTPS proxy does and joins the client to the TLS server. */
    private static void tunnel() {
        try {
            while (true) {
                // Each accepted connection is handled inline up to the handshake reply. The two
                // copy directions then run on their own threads, so the loop can accept the next
                // connection.
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                // This skips the CONNECT request up to the blank line. matched counts how much of
                // CR LF CR LF has been seen, and a stray CR restarts the count at 1. Tracing CR LF
                // CR CR LF CR LF gives 1, 2, 3, then 1 (a CR where LF was expected), then 2, 3, 4,
                // and the loop stops. The requested host is never parsed, and every tunnel goes to
                // the TLS server.
                for (int matched = 0, c; matched < 4 && (c = in.read()) != -1; ) {
                    matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                // The tunnel always connects to the local TLS server, whatever host the CONNECT
                // named.
                Socket target = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
                daemon(() -> pipe(client, target));
                daemon(() -> pipe(target, client));
            }
        } catch (IOException e) {
            // An IOException from accept ends the loop, and the tunnel stops taking connections.
            e.printStackTrace();
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            // transferTo copies until the source reaches end of stream. shutdownOutput then
            // half-closes the target, so the peer sees end of stream while the reverse direction
            // can still finish.
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
            // the other side has gone
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        // Only the scheme and path are recorded, and the query string is dropped.
        served = (exchange instanceof HttpsExchange ? "https " : "http ") + exchange.getRequestURI().getPath();
        // The request path is resolved under stubs/server, so a request for /ads/iklan.json reads
        // stubs/server/ads/iklan.json.
        File file = new File("stubs/server", exchange.getRequestURI().getPath());
        // A set body wins over any file. With no body, a missing file yields zero bytes.
        byte[] bytes = body != null ? body.getBytes(StandardCharsets.UTF_8)
                : file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        // An overridden response uses the given status, while a served file gets 200 and a missing
        // one 404. A length of -1 tells HttpExchange there is no body, as happens for a missing
        // file or an empty override such as status 404 with body "".
        exchange.sendResponseHeaders(body != null ? status : file.isFile() ? 200 : 404,
                bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds, each advancing the looper clock 10 ms and sleeping 10 ms in
        // real time. That gives worker threads and the servers time to run, and caps the wait at
        // about 10 s of each.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // The condition is checked once more, so a test sees true if it held at the final round.
        return condition.getAsBoolean();
    }

    /** Clicks the view and runs what the click posts. */
    public static void click(View view) {
        view.performClick();
        // idle runs only tasks that are already due, so delayed posts need idleUntil instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // A test fails here if nothing starts within idleUntil's limit. peek leaves the intent
        // queued, and get then removes it, so the next call waits for a new start.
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
        // The view must already be laid out, because a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Masking drops alpha, so an opaque pixel 0xFFFF7043 compares equal to 0xFF7043.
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
        // The count is taken after the image loads and just before the click, so the later check
        // for one more ask ties that ask to setting the wallpaper.
        long asks = adAsks();
        click(set.findViewById(R.id.setAsWallpaper));
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(set));
        // Setting the wallpaper completes asynchronously, so the test waits for the system bitmap
        // before comparing its pixels.
        assertTrue(idleUntil(() -> wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertTrue(wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).sameAs(expected));
        assertEquals(asks + 1, adAsks());
        assertEquals(set.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        assertTrue(set.isFinishing());
    }

    /** How often an interstitial has been asked for from the ad stand-ins. */
    public static long adAsks() {
        // Counts captured log lines under tag AdStandIn whose message starts with "interstitial
        // asked". ShadowLog keeps these across the test, so callers compare before and after
        // values.
        return ShadowLog.getLogsForTag("AdStandIn").stream().filter(l -> l.msg.startsWith("interstitial asked")).count();
    }

    /** Draws the activity's window on a bitmap and writes it to target/NAME.png. */
    public static void screenshot(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The decor view must be laid out, so this is only called after setup.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String name = activity.getClass().getSimpleName();
        // The file is named after the activity's simple class name, so a second screenshot of the
        // same activity class overwrites the first.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": target/" + name + ".png");
    }
}
