// Stand-in for the outside library's com.pubnub.PubnubConfiguration: the keys PubNubManager subscribes with.
package com.pubnub;

public class PubnubConfiguration {
    private static PubnubConfiguration current;
    private final String subscribeKey;
    private final boolean debug;

    private PubnubConfiguration(Builder b) {
        subscribeKey = b.subscribeKey;
        debug = b.debug;
    }

    /** The configuration last built, or null. */
    public static PubnubConfiguration get() {
        return current;
    }

    public String getSubscribeKey() {
        return subscribeKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private final String subscribeKey;
        private boolean debug;

        /** The publish key is not needed: the app only subscribes. */
        public Builder(String publishKey, String subscribeKey) {
            this.subscribeKey = subscribeKey;
        }

        /** GCM push: nothing to set up here, messages arrive over the channel service (see PubNubManager). */
        public Builder gcm(boolean enable, String senderId) {
            return this;
        }

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Makes this the configuration PubNubManager uses. */
        public PubnubConfiguration build() {
            return current = new PubnubConfiguration(this);
        }
    }
}
