/*
 * Lets the user pick one image, shrinks it to a 960 by 960 bitmap with Glide, uploads it as a PNG,
 * and then either publishes it to a gallery with a description or asks the server to delete it. A
 * pick goes through onSelectAddPhotoButtonClick to processImage or imageCallBack, then to
 * uploadBitmap, whose successful response calls doBitmapWork to show the server copy and wire the
 * delete, close and send buttons; those buttons call requestToServer. The fields are shared across
 * these steps: login_name is set in onCreate, msg holds the uploaded file name, and title and
 * listtext are filled just before publishing and read when the request body is built. A
 * ProgressHelper wait dialog opens and closes around each network step. Leaving by back takes two
 * presses within two seconds and sends a delete request for the last uploaded file.
 */
package ru.calbero.wallpapers.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.color.DynamicColors;

import dev.ronnie.github.imagepicker.ImagePicker;
import dev.ronnie.github.imagepicker.ImageResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbero.wallpapers.R;
import ru.calbero.wallpapers.databinding.ActivityAddBinding;
import ru.calbero.wallpapers.util.AppController;
import ru.calbero.wallpapers.util.ProgressHelper;
import ru.calbero.wallpapers.util.RequestPermissionHandler;
import ru.calbero.wallpapers.util.VolleyMultipartRequest;

public class AddActivity extends AppCompatActivity {
    static {
        // Lets vector drawable resources, such as the empty image placeholder, be inflated through
        // the compat loaders on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RequestPermissionHandler mRequestPermissionHandler;
    /**
     * msg is the file name the server returned for the last successful upload, and screenName is
     * the full image URL built from it; title is only set when publishing.
     */
    private String screenName, msg, login_name, title;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private Button btnSend, btnClose, btnView;
    private EditText desc;
    private TextView selectScreen;
    /**
     * Starts empty rather than null, so delete requests made before any publish send an empty
     * description.
     */
    private String listtext = "";
    private ImageButton imgBtn, imgDelete;
    private AlertDialog alert;
    private ImagePicker imagePicker;

    /**
     * Used below API 33; permissions() chooses between this list and the next one.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    public static String[] permissions_33 = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES
    };

    /**
     * Replaced on each close or send click, so only the last confirmation dialog is held here and
     * in alert.
     */
    AlertDialog.Builder builder;

    /**
     * Runs only after uploadBitmap gets a success response. A null bitmap does nothing, and the
     * bitmap is only null-checked, never drawn. A missing package name throws
     * NameNotFoundException, which uploadBitmap catches and logs.
     */
    private void doBitmapWork(String uploadImageUrl, @Nullable Bitmap result, String image_uploaded) throws PackageManager.NameNotFoundException {
        if (result != null) {
            String versionName = this.getPackageManager()
                    .getPackageInfo(this
                            .getPackageName(), 0).versionName;

            final CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(this);
            circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent),
                    ContextCompat.getColor(this, R.color.gray), ContextCompat.getColor(this, R.color.colorPrimary));
            circularProgressDrawable.setCenterRadius(30f);
            circularProgressDrawable.setStrokeWidth(5f);
            circularProgressDrawable.start();

            // Shows the uploaded copy fetched from the server rather than the local bitmap; the
            // path login_name/image_uploaded matches the uploadImageUrl that uploadBitmap built.
            Glide.with(this)
                    .load("https://msg.app-host.example/api/" + login_name + File.separator + image_uploaded)
                    .placeholder(circularProgressDrawable)
                    .into(new DrawableImageViewTarget(imgBtn));
            // Switches from the pick state to the uploaded state: the description field, send,
            // close and delete buttons appear.
            selectScreen.setVisibility(View.GONE);
            desc.setVisibility(View.VISIBLE);
            btnSend.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);

