/*
 * Runs a flashlight screen with a rotary dial that sets a blink delay or SOS mode, a power button,
 * and a compass needle driven by the magnetic field sensor. onCreate measures the screen, finds
 * and sizes the views, then wires the listeners. onResume opens the camera and, when power is on,
 * lights the torch and starts a self-rescheduling Timer whose ticks in timerTrigged switch the
 * torch. Touches on the dial go through getAngle, which sets mResultValueFlashLight, and onTouch
 * picks SOS or blink mode through isSOS. The Timer thread and the UI thread share isOn, isSOS and
 * the delay, and ticks reach views only through mHandler.
 */
package com.dalnovex.flashlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovex.flashlight.widget.FlashlightIntentReceiver;

import java.util.Timer;
import java.util.TimerTask;

public class FlashLightHLP extends Activity implements View.OnTouchListener {

	/**
	 * Last touch X on the dial, compared on each move event to decide whether to play the tick
	 * sound.
	 */
	private float mLastTouchX;
	private double currentAngle;

	private static final String TAG = "FlashLightHLP";

	private SensorEventListener mySensorListener;
	private Camera mCamera;
	private Camera.Parameters params;

	private SensorManager sensorManager;
	private Sensor sensorMagneticField;

	/**
	 * magnetic holds the previous filtered field vector and goes back into LowPassFilter.filter on
	 * every sensor event; smoothed receives each new output.
	 */
	private float[] smoothed = new float[3];
	private float[] magnetic = new float[3];

	private boolean hasFlash;

	private GLImageView ivCompass;
	private RotateSwitchImageview ivRotateSwitch;
	private ImageView ivCompassBg;

	// Screen size without status bar
	private int mWidth, mHeight;
	/**
	 * Stays 0 unless the natural orientation is landscape; the compass handler treats any value
	 * other than landscape as portrait.
	 */
	private int mDefaultScreen;

	private ImageButton btnPower, btnLed;
	private ImageView ivRotateValue, ivShadow;

	private MediaPlayer mp;

	private Timer mTimer = new Timer();
	/**
	 * Power starts on, so the first onResume lights the torch.
	 */
	private boolean isBtnPowerOn = true;

	// Flash delay in ms
	private int mResultValueFlashLight;
	// SOS Mode
	private boolean isOn = false;
	private boolean isSOS = false;
	/**
	 * Created on the UI thread along with the activity, so runnables posted from the Timer thread
	 * reach the views.
	 */
	private Handler mHandler = new Handler();

	private static final int shortMosPeriod = 400;
	private static final int longMosPeriod = 800;
	private static final int startMos = 1000;

	/**
	 * SOS schedule in ms: index 0 is a 1000 ms pause, followed by 5 short, 6 long and 6 short
	 * periods, 18 entries in all. Each tick switches the torch and advances one entry, so the
	 * entries alternate between on-times and off-times.
	 */
	private int[] sosDelayArray = { startMos ,

	shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod,
			shortMosPeriod,

			longMosPeriod, longMosPeriod, longMosPeriod, longMosPeriod,
			longMosPeriod, longMosPeriod,

			shortMosPeriod, shortMosPeriod, shortMosPeriod, shortMosPeriod,
			shortMosPeriod, shortMosPeriod

	};

	/**
	 * Starts at 1, so the first SOS cycle skips the opening pause; after wrapping, index 0 adds
	 * the 1000 ms gap.
	 */
	private int sosCurrentIndex = 1;

	/**
	 * Looks up the platform status_bar_height dimension by name and returns 0 when the lookup
	 * finds nothing.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Infers the natural orientation: the device is landscape at rotation 0 or 180, or portrait at
	 * 90 or 270, only when its natural orientation is landscape.
	 */
	public int getDeviceDefaultOrientation() {

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		Configuration config = getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;

		} else {
			return Configuration.ORIENTATION_PORTRAIT;

		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// Tells the widget receiver that the app opened, using the OPEN_APP action.
		Intent in = new Intent(this, FlashlightIntentReceiver.class);
		in.setAction(Constant.OPEN_APP);
		this.sendBroadcast(in);

		// Detect Screen without Status bar
		initDetectScreenNoStatusBar();

		// initWidget must run before CalculateSupportLayout, which also looks up ivCompass and
		// ivRotateSwitch; initEvent uses ivRotateSwitch, so it comes last.
		initWidget();

		// Size and place the controls for the detected screen
		CalculateSupportLayout();

		initEvent();

	}

