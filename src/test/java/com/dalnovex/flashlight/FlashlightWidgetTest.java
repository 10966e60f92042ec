/*
 * Tests the home-screen widget: each test places a FlashlightWidget through Robolectric's
 * AppWidgetManager shadow, taps its image buttons, and checks the broadcasts sent, the camera's
 * flash mode and the images shown. Taps reach FlashlightIntentReceiver, whose camera, timer and
 * flags are static fields that outlive each test, so placeWidget resets them first. The camera is
 * read from the receiver's static mCamera field by name.
 */
package com.dalnovex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.dalnovex.flashlight.stubs.StandInPhone;
import com.dalnovex.flashlight.widget.FlashlightIntentReceiver;
import com.dalnovex.flashlight.widget.FlashlightWidget;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashlightWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeWidget() {
        // The receiver's state is static: every test starts with the torch off and no camera held.
        Timer timer = ReflectionHelpers.getStaticField(FlashlightIntentReceiver.class, "mTimer");
        // A cancelled Timer cannot schedule again, so once any task left from the last test is
        // stopped, a new Timer takes its place.
        timer.cancel();
        ReflectionHelpers.setStaticField(FlashlightIntentReceiver.class, "mTimer", new Timer());
        for (String flag : new String[] {"isOnFlash", "isOnSOS", "isSOS"}) {
            ReflectionHelpers.setStaticField(FlashlightIntentReceiver.class, flag, false);
        }
        ReflectionHelpers.setStaticField(FlashlightIntentReceiver.class, "mCamera", null);
        ReflectionHelpers.setStaticField(FlashlightIntentReceiver.class, "params", null);
        // Flash and magnetometer are set present, then a widget is created from the
        // flashlight_widget layout and its id kept for the helpers.
        StandInPhone.setUp(true, true);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(FlashlightWidget.class, R.layout.flashlight_widget);
    }

    private ImageView button(int id) {
        // The view the host holds for this widget, looked up again on each call so that after a
        // rebuild the new view is the one read.
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    private void tap(int id) {
        // Idling the main looper delivers the broadcast the click sent, so the receiver has acted
        // by the time tap returns.
        button(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Camera camera() {
        return ReflectionHelpers.getStaticField(FlashlightIntentReceiver.class, "mCamera");
    }

    private int image(int id) {
        return Seen.resource(button(id).getDrawable());
    }

    @Test
    public void placedWidgetSendsFlashAndSosBroadcastsToReceiver() {
        // The two taps must send exactly two broadcasts, FLASH_WIDGET then FLASH_SOS_WIDGET, each
        // addressed to the receiver by class name.
        tap(R.id.btnPowerWidget);
        tap(R.id.btnSOSWidget);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(Arrays.asList(Constant.FLASH_WIDGET, Constant.FLASH_SOS_WIDGET),
                sent.stream().map(Intent::getAction).collect(Collectors.toList()));
        for (Intent intent : sent) {
            assertEquals(FlashlightIntentReceiver.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void powerButtonTogglesTorch() {
        tap(R.id.btnPowerWidget);
        // Kept after the first tap because the second tap releases it, and its parameters are
        // still read afterwards.
        Camera camera = camera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Seen.torch(camera));
        assertEquals(R.drawable.on_widget, image(R.id.btnPowerWidget));

        tap(R.id.btnPowerWidget);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Seen.torch(camera));
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(R.drawable.off_widget, image(R.id.btnPowerWidget));
    }

    @Test
    public void powerButtonStillWorksAfterLauncherRebuildsWidget() {
        tap(R.id.btnPowerWidget);
        Camera camera = camera();
        // Rebuilds the widget's view from its stored views; the on image and a working click must
        // both come through.
        widgets.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        assertEquals(R.drawable.on_widget, image(R.id.btnPowerWidget));

        tap(R.id.btnPowerWidget);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Seen.torch(camera));
        assertEquals(R.drawable.off_widget, image(R.id.btnPowerWidget));
    }

    @Test
    public void sosButtonFlashesPatternUntilTappedAgain() throws Exception {
        tap(R.id.btnSOSWidget);
        Camera camera = camera();
        assertEquals(R.drawable.sos_on_widget, image(R.id.btnSOSWidget));
        // SOS flashing runs on the receiver's timer, and both states must appear within 2.5 s.
        assertTrue(Seen.within(2500, () -> Seen.torch(camera)).containsAll(
                Arrays.asList(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF)));

        tap(R.id.btnSOSWidget);
        assertEquals(R.drawable.sos_off_widget, image(R.id.btnSOSWidget));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera());
        // After the second tap only OFF may be seen on the released camera for 1.5 s; a timer
        // still running would turn it on again.
        assertEquals(new HashSet<>(Arrays.asList(Camera.Parameters.FLASH_MODE_OFF)), Seen.within(1500, () -> Seen.torch(camera)));
    }

    @Test
    public void openingAppWhileWidgetTorchIsOnHandsCameraToScreen() {
        tap(R.id.btnPowerWidget);
        Camera camera = camera();
        // Only create is run: finding the widget torch on, the activity must start FlashLightHLP
        // with FLASH_DUPLICATE and take the camera from the widget, which then shows off.
        Robolectric.buildActivity(FlashLightHLP.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FlashLightHLP.class.getName(), started.getComponent().getClassName());
        assertEquals(Constant.FLASH_DUPLICATE, started.getAction());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Seen.torch(camera));
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera());
        assertEquals(R.drawable.off_widget, image(R.id.btnPowerWidget));
    }

    @Test
    public void openingAppWhileWidgetIsOffStartsNothing() {
        // With the widget torch off, creating the activity starts no other activity and leaves the
        // receiver without a camera.
        Robolectric.buildActivity(FlashLightHLP.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(camera());
    }
}
