package com.qr.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;

/**
 * Stand-in for the QR scanner's CameraManager (com.qr, a camera device): of the camera it only
 * keeps the torch, which it hands on to Android's camera2 CameraManager (the first camera that
 * has a flash). Without such a camera the light calls do nothing.
 */
public class CameraManager {
    private final android.hardware.camera2.CameraManager cameras;

    public CameraManager(Context context) {
        cameras = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void openLight() {
        setTorch(true);
    }

    public void closeLight() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        if (cameras == null) {
            return;
        }
        try {
            for (String id : cameras.getCameraIdList()) {
                Boolean flash = cameras.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameras.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException | IllegalArgumentException e) {
            android.util.Log.w("CameraManager", "torch: " + e);
        }
    }
}
