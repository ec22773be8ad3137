/*
 * Shows live readings from one Android sensor as text, a scrolling graph of up to three series and
 * an ongoing notification. The sensor is chosen by a fixed key string, which here selects the
 * rotation vector. onCreate builds the views, the graph legend, the notification channel and
 * builder, the start/stop button handler and two ad flows; the button registers this activity as
 * the sensor listener, or falls back to a Smotion pedometer for step counting. onSensorChanged and
 * the pedometer callback share processing, lastTimestamp, lastValue, baseCount and graphTime, and
 * each update writes the value views, a graph point and notification 123. Stopping, a failed start
 * and onDestroy unregister listeners, cancel notifications, stop the pedometer and release the
 * partial wake lock.
 */
package com.eltatra.ss;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.ads.zzzc;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.LegendRenderer;
import com.jjoe64.graphview.a.d;
import com.jjoe64.graphview.a.f;
import com.kakao.adfit.ads.AdListener;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.samsung.android.sdk.motion.Smotion;
import com.samsung.android.sdk.motion.SmotionPedometer;
import com.eltatra.ss.rotation_vector.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Sensor events registered here without a Handler arrive on the main thread, as do button clicks,
 * so the fields below are read and written from that thread, with processing blocking an update
 * that starts while another is running.
 */