	private void initDetectScreenNoStatusBar() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		mWidth = displaymetrics.widthPixels;
		mHeight = displaymetrics.heightPixels;

		// With the status bar removed, mHeight >> 1 in CalculateSupportLayout is the middle of the
		// usable area.
		mHeight -= getStatusBarHeight();
		Log.d(TAG, "Width: " + String.valueOf(mWidth));
		Log.d(TAG, "Height: " + String.valueOf(mHeight));

		if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE)
			mDefaultScreen = Configuration.ORIENTATION_LANDSCAPE;

	}

	/**
	 * Sizes each control as a fraction of mWidth while keeping its image aspect ratio, then places
	 * it relative to half of mHeight. For example, with mWidth 1080 the power button is 540 wide
	 * and 540 / 305 * 340 = 601 tall.
	 */
	private void CalculateSupportLayout() {
		btnPower.getLayoutParams().width = (int) (mWidth * 0.5);
		btnPower.getLayoutParams().height = (int) (btnPower.getLayoutParams().width
				/ 305.00 * 340.00);

		// Calculate Led
		btnLed.getLayoutParams().width = (int) (mWidth * 0.085);
		btnLed.getLayoutParams().height = (btnLed.getLayoutParams().width * 41)/41;
		RelativeLayout.LayoutParams paramsbtnLed = (RelativeLayout.LayoutParams) btnLed
				.getLayoutParams();
		paramsbtnLed.leftMargin = (int) ((mWidth/10) + (btnLed
				.getLayoutParams().width * 0.2));
		paramsbtnLed.topMargin = (int) ((mHeight >> 1) + (btnLed
				.getLayoutParams().height * 0.45));
		btnLed.setLayoutParams(paramsbtnLed);

		// Calculate ivShadow
		ivShadow.getLayoutParams().width = (int) (mWidth  * 1.2) ;
		ivShadow.getLayoutParams().height = (ivShadow.getLayoutParams().width * 60) / 546;
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) ivShadow.getLayoutParams();
		params.topMargin = (int) ((mHeight >> 1) - (ivShadow.getLayoutParams().height * 0.05));
		ivShadow.setLayoutParams(params);

		// Calculate Compass Background
		ivCompassBg.getLayoutParams().width = (int) (mWidth * 0.64);
		ivCompassBg.getLayoutParams().height = (ivCompassBg.getLayoutParams().width * 183) / 384;
		RelativeLayout.LayoutParams paramsCompass = (RelativeLayout.LayoutParams) ivCompassBg
				.getLayoutParams();
		paramsCompass.topMargin = (mHeight >> 1) - (ivCompassBg.getLayoutParams().height * 19)/18;
		ivCompassBg.setLayoutParams(paramsCompass);
		
		// Calculate ivRotate
		ivRotateValue.getLayoutParams().width = (int) (mWidth * 0.865);
		ivRotateValue.getLayoutParams().height = (ivRotateValue.getLayoutParams().width * 223) / 546;
		RelativeLayout.LayoutParams paramsRotateValue = (RelativeLayout.LayoutParams) ivRotateValue.getLayoutParams();
		paramsRotateValue.topMargin = (mHeight >> 1) + (ivRotateValue.getLayoutParams().height * 20)/17/10;
		ivRotateValue.setLayoutParams(paramsRotateValue);

		// Calculate Compass Image
		ivCompass = (GLImageView) findViewById(R.id.ivCompass);
		ivCompass.getLayoutParams().width = (mWidth * 63) / 100;
		ivCompass.getLayoutParams().height = (ivCompass.getLayoutParams().width * 54) / 100;
		RelativeLayout.LayoutParams paramsCompass1 = (RelativeLayout.LayoutParams) ivCompass
				.getLayoutParams();
		paramsCompass1.topMargin = (mHeight >> 1)
				- (ivCompass.getLayoutParams().height * 200)/185;
		ivCompass.setLayoutParams(paramsCompass1);

		ivRotateSwitch = (RotateSwitchImageview) findViewById(R.id.ivRotateSwitch);
		// Square dial at 74% of the width, centred vertically by the margin (mHeight - 0.95 *
		// height) / 2.
		ivRotateSwitch.getLayoutParams().width = (mWidth * 74) / 100;
		ivRotateSwitch.getLayoutParams().height = ivRotateSwitch
				.getLayoutParams().width;
		RelativeLayout.LayoutParams paramsRotateSwitch = (RelativeLayout.LayoutParams) ivRotateSwitch
				.getLayoutParams();
		paramsRotateSwitch.topMargin = (mHeight
				- (int) (ivRotateSwitch.getLayoutParams().height * 0.95)) >> 1;
		ivRotateSwitch.setLayoutParams(paramsRotateSwitch);

	}

	/**
	 * Schedules one tick after mResultValueFlashLight ms. The task calls startTimer again after
	 * each tick, so every delay is read after timerTrigged may have changed it. Scheduling on a
	 * cancelled Timer throws IllegalStateException, which the catch logs.
	 */
	public void startTimer() {
		try {
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerTrigged();
					startTimer();
				}
			}, mResultValueFlashLight);
		} catch (Exception e) {
			Log.e(TAG, "startTimer: " + e.toString());
		}
	}

	/**
	 * Runs on the Timer thread, so every view change is posted to mHandler.
	 */
	private void timerTrigged() {
		// With power off, a tick only resets the LED image and leaves the torch as it is.
		if (!isBtnPowerOn) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					btnLed.setImageResource(R.drawable.led);
				}
			});
		} else {
			try {

				// SOS switches the torch and takes the next delay from sosDelayArray, wrapping to
				// 0 after the last entry. This replaces the dial's delay until the next touch
				// recomputes it.
				if (isSOS) {
					if (!isOn) {
						// MODE SOS
						turnOnFlash();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								btnLed.setImageResource(R.drawable.led_sos);
							}
						});
					} else {
						turnOffFlash();
					}

					isOn = !isOn;
					sosCurrentIndex++;
					if (sosCurrentIndex >= sosDelayArray.length)
						sosCurrentIndex = 0;

					mResultValueFlashLight = sosDelayArray[sosCurrentIndex];

				} else {
					// Blink mode applies to delays from 10 ms up to, but not including, 800 ms.
					// The 800 ms that getAngle gives at the dial's end, and that initEvent sets at
					// start, falls to the else branch, which keeps the torch steadily on.
					if (mResultValueFlashLight >= Constant.MIN_TIMER
							&& mResultValueFlashLight < Constant.MAX_TIMER) {
						// MODE LIGHT
						if (!isOn) {

							turnOnFlash();

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									btnLed
											.setImageResource(R.drawable.led_actived);
								}
							});

						} else {
							turnOffFlash();

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									btnLed.setImageResource(R.drawable.led);
								}
							});
						}

						isOn = !isOn;
					} else {
						// Timer.schedule rejects a negative delay, so any value of 0 or less is
						// raised to 10 ms before the next scheduling.
						if (mResultValueFlashLight <= 0)
							mResultValueFlashLight = Constant.MIN_TIMER;
						turnOnFlash();

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								btnLed.setImageResource(R.drawable.led_actived);
							}
						});
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "timerTrigged: " + e.toString());
			}

		}

	}

	/**
	 * Reuses the cached params instead of re-reading them; its only caller, timerTrigged, wraps it
	 * in a try block whose catch logs exceptions.
	 */
	private void turnOffFlash() {

		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(params);

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				btnLed.setImageResource(R.drawable.led);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initEvent() {
		// When no magnetic field sensor exists, the dialog is shown and pressing OK finishes the
		// activity.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorMagneticField = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		if (sensorMagneticField != null) {
			sensorManager.registerListener(mySensorListener,
					sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
			Log.i("Compass " + TAG, "Registerered Sensor");
		} else {
			DialogNotSupportApp();
			Log.e("Compass " + TAG, "not Registerered Sensor");
		}

		hasFlash = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// Without a camera flash the dialog is shown and no button or dial listeners are attached.
		if (!hasFlash) {
			DialogNotSupportApp();
		} else {
			// Starts the knob image at 70 degrees and the delay at 800 ms, which timerTrigged
			// treats as steady light.
			ivRotateSwitch.setAngle(70);
			mResultValueFlashLight = Constant.MAX_TIMER;

			// Handle event when "Power" Button clicked
			btnPower.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// playSound reads isBtnPowerOn before it is toggled below.
					playSound();

					if (isBtnPowerOn) {
						isBtnPowerOn = false;
						(new Runnable() {
							@Override
							public void run() {
								turnOffFlashAndStopTimer();
							}
						}).run();

						mHandler.post(new Runnable() {

							@Override
							public void run() {
								btnPower
										.setBackgroundResource(R.drawable.btn_selected_power);
								btnLed.setImageResource(R.drawable.led);
							}
						});

					} else {
						isBtnPowerOn = true;

						(new Runnable() {
							@Override
							public void run() {
								turnOnFlash();

							}
						}).run();

						// Turning power off replaced the cancelled Timer in
						// turnOffFlashAndStopTimer, so this scheduling uses a live Timer.
						startTimer();

						btnPower
								.setBackgroundResource(R.drawable.btn_selected_power_actived);
						if (isSOS)
							btnLed.setImageResource(R.drawable.led_sos);
						else
							btnLed.setImageResource(R.drawable.led_actived);
					}
				}
			});

			// Assign onTouch for Rotate Mode Button
			ivRotateSwitch.setOnTouchListener(this);

			// Start Compass

			mySensorListener = new SensorEventListener() {

				public void onSensorChanged(SensorEvent event) {

					// The raw values and the previous vector go into the filter; the output is
					// copied into magnetic so the next event builds on it.
					smoothed = LowPassFilter.filter(event.values, magnetic);
					{
						magnetic[0] = smoothed[0];
						magnetic[1] = smoothed[1];
						magnetic[2] = smoothed[2];

						float x = magnetic[0];
						float y = magnetic[1];
						float z = magnetic[2];

						// testing

						TextView tvX = (TextView) findViewById(R.id.tvX);
						TextView tvY = (TextView) findViewById(R.id.tvY);
						TextView tvZ = (TextView) findViewById(R.id.tvZ);
						TextView tvResult = (TextView) findViewById(R.id.tvResult);

						// Heading in degrees from the X and Y field components, in the range -180
						// to 180.
						float result = (float) Math.atan2(y, x);
						result = (float) (result * 180 / Math.PI);

						tvX.setText("X : " + x);

						tvY.setText("y : " + y);

						tvZ.setText("z : " + z);

						tvResult.setText("Result: " + result);

						// testing

						if(mDefaultScreen == Configuration.ORIENTATION_LANDSCAPE)
						{
							// In landscape, every branch sets 180 - result, so 30 gives 150. In
							// the portrait branches below, 90 - r and 450 - r are equal modulo
							// 360, so -45 gives 495, the same needle position as 135. The int
							// casts drop fractions, and at 0, 90 and -90 the first matching range
							// wins.
							if((int)result>=0 && (int)result<=90)
								ivCompass.setAngle(90 - ((int)result) + 90);
							else if( ((int)result > 90) && ((int)result <= 180))
								ivCompass.setAngle(90 - ((int)result) + 90);
							else if(((int)result >= -180) && ((int)result <= -90))
								ivCompass.setAngle( 90 - ((int)result) +  90);
							else if(((int)result >= -90) && ((int)result <= 0))
								ivCompass.setAngle( 90 - ((int)result) +  90);
						}
						// Portrait
						else
						{
							// < 0 to 90 --> 90  -> 2
							if((int)result>=0 && (int)result<=90)
								ivCompass.setAngle( 90 - ((int)result));
							// > 90 to 180 --> 180  -> 3
							else if( ((int)result > 90) && ((int)result <= 180))
								ivCompass.setAngle(180 - ((int)result) + 270);
							// < -180 to -90 --> 180 -> 4
							else if(((int)result >= -180) && ((int)result <= -90))
								ivCompass.setAngle( 270 - ((int)result) +  180);
							// < -90 to 0 --> 270 -> 1
							else if(((int)result >= -90) && ((int)result <= 0))
								ivCompass.setAngle( 360 - ((int)result) +  90);
						}
					}
				}

				// Accuracy changes are ignored.
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
		}

	}

	/**
	 * Pressing OK finishes the activity. initEvent can call this twice, once for a missing sensor
	 * and once for a missing flash.
	 */
	private void DialogNotSupportApp() {
		new AlertDialog.Builder(this)
				.setTitle("Error")
				.setMessage("Sorry, your device doesn't support Flash light!")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}
						}).show();
	}

	/**
	 * Does nothing until startCamera has set both mCamera and params. It re-reads the parameters
	 * from the camera before switching to torch mode.
	 */
	private void turnOnFlash() {
		if ((mCamera != null) && (params != null)) {
			try {
				params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
			} catch (Exception e) {
				Log.e("###########", "###### TurnOnflash " + e.getMessage());
			}

		}
	}

	/**
	 * The timer is cancelled even when the camera failed to open. A new Timer replaces it because
	 * a cancelled Timer cannot schedule again.
	 */
	protected void turnOffFlashAndStopTimer() {

		if (mCamera != null && params != null) {

			params = mCamera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(params);

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					btnLed.setImageResource(R.drawable.led);
				}
			});

		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = new Timer();
		}
	}

	/**
	 * Each call creates a new MediaPlayer and releases it when playback completes; mp keeps only
	 * the latest one.
	 */
	private void playSound() {
		if (isBtnPowerOn) {
			mp = MediaPlayer.create(this, R.raw.click_on);
		} else {
			mp = MediaPlayer.create(this, R.raw.click_off);
		}

		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	private void playSoundMoveValuesFlash() {
		mp = MediaPlayer.create(this, R.raw.tick);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mp.start();
	}

	/**
	 * Opens the default camera only when none is held, then starts the preview. If getParameters
	 * fails after open, mCamera is set but params stays null, and turnOnFlash then does nothing.
	 */
	private void startCamera() {
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
				params = mCamera.getParameters();
				mCamera.startPreview();
			} catch (RuntimeException ex) {
				Log.e("Camera Error. Failed to Open. Error: ", ex.toString());

			} catch (Exception ex) {

				Log.e("Camera Error. Failed to Open. Error: ", ex.toString());
			}
		}
	}

	/**
	 * Clears the field so that startCamera opens the camera again on the next resume.
	 */
	private void destroyCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	private void initWidget() {
		btnPower = (ImageButton) findViewById(R.id.btnPower);
		ivRotateValue = (ImageView) findViewById(R.id.ivRotate_value);
		btnLed = (ImageButton) findViewById(R.id.btnLed);
		ivCompassBg = (ImageView) findViewById(R.id.ivCompassBg);
		
		ivShadow = (ImageView) findViewById(R.id.ivShadow);
	}

	/**
	 * DOWN and MOVE follow the same rules. getAngle updates the delay as a side effect, angles
	 * from 5 to 15 rotate the knob and select SOS, and angles from 15 to 160 rotate it and select
	 * blink mode; 15 counts as SOS because that test comes first. Returning true keeps the
	 * gesture's move events coming.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Rotate the switch and recalculate the flash delay

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mLastTouchX = event.getX();

			double startAngle = getAngle(event.getX(), event.getY());
			if (startAngle <= Constant.MAX_VALUES_SOS
					&& startAngle >= Constant.MIN_VALUES_SOS) {
				// A touch at 90 degrees, straight below the centre because y grows downward,
				// leaves the knob image at 0.
				ivRotateSwitch.setAngle( ((int)startAngle)  - 90);
				isSOS = true;
			}
			else
			{
				if (startAngle >= Constant.MIN_VALUES_FLASHLIGHT
						&& startAngle <= Constant.MAX_VALUES_FLASHLIGHT) {
					ivRotateSwitch.setAngle( ((int)startAngle)  - 90);
					isSOS = false;
				} else
					isSOS = false;
				
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			float x = event.getX();
			// Horizontal movement since the previous event; a move of more than 3 pixels either
			// way plays the tick sound.
			float dx = x - mLastTouchX;

			currentAngle = getAngle(event.getX(), event.getY());

			if (currentAngle <= Constant.MAX_VALUES_SOS
					&& currentAngle >= Constant.MIN_VALUES_SOS) {
				ivRotateSwitch.setAngle((int) currentAngle - 90);
				isSOS = true;

			} else if (currentAngle >= Constant.MIN_VALUES_FLASHLIGHT
					&& currentAngle <= Constant.MAX_VALUES_FLASHLIGHT) {
				ivRotateSwitch.setAngle((int) currentAngle - 90);
				isSOS = false;
			} else
				isSOS = false;

			mLastTouchX = x;
			if (dx < -3 || dx > 3)
				playSoundMoveValuesFlash();

			break;
		}
		}
		return true;
	}

	/**
	 * Touch angle in degrees around the dial's centre, with y growing downward. Angles above 160
	 * or below -100 become 160, and any angle at or below 5 becomes 8, so the result is always
	 * above 5 and at most 160.
	 */
	private double getAngle(double xTouch, double yTouch) {
		double x = xTouch - (ivRotateSwitch.getWidth() / 2);
		double y = yTouch - (ivRotateSwitch.getHeight() / 2);

		double result = Math.atan2(y, x) * (180 / Math.PI);

		// Calculate Degree Cycle
		// Remove dead zone

		if (result > 160 || result < -100)
			result = 160;

		if (result <= 15 && result <= 5) {
			result = 8;
		}

		// Map the angle (160 -> 15) to a flash delay (10 -> 800 ms)
		double myDelay = (Constant.MAX_VALUES_FLASHLIGHT - result)
				/ (Constant.MAX_VALUES_FLASHLIGHT - Constant.MIN_VALUES_FLASHLIGHT)
				* (Constant.MAX_TIMER - Constant.MIN_TIMER);
		// For example, a result of 160 gives 800 ms and a result of 15 gives 10 ms; 8 gives a
		// negative delay, which becomes 10 ms.
		mResultValueFlashLight = (int) (Constant.MAX_TIMER - myDelay);
		if (mResultValueFlashLight < 0)
			mResultValueFlashLight = Constant.MIN_TIMER;
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Reopens the camera that onPause released, before any flash call.
		startCamera();

		sensorManager.registerListener(mySensorListener, sensorMagneticField,
				SensorManager.SENSOR_DELAY_UI);

		if (isBtnPowerOn) {

			// Stops any running chain first, then sets isOn so that in blink mode the first tick
			// turns the torch off after one delay period.
			turnOffFlashAndStopTimer();
			isOn = true;
			turnOnFlash();

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					btnPower
							.setBackgroundResource(R.drawable.btn_selected_power_actived);
					btnLed.setImageResource(R.drawable.led_actived);
				}
			});

			// With the power off, the power button starts the timer when it is turned back on.
			startTimer();
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		// The torch is switched off while the camera is still open, and only then released.
		turnOffFlashAndStopTimer();
		destroyCamera();

		if (sensorMagneticField != null)
			sensorManager.unregisterListener(mySensorListener);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (sensorMagneticField != null)
			sensorManager.unregisterListener(mySensorListener);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Repeats the onPause shutdown; with the camera already released, only the Timer is
		// replaced.
		turnOffFlashAndStopTimer();
		destroyCamera();
	}
}
