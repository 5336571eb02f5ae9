/*
 * Sets up process-wide state when the application starts: onCreate publishes the instance, runs
 * the ANR watchdog and push registration in the main process only, then sets up libraries, Paper
 * storage, device and channel info, the HTTP client and MMKV, and finally starts background tasks
 * and a remote config fetch. The static instance, the executors, the MMKV handle kv and the static
 * count of started activities are shared by the delayed checks and the badge methods. Several
 * steps depend on order: instance must be set before initSpeedy, and MMKV must be initialized in
 * logMmkvRoot before kv and showBadgeIfDue read it. showBadgeOnPause and clearBadgeOnPause share
 * mainHandler, so a clear cancels a badge not yet shown.
 */
package com.renlavik.android.fila;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import lib.game.base.common.PushSdk;
import lib.game.base.common.net.SpeedyConfig;
import lib.game.base.common.net.interceptor.CommonInterceptor;
import lib.game.base.common.util.DeviceUtil;
import lib.game.base.common.util.LogUtil;
import lib.game.base.support.executor.AppExecutors;
import lib.game.base.support.executor.ExecutorProvider;
import lib.game.base.support.fix.CompatFix;
import lib.game.base.support.fix.RuntimeFix;
import lib.channel.core.util.ChannelReader;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.renlavik.android.fila.api.Api;
import com.renlavik.android.fila.api.Cloud;
import com.renlavik.android.fila.api.CloudBox;
import com.renlavik.android.fila.api.NormalInfo;
import com.renlavik.android.fila.speedy.Speedy;
import com.tencent.mmkv.MMKV;

import badge.core.util.BadgeUtil;

import io.paperdb.Paper;

