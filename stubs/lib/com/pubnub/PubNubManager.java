// Stand-in for the outside library's com.pubnub.PubNubManager. PubNub's service cannot be reached here: it long-polls the
// API server stand-in's channel service (origin: system property "pubnub.origin") and hands each message to the app as the
// broadcast "com.pubnub.action.MESSAGE" (String extra "message" = the message JSON). Statuses are pubnub-gson PNStatus objects.
package com.pubnub;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.enums.PNOperationType;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.callback.OnSubscribeListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PubNubManager {
    public static final String ACTION_MESSAGE = "com.pubnub.action.MESSAGE";
    private static final String TAG = "PubNubManager";
    private static List<String> channels = new ArrayList<>();
    /** Each (un)subscription starts a new generation; a polling thread stops when its generation is over. */
    private static int generation;

    private final Context context;

    private PubNubManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PubNubManager with(Context context) {
        return new PubNubManager(context);
    }

    public Request subScribe() {
        return new Request(true);
    }

    public Request unSubScribeAll() {
        return new Request(false);
    }

    public List<String> subScribedChannel() {
        synchronized (PubNubManager.class) {
            return new ArrayList<>(channels);
        }
    }

    public class Request {
        private final boolean subscribe;
        private List<String> list = new ArrayList<>();
        private OnSubscribeListener<PNStatus> listener;

        Request(boolean subscribe) {
            this.subscribe = subscribe;
        }

        public Request channels(List<String> channels) {
            list = new ArrayList<>(channels);
            return this;
        }

        public Request statusCallback(OnSubscribeListener<PNStatus> listener) {
            this.listener = listener;
            return this;
        }

        /** Subscribing replaces the subscribed channels and starts polling them; unsubscribing stops and clears. */
        public void build() {
            List<String> old;
            int gen;
            synchronized (PubNubManager.class) {
                old = channels;
                channels = subscribe ? list : new ArrayList<>();
                gen = ++generation;
            }
            if (!subscribe) {
                status(listener, old, PNStatusCategory.PNDisconnectedCategory, PNOperationType.PNUnsubscribeOperation, false);
            } else if (!list.isEmpty()) {
                Thread poller = new Thread(() -> poll(list, listener, gen), "PubNubManager");
                poller.setDaemon(true);
                poller.start();
            }
        }
    }

    private static synchronized boolean current(int gen) {
        return gen == generation;
    }

    private void poll(List<String> chans, OnSubscribeListener<PNStatus> listener, int gen) {
        String origin = System.getProperty("pubnub.origin", "http://localhost:8444/");
        if (!origin.endsWith("/")) origin += "/";
        long since = 0;
        boolean connected = false, failed = false;
        while (current(gen)) {
            try {
                StringBuilder url = new StringBuilder(origin).append("subscribe?channels=");
                for (int i = 0; i < chans.size(); i++) url.append(i > 0 ? "," : "").append(URLEncoder.encode(chans.get(i), StandardCharsets.UTF_8));
                url.append("&since=").append(since);
                PubnubConfiguration config = PubnubConfiguration.get();
                if (config != null && config.getSubscribeKey() != null)
                    url.append("&key=").append(URLEncoder.encode(config.getSubscribeKey(), StandardCharsets.UTF_8));
                HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.connect();
                if (!connected) {  // the service is reached: the long poll now waits for messages
                    connected = true;
                    status(listener, chans, failed ? PNStatusCategory.PNReconnectedCategory : PNStatusCategory.PNConnectedCategory,
                            PNOperationType.PNSubscribeOperation, false);
                }
                if (conn.getResponseCode() != 200) throw new IOException("HTTP " + conn.getResponseCode());
                JsonObject res;
                try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    res = JsonParser.parseReader(in).getAsJsonObject();
                }
                if (!current(gen)) break;
                since = res.get("next").getAsLong();
                for (JsonElement m : res.getAsJsonArray("messages")) {
                    Intent intent = new Intent(ACTION_MESSAGE).setPackage(context.getPackageName())
                            .putExtra("message", m.getAsJsonObject().get("message").getAsString());
                    new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
                }
            } catch (Exception e) {
                if (!current(gen)) break;
                if (PubnubConfiguration.get() != null && PubnubConfiguration.get().isDebug()) Log.d(TAG, "subscribe failed: " + e);
                if (connected || !failed)
                    status(listener, chans, connected ? PNStatusCategory.PNUnexpectedDisconnectCategory : PNStatusCategory.PNNetworkIssuesCategory,
                            PNOperationType.PNSubscribeOperation, true);
                connected = false;
                failed = true;
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
    }

    /** Reports one status per channel on the main thread. */
    private static void status(OnSubscribeListener<PNStatus> listener, List<String> chans, PNStatusCategory category,
                               PNOperationType operation, boolean error) {
        if (listener == null) return;
        PNStatus status = PNStatus.builder().category(category).operation(operation).error(error).statusCode(error ? 0 : 200)
                .affectedChannels(new ArrayList<>(chans)).origin(System.getProperty("pubnub.origin", "http://localhost:8444/")).build();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String channel : chans) listener.result(channel, status);
        });
    }
}
