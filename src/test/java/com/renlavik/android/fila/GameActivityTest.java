/*
 * Tests GameActivity, the screen that hosts the H5 game in a web view. It covers the privacy
 * dialog on first launch, hiding the splash, the AdUtils and storage bridges the page calls, the
 * back key, which URLs are served from assets, and the launcher badge shown while paused. Every
 * test opens the screen through build. build waits for the config, sets first_launch and ad_splash
 * in MMKV, refuses the permissions the screen asks for, and waits until either the dialog exists
 * or the splash is gone.
 */
package com.renlavik.android.fila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.renlavik.android.fila.activity.PolicyActivity;
import com.renlavik.android.meng.R;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends AppTestBase {

    /**
     * The permissions the last opened screen asked for, kept by build so a test can check them.
     */
    private static String[] asked;

    /** Opens the game screen, refuses the permissions that it asks for, and waits for its answer. */
    private static ActivityController<GameActivity> build(int firstLaunch, int adSplash) throws InterruptedException {
        // awaitCloud comes first because the startup fetch stores ad_splash in MMKV, and a later
        // store would replace the value set here. The screen reads both values when it starts, so
        // they must be written before setup.
        awaitCloud();
        MMKV.defaultMMKV().putInt("first_launch", firstLaunch).putInt("ad_splash", adSplash).apply();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("url", "file:///android_asset/H5/index.html");
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        GameActivity activity = controller.get();
        asked = refusePermissions(activity);
        // Returns on either outcome: a first launch shows the dialog, and a later one hides the
        // splash.
        await(() -> activity.dialog != null || activity.mSplashView.getVisibility() == View.GONE);
        return controller;
    }

    private static GameActivity open(int firstLaunch, int adSplash) throws InterruptedException {
        return build(firstLaunch, adSplash).get();
    }

    private static WebView web(GameActivity activity) {
        // getView gives the platform WebView inside x5WebView, whose Robolectric shadow records
        // loaded URLs, bridges and evaluated JavaScript.
        return (WebView) activity.x5WebView.getView();
    }

    private static void idle() {
        // Runs 100 ms of main-looper time so posted work, such as the ad messages and event logs,
        // gets done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void laterLaunchLoadsGameWithBridgesAndHidesSplash() throws Exception {
        // first_launch 0 with ad_splash 1 gives no dialog, loads the URL from the intent,
        // registers both bridges, hides the splash, and asks for four permissions.
        GameActivity activity = open(0, 1);
        assertEquals("file:///android_asset/H5/index.html", shadowOf(web(activity)).getLastLoadedUrl());
        assertTrue(shadowOf(web(activity)).getJavascriptInterface("AdUtils") instanceof GameActivity.AdUtils);
        assertTrue(shadowOf(web(activity)).getJavascriptInterface("storage") instanceof GameActivity.Storage);
        assertEquals(4, asked.length);
        assertEquals(View.GONE, activity.mSplashView.getVisibility());
        assertNull(activity.dialog);
    }

    @Test
    public void firstLaunchShowsPrivacyDialogAndSplashAdOffHidesSplash() throws Exception {
        // A first launch shows the dialog, keeps the splash visible, and already stores
        // first_launch 0. The dialog also appears with ad_splash 0, while a later launch with
        // ad_splash 0 has no dialog and hides the splash.
        GameActivity first = open(1, 1);
        assertTrue(first.dialog.isShowing());
        assertEquals(View.VISIBLE, first.mSplashView.getVisibility());
        assertEquals(0, GameActivity.getFirstLaunch());

        GameActivity noSplashAd = open(1, 0);
        assertNotNull(noSplashAd.dialog);
        GameActivity later = open(0, 0);
        assertNull(later.dialog);
        assertEquals(View.GONE, later.mSplashView.getVisibility());
    }

    @Test
    public void privacyDialogLinksOpenPolicyAgreeHidesSplashDeclineLeaves() throws Exception {
        GameActivity activity = open(1, 1);
        TextView text = activity.dialog.findViewById(R.id.tv_1);
        Spanned spanned = (Spanned) text.getText();
        assertEquals(activity.getString(R.string.policy_str), spanned.toString());
        // The policy text holds exactly two clickable spans, privacy first and user agreement
        // second. Each opens PolicyActivity with its action in the "bundle" extra.
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] names = {"《隐私政策》", "《用户协议》"};
        String[] actions = {"privacy", "policy"};
        for (int i = 0; i < 2; i++) {
            assertEquals(names[i], spanned.subSequence(spanned.getSpanStart(spans[i]), spanned.getSpanEnd(spans[i])).toString());
            spans[i].onClick(text);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PolicyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(actions[i], intent.getBundleExtra("bundle").getString("action"));
        }
        // Agree closes the dialog and hides the splash. Cancel closes it, finishes the screen and
        // stores first_launch 1 again, so the dialog comes back on the next launch.
        activity.dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(activity.dialog.isShowing());
        assertEquals(View.GONE, activity.mSplashView.getVisibility());

        GameActivity cancelled = open(1, 1);
        cancelled.dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(cancelled.dialog.isShowing());
        assertTrue(cancelled.isFinishing());
        assertEquals(1, GameActivity.getFirstLaunch());
    }

    @Test
    public void showAdSendsPlayThenOverAndErrorOnBadJson() throws Exception {
        GameActivity activity = open(0, 1);
        GameActivity.AdUtils ad = (GameActivity.AdUtils) shadowOf(web(activity)).getJavascriptInterface("AdUtils");
        // For both ad types, showAd logs a "play" message and then an "over" message under
        // "ad_store". Each is built from the page's JSON without ad_source, and only the "over"
        // one is passed to window._handleMessageFromNative. Text that is not JSON gives an "error"
        // action instead.
        for (String type : new String[]{"reward_video", "full_video"}) {
            // Logs are cleared for each type so the joined text holds only the two messages of
            // this call.
            ShadowLog.clear();
            ad.showAd("{\"ad_id\":\"7\",\"ad_type\":\"" + type + "\",\"ad_source\":\"h5\"}");
            idle();
            String sent = "{\"ad_id\":\"7\",\"ad_type\":\"" + type + "\",\"action\":";
            assertEquals(sent + "\"play\"}\n" + sent + "\"over\"}", ShadowLog.getLogsForTag("ad_store").stream()
                    .map(log -> log.msg).collect(Collectors.joining("\n")));
            assertEquals("window._handleMessageFromNative(" + sent + "\"over\"})",
                    shadowOf(web(activity)).getLastEvaluatedJavascript());
        }
        ad.showAd("not json");
        idle();
        assertTrue(shadowOf(web(activity)).getLastEvaluatedJavascript().contains("\"action\":\"error\""));
    }

    @Test
    public void storageKeepsItemsInMmkv() throws Exception {
        // Items go straight to MMKV under the page's key, and a removed key reads back as an empty
        // string, not null.
        GameActivity.Storage storage = (GameActivity.Storage) shadowOf(web(open(0, 1))).getJavascriptInterface("storage");
        storage.setItem("score", "120");
        assertEquals("120", storage.getItem("score"));
        assertEquals("120", MMKV.defaultMMKV().getString("score", ""));
        storage.removeItem("score");
        assertEquals("", storage.getItem("score"));
    }

    @Test
    public void eventsStatusBarAndSign() throws Exception {
        GameActivity activity = open(0, 1);
        GameActivity.AdUtils ad = (GameActivity.AdUtils) shadowOf(web(activity)).getJavascriptInterface("AdUtils");
        // sendEvent logs the name alone, or the name and its JSON, under "EventReporter".
        // getStatusBarHeight returns the screen's own nonzero value, and getSign gives "wszbd" for
        // these arguments.
        ad.sendEvent("level_up");
        ad.sendEvent("level_up", "{\"level\":3}");
        idle();
        assertEquals("level_up\nlevel_up {\"level\":3}", ShadowLog.getLogsForTag("EventReporter").stream()
                .map(log -> log.msg).collect(Collectors.joining("\n")));
        assertTrue(ad.getStatusBarHeight() > 0);
        assertEquals(activity.getStatusBarHeight(), ad.getStatusBarHeight());
        assertEquals("wszbd", ad.getSign("x", 1));
    }

    @Test
    public void backKeyNeedsASecondPressWithinFiveSeconds() throws Exception {
        GameActivity activity = open(0, 1);
        // A first press only shows the toast. A press 5 seconds after it counts as a first press
        // again, and a second press right after that finishes the screen.
        activity.onBackPressed();
        assertEquals("再按后退键，退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.lastPressedTime -= 5000;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // When the web view has a page to go back to, the back key is consumed and the screen
        // stays open.
        GameActivity navigated = open(0, 1);
        navigated.x5WebView.loadUrl("file:///android_asset/H5/level.html");
        assertTrue(navigated.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(navigated.isFinishing());
    }

    @Test
    public void gameUrlsAreServedFromAssetsAndOthersOpenOutside() throws Exception {
        GameActivity activity = open(0, 1);
        GameActivity.X5WebClient client = new GameActivity.X5WebClient();
        // The seaGame path, the "." host and the file sea path are answered with the bundled page,
        // which holds the native message hook. Any other host gets null, so the web view loads it
        // itself.
        for (String url : new String[]{"http://www.game.example/seaGame/index.html", "http://./index.html", "file:///sea/index.html"}) {
            WebResourceResponse response = client.shouldInterceptRequest(activity.x5WebView, url);
            assertEquals("text/html", response.getMimeType());
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            response.getData().transferTo(page);
            assertTrue(page.toString("UTF-8").contains("_handleMessageFromNative"));
        }
        assertNull(client.shouldInterceptRequest(activity.x5WebView, "http://other.example/index.html"));

        // A game URL is loaded in place and returns true with no activity started. An outside
        // address, or a path that climbs out of the H5 asset folder with "..", goes to an
        // ACTION_VIEW intent instead.
        assertTrue(client.shouldOverrideUrlLoading(activity.x5WebView, "http://www.game.example/seaGame/level.html"));
        assertEquals("http://www.game.example/seaGame/level.html", shadowOf(web(activity)).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String url : new String[]{"https://other.example/", "file:///android_asset/H5/../secret"}) {
            client.shouldOverrideUrlLoading(activity.x5WebView, url);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    @Test
    public void pauseShowsBadgeAfterFiftySecondsAndResumeClearsIt() throws Exception {
        ActivityController<GameActivity> controller = build(0, 1);
        List<Integer> counts = badgeCounts();
        // After pause the badge time stays 0 through 49 seconds and is set at 50, with one
        // broadcast whose count is from 1 to 10.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertEquals(0, MMKV.defaultMMKV().getLong("last_show_badge", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(MMKV.defaultMMKV().getLong("last_show_badge", 0) > 0);
        await(() -> counts.size() == 1 && counts.get(0) >= 1 && counts.get(0) <= 10);

        // Resume broadcasts a count of 0. A pause ended by resume after 10 seconds must not set
        // the badge time even 50 seconds later, which shows resume drops the waiting step.
        MMKV.defaultMMKV().remove("last_show_badge").apply();
        controller.resume();
        await(() -> counts.size() == 2 && counts.get(1) == 0);
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertEquals(0, MMKV.defaultMMKV().getLong("last_show_badge", 0));
    }
}
