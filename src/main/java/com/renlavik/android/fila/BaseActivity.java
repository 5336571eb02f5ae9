/*
 * Base activity that applies the runtime fix, sets up the status bar and records the status bar
 * height on creation. getStatusBarHeight returns zero until this onCreate has run.
 */
package com.renlavik.android.fila;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import lib.game.base.common.ui.statusbar.StatusBarUtil;
import lib.game.base.support.fix.RuntimeFix;

public class BaseActivity extends AppCompatActivity {

    public int statusBarHeight;

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RuntimeFix.apply();
        StatusBarUtil.init(this);
        statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
