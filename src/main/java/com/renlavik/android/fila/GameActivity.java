/*
 * Runs an HTML5 game from the app's bundled assets inside a WebView, bridges the page to native
 * ads, event reporting and key-value storage, and decides at startup between a privacy dialog and
 * hiding the splash overlay. onCreate builds the Handler and RewardAd, configures and loads the
 * WebView in init, then asks for runtime permissions; grant and denial both lead to onAD on the
 * main thread. Page calls into AdUtils are posted to the Handler, and showAdByJS reports ad
 * results back through sendCallBack and evaluateJavascript to window._handleMessageFromNative.
 * Startup flags live in a static MMKV instance that setConfig fills from remote configuration and
 * the static helpers read.
 */
package com.renlavik.android.fila;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;

import sdk.ad.base.core.reward.AdCallback;
import sdk.ad.base.core.reward.AdInfo;
import sdk.ad.base.core.reward.RewardAd;
import sdk.ad.base.core.util.EventReporter;
import sdk.ad.base.core.util.LogUtil;
import sdk.ad.base.core.util.ToastUtil;
import sdk.ad.base.core.util.WebResourceLoader;

import com.renlavik.android.fila.activity.PolicyActivity;
import com.renlavik.android.fila.api.Cloud;
import com.renlavik.android.meng.R;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import io.paperdb.Paper;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

@Keep
public class GameActivity extends BaseActivity {
    /**
     * Created on the main thread in onCreate, so posted work runs there; onDestroy sets it to
     * null, and the bridge and callback methods test it to drop work after the activity is gone.
     */
    public Handler handler;
    public WebView x5WebView;
    /**
     * Splash overlay that covers the WebView until go() hides it.
     */
    public View mSplashView;
    public String url = null;
    /**
     * Set to null in onDestroy, which makes showAdByJS return early for ad requests that arrive
     * afterwards.
     */
    public RewardAd reward;
    public long fetchSplashADTime;
    public AlertDialog dialog;
    /**
     * Shared lazily created MMKV instance; every static helper calls initSP before touching it.
     */
    public static MMKV mMMKV;
    /**
     * pressed is 0 until the first back press, then stays 1; lastPressedTime marks the start of
     * the 5-second window for the second press.
     */
    public int pressed  = 0;
    public long lastPressedTime = 0l;

    /**
     * Order matters: the layout and views are bound before init configures the WebView, and the
     * permission request comes last because its callbacks call onAD, which touches the splash view
     * and may show a dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("GameActivity onCreate 000");
        setContentView(R.layout.activity_game);
        // Zero animation resources turn off the enter transition.
        overridePendingTransition(0, 0);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        url = getIntent().getStringExtra("url");
        url = "file:///android_asset/H5/index.html";
        x5WebView = findViewById(R.id.x5_wb);
        LogUtil.d("GameActivity onCreate 111");
        handler = new Handler();
        LogUtil.d("GameActivity onCreate 222");
        reward = new RewardAd(this);
        mSplashView = findViewById(R.id.splash_main);
        LogUtil.d("GameActivity onCreate 333");
        init();
        LogUtil.d("GameActivity onCreate 444");
        requestPermission(this);
        LogUtil.d("GameActivity onCreate 555");
    }

    /**
     * Calls onResume directly so a configuration change re-applies the keep-screen-on flag,
     * resumes the WebView and resets the badge.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        onResume();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Double-press exit: the first press starts a window and shows a prompt toast, and a second
     * press within 5000 ms finishes the activity. Example: presses at 0 s and 3 s exit; presses at
     * 0 s and 7 s only restart the window at 7 s, so a press at 9 s then exits. While the page has
     * history, onKeyDown consumes the back key first, so this is reached once there is nothing to
     * go back to.
     */
    @Override
    public void onBackPressed() {
        if (pressed == 0) {
            lastPressedTime = System.currentTimeMillis();
            ToastUtil.show(App.get(), "再按后退键，退出游戏");
            pressed = 1;
        }else if (pressed == 1 && Math.abs(System.currentTimeMillis() - lastPressedTime) < 5000L) {
            finish();
            super.onBackPressed();
        }else{
            lastPressedTime = System.currentTimeMillis();
            ToastUtil.show(App.get(), "再按后退键，退出游戏");
        }
    }

