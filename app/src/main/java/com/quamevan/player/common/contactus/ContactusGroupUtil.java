/*
 * Downloads a JSON array of contact groups on a new thread and parses it with Gson into a
 * contactlist. The last successful result is kept in a static field that any thread can read.
 * isFetching is true from the call until the worker has finished. The callback, if given, runs on
 * the main thread with the new list, or with null on failure. A failed fetch leaves the earlier
 * list in place.
 */
package com.quamevan.player.common.contactus;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quamevan.player.common.LogUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The contact list (QQ groups) from the contact server: fetched once on a worker thread, then kept
 * for the process.
 */
public class ContactusGroupUtil {

    /** Gets the list on the main thread once fetched; null when the fetch failed. */
    public interface Callback {
        void onFetched(contactlist list);
    }

    /**
     * Volatile, so the value cleared on the worker thread is seen by other threads.
     */
    public static volatile boolean isFetching = false;
    /**
     * Written only by the worker thread after a successful parse, and read from any thread.
     */
    private static volatile contactlist sGroups;

    /** The fetched list, or null while none has been fetched. */
    public static contactlist getQQGroupInfoList() {
        return sGroups;
    }

    /** Fetches the JSON list at url (an array of {caption, startup_code}) and keeps it. */
    public static void fetchQQGroupInfoList(final String url, final Callback callback) {
        isFetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                contactlist list = null;
                // A new client is built for each fetch. The 8-second connect and read timeouts
                // turn a stalled server into a failed fetch.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(8, TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.SECONDS)
                        .build();
                // try-with-resources closes the response on every path, including exceptions.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // A non-2xx status or a missing body leaves list null, which counts as a
                    // failure.
                    if (response.isSuccessful() && response.body() != null) {
                        list = new Gson().fromJson(response.body().string(), contactlist.class);
                    }
                } catch (Exception e) {
                    // Any exception, including malformed JSON, is caught here and ends the fetch
                    // with a null list.
                    LogUtil.e(e, "contact list:", url);
                }
                if (list != null) {
                    sGroups = list;
                }
                // Cleared before the callback is posted, so by the time onFetched runs the flag is
                // already false.
                isFetching = false;
                // Copied into a final local so the posted Runnable can capture it.
                final contactlist result = list;
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFetched(result);
                        }
                    });
                }
            }
        }).start();
    }
}
