package com.dalnovex.flashlight.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalnovex.flashlight.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the phone's hardware, set up before the app starts: a camera flash (a
 * PackageManager feature), a magnetometer, and the app's sounds made playable (Robolectric's
 * MediaPlayer needs media info for each source, or MediaPlayer.create returns null).
 */
public final class StandInPhone {

    private StandInPhone() {
    }

    public static void setUp(boolean withFlash, boolean withMagnetometer) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, withFlash);
        if (withMagnetometer) {
            SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        }
        for (int sound : new int[] {R.raw.click_on, R.raw.click_off, R.raw.tick}) {
            DataSource source = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound);
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
        }
    }
}