    /**
     * Logs loading progress and otherwise keeps the behaviour of X5WebChromeClient.
     */
    public class ProgressChromeClient extends X5WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtil.d("onProgressChanged, progress = "+newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Turns on cookies, installs this class's clients and JavaScript bridges, configures storage
     * and file access, then loads url.
     */
    private void init() {
        CookieManager.getInstance().setAcceptCookie(true);
        // Below API 21 cookies are persisted through CookieSyncManager; from 21 on
        // CookieManager.flush does the same.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
        x5WebView.setWebViewClient(new X5WebClient());
        x5WebView.setWebChromeClient(new ProgressChromeClient());
        x5WebView.setDownloadListener(new NoopDownloadListener());
        x5WebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // The page reaches these objects as window.AdUtils and window.storage.
        x5WebView.addJavascriptInterface(new AdUtils(), "AdUtils");
        x5WebView.addJavascriptInterface(new Storage(), "storage");
        // Consumes only the ACTION_DOWN back event, and only when the page has history; returning
        // false lets the activity handle every other key.
        x5WebView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
                    if (x5WebView.canGoBack()) {
                        x5WebView.goBack();
                        return true;
                    }
                }
            }
            return false;
        });

        WebSettings settings = x5WebView.getSettings();
        // File access, including from file URLs, lets the asset-hosted page load other files under
        // the asset folder.
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir with mode 0 (MODE_PRIVATE) creates app-private directories for the app cache,
        // databases and geolocation data.
        settings.setAppCachePath(this.getDir("appcache", 0).getPath());
        settings.setDatabasePath(this.getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAllowFileAccessFromFileURLs(true);

        if (url == null) {
            x5WebView.loadUrl("");
        } else {
            x5WebView.loadUrl(url);
        }
    }

    /**
     * The handler is cleared first so posted ad callbacks and scripts cannot run against the
     * WebView destroyed below.
     */
    @Override
    public void onDestroy() {
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (x5WebView != null) {
            try {
                // The WebView is detached from its parent before destroy, and any exception during
                // teardown is only printed so super.onDestroy still runs.
                if (x5WebView.getParent() != null) {
                    ((ViewGroup) x5WebView.getParent()).removeView(x5WebView);
                }
                x5WebView.removeAllViews();
                x5WebView.destroy();
            } catch (Exception e){
                e.printStackTrace();
            }
            x5WebView = null;
        }
        if (reward != null) {
            reward =  null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && x5WebView != null && x5WebView.canGoBack()) {
            x5WebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses the WebView, lets the screen turn off again, and asks the App to show the badge while
     * in the background; errors from pausing the WebView are swallowed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (x5WebView != null) {
                x5WebView.onPause();
            }
        } catch (Throwable t) {
        }

        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        App.get().showBadgeOnPause();
    }

    /**
     * Mirror of onPause: resumes the WebView and keeps the screen on while playing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (x5WebView != null) {
            x5WebView.onResume();
        }

        try {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The badge count is reset to 0 on the App's executor, off the main thread.
        App.get().appExecutors.execute(() -> ShortcutBadger.applyCount(App.get(), 0));
        App.get().clearBadgeOnPause();
    }

    /**
     * Ignores every download the page starts, so download links do nothing.
     */
    public static class NoopDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

        }
    }

    /**
     * Show and hide of custom views do nothing, so page requests for a fullscreen custom view get
     * no native view; alert and confirm keep the default handling.
     */
    @Keep
    public static class X5WebChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        }

        @Override
        public void onHideCustomView() {

        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
            return super.onJsAlert(webView, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            return super.onJsConfirm(webView, url, message, result);
        }
    }

    @Keep
    public static class X5WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            if(url.startsWith("http://www.game.example/seaGame/")){
                url=url.replace("http://www.game.example/seaGame/","file:///android_asset/H5/");
            }
            if(url.startsWith("http://.")){
                url=url.replace("http://.","file:///android_asset/H5");
            }
            if(url.startsWith("file:///sea")){
                url=url.replace("file:///sea","file:///android_asset/H5");
            }
            Log.e("ad_store",url);
            return WebResourceLoader.load(url);
        }

        /**
         * Returning true means the WebView never navigates on its own: game URLs are loaded
         * explicitly, other non-null URLs go to an external app through ACTION_VIEW, and null is
         * dropped.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.e("ad_store","shouldOverrideUrlLoading=="+url);
            if (isGameUrl(url)) {
                webView.loadUrl(url);
            } else if (url != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets the start succeed even if the WebView's context is not an
                    // Activity; a missing handler app throws, which the catch below only prints.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webView.getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        private static boolean isGameUrl(String url) {
            if (url == null || url.contains("..")) {
                return false;
            }
            return url.startsWith("file:///android_asset/H5/")
                    || url.startsWith("http://www.game.example/seaGame/")
                    || url.startsWith("http://./")
                    || url.startsWith("file:///sea/");
        }

        /**
         * The request-object overloads pass through unchanged; only the String-URL overload
         * rewrites addresses.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            return super.shouldInterceptRequest(webView, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extraData) {
            return super.shouldInterceptRequest(view, request, extraData);
        }
    }

    /**
     * Bridge methods called from page JavaScript; each one that does work posts it to the handler,
     * so it runs on the main thread and is dropped once the handler is null.
     */
    @Keep()
    public class AdUtils {
        @JavascriptInterface
        public void showAd(String data) {
            if (handler != null) {
                handler.postDelayed(() -> {
                    showAdByJS(data);
                }, 1);
            }
        }

        @JavascriptInterface
        public int getStatusBarHeight() {
            // Returns the activity's status bar height so the page can lay out below it.
            return GameActivity.this.getStatusBarHeight();
        }

        @JavascriptInterface
        public String getSign(String str, long ts) {
            return "wszbd";
        }

        @JavascriptInterface
        public void startH5(String url) {
        }

        @JavascriptInterface
        public void getUserInfo() {

        }

        /**
         * Forwards a named event with its data to EventReporter on the main thread.
         */
        @JavascriptInterface
        public void sendEvent(String name, String data) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventReporter.getInstance().sendEvent(name, data);
                    }
                }, 1);
            }
        }

        /**
         * Same as the two-argument form but sends the event name alone.
         */
        @JavascriptInterface
        public void sendEvent(String name) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventReporter.getInstance().sendEvent(name);
                    }
                }, 1);
            }
        }
    }

    /**
     * Expects JSON such as {"ad_id":"1","ad_type":"reward_video","ad_source":"s"}; optString gives
     * empty strings for missing fields. reward_video and full_video each start an ad whose onPlay
     * and onOver report "play" and "over". Any other ad_type shows nothing and sends no callback,
     * and malformed JSON reports "error".
     */
    private void showAdByJS(String data) {
        final AdInfo adInfo = new AdInfo();
        try {
            JSONObject object = new JSONObject(data);
            adInfo.adId = object.optString("ad_id");
            adInfo.adType = object.optString("ad_type");
            adInfo.adSource = object.optString("ad_source");
            // The JSON is parsed before this check, so a request arriving after onDestroy is
            // dropped quietly with no callback.
            if (reward == null) {
                LogUtil.d("Activity Game has destroyed ... ");
                return;
            }

            if ("reward_video".equals(object.optString("ad_type"))) {
                reward.showRewardVideo(adInfo, new AdCallback() {
                    @Override
                    public void onOver(AdInfo adInfo) {
                        sendCallBack(adInfo, "over");
                    }
                    @Override
                    public void onPlay(AdInfo adInfo) {
                        sendCallBack(adInfo, "play");
                    }
                });
            } else if ("full_video".equals(object.optString("ad_type"))) {

                reward.showFullVideo(adInfo, new AdCallback() {
                    @Override
                    public void onOver(AdInfo adInfo) {
                        sendCallBack(adInfo, "over");
                    }
                    @Override
                    public void onPlay(AdInfo adInfo) {
                        sendCallBack(adInfo, "play");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure adInfo still holds nulls, and JSONObject.put with a null value
            // removes the key, so the callback carries only "action".
            sendCallBack(adInfo, "error");
        }
    }

    /**
     * Builds {"ad_id":…,"ad_type":…,"action":…} and passes it as an object literal to
     * window._handleMessageFromNative on the main thread; the log line is written even when the
     * handler is already gone.
     */
    public void sendCallBack(AdInfo adInfo, String action) {
        final JSONObject obj = new JSONObject();
        try {
            obj.put("ad_id", adInfo.adId);
            obj.put("ad_type", adInfo.adType);
            obj.put("action", action);
            if (handler != null) {
                handler.postDelayed(() -> evaluateJavascript(String.format("window._handleMessageFromNative(%s)", obj.toString())), 1);
            }
            Log.e("ad_store", obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * API 19 and above use evaluateJavascript and ignore its result; older versions run the script
     * as a "javascript:" URL. A null WebView skips the call.
     */
    private void evaluateJavascript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                if (x5WebView != null) {
                    x5WebView.evaluateJavascript(script, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (x5WebView != null) {
                x5WebView.loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * Decides the startup path. A fresh install has no first_launch key, so the default 1 leads to
     * the privacy dialog. On later launches ad_splash 0 hides the splash at once, and any other
     * value goes to fetchSplashAd. first_launch is cleared to 0 before the dialog or the ad step.
     */
    private void onAD() {
        LogUtil.d("GameActivity onAD 111, getFirstLaunch() = "+getFirstLaunch() +", showSplashAd() = "+showSplashAd());
        if (getFirstLaunch() == 1 || showSplashAd() == 0) {
            LogUtil.d("不显示开屏广告");
            if (getFirstLaunch() == 1) {
                //隐私弹窗
                setLaunch();
                showPrivacyDialog();
            } else {
                go();
            }
        }else {
            setLaunch();
            LogUtil.d("尝试显示开屏广告");
            fetchSplashAd();
        }
    }

    /**
     * Looks up the ad container and skip view, then hides the splash through go().
     */
    private void fetchSplashAd() {
        ViewGroup container = findViewById(R.id.splash_container);
        TextView skipView = findViewById(R.id.skip_view);
        //广告
        LogUtil.d("GameActivity fetchSplashAD 111");

        go();

    }

    /**
     * Reads the remote Cloud config stored by Paper under "cloud", falling back to a new Cloud. It
     * requests storage, phone-state and coarse-location permissions through AndPermission.
     */
    @SuppressLint("WrongConstant")
    private void requestPermission(Context context) {
        Cloud cloud = Paper.book().read("cloud", new Cloud());
        String[] permissions = null;
        if (cloud.ad_open != 1) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }else {
            permissions = new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }
        PermissionRequest request = AndPermission.with(context).runtime().permission(permissions);
        // Grant and denial both continue to onAD, so startup proceeds whatever the user chooses;
        // runOnUiThread keeps the view and dialog work on the main thread.
        request.onGranted(data -> {
            /*弹窗*/
            runOnUiThread(() -> {
                onAD();
                LogUtil.d("AndPermission list.size() = "+ (data == null ? 0 : data.size()));
            });
        });

        request.onDenied(data -> {
            runOnUiThread(this::onAD);
        });
        request.start();
    }

    /**
     * Lazily fetches the default MMKV instance so the static helpers work even before any activity
     * code has touched mMMKV.
     */
    public static void initSP() {
        if (mMMKV == null)
            mMMKV = MMKV.defaultMMKV();
    }
    /**
     * Returns 1 until setLaunch stores 0; a missing key counts as a first launch.
     */
    public static int getFirstLaunch() {
        initSP();
        return mMMKV.getInt("first_launch", 1);
    }

    public static void setLaunch() {
        initSP();
        mMMKV.putInt("first_launch", 0).apply();
    }

    /**
     * Defaults to 1, so the ad path is taken unless setConfig has stored 0.
     */
    public static int showSplashAd() {
        initSP();
        return mMMKV.getInt("ad_splash", 1);
    }

    /**
     * Defaults to 0 until setPressPlay stores 1.
     */
    public static int getPressPlay() {
        initSP();
        return mMMKV.getInt("press_play", 0);
    }

    public static void setPressPlay() {
        initSP();
        mMMKV.putInt("press_play", 1).apply();
    }

    public static void reportAdd(String data) {

    }

    /**
     * Hides the splash overlay and reveals the WebView beneath it.
     */
    private void go() {
        mSplashView.setVisibility(View.GONE);
    }

    /**
     * mMMKV is already set here because onAD calls getFirstLaunch first. policy_dialog 0, stored
     * by setConfig, skips the dialog and hides the splash at once.
     */
    private void showPrivacyDialog() {
        /*展示隐私提示框*/
        if (mMMKV.getInt("policy_dialog", 1) == 0) {
            go();
            return;
        }
        dialog = new AlertDialog.Builder(GameActivity.this).create();
        // show() comes before setContentView because AlertDialog installs its own layout when it
        // is created, which would replace content set earlier.
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.layout_privacy);
            window.setGravity(Gravity.CENTER);
            // A transparent background lets the custom layout draw its own shape.
            window.setBackgroundDrawable(new ColorDrawable(0));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;  //宽高可设置具体大小
            // Assigning flags replaces every existing window flag with DIM_BEHIND alone; dimAmount
            // 0.5 darkens the screen behind the dialog by half.
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            TextView tv1 = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            // Declining sets first_launch back to 1, undoing setLaunch in onAD, so the dialog
            // shows again on the next start, and the activity closes.
            tvCancel.setOnClickListener(v -> {
                mMMKV.putInt("first_launch", 1).apply();
                dialog.dismiss();
                finish();
            });

            // Accepting hides the splash; first_launch stays 0, so the dialog is not shown again.
            tvAgree.setOnClickListener(v -> {
                go();
                dialog.dismiss();
            });

            String tv1Content = getResources().getString(R.string.policy_str);
            tv1.setText(tv1Content);
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append(tv1Content);
            // Each span starts at a 《 and covers six characters, so each bracketed title in
            // policy_str must be exactly six characters including both brackets. With no 《 at all,
            // indexOf returns -1 and setSpan throws; with only one, both spans cover the same
            // range.
            int indexFirst = tv1Content.indexOf("《");
            ClickableSpan firstSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("隐私政策");
                    PolicyActivity.gotoPrivacy(GameActivity.this, "privacy");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_click_yellow));    //设置文字颜色
                    ds.setUnderlineText(false);      //去掉下划线
                }
            };
            spannableString.setSpan(firstSpan, indexFirst, indexFirst + 6, 0);
            int indexSecond = tv1Content.lastIndexOf("《");
            ClickableSpan secondSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("用户协议");
                    PolicyActivity.gotoPrivacy(GameActivity.this, "policy");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.text_click_yellow));    //设置文字颜色
                    ds.setUnderlineText(false);      //去掉下划线
                }
            };
            spannableString.setSpan(secondSpan, indexSecond, indexSecond + 6, 0);
            // LinkMovementMethod is needed for taps on the ClickableSpans to reach their onClick.
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
            tv1.setText(spannableString, TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Copies the remote splash-ad and privacy-dialog switches into MMKV, where onAD and
     * showPrivacyDialog read them on later starts; a null config changes nothing.
     */
    public static void setConfig(Cloud cloud) {
        if (cloud == null) return;
        initSP();
        mMMKV.putInt("ad_splash", cloud.ad_splash).apply();
        mMMKV.putInt("policy_dialog", cloud.policy_dialog).apply();
    }

    /**
     * Key-value storage for the page, exposed as window.storage. It uses the same default MMKV
     * instance as the startup flags, so page keys share that namespace, and getItem returns its
     * default instead of null for a missing key.
     */
    @Keep
    public static class Storage {
        @JavascriptInterface
        public void removeItem(String key) {
            LogUtil.d("removeItem, key = " + key);
            MMKV.defaultMMKV().remove(key).apply();
        }

        @JavascriptInterface
        public String getItem(String key) {
            LogUtil.d("getItem, key = " + key);
            return MMKV.defaultMMKV().getString(key, "");
        }

        @JavascriptInterface
        public void setItem(String key, String data) {
            LogUtil.d("setItem, key = " + key + ", value = " + data);
            MMKV.defaultMMKV().putString(key, data).apply();
        }
    }
}