            // Restores the pick state and asks the server to delete the file. The delete request
            // sends the bare file name as send_screen. msg is not cleared, so a later double back
            // press sends the same delete again.
            imgDelete.setOnClickListener(view -> {
                ProgressHelper.showDialog(AddActivity.this, getString(R.string.please_wait));
                imgBtn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.outline_image_24));
                imgDelete.setVisibility(View.GONE);
                selectScreen.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
                String deleteUrl = "https://app-host.example/apps/dvclient.php?op=14&api=delete";
                requestToServer(deleteUrl, image_uploaded);
                btnView.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);
            });

            // The wait dialog shown here stays up behind the confirmation. The negative button and
            // a cancel by back or an outside tap close it, and the positive path relies on finish
            // and onDestroy to do so.
            btnClose.setOnClickListener(view -> {
                ProgressHelper.showDialog(AddActivity.this, getString(R.string.please_wait));
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.warning_message));
                builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
                    String deleteUrl = "https://app-host.example/apps/dvclient.php?op=14&api=delete";
                    requestToServer(deleteUrl, image_uploaded);
                    dialogInterface.dismiss();
                    finish();
                });
                builder.setNegativeButton(getString(R.string.no), (dialogInterface, which) -> {
                    ProgressHelper.dismissDialog();
                    dialogInterface.dismiss();
                });
                builder.setOnCancelListener(dialogInterface -> ProgressHelper.dismissDialog());
                alert = builder.create();
                alert.show();
            });

            // Publishing needs a confirmation. OK builds the description and title and posts the
            // full image URL; No or a cancel only closes the wait dialog.
            btnSend.setOnClickListener(view -> {
                ProgressHelper.showDialog(AddActivity.this, getString(R.string.please_wait));
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.warning));
                builder.setMessage(getString(R.string.check_message));
                builder.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    // A wait dialog is shown again before the publish request; the requestToServer
                    // callbacks close it.
                    ProgressHelper.showDialog(AddActivity.this, getString(R.string.please_wait));
                    // title and listtext must be set before the request is queued, because
                    // getParams reads these fields when Volley builds the body.
                    listtext = desc.getText().toString();
                    // nextInt(1000, 100000) yields 1000 to 99999, giving a title such as "Обои
                    // #4821".
                    title = "Обои #" + ThreadLocalRandom.current().nextInt(1000, 100000);
                    // Appends the title and a bracketed url tag with the app name and version; for
                    // text "Sea" the description becomes "Sea", a newline, the title, a newline,
                    // then the tag line.
                    listtext += "\n" + title + "\nЗагружено из приложения [url=https://app-host.example/android/4]" + getString(R.string.app_name) + " v." + versionName + "[/url]";
                    // Unlike the delete calls, this passes the full image URL as send_screen; this
                    // exact URL string is what the response handler compares against to decide
                    // whether to finish.
                    requestToServer("https://app-host.example/apps/dvclient.php?op=15&api=upload", uploadImageUrl);
                });
                builder.setNegativeButton(getString(R.string.no), (dialogInterface, which) -> {
                    ProgressHelper.dismissDialog();
                    dialogInterface.dismiss();
                });
                builder.setOnCancelListener(dialogInterface -> ProgressHelper.dismissDialog());
                alert = builder.create();
                alert.show();
            });
        }
    }

    /**
     * Posts form fields to the given URL. A null or empty screen only shows an error toast and
     * closes the wait dialog. Only a successful response from the publish URL closes the activity;
     * delete responses only show a toast.
     */
    private void requestToServer(String url, String screen) {
        if (screen == null || screen.isEmpty()) {
            ProgressHelper.dismissDialog();
            Toast.makeText(this, getString(R.string.gallery_error), Toast.LENGTH_SHORT).show();
            return;
        }

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    Log.w("SmartFons", "RESPONSE: " + response);

                    try {
                        // Парсим JSON-ответ
                        JSONObject jsonResult = new JSONObject(response);
                        // A missing file_link or error key throws JSONException, which is only
                        // logged, so the user then sees no toast.
                        String resultMess = jsonResult.getString("file_link");
                        // org.json also accepts the strings "true" and "false" here, so both
                        // boolean and string forms of error parse.
                        boolean isError = jsonResult.getBoolean("error");

                        if (!isError) {
                            Toast.makeText(AddActivity.this, getString(R.string.success_image), Toast.LENGTH_LONG).show();
                            if (url.equals("https://app-host.example/apps/dvclient.php?op=15&api=upload")) finish();
                        } else {
                            // On a server error, file_link carries the message that is shown.
                            Toast.makeText(AddActivity.this, resultMess, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Log.e("SmartFons", "JSON parsing error: " + e.getMessage());
                    } finally {
                        // Closes the wait dialog after any parsed or unparsed response. Network
                        // errors close it below.
                        ProgressHelper.dismissDialog();
                    }
                },
                error -> {
                    error.printStackTrace();
                    ProgressHelper.dismissDialog();
                    Toast.makeText(AddActivity.this, getString(R.string.error_loading_data), Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when the request is sent, so title and listtext reflect their values at
                // that moment; screen and login_name are fixed for this request.
                Map<String, String> params = new HashMap<>();
                params.put("send_user", "Bot");
                params.put("send_razdel", "gallery");
                params.put("send_category", "8");
                params.put("send_title", title != null ? title : "Без названия");
                params.put("send_desc", listtext != null ? listtext : "Без описания");
                params.put("send_screen", screen);
                params.put("send_id", login_name);
                return params;
            }
        };

        // Disables caching so a repeated publish or delete of the same file always reaches the
        // server.
        postRequest.setShouldCache(false); // Отключаем кэширование
        AppController.getInstance().addToRequestQueue(postRequest); // Добавляем в очередь
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Combines a fixed prefix with ANDROID_ID into a per-device name. It is used as the upload
        // folder, the send_id field and the key of the view page, so it must be set before any
        // button can be pressed.
        login_name = "_videos_" + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        mRequestPermissionHandler = new RequestPermissionHandler();
        handlePerm();

        // Applied before the layout is inflated so the dynamic color theme affects the inflated
        // views.
        DynamicColors.applyToActivityIfAvailable(this);
        super.onCreate(savedInstanceState);

        ActivityAddBinding binding;
        try {
            // If inflation fails, the activity shows a toast and finishes; return stops the view
            // fields being used while still null.
            binding = ActivityAddBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
        } catch (Exception e) {
            Log.e("SmartFons", "Failed to inflate binding", e);
            Toast.makeText(this, "Ошибка загрузки интерфейса", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setSupportActionBar(binding.toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getString(R.string.add_pic));

        imgBtn = binding.imgBtn;
        // Only the picker controls show at first; the description, send and close stay hidden
        // until doBitmapWork reveals them after an upload.
        binding.desc.setVisibility(View.GONE);
        desc = binding.desc;
        selectScreen = binding.screenText;
        btnClose = binding.dismiss;
        btnSend = binding.save;
        btnView = binding.view;
        imgDelete = binding.imgDelete;

        btnSend.setVisibility(View.GONE);
        btnClose.setVisibility(View.GONE);

        // Used only below API 32, where the system photo picker path is not taken.
        imagePicker = new ImagePicker(this);

        imgBtn.setOnClickListener(v -> onSelectAddPhotoButtonClick());
        selectScreen.setOnClickListener(v -> onSelectAddPhotoButtonClick());

        // Opens the web page keyed by login_name in an external app; a failure to start it, such
        // as no browser, is ignored silently.
        btnView.setOnClickListener(view -> {
            String webpageUrl = "https://app-host.example/apps/dvclient.php?op=18&u="+login_name;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webpageUrl));
            try {
                startActivity(intent);
            } catch (Throwable throwable) {
            }
        });

        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A second press within two seconds of the first exits; for example, 1.5 s later
                // exits, while 2.5 s later only shows the toast again.
                if (doubleBackToExitPressedOnce) {
                    if (msg != null && !msg.isEmpty()) {
                        // Removes the uploaded file on exit; msg stays null until an upload
                        // succeeds, so nothing is sent before that.
                        requestToServer("https://app-host.example/apps/dvclient.php?op=14&api=delete", msg);
                    }
                    
                    finish();
                    return; // Закрываем активность
                }

                doubleBackToExitPressedOnce = true;
                Toast.makeText(AddActivity.this, getString(R.string.press_twice), Toast.LENGTH_SHORT).show();

                // Сбрасываем флаг через 2 секунды
                new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback); // Регистрируем callback
    }

    /**
     * On API 32 (S_V2) and above, uses the system photo picker limited to images; below that, uses
     * ImagePicker with the same Glide pipeline.
     */
    private void onSelectAddPhotoButtonClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
        } else {
            imagePicker.pickFromStorage(imageCallBack());
        }
    }

    /**
     * Handles ImagePicker results and mirrors processImage. Any result that is not Success is
     * treated as Failure and its error text is toasted. It returns null because a Kotlin
     * Unit-returning function can return null from Java.
     */
    private Function1<ImageResult<? extends Uri>, Unit> imageCallBack() {
        return result -> {
            if (result instanceof ImageResult.Success) {
                Uri uri = ((ImageResult.Success<? extends Uri>) result).getValue();

                ProgressHelper.showDialog(AddActivity.this, getString(R.string.please_wait));
                Glide.with(AddActivity.this)
                        .asBitmap()
                        .load(uri)
                        .override(960, 960) // Уменьшаем изображение заранее
                        .centerCrop()
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                uploadBitmap(bitmap, login_name, uri);
                                // uploadBitmap only queues the request, so this closes the wait
                                // dialog before the upload response arrives.
                                ProgressHelper.dismissDialog();
                            }
                        });
            } else {
                ImageResult.Failure<? extends Uri> failure = (ImageResult.Failure<? extends Uri>) result;
                Toast.makeText(AddActivity.this, failure.getErrorString(), Toast.LENGTH_LONG).show();
            }
            return null;
        };
    }

    @Override
    public void onDestroy() {
        // Освобождаем ресурсы и предотвращаем утечки
        if (ProgressHelper.isDialogVisible()) {
            ProgressHelper.dismissDialog();
        }
        
        super.onDestroy();
    }

    /**
     * onStop, onResume, onStart and onPause only call through to the superclass.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Asks for the storage or media permission chosen by permissions(), with request code 123.
     * Granting does nothing further, and refusing only shows a toast; picking still proceeds
     * either way.
     */
    private void handlePerm() {
        mRequestPermissionHandler.requestPermission(this, permissions(), 123,
                new RequestPermissionHandler.RequestPermissionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailed() {
                Toast.makeText(AddActivity.this, getString(R.string.no_perm),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so RequestPermissionHandler can call onSuccess or onFailed for the
        // request made in handlePerm.
        mRequestPermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * API 33 (TIRAMISU) and above get READ_MEDIA_IMAGES; older versions get the read and write
     * external storage pair.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = permissions_33;
        } else {
            p = permissions;
        }
        return p;
    }

    byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect; a 960 by 960 bitmap is sent at
        // full resolution.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Sends the bitmap as a multipart POST with the device name. On a success response it records
     * the returned file name in msg, builds screenName from it and calls doBitmapWork. On an error
     * response it shows the server text; on a network failure it shows a generic error.
     */
    void uploadBitmap(final Bitmap bitmap, String name, Uri imageUri) {
        // Создаем запрос к серверу
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
        "https://app-host.example/apps/dvclient.php?op=14&api=upload",
                response -> {
                    ProgressHelper.dismissDialog();

                    try {
                        // error is read as a string and compared with "false"; a JSON boolean
                        // false also reads as "false" here.
                        JSONObject obj = new JSONObject(new String(response.data));
                        // On failure the link holds the server's error text and is shown in the
                        // toast; msg keeps naming the last uploaded file.
                        String link = obj.getString("file_link"); // Ссылка
                        String errors = obj.getString("error"); // Ошибка

                        if ("false".equals(errors)) {
                            msg = link;
                            Toast.makeText(AddActivity.this, getString(R.string.success_image), Toast.LENGTH_SHORT).show();
                            // Формируем ссылку на изображение
                            screenName = "https://msg.app-host.example/api/" + name + File.separator + msg ;

                            doBitmapWork(screenName, bitmap, msg);
                        } else {
                            Toast.makeText(AddActivity.this, link, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException | PackageManager.NameNotFoundException e) {
                        Log.e("UploadError", "Error parsing response", e);
                    }
                },
                error -> {
                    ProgressHelper.dismissDialog();
                    Log.e("UploadError", "Error uploading image", error);
                    Toast.makeText(AddActivity.this, getString(R.string.error_loading_data), Toast.LENGTH_LONG).show();
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // name is the login_name passed in, which also becomes the folder in the image URL
                // built on success.
                params.put("name", name); // Имя пользователя

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part is named from the current millisecond count, such as a 13-digit number
                // followed by .png, so two uploads in different milliseconds get different names.
                long imagename = System.currentTimeMillis(); // Имя файла
                params.put("pic", new DataPart(imagename + ".png", getFileDataFromDrawable(bitmap)));
                return params;
            }
        };
        // Goes through the shared AppController queue, as requestToServer does.
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest);
    }

    /**
     * Handles photo picker results with the same scaling and upload steps as imageCallBack.
     */
    private void processImage(Uri imageUri) {
        ProgressHelper.showDialog(AddActivity.this, getString(R.string.please_wait));
        Glide.with(AddActivity.this)
                .asBitmap()
                .load(imageUri)
                .override(960, 960) // Уменьшаем изображение заранее
                .centerCrop()
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(@NonNull final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        uploadBitmap(bitmap, login_name, imageUri);
                        ProgressHelper.dismissDialog();
                    }
                });
    }


    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed; the Activity Result API requires it before the activity reaches STARTED. The
     * uri is null when the user closes the picker without choosing.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (uri != null) {
                    processImage(uri);
                } else {
                    Toast.makeText(this, getString(R.string.gallery_error), Toast.LENGTH_SHORT).show();
                }
            });

}
