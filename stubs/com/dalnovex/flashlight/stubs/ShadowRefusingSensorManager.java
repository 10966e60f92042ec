package com.dalnovex.flashlight.stubs;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Stand-in for the phone's SensorManager: Robolectric's stores a null listener and then fails on
 * every event sent; Android refuses it, and so does this.
 */
@Implements(SensorManager.class)
public class ShadowRefusingSensorManager extends ShadowSensorManager {

    @Implementation
    @Override
    protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
        return listener != null && super.registerListener(listener, sensor, rate);
    }
}
