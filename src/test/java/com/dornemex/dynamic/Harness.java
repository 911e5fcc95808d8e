package com.dornemex.dynamic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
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
