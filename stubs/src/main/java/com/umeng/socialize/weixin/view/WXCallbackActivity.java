/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity from the Umeng Share SDK's WeChat
 * part (com.umeng.umsdk:share-wx), which no registry here serves. In the SDK, WeChat starts the
 * app's wxapi.WXEntryActivity (a subclass) with the result of a share or login; the activity hands
 * it to the share listeners and closes. There is no WeChat SDK behind this stand-in, so no result
 * can come in: the activity closes at once, as the SDK's does after delivering one.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
