/*
 * Robolectric tests of the app's entry screens: each test builds an activity, then checks its
 * views, the intents it starts or its state. launch takes the launcher intent, checks that it
 * targets MainActivity, builds that activity and keeps in asked the permissions refusePermissions
 * returns for it; openPolicy builds a PolicyActivity from an intent that a click or call produced.
 * Started intents are taken from a shadow's queue in the order they were started, so each
 * getNextStartedActivity call must come right after the click it answers.
 */
package com.renlavik.android.fila;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renlavik.android.fila.activity.MainActivity;
import com.renlavik.android.fila.activity.PolicyActivity;
import com.renlavik.android.fila.activity.SplashActivity;
import com.renlavik.android.meng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    /**
     * Replaced by every launch call, so it always holds the permissions of the activity built
     * last.
     */
    private String[] asked;

    private MainActivity launch() throws InterruptedException {
        Intent main = launcherIntent();
        // Fails before any activity is built if the launcher intent points at another class.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        asked = refusePermissions(activity);
        return activity;
    }

    private static PolicyActivity openPolicy(Intent intent) {
        assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsButtonAndLinksAndAsksPermissions() throws Exception {
        MainActivity activity = launch();
        assertEquals("开始游戏", ((Button) activity.findViewById(R.id.start)).getText().toString());
        assertEquals("《隐私政策》", ((TextView) activity.findViewById(R.id.privacy)).getText().toString());
        assertEquals("《用户协议》", ((TextView) activity.findViewById(R.id.user_protocol)).getText().toString());
        // assertArrayEquals compares element by element, so the same four permissions asked in
        // another order fail too.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION},
                asked);
    }

    @Test
    public void startButtonOpensGameWithUrl() throws Exception {
        MainActivity activity = launch();
        activity.startButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/H5/index.html", intent.getStringExtra("url"));
    }

    @Test
    public void eachLinkOpensThePageItNames() throws Exception {
        MainActivity activity = launch();
        activity.privacyView.performClick();
        PolicyActivity privacy = openPolicy(shadowOf(activity).getNextStartedActivity());
        assertEquals("隐私协议", ((Toolbar) privacy.findViewById(R.id.toolbar)).getTitle().toString());
        // Reads the URL the WebView was last asked to load, so it passes only if PolicyActivity
        // itself loaded the page during setup.
        assertEquals("http://www.policy-host.example/game/meng_privacy_utf8.html", shadowOf(privacy.webView).getLastLoadedUrl());

        // The first intent has already been taken off the queue, so the next one read is the one
        // this second click started.
        activity.userProtocolView.performClick();
        PolicyActivity protocol = openPolicy(shadowOf(activity).getNextStartedActivity());
        assertEquals("用户协议", ((Toolbar) protocol.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("http://www.policy-host.example/game/meng_protocol.html", shadowOf(protocol.webView).getLastLoadedUrl());
    }

    @Test
    public void policyClosesOnBackAndOnEmptyAction() {
        // Started from the application context, so the intent is read from the application's
        // shadow, not an activity's.
        PolicyActivity.gotoPrivacy(RuntimeEnvironment.getApplication(), "policy");
        PolicyActivity policy = openPolicy(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((Toolbar) policy.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        // The click on the toolbar's first child above must have finished the page.
        assertTrue(policy.isFinishing());

        // A bundle whose action is the empty string: PolicyActivity must finish during setup
        // instead of showing a page.
        Bundle bundle = new Bundle();
        bundle.putString("action", "");
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class).putExtra("bundle", bundle);
        assertTrue(openPolicy(empty).isFinishing());
    }

    @Test
    public void splashSetsUpStatusBar() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int id = splash.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A positive height rules out a pass where both sides are zero.
        assertTrue(splash.getStatusBarHeight() > 0);
        assertEquals(splash.getResources().getDimensionPixelSize(id), splash.getStatusBarHeight());
    }
}
