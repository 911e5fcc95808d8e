// Stand-in for the AbenkGDPR consent library (not served here): it asks nothing, stores no consent
// and answers at once that none is given.
package uc.benkkstudio.abenkgdprlibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class AbenkGDPR {
    private final String logTag;
    private final String publisherId;

    private AbenkGDPR(Builder builder) {
        logTag = builder.logTag;
        publisherId = builder.publisherId;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public void checkConsent(ConsentCallback callback) {
        Log.d(logTag, "consent asked for " + publisherId + ": none stored");
        callback.onResult(false);
    }

    public interface ConsentCallback {
        void onResult(boolean result);
    }

    public static class Builder {
        private String logTag = "AbenkGDPR";
        private String publisherId;

        public Builder(Activity activity) {
        }

        public Builder addCustomLogTag(String logTag) {
            this.logTag = logTag;
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public AbenkGDPR build() {
            return new AbenkGDPR(this);
        }
    }
}
