package com.qr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obdera.chinaacc.phone.R;
import com.qr.camera.CameraManager;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the QR scanner screen (com.qr, ZXing's capture screen copied into the app; a
 * camera device). There is no camera preview: it decodes a still image with ZXing core, the
 * image given as the intent's data or, without one, picked by the user, and hands the code to
 * handleDecode as the scanner does. By default handleDecode returns the text to the caller
 * (RESULT_OK, extra "result") and closes.
 */
public class CaptureActivity extends Activity {
    private static final int PICK_IMAGE = 0x0051;

    protected CameraManager cameraManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview = (ImageView) findViewById(R.id.capture_preview);
        cameraManager = new CameraManager(this);
        Uri image = getIntent().getData();
        if (image != null) {
            scan(image);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            scan(data.getData());
        }
    }

    /** Decodes the image after the screen is up, on the main thread, as the scanner's handler does. */
    private void scan(final Uri image) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = load(image);
                Result result = bitmap == null ? null : decode(bitmap);
                if (bitmap != null) {
                    preview.setImageBitmap(bitmap);
                }
                if (result != null) {
                    handleDecode(result, bitmap);
                } else {
                    Toast.makeText(CaptureActivity.this, R.string.capture_no_code, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private Bitmap load(Uri image) {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private static Result decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** The scanner's answer: the decoded text goes back to the caller. */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        Intent data = new Intent();
        data.putExtra("result", rawResult.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