public class MainActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Graph series for the first, second and third value shown; ySeries and zSeries stay null
     * unless the legend is enabled, so each use checks them for null.
     */
    private d<com.jjoe64.graphview.a.b> mainSeries = null;
    private d<com.jjoe64.graphview.a.b> ySeries = null;
    private d<com.jjoe64.graphview.a.b> zSeries = null;
    private AppBarLayout appBar;
    private AppCompatTextView countView;
    private AppCompatTextView unitView;
    private AppCompatButton startButton;
    private AppCompatTextView xValueView;
    private AppCompatTextView yValueView;
    private AppCompatTextView zValueView;
    private SensorManager sensorManager;
    /**
     * Sensor types to register on start; the first entry picks the unit label, and an empty list
     * makes start always end in the no-sensor branch, since success needs at least one entry.
     */
    private List<Integer> sensorTypes;
    /**
     * X coordinate for graph points, incremented once per processed update, so the axis counts
     * updates rather than seconds.
     */
    private double graphTime = 0d;
    /**
     * Last displayed reading in tenths (reading times ten, minus baseCount); a reading is only
     * shown and sent when it differs from this.
     */
    private long lastValue = 0;
    private boolean registered = false;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set while an update is being processed; a callback that sees it set returns at once without
     * changing any state.
     */
    private boolean processing = false;
    /**
     * Time of the last handled sensor event or pedometer reading, used for the half-second
     * throttle and for the seconds-per-step graph value.
     */
    private long lastTimestamp = 0;
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    private InterstitialAd interstitialAd;
    private RelativeLayout bannerContainer;
    /**
     * True while the activity is paused or once the interstitial has been shown; both delayed ad
     * checks skip showing while it is set.
     */
    private boolean paused = false;
    private Smotion smotion;
    private SmotionPedometer pedometer;
    /**
     * Step count times ten taken from the first reading after start; zero means not yet set, so a
     * first reading of zero steps leaves it unset and the next reading becomes the base.
     */
    private long baseCount = 0;
    private BannerAdView adFitBannerView = null;
    /**
     * Set once the main banner has loaded, so a later failure of that banner does not build the
     * fallback.
     */
    private boolean bannerAdLoaded = false;
    private TriggerEventListener triggerListener;

    /**
     * Maps a sensor type to the unit text shown beside readings and in notifications; the rotation
     * vector types, the step counter, 65561 and any unknown type all give an empty string.
     */
    private static String getUnit(int type) {
        // Compares two fixed strings, so the type is only overridden to orientation when the key
        // itself is orientation.
        if ("rotation_vector".equals("orientation")) type = Sensor.TYPE_ORIENTATION;
        String unit;
        switch (type) {
            case Sensor.TYPE_ORIENTATION:
                unit = "Degrees";
                break;
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_LINEAR_ACCELERATION:
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                unit = "m/s\u00b2";
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                unit = "uT";
                break;
            case Sensor.TYPE_LIGHT:
                unit = "lx";
                break;
            case Sensor.TYPE_GYROSCOPE:
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                unit = "rad/s";
                break;
            case Sensor.TYPE_PRESSURE:
                unit = "hPa";
                break;
            // Event-style sensors report a detection rather than a measured quantity, so they
            // share the Detected label.
            case Sensor.TYPE_STEP_DETECTOR:
            case Sensor.TYPE_STATIONARY_DETECT:
            case Sensor.TYPE_MOTION_DETECT:
            case Sensor.TYPE_HEART_BEAT:
            case Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT:
                unit = "Detected";
                break;
            case Sensor.TYPE_HEART_RATE:
                unit = "bpm";
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                unit = "%";
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
            case Sensor.TYPE_TEMPERATURE:
                unit = "\u00b0C";
                break;
            case Sensor.TYPE_PROXIMITY:
                unit = "cm";
                break;
            case Sensor.TYPE_STEP_COUNTER:
            case Sensor.TYPE_ROTATION_VECTOR:
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
            case 65561:
            default:
                unit = "";
                break;
        }
        return unit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or each lookup finds
        // nothing.
        setContentView(R.layout.activity_main);
        String APP_ID = getString(R.string.admob_appid);
        // Initialize the Mobile Ads SDK.
        zzzc.zzqq().zza(this, APP_ID, null);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        appBar = findViewById(R.id.appbar);
        b().a(toolbar);

        processing = false;

        sensorTypes = new ArrayList<>();
        countView = findViewById(R.id.count);
        LinearLayout xyzView = findViewById(R.id.xyzview);
        unitView = findViewById(R.id.unit);
        startButton = findViewById(R.id.btn);
        xValueView = findViewById(R.id.xnum);
        yValueView = findViewById(R.id.ynum);
        zValueView = findViewById(R.id.znum);

        AppCompatTextView xLabelView = findViewById(R.id.xlabel);
        AppCompatTextView yLabelView = findViewById(R.id.ylabel);
        AppCompatTextView zLabelView = findViewById(R.id.zlabel);


        // graph
        GraphView graph = findViewById(R.id.graph);
        // Replaces the default legend drawing with one that sizes itself from the series titles
        // and draws a rounded box holding one bold title row per series.
        graph.setLegendRenderer(new LegendRenderer(graph) {

            // Kept across draw calls so each frame reuses the Paint and, once measured, the auto
            // width.
            private final Paint paint = new Paint();
            private int cachedWidth = 0;
            private final Point origin = new Point(0, 0);

            @Override
            public final void draw(Canvas canvas) {
                // b is the flag onCreate sets to true when a legend is needed; while it is false
                // nothing is drawn.
                if (!b) return;

                paint.setTextSize(this.a.a);
                List<f> series = a();

                // width
                int width = this.a.d;
                // A non-zero this.a.d is used as a fixed width; zero means measure, and the
                // measured width is cached so later frames skip measuring.
                if (width == 0) {
                    width = cachedWidth; // use last width
                    if (width == 0) {
                        // auto width
                        Rect textBounds = new Rect();
                        // The width is the widest title in pixels; series without a title are
                        // skipped, and a result of zero is raised to 1 so the box never collapses.
                        for (f s : series) {
                            if (s.e() != null) {
                                paint.getTextBounds(s.e(), 0, s.e().length(), textBounds);
                                width = Math.max(width, textBounds.width());
                            }
                        }
                        if (width == 0)
                            width = 1;
                        // Adds this.a.c on both sides plus this.a.b; with both set to 0 in
                        // onCreate, the box is exactly as wide as the widest title.
                        width += 2 * this.a.c + this.a.b;

                        cachedWidth = width; // cache auto width
                    }
                }

                // Each row takes the text size plus the gap this.a.b, less one trailing gap: text
                // 30, gap 10 and 3 series give 40 × 3 − 10 = 110, and with gap 0 it is 30 × 3 =
                // 90.
                float legendSize = (this.a.a + this.a.b) * series.size() - this.a.b; // minus last margin
                float legendWidth = width;
                float legendHeight = legendSize + 2 * this.a.c;

                // rect
                //noinspection ConstantConditions
                float left = graph.getGraphContentLeft() + graph.getGraphContentWidth() - width - this.a.g;
                float top = 0;
                // this.a.h picks the vertical placement: 1 near the top, 2 centred on the view
                // height, anything else against the bottom of the content area.
                switch (this.a.h) {
                    case 1:
                        //noinspection ConstantConditions
                        top = graph.getGraphContentTop() + this.a.g;
                        break;
                    case 2:
                        top = graph.getHeight() / 2f - legendSize / 2f;
                        break;
                    default:
                        top = graph.getGraphContentTop() + graph.getGraphContentHeight() - this.a.g - legendHeight;
                        break;
                }
                // absolute position
                if (origin != null) {
                    //noinspection ConstantConditions
                    left = graph.getGraphContentLeft() + this.a.g + origin.x;
                    //noinspection ConstantConditions
                    top = graph.getGraphContentTop() + this.a.g + origin.y;
                }

                RectF rect = new RectF(left, top, left + legendWidth, top + legendHeight);

                // draw
                paint.setColor(this.a.e);
                // Fills with this.a.e, which onCreate sets to 0, a fully transparent colour, so
                // with the legend enabled only the titles are visible.
                canvas.drawRoundRect(rect, 8f, 8f, paint);

                // draw labels
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                // i advances for every series, titled or not, so each series keeps its own row;
                // row i's baseline is the top padding plus one text height plus i times (text size
                // plus gap), drawn in that series' colour.
                int i = 0;
                for (f s : series) {
                    if (s.e() != null) {
                        paint.setColor(s.f());
                        canvas.drawText(
                                s.e()
                                , left + this.a.c + this.a.b
                                , top + this.a.c + this.a.a + i * (this.a.a + this.a.b)
                                , paint
                        );
                    }
                    i++;
                }
            }
        });
        GridLabelRenderer gridLabelRenderer = graph.getGridLabelRenderer();
        gridLabelRenderer.c = 150;
        gridLabelRenderer.d = gridLabelRenderer.c != null;
        gridLabelRenderer.j = true;
        gridLabelRenderer.i = true;
        graph.getViewport().c();
        graph.getViewport().d(0d);
        graph.getViewport().c(60d);

        // The wake lock is only created when PowerManager is returned, and later code checks it
        // for null before use.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null)
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rotation_vector" + "::ss");

        boolean needLegend = false;
        // Switches on a fixed key, so exactly one case runs: rotation_vector adds the rotation
        // vector type and turns on the three-series legend.
        switch ("rotation_vector") {
        case "barometer": sensorTypes.add(Sensor.TYPE_PRESSURE); break;
        case "illuminometer": sensorTypes.add(Sensor.TYPE_LIGHT); break;
        case "proximity": sensorTypes.add(Sensor.TYPE_PROXIMITY); break;
        // Multi-axis sensors set needLegend, which swaps the single counter for the x/y/z value
        // rows and adds three coloured series.
        case "magnetic_field": sensorTypes.add(Sensor.TYPE_MAGNETIC_FIELD); needLegend = true; break;
        case "linear_acceleration": sensorTypes.add(Sensor.TYPE_LINEAR_ACCELERATION); needLegend = true; break;
        case "gyroscope": sensorTypes.add(Sensor.TYPE_GYROSCOPE); needLegend = true; break;
        case "accelerometer": sensorTypes.add(Sensor.TYPE_ACCELEROMETER); needLegend = true; break;
        case "gravity": sensorTypes.add(Sensor.TYPE_GRAVITY); needLegend = true; break;
        case "rotation_vector": sensorTypes.add(Sensor.TYPE_ROTATION_VECTOR); needLegend = true; break;
        case "game_rotation_vector":
            // The game rotation vector needs API 18; on older devices nothing is added, so start
            // ends in the no-sensor branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sensorTypes.add(Sensor.TYPE_GAME_ROTATION_VECTOR);
                needLegend = true;
            }
            break;
        case "ss":
            // device-specific sensor type
            sensorTypes.add(65561);
            break;
        case "significant_motion":
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                triggerListener = new TriggerEventListener() {
                    @Override
                    public void onTrigger(TriggerEvent event) {
                    }
                };
            break;
        case "orientation":
            sensorTypes.add(Sensor.TYPE_ORIENTATION);
            needLegend = true;
            break;
        // Step mode relabels the three value rows as steps, distance and calories and hides the
        // single counter; its sensor type is only added when start is pressed.
        case "step_counter":
            graph.getGridLabelRenderer().h = "Sec/Step";
            countView.setVisibility(View.GONE);
            xyzView.setVisibility(View.VISIBLE);
            xLabelView.setText(R.string.steps);
            yLabelView.setText(R.string.distance);
            zLabelView.setText(R.string.calories);
            break;
        }

        // The first series always exists; it carries the single value, or the first axis when the
        // legend is on.
        mainSeries = new d<>();
        graph.a(mainSeries);

        // With a legend, the renderer's fields used for background colour and spacing are set to 0
        // so the box hugs its titles, and x, y and z get red, green and blue series.
        if (needLegend) {
            // init  LegendRenderer
            graph.getLegendRenderer().b = true;
            graph.getLegendRenderer().a.i = new Point(0, 0);
            graph.getLegendRenderer().a.e = 0;
            graph.getLegendRenderer().a.c = 0;
            graph.getLegendRenderer().a.b = 0;
            ySeries = new d<>();
            zSeries = new d<>();
            mainSeries.d = Color.rgb(0xe5, 0x39, 0x35); // Red
            ySeries.d = Color.rgb(0x43, 0xa0, 0x47); // Green
            zSeries.d = Color.rgb(0x1e, 0x88, 0xe5); // Blue
            mainSeries.c = "x";
            ySeries.c = "y";
            zSeries.c = "z";
            graph.a(ySeries);
            graph.a(zSeries);
            countView.setVisibility(View.GONE);
            xyzView.setVisibility(View.VISIBLE);
        } else {
            mainSeries.d = Color.rgb(0, 150, 136); // Teal
        }

        // The channel id must match the one given to the builder below; on API 26 and later a
        // notification posted to a channel that was never created is not shown.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel mChannel = new NotificationChannel(
                        "ss_noti_low",
                        getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(getString(R.string.app_name) + " Notification");
                if (notificationManager != null) {
                    // Sound, lights, vibration and badge are all turned off so the frequent
                    // reading updates stay silent.
                    mChannel.setVibrationPattern(new long[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                    mChannel.enableLights(false);
                    mChannel.enableVibration(false);
                    mChannel.setSound(null, null);
                    mChannel.setShowBadge(false);
                    notificationManager.createNotificationChannel(mChannel);
                }
            } catch (Exception ignore) {}
        }
        notificationBuilder = new NotificationCompat.Builder(this, "ss_noti_low");
        notificationBuilder.b(Notification.FLAG_ONLY_ALERT_ONCE);
        // Tapping the notification reopens this activity; CLEAR_TOP with SINGLE_TOP reuses the
        // instance already on top instead of stacking a new one.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationBuilder.b(Notification.FLAG_ONGOING_EVENT);
        notificationBuilder.l = Notification.PRIORITY_MAX;
        notificationBuilder.a(getString(R.string.app_name))
                .b("").a(R.drawable.ic_stat_name);
        // Request code 333 with FLAG_UPDATE_CURRENT makes repeated builds reuse one PendingIntent,
        // updating its intent in place.
        notificationBuilder.f =
                PendingIntent.getActivity(getApplicationContext()
                        , 333, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.c(getString(R.string.app_name));

        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button text doubles as the running state: if it reads the start string the
                // click starts measuring, otherwise it stops.
                if (startButton.getText().equals(getString(R.string.start))) {
                    // start
                    switch ("rotation_vector") {
                    case "heart_rate":
                    case "ss":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                            // The heart-rate type is only added when the list is empty, so the ss
                            // mode keeps its own 65561 type and repeated starts do not add
                            // duplicates.
                            if (sensorTypes.size() <= 0) sensorTypes.add(Sensor.TYPE_HEART_RATE);
                            // On API 23 and later BODY_SENSORS is a runtime permission; request
                            // code 21 ties the answer to onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(MainActivity.this
                                , Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this
                                    , Manifest.permission.BODY_SENSORS)) {
                                    ActivityCompat.requestPermissions(MainActivity.this
                                        , new String[]{Manifest.permission.BODY_SENSORS}
                                        , 21);
                                } else {
                                    // show explanation
                                    Toast.makeText(MainActivity.this, "Body sensor access permission is needed.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case "step_counter":
                        // base offset
                        baseCount = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sensorTypes.size() <= 0)
                            sensorTypes.add(Sensor.TYPE_STEP_COUNTER);
                        break;
                    }
                    // store succeeded
                    registered = false;
                    // registered ends true if at least one registration reports success, so one
                    // missing sensor does not fail the whole start.
                    for (int sensorType : sensorTypes)
                        registered |= sensorManager.registerListener(MainActivity.this
                                , sensorManager.getDefaultSensor(sensorType)
                                , SensorManager.SENSOR_DELAY_NORMAL);
                    switch ("rotation_vector") {
                    case "step_counter":
                        // Only when no framework sensor registered does step mode try the Smotion
                        // pedometer; Smotion and the pedometer are created once and reused on
                        // later starts.
                        if (!registered) {
                            try {
                                // start
                                if (smotion == null) {
                                    smotion = new Smotion();
                                    smotion.initialize(MainActivity.this);
                                }
                                if (smotion.isFeatureEnabled(1)) {
                                    if (pedometer == null)
                                        pedometer = new SmotionPedometer(Looper.getMainLooper(), smotion);
                                    pedometer.start(new SmotionPedometer.ChangeListener() {
                                        @Override
                                        public void onChanged(SmotionPedometer.Info info) {
                                            // Shares the processing guard with onSensorChanged, so
                                            // the two sources never update the views at the same
                                            // moment.
                                            if (processing) return;
                                            processing = true;
                                            // count times ten puts steps in tenths to match
                                            // onSensorChanged; after the base is set, a reading
                                            // less than 2 steps (20 tenths) past the last shown
                                            // count gives y as the seconds since the last reading,
                                            // treating timestamps as milliseconds.
                                            long count = info.getCount(0);
                                            long timestamp = info.getTimeStamp();
                                            boolean send = false;
                                            float y = 0;
                                            if (baseCount == 0) {
                                                baseCount = (long) (count * 10f);
                                            } else {
                                                if ((long) (count * 10f) - baseCount - lastValue < 20) {
                                                    y = (timestamp - lastTimestamp) / 1000f;
                                                }
                                            }
                                            // Example: base 12340 and count 1235 give 12350 −
                                            // 12340 = 10 tenths, shown as 1.0 and trimmed by the
                                            // regex to 1; a repeat of 10 leaves value empty and
                                            // send false.
                                            long displayCount = (long) (count * 10f) - baseCount;
                                            String value = "";
                                            if (displayCount != lastValue) {
                                                value = String.valueOf(displayCount / 10d).replaceAll("\\.0+$", "");
                                                lastValue = displayCount;
                                                send = true;
                                            }
                                            // With counter_type true only changed counts advance
                                            // the graph and views; otherwise every reading does,
                                            // and a point is added only for a positive y.
                                            if (mainSeries != null
                                                    && (!getResources().getBoolean(R.bool.counter_type)
                                                        || send)) {
                                                graphTime++;
                                                if (y > 0) mainSeries.a(new com.jjoe64.graphview.a.b(graphTime, y));

                                                xValueView.setText(value);
                                                // Uses the same distance conversion as the step path
                                                // in onSensorChanged.
                                                double kmPerTenthStep = .00007;
                                                String distance = BigDecimal.valueOf(displayCount * kmPerTenthStep)
                                                        .toPlainString().replaceAll("(\\.[0-9]{2})[0-9]+$", "$1") + " km";
                                                yValueView.setText(distance);
                                                // 0.0038 kcal per tenth is 0.038 kcal per step; the
                                                // regex drops the whole fraction, so 1000 tenths
                                                // (100 steps) give about 3.8, shown as 3 kcal, and
                                                // anything under 1 kcal shows 0.
                                                double kcalPerTenthStep = .0038;
                                                String calories = String.valueOf(displayCount * kcalPerTenthStep)
                                                        .replaceAll("\\.[0-9]+$", "") + " kcal";
                                                zValueView.setText(calories);

                                                // The notification is only refreshed when the count
                                                // changed, so repeated readings do not repost it.
                                                if (notificationBuilder != null && send) {
                                                    notificationBuilder.b(value + " Steps " + distance + " " + calories);
                                                    if (notificationManager != null)
                                                        notificationManager.notify(123, notificationBuilder.b());
                                                }
                                            }
                                            lastTimestamp = timestamp;
                                            processing = false;
                                        }
                                    });
                                    // Reached only after the pedometer started, so a disabled
                                    // pedometer feature leaves registered false and start ends in
                                    // the no-sensor branch.
                                    registered = true;
                                }
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }
                        }
                        break;
                    }
                    // The lock is taken on every start attempt, before the outcome is known, and
                    // the failure branch below releases it again; the timeout releases it anyway
                    // if stop is never pressed.
                    if (wakeLock != null && !wakeLock.isHeld())
                        wakeLock.acquire(10 * 24 * 3600 * 1000L); // 10 days
                    // Success needs both a listed type and a registration; the unit comes from the
                    // first type, which is empty for the rotation vector.
                    if (sensorTypes.size() > 0 && registered) {
                        unitView.setText(getUnit(sensorTypes.get(0)));
                        startButton.setText(R.string.stop);
                        if (notificationManager != null)
                            notificationManager.notify(123, notificationBuilder.b());
                        Toast.makeText(MainActivity.this, R.string.description, Toast.LENGTH_LONG).show();
                    } else {
                        // The message goes to the single counter when it is visible, otherwise to
                        // the unit label, since in three-axis mode the counter is hidden.
                        if (countView.getVisibility() == View.VISIBLE)
                            unitView.setText("");
                        (countView.getVisibility() == View.VISIBLE
                                ? countView : unitView).setText(R.string.no_sensor_found);
                        Toast.makeText(MainActivity.this, R.string.no_sensor_found, Toast.LENGTH_LONG).show();
                        // Undoes everything start may have done, in the same order as the stop
                        // branch.
                        try {
                            if (sensorManager != null) sensorManager.unregisterListener(MainActivity.this);
                            if (notificationManager != null) notificationManager.cancelAll();
                            try {
                                if (pedometer != null) {
                                    pedometer.stop();
                                }
                            } catch (Exception e) {
                                Log.getStackTraceString(e);
                            }
                            if (wakeLock != null && wakeLock.isHeld())
                                wakeLock.release();
                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                        }
                    }
                } else {
                    // stop
                    startButton.setText(R.string.start);
                    // The inner try keeps a pedometer error from skipping the wake lock release
                    // that follows it.
                    try {
                        if (sensorManager != null) sensorManager.unregisterListener(MainActivity.this);
                        if (notificationManager != null) notificationManager.cancelAll();
                        try {
                            if (pedometer != null) {
                                pedometer.stop();
                            }
                        } catch (Exception e) {
                            Log.getStackTraceString(e);
                        }
                        if (wakeLock != null && wakeLock.isHeld())
                            wakeLock.release();
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
            }
        });

        // loading
        final TextView loadingView = findViewById(R.id.loading);
        // The loading view stays up until the interstitial is shown, fails to load, is closed, or
        // the 20-second timer gives up.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interid));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // One second after loading, the ad is shown only if loading is still visible, the
                // activity is not paused and the ad is ready; paused is set first so the 20-second
                // timer does not show it a second time.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (loadingView.getVisibility() == View.VISIBLE
                            && !paused && interstitialAd.a.isLoaded()) {
                            paused = true;
                            interstitialAd.a.show();
                        } else {
                            loadingView.setVisibility(View.GONE);
                            appBar.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1000L);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                loadingView.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                loadingView.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // After 20 seconds the same check runs once more, showing a late ad or else removing the
        // loading view and revealing the app bar.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                if (loadingView.getVisibility() == View.VISIBLE
                        && !paused && interstitialAd.a.isLoaded()) {
                    paused = true;
                    interstitialAd.a.show();
                } else {
                    loadingView.setVisibility(View.GONE);
                    appBar.setVisibility(View.VISIBLE);
                }
            }
        }, 20000L);

        // banner
        bannerContainer = findViewById(R.id.BannerAdView);
        AdView adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // A loaded main banner wins: the fallback container is hidden and any fallback
                // banner is destroyed.
                bannerAdLoaded = true;
                if (bannerContainer != null)
                    bannerContainer.setVisibility(View.GONE);
                if (adFitBannerView != null) {
                    adFitBannerView.destroy();
                    adFitBannerView = null;
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // The fallback is only built if the main banner never loaded and a fallback client
                // id is configured.
                if (!bannerAdLoaded && !getString(R.string.adfit_bid).isEmpty()) {
                    try {
                        // Destroys and removes any previous fallback before making a new one, so
                        // repeated failures do not leak views.
                        if (adFitBannerView != null) adFitBannerView.destroy();
                        if (bannerContainer != null) bannerContainer.removeView(adFitBannerView);
                    } catch (Exception ignore) {
                    }
                    // The new fallback is added to the container, which is made visible for it.
                    adFitBannerView = new BannerAdView(MainActivity.this);
                    if (bannerContainer != null) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        bannerContainer.addView(adFitBannerView);
                    }
                    adFitBannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailed(int errorCode) {
                        }

                        @Override
                        public void onAdClicked() {
                        }
                    });
                    adFitBannerView.setClientId(getString(R.string.adfit_bid));
                    adFitBannerView.setRequestInterval(31);
                    adFitBannerView.loadAd();
                }
            }

            @Override
            public void onAdClosed() {
            }
        });
        // Loading starts after the listener is set, so no load result is missed.
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release runs in its own try, so an exception in one, such as sensorManager still
        // being null, does not skip the rest.
        try {
            sensorManager.unregisterListener(this);
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            if (notificationManager != null)
                notificationManager.cancelAll();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        try {
            smotion = null;
            if (pedometer != null) pedometer.stop();
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }
        // The fallback banner is destroyed and dropped last, after the sensor, notification and
        // pedometer cleanup.
        if (adFitBannerView != null) {
            adFitBannerView.destroy();
            adFitBannerView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also read by the delayed interstitial checks, so no ad is shown while the activity is in
        // the background.
        paused = true;
        if (adFitBannerView != null) adFitBannerView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
         String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 21:
                // An empty result, as when the request is interrupted, counts as not granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // resume task needing this permission
                    countView.setText(R.string.zero);
                    // Clicking start again reruns the whole start path now that the permission is
                    // granted.
                    startButton.performClick();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets a pending interstitial check show its ad again.
        paused = false;
        if (adFitBannerView != null) adFitBannerView.resume();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Buffers reused across events: the last accelerometer and magnetometer readings feed
     * updateOrientation, and orientationValues holds the three numbers shown and plotted for each
     * multi-axis event.
     */
    private final float[] accelValues      = new float[3];
    private final float[] magneticValues   = new float[3];
    private final float[] rotationMatrix   = new float[9];
    private final float[] orientationValues = new float[3];

    /**
     * Combines the latest accelerometer and magnetometer readings into three angles in degrees
     * written to orientationValues; getOrientation gives radians, which are converted here.
     */
    private void updateOrientation() {
        float[] angleValues = new float[3];
        SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);
        SensorManager.getOrientation(rotationMatrix, angleValues);
        // Shifts azimuth into 0 to 360, so −90° becomes (−90 + 360) % 360 = 270°, while pitch
        // stays signed and roll is negated.
        orientationValues[0] = (float)((Math.toDegrees(angleValues[0]) + 360d) % 360d);
        orientationValues[1] = (float)Math.toDegrees(angleValues[1]);
        orientationValues[2] = (float)(-Math.toDegrees(angleValues[2]));
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Unless counter_type is set, events with a negative timestamp or less than 0.5 s
        // (500,000,000 ns) after the last handled one are dropped: with the last at 1.2 s, an
        // event at 1.6 s is skipped and one at 1.7 s handled.
        if (getResources().getBoolean(R.bool.counter_type) || (event.timestamp >= 0 && lastTimestamp + 500000000L <= event.timestamp)) {
            if (processing) return;
            processing = true;
            // The positive pattern adds a plus sign and the negative one uses the Unicode minus,
            // so 0.5 shows as +0.500000 and −0.5 as −0.500000.
            DecimalFormat df = new DecimalFormat("+0.000000;\u22120");
            DecimalFormat df2 = new DecimalFormat("+0.000;\u22120");
            boolean handled = false;
            // Index in orientationValues shown first; the rows then take the next two indices
            // modulo 3.
            int showAxis = 0;
            switch (event.sensor.getType()) {
            // Single-value sensors show one number in tenths; only the step counter also uses a
            // base and a seconds-per-step value.
            case Sensor.TYPE_LIGHT:
            case Sensor.TYPE_PRESSURE:
            case Sensor.TYPE_HEART_RATE:
            case Sensor.TYPE_PROXIMITY:
            case Sensor.TYPE_STEP_COUNTER:
                float y = 0;
                // Same base rule as the pedometer path, but sensor timestamps are nanoseconds, so
                // dividing by 1e9 gives seconds.
                if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                    if (baseCount == 0) {
                        baseCount = (long) (event.values[0] * 10f);
                    } else {
                        if ((long) (event.values[0] * 10f) - baseCount - lastValue < 20) {
                            y = (event.timestamp - lastTimestamp) / 1000000000f;
                        }
                    }
                }
                long displayCount = (long) (event.values[0] * 10f) - baseCount;
                String value = "";
                // Example: 123.45 lux gives 1234 tenths, shown as 123.4; 250.0 gives 2500, shown
                // as 250 after the regex trims the .0.
                if (displayCount != lastValue) {
                    value = String.valueOf(displayCount / 10d).replaceAll("\\.0+$", "");
                    if (countView.getVisibility() == View.VISIBLE) countView.setText(value);
                    lastValue = displayCount;
                    // notification
                    if (notificationBuilder != null
                            && !"rotation_vector".equals("step_counter")) {
                        notificationBuilder.b(value + " " + getUnit(event.sensor.getType()));
                        if (notificationManager != null)
                            notificationManager.notify(123, notificationBuilder.b());
                    }
                    handled = true;
                }
                if (mainSeries != null
                        && (!getResources().getBoolean(R.bool.counter_type) || handled)) {
                    graphTime++;
                    // Outside step mode the raw first value is plotted, not the rounded tenths.
                    if (!"rotation_vector".equals("step_counter")) {
                        mainSeries.a(new com.jjoe64.graphview.a.b(graphTime, event.values[0]));
                    } else {
                        if (y > 0) mainSeries.a(new com.jjoe64.graphview.a.b(graphTime, y));

                        xValueView.setText(value);
                        double kmPerTenthStep = .00007;
                        // displayCount is in tenths of a step, so 0.00007 km per tenth equals 0.7 m
                        // per step. For example, 10000 tenths (1000 steps) gives 0.7 km. The plain
                        // form keeps values under 0.001 km out of scientific notation, and the
                        // regex cuts longer fractions to two digits without rounding.
                        String distance = BigDecimal.valueOf(displayCount * kmPerTenthStep)
                                .toPlainString().replaceAll("(\\.[0-9]{2})[0-9]+$", "$1") + " km";
                        yValueView.setText(distance);
                        // Uses the same per-tenth calorie rate as the pedometer path.
                        double kcalPerTenthStep = .0038;
                        String calories = String.valueOf(displayCount * kcalPerTenthStep)
                                .replaceAll("\\.[0-9]+$", "") + " kcal";
                        zValueView.setText(calories);

                        if (notificationBuilder != null && handled) {
                            notificationBuilder.b(value + " Steps " + distance + " " + calories);
                            if (notificationManager != null)
                                notificationManager.notify(123, notificationBuilder.b());
                        }
                    }
                }
                break;
            // Orientation sets showAxis to 1 and falls through, so the rows show indices 1, 2, 0:
            // x gets pitch, y roll and z azimuth.
            case Sensor.TYPE_ORIENTATION:
                showAxis = 1;
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_ROTATION_VECTOR:
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
            case Sensor.TYPE_LINEAR_ACCELERATION:
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
            case Sensor.TYPE_GYROSCOPE:
                // Only in orientation mode are accelerometer and magnetometer events turned into
                // angles through updateOrientation, and handled then stops the raw copy below.
                if ("rotation_vector".equals("orientation")) {
                    try {
                        switch (event.sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER:
                            showAxis = 1;
                            System.arraycopy(event.values, 0, accelValues, 0, Math.min(accelValues.length, event.values.length));
                            updateOrientation(); handled = true;
                            break;
                        case Sensor.TYPE_MAGNETIC_FIELD:
                            showAxis = 1;
                            System.arraycopy(event.values, 0, magneticValues, 0, Math.min(magneticValues.length, event.values.length));
                            updateOrientation(); handled = true;
                            break;
                        }
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }
                // Other events copy up to three raw values; the rotation vector can report more,
                // and Math.min keeps the copy inside the 3-element buffer.
                if (!handled) System.arraycopy(event.values, 0, orientationValues, 0, Math.min(orientationValues.length, event.values.length));
                xValueView.setText(df.format(orientationValues[showAxis]));
                yValueView.setText(df.format(orientationValues[(showAxis + 1) % 3]));
                zValueView.setText(df.format(orientationValues[(showAxis + 2) % 3]));
                // For the rotation vector the unit is empty, so the text reads like "  x:+0.123
                // y:−0.456 z:+0.789".
                if (notificationBuilder != null) {
                    notificationBuilder.b(getUnit(event.sensor.getType())
                            + "  x:" + df2.format(orientationValues[showAxis])
                            + " y:" + df2.format(orientationValues[(showAxis + 1) % 3])
                            + " z:" + df2.format(orientationValues[(showAxis + 2) % 3]));
                    if (notificationManager != null)
                        notificationManager.notify(123, notificationBuilder.b());
                }
                // One graph step per event, with all three series sharing the same x so their
                // points line up.
                graphTime++;
                if (mainSeries != null)
                    mainSeries.a(new com.jjoe64.graphview.a.b(graphTime, orientationValues[showAxis]));
                if (ySeries != null)
                    ySeries.a(new com.jjoe64.graphview.a.b(graphTime, orientationValues[(showAxis + 1) % 3]));
                if (zSeries != null)
                    zSeries.a(new com.jjoe64.graphview.a.b(graphTime, orientationValues[(showAxis + 2) % 3]));
            }
            // Only events that passed the throttle update lastTimestamp, so skipped events do not
            // push the next handled time later.
            lastTimestamp = event.timestamp;
            processing = false;
        }
    }
}
