/*
 * Start screen of the app: onCreate binds a start button that opens GameActivity on a bundled HTML
 * page, binds two text views that open PolicyActivity with an action string, and then asks for
 * runtime permissions. Navigation to PolicyActivity goes through openPolicy, which packs the
 * action the way PolicyActivity.init reads it.
 */
package com.renlavik.android.fila.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import com.renlavik.android.fila.BaseActivity;
import com.renlavik.android.fila.GameActivity;
import com.renlavik.android.meng.R;

public class MainActivity extends BaseActivity {

    public Button startButton;
    public View privacyView;
    public View userProtocolView;

    /**
     * Packs the action into a nested Bundle stored under "bundle", the layout PolicyActivity.init
     * unpacks; "policy" selects the agreement page and any other non-empty value selects the
     * privacy page.
     */
    public final void openPolicy(String action) {
        Intent intent = new Intent(MainActivity.this, PolicyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        intent.putExtra("bundle", bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void requestPermissions() {
        // Runtime permission request; granted and denied results are both ignored
        PermissionRequest request = AndPermission.with(MainActivity.this).runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        request.onGranted(permissions -> {
        });
        request.onDenied(permissions -> {
        });
        request.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Zero resource ids turn off the enter transition animation for this screen.
        overridePendingTransition(0,0);

        try {
            getIntent().getIntExtra("should_finish", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startButton = findViewById(R.id.start);

        startButton.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, GameActivity.class);
            // The URL points into the APK's assets folder under H5, and GameActivity receives it
            // as its "url" extra.
            intent.putExtra("url", "file:///android_asset/H5/index.html");
            startActivity(intent);
        });

        privacyView = findViewById(R.id.privacy);
        userProtocolView = findViewById(R.id.user_protocol);
        userProtocolView.setOnClickListener(v -> openPolicy("policy"));
        privacyView.setOnClickListener(v -> openPolicy("privacy"));
        // Runs on every onCreate, including after the activity is recreated.
        requestPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0,0);
    }
}
