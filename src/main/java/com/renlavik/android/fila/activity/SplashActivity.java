/*
 * Declares no members; all behaviour comes from BaseActivity.
 */
package com.renlavik.android.fila.activity;

import com.renlavik.android.fila.BaseActivity;

public class SplashActivity extends BaseActivity {
}
