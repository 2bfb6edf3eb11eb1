// Stand-in for Umeng push's com.umeng.message.PushAgent (not served by any Maven repository).
// It only lets the code run: nothing is registered and no push is received.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static volatile PushAgent instance;

    private PushAgent() {
    }

    public static PushAgent getInstance(Context context) {
        if (instance == null) {
            synchronized (PushAgent.class) {
                if (instance == null) {
                    instance = new PushAgent();
                }
            }
        }
        return instance;
    }

    /** The real SDK counts the app start for push statistics; this does nothing. */
    public void onAppStart() {
    }
}
