// Stand-in for Android-Image-Cropper's crop screen: one chooser offers the camera or a picked image;
// the image is cropped centred to the asked aspect ratio, written to the cache dir and its file Uri
// returned with RESULT_OK (RESULT_CANCELED when the user backs out or the image can't be read).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Unlike the library's crop screen, no crop window is shown: the largest centred area of the asked
 * ratio is taken without the user choosing it.
 */
public class CropImageActivity extends Activity {

    private static final int PICK_IMAGE = 1;
    private static final int MAX_SIDE = 2048;
    private static final String STATE_CAPTURE = "capture";

    /** Where the camera writes a full-size photo; null when only its thumbnail can be had. */
    private File capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAPTURE);
            capture = path == null ? null : new File(path);
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(pick, null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent()});
        try {
            startActivityForResult(chooser, PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAPTURE, capture == null ? null : capture.getPath());
    }

    private Intent cameraIntent() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = getExternalFilesDir(null);
        if (dir == null) {
            return camera;
        }
        File file = new File(dir, "crop_capture.jpg");
        try {
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, output);
            camera.setClipData(ClipData.newRawUri("", output));
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            file.delete();
            capture = file;
        } catch (RuntimeException e) {
            Log.w("CropImageActivity", "no file provider for the camera; using its thumbnail", e);
        }
        return camera;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        Uri result = null;
        if (resultCode == RESULT_OK) {
            try {
                Bitmap source = load(data);
                if (source != null) {
                    result = save(crop(source));
                }
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                Log.e("CropImageActivity", "could not crop the image", e);
            }
        }
        if (capture != null) {
            capture.delete();
        }
        // A failed read or crop gives RESULT_CANCELED, where the library returns
        // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, result));
        }
        finish();
    }

    private Bitmap load(Intent data) throws IOException {
        Uri picked = data == null ? null : data.getData();
        if (picked != null) {
            return decode(picked);
        }
        if (capture != null && capture.length() > 0) {
            return decode(Uri.fromFile(capture));
        }
        Object thumbnail = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        return thumbnail instanceof Bitmap ? (Bitmap) thumbnail : null;
    }

    /** Decodes at most MAX_SIDE pixels on the long side and turns the image upright by its EXIF tag. */
    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        int degrees = rotation(uri);
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private int rotation(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && in != null) {
                exif = new ExifInterface(in);
            } else if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The largest centred part of the image with the asked aspect ratio (the whole image when none was asked). */
    private Bitmap crop(Bitmap source) {
        int ratioX = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0);
        int ratioY = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
        if (ratioX <= 0 || ratioY <= 0) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if ((long) width * ratioY > (long) height * ratioX) {
            cropWidth = (int) Math.max(1, (long) height * ratioX / ratioY);
        } else {
            cropHeight = (int) Math.max(1, (long) width * ratioY / ratioX);
        }
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private Uri save(Bitmap bitmap) throws IOException {
        String formatName = getIntent().getStringExtra(CropImage.EXTRA_FORMAT);
        Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
        int quality = getIntent().getIntExtra(CropImage.EXTRA_QUALITY, 90);
        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + "." + format.name().toLowerCase(Locale.ROOT));
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(format, quality, stream)) {
                throw new IOException("could not write " + out);
            }
        }
        return Uri.fromFile(out);
    }
}
