/*
 * Stand-in for Google Analytics' hit builders. Each builds the hit as a map of Measurement
 * Protocol parameters: an event with its category, action and label, or a screen view with the
 * campaign parameters (utm_*, gclid) read from a URL or query string.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only event and screen-view builders exist here, while the SDK's builders also share a HitBuilder
 * base with set, custom dimensions and custom metrics, which these lack.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(params);
        }
    }

    public static class ScreenViewBuilder {

        private static final String[][] CAMPAIGN_PARAMS = {
                {"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"}, {"utm_term", "&ck"},
                {"utm_content", "&cc"}, {"utm_id", "&ci"}, {"gclid", "&gclid"}};

        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            if (url == null) {
                return this;
            }
            String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = Uri.decode(pair.substring(0, eq));
                for (String[] param : CAMPAIGN_PARAMS) {
                    if (param[0].equals(name)) {
                        params.put(param[1], Uri.decode(pair.substring(eq + 1)));
                    }
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(params);
        }
    }
}
