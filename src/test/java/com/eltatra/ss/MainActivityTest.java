/*
 * Checks MainActivity under Robolectric: the screen after launch, the Start/Stop cycle, how one
 * reading reaches the text views, the notification and the graph, and what is released on stop,
 * sensor failure and destroy. launch runs before every test and fills the four shared fields. It
 * builds the activity through setup, adds a fake rotation-vector sensor to the shadow sensor
 * manager and idles the main looper. Tests then drive the activity by clicking the button, calling
 * its callbacks or sending sensor events with nanosecond timestamps. They read results back from
 * views, the legend's series list, notification 123 and the latest wake lock.
 */
package com.eltatra.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import com.eltatra.ss.rotation_vector.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.a.d;
import com.jjoe64.graphview.a.f;
import com.kakao.adfit.ads.ba.BannerAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowSensorManager sensors;
    private Sensor sensor;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        sensors = shadowOf(activity.getSystemService(SensorManager.class));
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(sensor);
        // idle runs every task already due without moving the clock, such as the ad stubs' failure
        // callbacks, which are posted with no delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void pressButton() {
        text(R.id.btn).performClick();
    }

    private void send(long nanos, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setTimestamp(nanos).setValues(new float[]{x, y, z}).build());
    }

    /**
     * Reads the series through the legend renderer, whose a() in the stub copies the graph's list
     * in the order the series were added.
     */
    private List<f> series() {
        return ((GraphView) activity.findViewById(R.id.graph)).getLegendRenderer().a();
    }

    private Notification notification() {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(123);
    }

    /**
     * True if any recording resource remains: a listener from the activity on any sensor,
     * notification 123, or a held wake lock. Only the most recently created wake lock is checked.
     */
    private boolean recordingLeftBehind() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        return sensors.hasListener(activity) || notification() != null
                || (wakeLock != null && wakeLock.isHeld());
    }

    @Test
    public void launchShowsTheAxesAndLeavesTheLoadingScreen() {
        assertEquals(activity.getString(R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertNotNull(activity.getActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.xyzview).getVisibility());
        assertEquals(View.GONE, text(R.id.count).getVisibility());
        List<f> series = series();
        assertEquals(3, series.size());
        assertEquals("x", series.get(0).e());
        assertEquals("y", series.get(1).e());
        assertEquals("z", series.get(2).e());
        assertTrue(((GraphView) activity.findViewById(R.id.graph)).getLegendRenderer().b);
        assertEquals(View.GONE, text(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar).getVisibility());
    }

    @Test
    public void startRecords() {
        pressButton();
        assertTrue(sensors.hasListener(activity, sensor));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(activity.getString(R.string.stop), text(R.id.btn).getText().toString());
        Notification notification = notification();
        assertEquals(activity.getString(R.string.app_name),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_stat_name, notification.getSmallIcon().getResId());
        // Masking keeps only the two flags checked here, so any other flags the notification
        // carries do not affect the result.
        assertEquals(Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE,
                notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE));
        assertEquals(activity.getString(R.string.description), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readingIsShownNotifiedAndGraphed() {
        pressButton();
        send(1_000_000_000L, 0.1f, -0.2f, 0.3f);
        assertEquals("+0.100000", text(R.id.xnum).getText().toString());
        assertEquals("\u22120.200000", text(R.id.ynum).getText().toString());
        assertEquals("+0.300000", text(R.id.znum).getText().toString());
        assertTrue(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .endsWith("x:+0.100 y:\u22120.200 z:+0.300"));
        // One reading taken gives one point in each of the three series.
        for (f s : series()) assertEquals(1, ((d<?>) s).points.size());
    }

    @Test
    public void stopReleasesEverything() {
        pressButton();
        pressButton();
        assertFalse(recordingLeftBehind());
        assertEquals(activity.getString(R.string.start), text(R.id.btn).getText().toString());
    }

    @Test
    public void startWithoutSensorSaysSoAndLeavesNothing() {
        // With listeners forced to fail, registering returns false, which the activity must treat
        // as having no sensor.
        sensors.setForceListenersToFail(true);
        pressButton();
        assertEquals(activity.getString(R.string.no_sensor_found), text(R.id.unit).getText().toString());
        assertEquals(activity.getString(R.string.no_sensor_found), ShadowToast.getTextOfLatestToast());
        assertFalse(recordingLeftBehind());
        assertEquals(activity.getString(R.string.start), text(R.id.btn).getText().toString());
    }

    @Test
    public void notificationTapReturnsToTheActivity() {
        pressButton();
        Intent intent = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Only these two flags are masked and compared, so the intent may carry other flags.
        assertEquals(flags, intent.getFlags() & flags);
    }

    @Test
    public void failedBannerFallsBackToAdFit() {
        ViewGroup container = activity.findViewById(R.id.BannerAdView);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Under the stubs every AdMob banner load fails, and the container then holds a Kakao
        // BannerAdView as its first child.
        assertTrue(container.getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void grantedPermissionResetsTheCountAndStarts() {
        text(R.id.count).setText("7");
        // Calls the result callback directly with request code 21 and a grant, so no permission
        // dialog is involved; the count goes from "7" back to zero and recording starts.
        activity.onRequestPermissionsResult(21, new String[]{"android.permission.BODY_SENSORS"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.zero), text(R.id.count).getText().toString());
        assertTrue(sensors.hasListener(activity, sensor));
    }

    @Test
    public void destroyWhileRecordingReleasesEverything() {
        pressButton();
        ViewGroup container = activity.findViewById(R.id.BannerAdView);
        // Runs the rest of the lifecycle while recording. The container ends up empty because the
        // stub BannerAdView's destroy removes it from its parent.
        controller.pause().stop().destroy();
        assertFalse(recordingLeftBehind());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void readingsAreTakenAtMostEveryHalfSecond() {
        pressButton();
        send(1_000_000_000L, 0.1f, 0.1f, 0.1f);
        // 1.4 s − 1.0 s = 0.4 s, less than half a second, so this reading is dropped and x still
        // shows +0.100000.
        send(1_400_000_000L, 0.4f, 0.4f, 0.4f);
        assertEquals("+0.100000", text(R.id.xnum).getText().toString());
        assertEquals(1, ((d<?>) series().get(0)).points.size());
        // The window counts from the last reading taken, not the last one skipped.
        send(1_500_000_000L, 0.5f, 0.5f, 0.5f);
        // 1.5 s − 1.0 s is exactly 0.5 s, and the reading is taken, so a gap of exactly half a
        // second is enough.
        assertEquals("+0.500000", text(R.id.xnum).getText().toString());
        assertEquals(2, ((d<?>) series().get(0)).points.size());
    }
}
