package com.galnotor.flashalerts;

import android.hardware.Camera;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera shadow that records each flash mode the app sets and each release it makes, across all cameras.
 */
@Implements(Camera.class)
public class FlashRecorder extends ShadowCamera {
    static final List<String> flashModes = new ArrayList<String>();
    static int releases;
    /** When set, turning the flash on or off throws it, as a busy or broken flash does. */
    static RuntimeException failure;

    static void reset() {
        flashModes.clear();
        releases = 0;
    }

    @Implementation
    @Override
    protected void setParameters(Camera.Parameters parameters) {
        if (failure != null) {
            throw failure;
        }
        super.setParameters(parameters);
        flashModes.add(parameters.getFlashMode());
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        // A dropped camera's finalizer releases it too; only the app's releases, on the main thread, count.
        if (Looper.getMainLooper().isCurrentThread()) {
            releases++;
        }
    }
}
