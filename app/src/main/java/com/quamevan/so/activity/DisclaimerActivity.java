/*
 * Shows the disclaimer layout with a white status bar; its back button, filled in by
 * ViewUtils.bindViews from the @BindView id, finishes the activity.
 */
package com.quamevan.so.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.BindView;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.so.R;

public class DisclaimerActivity extends BaseActivity {

    @BindView(R.id.imgbt_back_disclaimer)
    ImageButton imgbt_back_disclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_disclaimer_layout);
        // bindViews must run after setContentView, because the view with that id exists only once
        // the layout is inflated.
        ViewUtils.bindViews(this, this);

        // If binding left the field null, no listener is set, and the system back key still closes
        // the screen.
        if(null != imgbt_back_disclaimer){
            imgbt_back_disclaimer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);
    }
}
