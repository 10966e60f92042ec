/*
 * Drives the torch activity FlashLightHLP under Robolectric and checks the camera's flash mode,
 * the drawables shown, the rotary switch, the compass, the sounds and the missing-hardware dialog.
 * Each test first sets the phone's flash and magnetometer through StandInPhone, then builds the
 * activity through its full lifecycle and idles the main looper, and leave tears it down
 * afterwards. Much of what is checked is read from the activity's and the views' private fields by
 * name. Blinking is checked on real time by polling, so those tests take seconds.
 */
package com.dalnovex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnovex.flashlight.stubs.StandInPhone;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashLightHLPTest {

    /**
     * Set by start or by a test that builds its own activity; leave uses both to tear down what
     * the test opened.
     */
    private ActivityController<FlashLightHLP> controller;
    private FlashLightHLP activity;

    /**
     * Hardware has to be set before the activity is built, because its setup answers a missing
     * flash or magnetometer with the unsupported dialog; idling afterwards runs the work the
     * activity posted to the main looper.
     */
    private void start(boolean withFlash, boolean withMagnetometer) {
        StandInPhone.setUp(withFlash, withMagnetometer);
        controller = Robolectric.buildActivity(FlashLightHLP.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leave() {
        // controller stays null when a test failed before building an activity, and an activity
        // that is already destroyed is not driven through pause again.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * These helpers read private fields by name through ReflectionHelpers, which fails at run time
     * if a field is renamed, so they must follow the activity's and the views' field names.
     */
    private Camera camera() {
        return ReflectionHelpers.getField(activity, "mCamera");
    }

    /**
     * Gives the resource id the view's current drawable was created from, so images are compared
     * as R.drawable ids.
     */
    private int image(int id) {
        return Seen.resource(((ImageView) activity.findViewById(id)).getDrawable());
    }

    private int powerBackground() {
        return Seen.resource(activity.findViewById(R.id.btnPower).getBackground());
    }

    private int switchAngle() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.ivRotateSwitch), "mDegree");
    }

    private int compassAngle() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.ivCompass), "mDegree");
    }

    private int delay() {
        return ReflectionHelpers.getField(activity, "mResultValueFlashLight");
    }

    private boolean sos() {
        return ReflectionHelpers.getField(activity, "isSOS");
    }

    private int soundPlayed() {
        // Also checks that the player is playing, then returns the raw sound it was created from;
        // only the player held in mp at this moment is seen.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return shadowOf(player).getSourceResId();
    }

    /** Touches the rotary switch at the given angle from its centre, y pointing down. */
    private void touchSwitch(int action, double degrees) {
        View view = activity.findViewById(R.id.ivRotateSwitch);
        // The point lies a quarter of the view's width from its centre: at 60 degrees on a 400 by
        // 400 view it is about (200 + 100·0.5, 200 + 100·0.866) = (250, 287), below and right of
        // centre since y grows downward.
        double radius = view.getWidth() / 4.0;
        float x = (float) (view.getWidth() / 2 + radius * Math.cos(Math.toRadians(degrees)));
        float y = (float) (view.getHeight() / 2 + radius * Math.sin(Math.toRadians(degrees)));
        // downTime and eventTime are both 0 and there is no meta state; the event goes straight to
        // the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void magnetometerReads(float x, float y, float z) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Application.SENSOR_SERVICE);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Reaches only the listeners registered with the sensor manager at this moment, so a
        // paused activity gets nothing.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[] {x, y, z}).build());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensTorchScreenWithSteadyTorchAndLitControls() {
        // Built from the launcher's own intent rather than through start, to check that the
        // package's launch entry resolves to this activity.
        StandInPhone.setUp(true, true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FlashLightHLP.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(FlashLightHLP.class, launch).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // Right after launch the torch is on steady: the switch is at 70, which is 160 minus 90,
        // with delay 800, the same values the steady end gives in switchAngleRules.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Seen.torch(camera()));
        assertEquals(R.drawable.btn_selected_power_actived, powerBackground());
        assertEquals(R.drawable.led_actived, image(R.id.btnLed));
        assertEquals(70, switchAngle());
        assertEquals(800, delay());
        // Sizes follow the screen width: on a 720-pixel-wide screen the power button is 360 and
        // the switch 720·74/100 = 532 pixels wide, the integer division dropping the fraction.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 2, activity.findViewById(R.id.btnPower).getWidth());
        assertEquals(width * 74 / 100, activity.findViewById(R.id.ivRotateSwitch).getWidth());
        // The first broadcast the app sent must be OPEN_APP.
        Intent openApp = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Constant.OPEN_APP, openApp.getAction());
    }

    @Test
    public void powerButtonTurnsTorchOffThenOnWithSound() {
        start(true, true);
        View power = activity.findViewById(R.id.btnPower);

        // Starting from the steady torch, the first click plays click_on and turns it off; the
        // second plays click_off and turns it on again.
        power.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.raw.click_on, soundPlayed());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Seen.torch(camera()));
        assertEquals(R.drawable.btn_selected_power, powerBackground());
        assertEquals(R.drawable.led, image(R.id.btnLed));

        power.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.raw.click_off, soundPlayed());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Seen.torch(camera()));
        assertEquals(R.drawable.btn_selected_power_actived, powerBackground());
        assertEquals(R.drawable.led_actived, image(R.id.btnLed));
    }

    @Test
    public void switchTouchSetsBlinkDelayAndTorchBlinks() throws Exception {
        start(true, true);
        // Touching at 60 degrees turns the switch to 60 - 90 = -30 and gives a delay between the
        // fastest and the steady value, so both the torch and the LED must show their on and off
        // states while polled.
        touchSwitch(MotionEvent.ACTION_DOWN, 60);
        assertEquals(-30, switchAngle(), 1);
        assertTrue(delay() > 10 && delay() < 800);
        // Seen.within idles the main looper between looks, so changes the blink timer posts are
        // applied while it watches.
        assertEquals(new HashSet<>(Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF)),
                Seen.within(2500, () -> Seen.torch(camera())));
        assertTrue(Seen.within(1000, () -> image(R.id.btnLed)).containsAll(Arrays.asList(R.drawable.led, R.drawable.led_actived)));

        // Dragging on to 120 degrees turns the switch to 30 and plays the tick sound.
        touchSwitch(MotionEvent.ACTION_MOVE, 120);
        assertEquals(30, switchAngle(), 1);
        assertEquals(R.raw.tick, soundPlayed());
    }

    /** Counts the torch's on/off changes within the time given. */
    private int torchChanges(long millis) throws InterruptedException {
        // Unlike Seen.within it never idles the main looper; it looks every 5 ms and counts each
        // look that differs from the one before.
        int changes = 0;
        String last = Seen.torch(camera());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5);
            String now = Seen.torch(camera());
            changes += now.equals(last) ? 0 : 1;
            last = now;
        }
        return changes;
    }

    @Test
    public void powerBackOnAfterPauseBlinksAtTheSetDelay() throws Exception {
        start(true, true);
        touchSwitch(MotionEvent.ACTION_DOWN, 60);
        // Off, pause and resume, then half a delay's wait before turning on again, so a timer kept
        // from before the pause would run out of step with the new one.
        int delay = delay();
        View power = activity.findViewById(R.id.btnPower);
        power.performClick();
        controller.pause().resume();
        Thread.sleep(delay / 2);
        power.performClick();
        // One blink timer toggles once per delay; a second one would double the changes.
        int changes = torchChanges(2000);
        // With delay 100 a single timer gives about 20 changes in 2000 ms and anything from 18 to
        // 21 passes; two timers would give about 40.
        assertTrue(changes + " changes at " + delay + " ms", changes >= 2000 / delay - 2 && changes <= 2000 / delay + 1);
    }

    @Test
    public void switchAtSosFlashesSosPattern() throws Exception {
        start(true, true);
        // 10 degrees lies in the SOS range: the switch turns to -80, the torch flashes, and the
        // LED shows led_sos at some look.
        touchSwitch(MotionEvent.ACTION_DOWN, 10);
        assertTrue(sos());
        assertEquals(-80, switchAngle(), 1);
        assertEquals(new HashSet<>(Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF)),
                Seen.within(3000, () -> Seen.torch(camera())));
        assertTrue(Seen.within(2500, () -> image(R.id.btnLed)).contains(R.drawable.led_sos));
        int pause = delay();
        assertTrue(pause == 400 || pause == 800 || pause == 1000);
    }

    @Test
    public void switchAngleRules() {
        start(true, true);
        // Edges of the switch: just above 15 degrees gives the fastest blink of 10 to 20 ms, just
        // below 160 gives the steady 800, and 5.5 degrees already counts as SOS.
        touchSwitch(MotionEvent.ACTION_DOWN, 15.5);
        assertFalse(sos());
        assertTrue("fastest blink near 15 degrees: " + delay(), delay() >= 10 && delay() <= 20);
        touchSwitch(MotionEvent.ACTION_DOWN, 159.5);
        assertTrue("steady near 160 degrees: " + delay(), delay() >= 795 && delay() <= 800);
        touchSwitch(MotionEvent.ACTION_DOWN, 5.5);
        assertTrue(sos());
        // The dead zone below 5 degrees counts as SOS at 8; beyond 160 the switch holds steady.
        touchSwitch(MotionEvent.ACTION_DOWN, -45);
        assertTrue(sos());
        // -82 is the SOS position 8 less the 90-degree offset seen in every switch angle here;
        // -135 gives the steady position 70.
        assertEquals(8 - 90, switchAngle());
        touchSwitch(MotionEvent.ACTION_DOWN, -135);
        assertFalse(sos());
        assertEquals(800, delay());
        assertEquals(160 - 90, switchAngle());
    }

    @Test
    public void magnetometerTurnsCompassAndShowsReadings() {
        start(true, true);
        magnetometerReads(-8f, 0f, 4f);
        // The low-pass filter moves a quarter of the way from rest toward the reading.
        assertEquals("X : -2.0", text(R.id.tvX));
        assertEquals("y : 0.0", text(R.id.tvY));
        assertEquals("z : 1.0", text(R.id.tvZ));
        // The heading shown is 180, and the dial turns to 90 - 180 = -90, held as 270.
        assertEquals("Result: 180.0", text(R.id.tvResult));
        assertEquals(270, compassAngle());
        magnetometerReads(-8f, 0f, 4f);
        // The filter keeps its state: the second reading moves from -2 a quarter of the way to -8,
        // giving -3.5.
        assertEquals("X : -3.5", text(R.id.tvX));
    }

    /** The dial turns opposite the heading in every quadrant: 90 - heading, a quarter turn more in landscape. */
    private void assertCompassFollowsHeading(int offset) {
        // One reading per quadrant with z at 0; repeating it 80 times lets the filter forget the
        // previous quadrant, the leftover part shrinking by 0.75 per reading to 0.75^80, about
        // 1e-10.
        for (float[] reading : new float[][] {{1, 2}, {-1, 2}, {-1, -2}, {1, -2}}) {
            for (int i = 0; i < 80; i++) {
                magnetometerReads(reading[0], reading[1], 0);
            }
            // The heading is read back from tvResult and cut to an int; both sides go through
            // floorMod, so -90 and 270 compare equal.
            int heading = (int) Float.parseFloat(text(R.id.tvResult).substring("Result: ".length()));
            assertEquals("heading " + heading, Math.floorMod(offset - heading, 360), Math.floorMod(compassAngle(), 360));
        }
    }

    @Test
    public void compassMappingInPortrait() {
        start(true, true);
        assertCompassFollowsHeading(90);
    }

    @Test
    @Config(qualifiers = "land")
    public void compassMappingOnNativelyLandscapeDevice() {
        // With land qualifiers and rotation 0 the device is natively landscape, which adds a
        // quarter turn: the dial sits at 180 - heading.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        start(true, true);
        assertCompassFollowsHeading(180);
    }

    private void assertUnsupportedDialogClosesScreen() {
        // Both missing-hardware cases end in the same dialog; its positive button must finish the
        // activity once the looper is idled.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, your device doesn't support Flash light!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneWithoutFlashGetsUnsupportedDialog() {
        start(false, true);
        assertUnsupportedDialogClosesScreen();
    }

    @Test
    public void phoneWithoutMagnetometerGetsUnsupportedDialog() {
        start(true, false);
        assertUnsupportedDialogClosesScreen();
    }

    @Test
    public void pauseFreesCameraAndResumeTurnsTorchOnAgain() {
        start(true, true);
        // Kept before pause, since pause sets mCamera to null while the released camera still has
        // to be checked.
        Camera first = camera();
        // Looked up first so the listener's registration can be checked both after pause and after
        // resume.
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Application.SENSOR_SERVICE);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Seen.torch(first));
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera());
        assertFalse(shadowOf(sensorManager).hasListener(ReflectionHelpers.getField(activity, "mySensorListener"), magnetometer));

        // Resume must open a new camera with the torch on and register the sensor listener again.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Seen.torch(camera()));
        assertTrue(shadowOf(sensorManager).hasListener(ReflectionHelpers.getField(activity, "mySensorListener"), magnetometer));
    }
}
