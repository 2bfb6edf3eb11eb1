/*
 * Stand-in for com.umeng.socialize.UMShareAPI from the Umeng Share SDK (com.umeng.umsdk:share-core),
 * which no registry here serves. Only the members the app calls exist. There is no share SDK behind
 * it: onActivityResult has no share callback to deliver, so it does nothing.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static volatile UMShareAPI instance;

    private UMShareAPI() {
    }

    /** One shared instance, as in the SDK; the context is not kept. */
    public static UMShareAPI get(Context context) {
        if (instance == null) {
            synchronized (UMShareAPI.class) {
                if (instance == null) {
                    instance = new UMShareAPI();
                }
            }
        }
        return instance;
    }

    /** The SDK routes share and login results to its listeners here; the stand-in has none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
