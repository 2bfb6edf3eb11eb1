package com.quamevan.so.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.StatusBarUtils;
import com.quamevan.player.me.MyInfoSoSoFragment;
import com.quamevan.so.R;

/**
 * Des:com.quamevan.so.activity
 */

public class MyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        StatusBarUtils.setWindowStatusBarColor(this, Color.WHITE);

        MyInfoSoSoFragment myInfoSoSoFragmentnew = new MyInfoSoSoFragment();
        myInfoSoSoFragmentnew.setView(getExtraView());
        // The fragment's back control finishes this activity.
        myInfoSoSoFragmentnew.setClickOnBack(new MyInfoSoSoFragment.ClickOnBack() {
            @Override
            public void doBack() {
                MyActivity.this.finish();
            }
        });

        // Added with an empty tag, so the fragment cannot be found by tag later.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, myInfoSoSoFragmentnew, "").commit();
    }


    /**
     * The recommended-apps row: opens the screen registered through UtilBase.setAppActivityClass.
     * Inflated with a null parent, so the layout_ attributes on the root of ll_add_view are
     * ignored. Each call returns a new view.
     */
    public View getExtraView(){
        View view_add = LayoutInflater.from(this).inflate(R.layout.ll_add_view, null);
        view_add.setOnClickListener(v -> UtilBase.startActivity(this, UtilBase.getAppActivityClass()));
        return view_add;
    }
}
