/*
 * Handles the widget's torch and SOS buttons and an app-open signal by driving the camera flash
 * and the widget's button images. Static fields hold the camera, its parameters and the mode flags
 * between broadcasts. A torch press opens the camera and sets torch mode, while an SOS press opens
 * it and starts a Timer chain whose tasks toggle the flash after delays read from sosDelayArray.
 * Stopping goes through turnOffFlash, which resets flags, images and the Timer, and then
 * destroyCamera; each broadcast ends with a partial widget update.
 */
package com.dalnovex.flashlight.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalnovex.flashlight.Constant;
import com.dalnovex.flashlight.FlashLightHLP;
import com.dalnovex.flashlight.R;

import java.util.Timer;
import java.util.TimerTask;

public class FlashlightIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "FlashlightIntentReceiver";
    private static Camera mCamera;
    private static Camera.Parameters params;
    private static RemoteViews remoteViews;
    private static String action;
    private static boolean isOnFlash = false;
    private static boolean isOnSOS = false;
    private static boolean isSOS = false;
    private static Timer mTimer = new Timer();
    /**
     * Delay in ms before the next SOS tick; set back to 100 whenever turnOffFlash acts.
     */
    private static int mResultValueFlashLight = 100;
    /**
     * Starts at 1, so the first tick moves to index 2; the first delay itself is the 100 ms held
     * in mResultValueFlashLight.
     */
    private int sosCurrentIndex = 1;
    // Delays in milliseconds between flash toggles for the SOS pattern
    private int[] sosDelayArray = {startMos,
            shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod,
            longMosPeriod, longMosPeriod, longMosPeriod, longMosPeriod, longMosPeriod, longMosPeriod,
            shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod};
    private static final int shortMosPeriod = 400;
    private static final int longMosPeriod = 800;
    private static final int startMos = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.flashlight_widget);
        // While either mode runs, this starts FlashLightHLP with the FLASH_DUPLICATE action and
        // then turns the flash off and releases the camera.
        if (action.equals(Constant.OPEN_APP) && (isOnFlash || isSOS)) {
            Intent in = new Intent(context, FlashLightHLP.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.setAction(Constant.FLASH_DUPLICATE);
            context.startActivity(in);
            turnOffFlash();
            destroyCamera();
        }
        if (action.equals(Constant.FLASH_WIDGET)) {
            if (!isOnFlash) {
                // Clears any running SOS state and timer first; this only acts if a camera is
                // already held.
                turnOffFlash();
                startCamera();
                turnOnFlash();
                // While another app holds the camera, nothing lights and the widget stays off.
                if (mCamera != null) {
                    remoteViews.setImageViewResource(R.id.btnPowerWidget, R.drawable.on_widget);
                    isOnFlash = true;
                }
                Log.d(TAG, "isFlashOn: " + isOnFlash);
            } else {
                turnOffFlash();
                destroyCamera();
                isOnFlash = false;
                Log.i(TAG, "isFlashOn: " + isOnFlash);
            }
        } else if (action.equals(Constant.FLASH_SOS_WIDGET)) {
            if (!isSOS) {
                turnOffFlash();
                startCamera();
                if (mCamera != null) {
                    startFlashWidget();
                    isSOS = true;
                    remoteViews.setImageViewResource(R.id.btnSOSWidget, R.drawable.sos_on_widget);
                }
            } else {
                turnOffFlash();
                destroyCamera();
                isSOS = false;
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // A partial update merges the images into the widget's stored views, keeping the click
        // intents that FlashlightWidget.onUpdate set.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, FlashlightWidget.class)), remoteViews);
    }

    private void startFlashWidget() {
        try {
            // Each task schedules the next one after it runs, forming a chain that ends when
            // turnOffFlash cancels the Timer. Scheduling on a cancelled Timer throws
            // IllegalStateException, which is logged here.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerTrigged();
                    startFlashWidget();
                }
            }, mResultValueFlashLight);
        } catch (IllegalStateException e) {
            Log.e(TAG, "### Error startFlashWidget: " + e.toString());
        } catch (Exception e2) {
            Log.e(TAG, "### Error startFlashWidget: " + e2.toString());
        }
    }

    /**
     * Alternates torch on and off on each tick. Trace: index 1 with the torch off turns it on,
     * moves to index 2 and sets the next delay to 400 ms; from index 17 the step gives 18, which
     * wraps to 0 for the 1000 ms start delay.
     */
    private void timerTrigged() {
        if (!isOnSOS) {
            turnOnFlash();
        } else {
            turnOffSOS();
        }
        isOnSOS = !isOnSOS;
        this.sosCurrentIndex++;
        if (this.sosCurrentIndex >= this.sosDelayArray.length) {
            this.sosCurrentIndex = 0;
        }
        mResultValueFlashLight = this.sosDelayArray[this.sosCurrentIndex];
    }

    /**
     * Turns only the flash off; flags, images and the Timer are left alone, so the SOS chain keeps
     * running.
     */
    protected void turnOffSOS() {
        if (mCamera != null && params != null) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
        }
    }

    public void turnOnFlash() {
        if (mCamera != null && params != null) {
            try {
                // Rereads the parameters from the camera before setting torch mode, replacing the
                // cached params.
                params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
            } catch (Exception e) {
                Log.e("###########", "###### TurnOnflash " + e.getMessage());
            }
        }
    }

    /**
     * Does nothing unless both a camera and parameters are held. Otherwise it also resets both
     * widget images and every mode flag, and replaces the cancelled Timer, since a cancelled Timer
     * cannot schedule again.
     */
    public void turnOffFlash() {
        if (mCamera != null && params != null) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            remoteViews.setImageViewResource(R.id.btnPowerWidget, R.drawable.off_widget);
            remoteViews.setImageViewResource(R.id.btnSOSWidget, R.drawable.sos_off_widget);
            isOnFlash = false;
            isSOS = false;
            // The next SOS run starts with the torch off and the first delay.
            isOnSOS = false;
            mResultValueFlashLight = 100;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = new Timer();
            }
        }
    }

    /**
     * Opens the camera only if none is held. If Camera.open throws, mCamera stays null, which
     * onReceive checks before marking a mode on.
     */
    private void startCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
            } catch (RuntimeException e) {
                Log.e("Camera Error FlashlightIntentReceiver", e.toString());
            } catch (Exception e2) {
                Log.e("Camera Error FlashlightIntentReceiver", e2.toString());
            }
        }
    }

    /**
     * Nulls mCamera after release so the next startCamera opens the camera again.
     */
    private void destroyCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