import okhttp3.Interceptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class App extends Application {

    /**
     * Stays null if initNormalInfo throws before its final assignment, so getNormalInfo callers
     * can receive null.
     */
    public NormalInfo normalInfo;
    public AppExecutors appExecutors;
    public MMKV kv;
    /**
     * Set as the first step of onCreate; get() returns null before that.
     */
    public static App instance;
    public static String channelId = "meng";
    public static String channelName = "meng";
    public static String desc = "萌萌消消乐";
    /**
     * Counts activities started but not yet stopped, changed only by the callbacks in
     * registerActivityCounter; zero or less means no activity is in the foreground.
     */
    public static int mActivityCount = 0;

    /**
     * Maps the SIM subscriber ID prefix to one of three carrier names. It returns the default 未知
     * when READ_PHONE_STATE is not granted, the telephony service or the subscriber ID is null, no
     * prefix matches, or any call throws. Example: an ID starting 46002 takes the first branch,
     * the same as 46000.
     */
    public static String getProvidersName(Context context) {
        String ProvidersName = "未知";
        try {
            //需要申请动态权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PERMISSION_GRANTED) {
                return ProvidersName;
            }
            TelephonyManager telephonyManager = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager == null) {
                return ProvidersName;
            }
            String IMSI = telephonyManager.getSubscriberId();

            if (IMSI == null) {
                return ProvidersName;
            }

            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                ProvidersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                ProvidersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                ProvidersName = "中国电信";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ProvidersName;
    }

    // 标记隐藏API警告已显示，避免弹出警告
    public final void disableHiddenApiWarning() {
        // The two reflective steps sit in separate try blocks, so a failure in the first does not
        // skip the second, which reads the current ActivityThread through its static
        // currentActivityThread method and sets its mHiddenApiWarningShown flag.
        try {
            Class cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The runtime and compatibility fixes run on every API level; the hidden-API warning flag is
     * set only from API 27 (O_MR1) up.
     */
    public final void initLibraries() {
        RuntimeFix.apply();
        CompatFix.apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            disableHiddenApiWarning();
        }
    }

    public static App get() {
        return instance;
    }

    public NormalInfo getNormalInfo() {
        return this.normalInfo;
    }

    /**
     * Main-looper handler shared by showBadgeOnPause and clearBadgeOnPause; clearing removes every
     * pending callback and message on it, not only the badge task.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public void clearBadgeOnPause() {
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    public void initLogger(boolean debug) {
        // With debug false it returns before adding any adapter, so Logger prints nothing;
        // onCreate passes false.
        if (!debug) {
            return;
        }
        PrettyFormatStrategy.Builder builder = PrettyFormatStrategy.newBuilder();
        builder.tag("FILA");
        PrettyFormatStrategy config = builder.build();
        Logger.addLogAdapter(new AndroidLogAdapter(config) {});
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any other step because initSpeedy and the badge task read it through
        // instance and get().
        instance = this;
        GlobalContext.setContext(this);
        // Must come before the executor tasks and showBadgeIfDue, which use appExecutors.
        appExecutors = ExecutorProvider.get();

        initStage2();

        LogUtil.setDebug(false);
        LogUtil.d("Application onCreate 111");
        // Because isMainProcess reports true when it cannot read the process name, these steps
        // also run whenever that lookup fails.
        if (isMainProcess()) {
            initStage1();
            LogUtil.d("Application onCreate 111.11");
            initStage5();
            LogUtil.d("Application onCreate 111.22");
            initPushSdk();
            LogUtil.d("Application onCreate 111.33");
            startAnrWatchdog();
        }
        LogUtil.d("Application onCreate 111.55");
        initLibraries();
        initPaper();
        initNormalInfo();

        initStage3();
        LogUtil.d("Application onCreate 111.66");
        initStage7();

        LogUtil.d("Application onCreate 222");
        initLogger(false);
        initSpeedy();
        // Initializes MMKV, which must happen before defaultMMKV is called below.
        logMmkvRoot();
        LogUtil.d("Application onCreate 333");


        this.kv = MMKV.defaultMMKV();

        // Runs off the main thread; stopFinalizerWatchdog does nothing on any level other than API
        // 22.
        appExecutors.execute(() -> {
            initStage4();
            stopFinalizerWatchdog();
        });
        appExecutors.execute(() -> {
            if (DeviceUtil.isSupported()) {
                if (Build.VERSION.SDK_INT > 22) {

                }
            }
        });

        initStage8();
        LogUtil.d("Application onCreate 444");

        // registerActivityCounter repeats the main-process check itself.
        if (isMainProcess()) {
            registerActivityCounter();
            fetchCloud();
            // Created on the main thread during onCreate, so the check runs on the main looper 10
            // seconds later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A count still at zero after 10 seconds means no activity is started; then,
                    // if at least 6 hours (21,600,000 ms) have passed since last_show, the current
                    // time is stored. Example: on first run last_show defaults to 0, so the check
                    // passes.
                    if (mActivityCount <= 0) {
                        LogUtil.d("需要保活, 可以弹push框");

                        long lastShow = kv.getLong("last_show", 0);
                        if (System.currentTimeMillis() - lastShow >= 6 * 60 * 60 * 1000) {
                            LogUtil.d("12小时没弹push, 可以弹push框");

                            kv.putLong("last_show", System.currentTimeMillis());
                            kv.apply();
                        }
                    }
                }
            }, 10000);
        }
        LogUtil.d("Application onCreate 555");
        initStage6();
    }

    public final void initSpeedy() {
        SpeedyConfig config = new SpeedyConfig();
        // The speedy.baseUrl system property overrides the base URL; otherwise the built-in
        // default is used.
        config.baseUrl = System.getProperty("speedy.baseUrl", "http://www.gameserver.example/game/");

        CommonInterceptor interceptor = new CommonInterceptor();
        ArrayList<Interceptor> interceptors = new ArrayList<>();
        interceptors.add(interceptor);
        config.interceptors = interceptors;

        // Passes the static instance, so onCreate must have set it first; the config carries a
        // single CommonInterceptor.
        Speedy.getInstance().init(instance, config);
    }

    /**
     * Saves the remote config under "cloud" for GameActivity.requestPermission and hands it to
     * GameActivity.setConfig, which steers the splash and the privacy dialog of later launches.
     */
    public final void fetchCloud() {
        Api.cloud(new Speedy.ResultCallback<CloudBox>() {
            @Override
            public void onSuccess(CloudBox box) {
                // A missing wrapper or cloud leaves both the stored config and GameActivity
                // untouched; failures are only logged.
                Cloud cloud = box.wrapper == null ? null : box.wrapper.cloud;
                if (cloud != null) {
                    Paper.book().write("cloud", cloud);
                    GameActivity.setConfig(cloud);
                }
            }

            @Override
            public void onError(Throwable t) {
                LogUtil.d("cloud failed: " + t);
            }
        });
    }

    public final void initPaper() {
        Paper.init(this);
    }

    public final void startAnrWatchdog() {
        // A main-thread stall longer than 5000 ms is reported, and the listener only prints the
        // stack trace, so the app keeps running.
        ANRWatchDog anrWatchdog = new ANRWatchDog(5000);
        anrWatchdog.setReportMainThreadOnly();
        anrWatchdog.setANRListener(new ANRWatchDog.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError error) {
                error.printStackTrace();
            }
        });
        anrWatchdog.start();
    }

    /**
     * Compares the current process name, read reflectively from ActivityThread, with the package
     * name, which is the main process's name by default. Any reflection failure returns true, so
     * main-process steps still run.
     */
    public final boolean isMainProcess() {
        try {
            Class localClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = localClass.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Method getProcessName = localClass.getDeclaredMethod("getProcessName");
            getProcessName.setAccessible(true);
            String processName = (String) getProcessName.invoke(activityThread);
            String packageName = getPackageName();
            return packageName.equals(processName);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    public final void initPushSdk() {
        // The registration result is ignored.
        PushSdk.getInstance().register(this, result -> {
        });
    }

    public void showBadgeOnPause() {
        // Waits 50 seconds before checking; a clearBadgeOnPause within that time cancels it.
        mainHandler.postDelayed(() -> showBadgeIfDue(), 50000);
    }


    /**
     * 距上次显示badge超过6小时时显示badge
     */
    public final void showBadgeIfDue() {
        // Shows at most once per 6 hours, and an elapsed time of exactly 6 hours still returns.
        // The timestamp is saved before the badge task is posted, so a failure inside BadgeUtil
        // still blocks another try within the window.
        try {
            long lastShowBadge = MMKV.defaultMMKV().getLong("last_show_badge", 0);
            if (System.currentTimeMillis() - lastShowBadge <=  6 * 60 * 60 * 1000) {
                LogUtil.d("6小时前曾经show过badge，return");
                return;
            }

            MMKV.defaultMMKV().putLong("last_show_badge", System.currentTimeMillis()).apply();

            LogUtil.d("showBadge");
            // The last decimal digit of the clock plus one, so it lies in 1..10; for example,
            // millis ending in 7 give 8.
            int badgeId = (int) (System.currentTimeMillis()%10 + 1);
            appExecutors.execute(() -> BadgeUtil.showBadge(App.get(), badgeId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initNormalInfo() {
        // Fills version code, device id and channel into a new object and assigns normalInfo only
        // after every step succeeds.
        NormalInfo info = new NormalInfo();

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode exists from API 28; older levels read the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info._version_code = packageInfo.getLongVersionCode();
            } else {
                info._version_code = packageInfo.versionCode;
            }
            // The device id is made once and kept in the setting preferences for later launches.
            // With an Android ID it is a name-based UUID of that ID's bytes, so the same ID always
            // yields the same value; otherwise it is a random UUID with an x_ prefix.
            String uuid = getSharedPreferences("setting", Context.MODE_PRIVATE).getString("uuid", "");
            if (TextUtils.isEmpty(uuid)) {
                String androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
                if (TextUtils.isEmpty(androidId)) {
                    uuid = "x_" + UUID.randomUUID().toString();
                } else {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
                }
                getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("uuid", uuid).apply();
            }
            info._device_id = uuid;

            String flavor = ChannelReader.getChannel(this);
            // An empty or null channel becomes unknown.
            if (TextUtils.isEmpty(flavor)) {
                flavor = "unknown";
            }
            info._channel = flavor;

            this.normalInfo = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 在 API 22 上停止 FinalizerWatchdogDaemon
    public final void stopFinalizerWatchdog() {
        // Only on API 22, it first tries to null the thread field in the daemon's superclass, and
        // if that throws, calls the superclass stop method instead. Every failure is logged and
        // swallowed.
        if (android.os.Build.VERSION.SDK_INT == 22) {
            try {
                Class clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Field field = clazz.getDeclaredField("INSTANCE");
                field.setAccessible(true);
                Object obj = field.get(null);
                try {
                    Field thread = clazz.getSuperclass().getDeclaredField("thread");
                    thread.setAccessible(true);
                    thread.set(obj, null);
                } catch (Throwable throwable) {
                    Log.e("Application", "stopWatchDog, set null occur error:" + throwable);
                    throwable.printStackTrace();
                    try {
                        Method stop = clazz.getSuperclass().getDeclaredMethod("stop");
                        stop.setAccessible(true);
                        stop.invoke(obj);
                    } catch (Throwable throwable1) {
                        Log.e("Application", "stopWatchDog, stop occur error:" + throwable1);
                        throwable1.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                Log.e("Application", "stopWatchDog, get object occur error:" + e);
                e.printStackTrace();
            }
        }
    }

    public final void logMmkvRoot() {
        // The returned root directory is only logged; the call itself is what later defaultMMKV
        // calls depend on.
        String root = MMKV.initialize(this);
        LogUtil.d("mmkv root: " + root);
    }

    public final void registerActivityCounter() {
        // Guarding here too means a call from another process registers nothing.
        if(!isMainProcess()) return;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counting starts and stops rather than resumes keeps the count above zero while
                // one activity hands over to the next, since the new one starts before the old one
                // stops.
                mActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    public final void initStage1() {
    }

    public final void initStage2() {

    }

    public final void initStage3() {

    }

    public final void initStage4() {

    }

    public final void initStage5() {

    }

    public final void initStage6() {

    }

    public final void initStage7() {

    }

    public final void initStage8() {

    }

}
