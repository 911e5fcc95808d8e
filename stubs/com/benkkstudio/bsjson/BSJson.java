// Stand-in for the BSJson library (not served here): it requests the server's URL with
// HttpURLConnection off the main thread (method 0 is GET, any other POST) and hands the body, or
// the error, to the listener on the main thread.
package com.benkkstudio.bsjson;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.benkkstudio.bsjson.Interface.BSJsonV2Listener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BSJson {
    private static boolean logging;

    public static class initializing {
        public initializing withSecret(String secret) {
            return this;
        }

        public void enableLogging(boolean enable) {
            logging = enable;
        }
    }

    public static class Builder {
        private String server;
        private int method;
        private BSJsonV2Listener listener;

        public Builder(Context context) {
        }

        public Builder setServer(String server) {
            this.server = server;
            return this;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setListener(BSJsonV2Listener listener) {
            this.listener = listener;
            return this;
        }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    String body = request();
                    main.post(() -> listener.onLoaded(body));
                } catch (Exception e) {
                    main.post(() -> listener.onError(e.toString()));
                }
            }).start();
        }

        private String request() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
            try {
                connection.setRequestMethod(method == 0 ? "GET" : "POST");
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new Exception("HTTP " + code + " " + connection.getResponseMessage());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                if (logging) {
                    Log.d("BSJson", server + ": " + body);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        }
    }
}
