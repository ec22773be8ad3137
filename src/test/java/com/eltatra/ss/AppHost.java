/*
 * Runs the app once under Robolectric on a 360x640dp xxhdpi screen with native graphics, so the
 * decor view draws real pixels. The steps must run in order: the sensor exists before Start is
 * pressed, and the readings are sent after it. Each reading goes through the shadow sensor manager
 * to the listener that Start registered. The main looper is then idled so that posted work has run
 * before the text views, button label and notification 123 are read and the screen is drawn.
 */
package com.eltatra.ss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.eltatra.ss.rotation_vector.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part, which Android does on a phone: starts MainActivity, waits past the loading
 * screen, presses Start, delivers the rotation-vector readings in the system property "readings"
 * ("x,y,z x,y,z ...") half a second apart, prints what the screen shows and writes
 * target/screen.png. Not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        // The fake sensor goes into the shadow manager before the click, so that Start has a
        // rotation-vector sensor to register with.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(sensor);
        // Moves the main looper's clock ahead two seconds and runs every task due by then,
        // including the ad stubs' posted load failures.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn).performClick();

        long nanos = 0;
        // Splitting on runs of whitespace after trim turns the default into two readings. Each one
        // needs three comma-separated floats: fewer throw ArrayIndexOutOfBoundsException, a
        // non-number throws NumberFormatException, and extra fields are ignored.
        for (String reading : System.getProperty("readings", "0.1,-0.2,0.3 0.4,0.5,-0.6").trim().split("\\s+")) {
            String[] xyz = reading.split(",");
            // Timestamps start at 0.5 s and step by 0.5 s (500_000_000, 1_000_000_000, ...), so
            // each reading is at least half a second after the last and is taken, as
            // readingsAreTakenAtMostEveryHalfSecond shows.
            nanos += 500_000_000L;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setTimestamp(nanos).setValues(new float[]{Float.parseFloat(xyz[0]),
                            Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2])}).build());
        }
        shadowOf(Looper.getMainLooper()).idle();

        // 123 is the id the tests read too; getNotification gives null when nothing was posted
        // under it, which prints "none".
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getNotification(123);
        System.out.println("x: " + ((TextView) activity.findViewById(R.id.xnum)).getText());
        System.out.println("y: " + ((TextView) activity.findViewById(R.id.ynum)).getText());
        System.out.println("z: " + ((TextView) activity.findViewById(R.id.znum)).getText());
        System.out.println("button: " + ((TextView) activity.findViewById(R.id.btn)).getText());
        System.out.println("notification: " + (notification == null ? "none"
                : notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        View screen = activity.getWindow().getDecorView();
        // The view already has a size because setup ran layout: at xxhdpi (3 px per dp) that is
        // about 1080 by 1920 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there or
        // FileNotFoundException is thrown.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
