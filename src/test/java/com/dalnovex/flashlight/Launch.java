/*
 * Renders the app as a person would first see it: the launch intent's class is loaded by name and
 * built through its lifecycle, a widget is placed, and each view is drawn into an ARGB bitmap
 * saved as PNG under target. Native graphics mode makes the drawing real, and the qualifiers fix a
 * 360 by 640 dp portrait screen at xhdpi, that is 720 by 1280 pixels.
 */
package com.dalnovex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalnovex.flashlight.stubs.StandInPhone;
import com.dalnovex.flashlight.widget.FlashlightWidget;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: does the launcher's part on the stand-in phone (mvn -q test -Dtest=Launch). It opens
 * the app's MAIN/LAUNCHER activity, places the widget, and writes what a person would see to
 * target/screen.png and target/widget.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StandInPhone.setUp(true, true);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loaded by the name in the launch intent, so the screen drawn is whichever activity the
        // package declares for the launcher.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(FlashlightWidget.class, R.layout.flashlight_widget);
        // Idling after the widget is placed runs the work posted by both the activity and the
        // widget before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        draw(activity.getWindow().getDecorView(), "target/screen.png");
        View widget = widgets.getViewFor(widgetId);
        // The widget's view is not laid out by any window, so it is measured without limits and
        // laid out at its own size; a zero width or height would make createBitmap fail.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        widget.measure(spec, spec);
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        draw(widget, "target/widget.png");
        System.out.println("The torch screen is drawn in target/screen.png, the widget in target/widget.png.");
    }

    private static void draw(View view, String file) throws IOException {
        // The bitmap takes the view's current size; compress writes it to the file, which the try
        // block closes, and the target folder has to exist.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
