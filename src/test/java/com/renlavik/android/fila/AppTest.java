/*
 * Tests what App does at start in the main process, and its helpers. This covers the executors,
 * MMKV, normal info and the ANR watchdog thread, and how the device id is chosen. It also covers
 * the keep-alive step that records last_show ten seconds after start unless six hours have not
 * passed, the launcher badge with the same six-hour rule, and the carrier name taken from the IMSI
 * prefix.
 */
package com.renlavik.android.fila;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renlavik.android.fila.activity.SplashActivity;
import com.tencent.mmkv.MMKV;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppTest extends AppTestBase {

    /**
     * Six hours in milliseconds: the span that both the keep-alive step and the badge wait since
     * the time they last stored.
     */
    private static final long SIX_HOURS = 6 * 60 * 60 * 1000L;

    @Test
    public void startRunsMainProcessSteps() throws Exception {
        App app = App.get();
        assertNotNull(app.appExecutors);
        assertNotNull(app.kv);
        assertEquals(1, app.getNormalInfo()._version_code);
        assertEquals("unknown", app.getNormalInfo()._channel);
        assertEquals(app.getNormalInfo()._device_id,
                app.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("uuid", null));
        // Finding a thread with this name shows that start launched the ANR watchdog.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("|ANR-WatchDog|")));
        await(() -> Paper.book().read("cloud", null) != null);

        // mActivityCount is static and carries over between activities, so the check compares with
        // its value before the screen opens rather than with a fixed number.
        int count = App.mActivityCount;
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(count + 1, App.mActivityCount);
    }

    /**
     * A second initNormalInfo must reuse the uuid saved in the "setting" preferences instead of
     * making a new one.
     */
    @Test
    public void deviceIdIsReusedElseMadeFromAndroidIdOrRandom() {
        App app = App.get();
        String first = app.getNormalInfo()._device_id;
        app.initNormalInfo();
        assertEquals(first, app.getNormalInfo()._device_id);

        // With the saved uuid cleared and no Android id, the id is random and marked by the "x_"
        // prefix. With Android id "42" it is the name-based UUID of those bytes, so the same
        // device always gets the same id.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, null);
        app.initNormalInfo();
        assertTrue(app.getNormalInfo()._device_id.startsWith("x_"));

        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.System.putString(app.getContentResolver(), Settings.System.ANDROID_ID, "42");
        app.initNormalInfo();
        assertEquals(java.util.UUID.nameUUIDFromBytes("42".getBytes()).toString(), app.getNormalInfo()._device_id);
    }

    @Test
    public void keepAliveWritesLastShowTenSecondsAfterStart() {
        // Both keep-alive tests set mActivityCount to 0 and clear or set last_show before letting
        // the looper run the delayed step.
        App.mActivityCount = 0;
        MMKV.defaultMMKV().remove("last_show").apply();
        // After 9 seconds of looper time nothing is written; one more second reaches the 10-second
        // delay, and last_show becomes now, within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, MMKV.defaultMMKV().getLong("last_show", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(System.currentTimeMillis(), MMKV.defaultMMKV().getLong("last_show", 0), 1000);
    }

    @Test
    public void keepAliveSkipsWithinSixHours() {
        App.mActivityCount = 0;
        // A last_show one minute short of six hours ago is too recent, so the step leaves it
        // unchanged.
        long lastShow = System.currentTimeMillis() - SIX_HOURS + 60_000;
        MMKV.defaultMMKV().putLong("last_show", lastShow).apply();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(lastShow, MMKV.defaultMMKV().getLong("last_show", 0));
    }

    /**
     * lastShow is 1 second short of six hours, so showBadgeIfDue does nothing. Moving it 2 seconds
     * earlier puts it 1 second past, so the time is renewed and one badge broadcast arrives with a
     * count from 1 to 10.
     */
    @Test
    public void badgeIsShownOnlyPastSixHours() throws Exception {
        App app = App.get();
        List<Integer> counts = badgeCounts();
        long lastShow = System.currentTimeMillis() - SIX_HOURS + 1000;
        MMKV.defaultMMKV().putLong("last_show_badge", lastShow).apply();
        app.showBadgeIfDue();
        assertEquals(lastShow, MMKV.defaultMMKV().getLong("last_show_badge", 0));

        MMKV.defaultMMKV().putLong("last_show_badge", lastShow - 2000).apply();
        app.showBadgeIfDue();
        assertEquals(System.currentTimeMillis(), MMKV.defaultMMKV().getLong("last_show_badge", 0), 1000);
        await(() -> counts.size() == 1);
        assertTrue(counts.get(0) >= 1 && counts.get(0) <= 10);
    }

    /**
     * Without READ_PHONE_STATE the fallback name is returned. With it, prefixes 46000 and 46002
     * give one carrier, 46001 and 46003 one each, and any other prefix or a null subscriber id
     * gives the fallback.
     */
    @Test
    public void providersNameFollowsImsiPrefix() {
        App app = App.get();
        assertEquals("未知", App.getProvidersName(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        String[][] cases = {{"460001234", "中国移动"}, {"460021234", "中国移动"}, {"460011234", "中国联通"},
                {"460031234", "中国电信"}, {"310001234", "未知"}, {null, "未知"}};
        for (String[] c : cases) {
            shadowOf(telephony).setSubscriberId(c[0]);
            assertEquals(c[1], App.getProvidersName(app));
        }
    }
}
