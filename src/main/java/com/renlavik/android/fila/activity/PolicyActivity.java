/*
 * Shows one of two remote web pages, the protocol page or the privacy page, in a WebView under a
 * toolbar. The page is chosen from the "action" string inside the launching intent's "bundle"
 * extra, and the toolbar's navigation button closes the screen.
 */
package com.renlavik.android.fila.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.renlavik.android.fila.BaseActivity;
import com.renlavik.android.meng.R;

public class PolicyActivity extends BaseActivity {

    public WebView webView;

    /**
     * Static entry point that builds the same intent as MainActivity.openPolicy; NEW_TASK lets a
     * non-activity context start it.
     */
    public static void gotoPrivacy(Context context, String action) {
        Intent intent = new Intent(context, PolicyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public final void init() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // getBundleExtra gives null when no "bundle" extra was set, so callers must launch through
        // gotoPrivacy or openPolicy; an empty or absent action just closes the screen.
        String action = bundle.getString("action", "");
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }
        // Only the exact string "policy" picks the protocol page; any other non-empty action falls
        // through to the privacy title and URL.
        String title = action.equals("policy") ? "用户协议" : "隐私协议";
        String url = action.equals("policy") ?
                "http://www.policy-host.example/game/meng_protocol.html" :
                "http://www.policy-host.example/game/meng_privacy_utf8.html";
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> finish());
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tucao);
        // webView must be bound before init, which loads the URL into it.
        webView = findViewById(R.id.web_layout);
        init();
    }
}
