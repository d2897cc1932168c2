// Stand-in for the image picker library (dev.ronnie.github.imagepicker), which no registry here
// serves: lets the user pick an image through the system's content picker and calls back with it.
package dev.ronnie.github.imagepicker;

import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImagePicker {

    private final ActivityResultLauncher<String> launcher;
    private Function1<ImageResult<? extends Uri>, Unit> callback;

    /**
     * Registers with the activity, so it is made in onCreate like any result launcher.
     */
    public ImagePicker(ComponentActivity activity) {
        launcher = activity.registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (callback == null) return;
            callback.invoke(uri != null ? new ImageResult.Success<>(uri)
                    : new ImageResult.Failure<>("No image selected"));
        });
    }

    public void pickFromStorage(Function1<ImageResult<? extends Uri>, Unit> callback) {
        this.callback = callback;
        launcher.launch("image/*");
    }
}
