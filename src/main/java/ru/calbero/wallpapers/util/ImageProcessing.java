package ru.calbero.wallpapers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageProcessing {

    private ImageProcessing() {
    }

    /**
     * Writes the bitmap that the view shows to the cache's images folder (see xml/provider_path)
     * and returns its content URI from the app's FileProvider; null when the view shows no bitmap
     * or the file cannot be written.
     */
    public static Uri getLocalBitmapUri(ImageView imageView, Context context) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "images");
        // A timestamped name gives each call a new file; nothing here deletes older ones.
        File file = new File(dir, "wallpaper_" + System.currentTimeMillis() + ".png");
        // FileOutputStream fails if the folder is missing, so it is created first.
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SmartFons", "Ошибка сохранения изображения: " + e.getMessage(), e);
            return null;
        }
        // The authority must equal the provider's android:authorities in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
