package com.dalnovex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/** What the tests read off the stand-in phone, on real time for the app's timers. */
final class Seen {

    private Seen() {
    }

    /** The torch's flash mode, or null while no camera is open. */
    static String torch(Camera camera) {
        // A camera must be non-null to read; a null camera yields null here rather than throwing.
        return camera == null ? null : camera.getParameters().getFlashMode();
    }

    static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Every value seen within the time given, the main looper idled between looks. */
    static <T> Set<T> within(long millis, Supplier<T> value) throws InterruptedException {
        // A set keeps only which values appeared, not their order or how often.
        Set<T> seen = new HashSet<>();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idled before each look, so changes posted to the main thread show up. A value shown
            // for less than one 5 ms poll can be missed.
            shadowOf(Looper.getMainLooper()).idle();
            seen.add(value.get());
            Thread.sleep(5);
        }
        return seen;
    }
}
