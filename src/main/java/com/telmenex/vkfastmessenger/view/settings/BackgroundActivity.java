/*
 * Settings screen where the user picks a chat background: a preset drawable from a custom dialog,
 * a color from a picker, a gallery image, a camera photo, or clearing it. Options-menu and
 * context-menu choices both go through isMenuItemSelected. Each choice is written to the injected
 * background prefs, then the image-view applier is re-run so the preview reflects it, and the
 * activity result is set to OK. The nested presenter holds state that the activity reads back
 * after recreation: whether the custom dialog was open and the camera output file.
 */
package com.telmenex.vkfastmessenger.view.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.mediator.IMediator;
import com.telmenex.vkfastmessenger.mediator.IMediatorUser;
import com.telmenex.vkfastmessenger.presenter.BasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenter;
import com.telmenex.vkfastmessenger.presenter.IBasePresenterForMediator;
import com.telmenex.vkfastmessenger.sharedprefs.ISharedPrefsForBackground;
import com.telmenex.vkfastmessenger.utils.BackgroundImageViewApplier;
import com.telmenex.vkfastmessenger.utils.BitmapUtils;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.PathUtil;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.telmenex.vkfastmessenger.view.IBaseView;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.inject.Inject;

/**
 * Uses the nested BackgroundPresenter; getPresenter casts to it, which holds because
 * createPresenter always returns one.
 */
public class BackgroundActivity extends BasePresenterActivity<IBasePresenter> implements IMediatorUser {

    ////////////////////////////////////////////////////////////////
    //                        Constants                           //
    ////////////////////////////////////////////////////////////////
    private static final int CAMERA_REQUEST_CODE = 10;
    /**
     * Request codes let onActivityResult tell camera and gallery results apart; they must stay
     * distinct.
     */
    private static final int GALLERY_REQUEST_CODE = 20;
    /**
     * Matched only in onRequestPermissionsResult for the gallery storage permission.
     */
    private static final int REQUEST_PERMISSION = 1000;


    @Bind(R.id.content_background_current_image_view)
    ImageView currentImageView;
    /**
     * Null until the Dagger injection call in onCreate, so nothing may read it earlier in that
     * method.
     */
    @Inject ISharedPrefsForBackground sharedPrefs;

    /**
     * Built in onCreate once the image view is bound; every background setter calls process on it
     * after writing prefs.
     */
    private BackgroundImageViewApplier backgroundImageViewApplier;
    /**
     * Non-null only while the custom dialog is shown; onDestroy reads it to decide whether to
     * reopen the dialog after recreation.
     */
    private CustomBackgroundDialog customBackgroundDialog;


    ////////////////////////////////////////////////////////////////
    //                      Life-cycle callbacks                  //
    ////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background);
        setToolbarForNotMainActivity(getString(R.string.title_activity_background));
        // Binding must come before the image view is used just below, or currentImageView would
        // still be null.
        ButterKnife.bind(this);
        registerForContextMenu(currentImageView);
        // A plain tap opens the same context menu that a long press does.
        currentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContextMenu(currentImageView);
            }
        });

        // Fills sharedPrefs; it precedes showCustomBackgroundDialog below, which reads the saved
        // drawable id.
        MApplication.getInstance().getDagger2RealComponents().inject(this);

        backgroundImageViewApplier = new BackgroundImageViewApplier(this, currentImageView);
        backgroundImageViewApplier.process();

        // Reopens the dialog after recreation if onDestroy recorded it as open.
        if (!isRealStart() && getPresenter().isCustomBackgroundDialogVisible()) {
            showCustomBackgroundDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // On a configuration change the dialog belongs to the activity being destroyed, so it is
        // dismissed and its open state saved on the presenter for the recreated activity; the flag
        // is taken before dismiss so the reading does not depend on what dismiss triggers.
        if (isChangingConfigurations()) {
            getPresenter().setCustomBackgroundDialogVisible(customBackgroundDialog != null);
            if (customBackgroundDialog != null) {
                customBackgroundDialog.dismiss();
            }
        } else {
            // On a real exit the final choice is logged once; for a drawable background the
            // resource entry name is appended, giving the type's log message, an underscore, then
            // the entry name.
            ISharedPrefsForBackground.BackgroundType backgroundType = sharedPrefs.getBackgroundType();
            String logMessage = backgroundType.toLogMessage();
            if (backgroundType == ISharedPrefsForBackground.BackgroundType.DrawableResId) {
                logMessage += "_" + getResources().getResourceEntryName(sharedPrefs.getBackgroundDrawableResId());
            }
            FirebaseManager.logSettingsBackgroundResult(logMessage);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_background, menu);
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.menu_background_context, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Options and context menus share one handler, so each action behaves the same from either
        // menu.
        return isMenuItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items this screen does not know fall through to the default context-menu handling.
        return isMenuItemSelected(item) || super.onContextItemSelected(item);
    }

    /**
     * Returns false only for ids outside the switch, letting the callers fall back.
     */
    private boolean isMenuItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            case R.id.menu_background_custom_action:
                showCustomBackgroundDialog();
                break;
            case R.id.menu_background_color_action:
                processColorPickerDialog();
                break;
            case R.id.menu_background_gallery_action:
                processGallery();
                break;
            case R.id.menu_background_camera_action:
                // The camera app is asked to write its photo into the presenter's cached file; if
                // no app handles image capture, a toast reports it instead of crashing.
                try {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCameraUriFile()));
                    startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    String message = getResources().getString(R.string.toast_device_does_not_support_camera);
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_background_clear_action:
                setBackgroundClear();
                break;
            default:
                isHandled = false;
        }
        return isHandled;
    }

    /**
     * A new dialog is created on each call, preselecting the saved drawable; keeping it in the
     * field is what lets onDestroy see that it is open.
     */
    private void showCustomBackgroundDialog() {
        customBackgroundDialog = new CustomBackgroundDialog(this, sharedPrefs.getBackgroundDrawableResId());
        customBackgroundDialog.show();
    }

    private void processColorPickerDialog() {
        int defaultColor = sharedPrefs.getBackgroundColor();
        // A stored value of 0 is treated as no saved color, so the picker starts from the app's
        // default background color.
        if (defaultColor == 0) {
            defaultColor = ContextCompat.getColor(this, R.color.background_default);
        }
        // The color is applied only when the positive button is pressed; live selection and the
        // negative button change nothing.
        ColorPickerDialogBuilder
                .with(BackgroundActivity.this)
                .setTitle(getString(R.string.color_picker_dialog_title))
                .initialColor(defaultColor)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton(getString(R.string.color_picker_dialog_ok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        setBackgroundColor(selectedColor);
                    }
                })
                .setNegativeButton(getString(R.string.color_picker_dialog_cancel), null)
                .build()
                .show();
    }


    ////////////////////////////////////////////////////////////////
    //                   Presenter creation                       //
    ////////////////////////////////////////////////////////////////

    @Override
    public IBasePresenter createPresenter() {
        // Must return a BackgroundPresenter, since getPresenter below casts without checking.
        return new BackgroundPresenter();
    }

    @Override
    public BackgroundPresenter getPresenter() {
        return (BackgroundPresenter) super.getPresenter();
    }


    ////////////////////////////////////////////////////////////////
    //                       Backgrounds                          //
    ////////////////////////////////////////////////////////////////

    public void onDismissCustomBackgroundDialog() {
        // Clearing the field marks the dialog closed, so a later configuration change will not
        // reopen it.
        customBackgroundDialog = null;
    }

    public void setCustomBackground(int selectedDrawableResId) {
        // Zero means no drawable was picked, so prefs, preview and result are left untouched.
        if (selectedDrawableResId != 0) {
            setBackgroundDrawableResId(selectedDrawableResId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored; only RESULT_OK is processed.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == CAMERA_REQUEST_CODE) {
                    // The camera app may return OK without writing the file, in which case nothing
                    // is changed.
                    if (getCameraUriFile().exists()) {
                        Bitmap photo;
                        try  {
                            // A full-size photo can exhaust memory; OutOfMemoryError is caught
                            // separately because it is not an IOException.
                            photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(getCameraUriFile()));
                        }  catch (OutOfMemoryError e) {
                            MApplication.toast(R.string.toast_failed_to_take_a_picture);
                            ThrowableManager.process(e);
                            return;
                        }

                        // The rotated bitmap itself is not stored; a null result only aborts the
                        // change, and what is saved is the file URI.
                        Bitmap adjustedBitmap = BitmapUtils.adjustOrientation(getCameraUriFile().getAbsolutePath(), photo);
                        if (adjustedBitmap == null) {
                            MApplication.toast(R.string.toast_failed_to_take_a_picture);
                            ThrowableManager.process(new RuntimeException("Failed to take a pic from the camera"));
                            return;
                        }

                        Uri uri = Uri.fromFile(getCameraUriFile());
                        setBackgroundUri(uri);
                    }
                } else if (requestCode == GALLERY_REQUEST_CODE) {
                    // An IOException from decoding the picked image is handled by the outer catch
                    // shared with the camera branch.
                    Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());

                    Bitmap adjustedBitmap;
                    try {
                        // Resolving the content URI to a file path may throw URISyntaxException,
                        // handled here with the same toast.
                        adjustedBitmap = BitmapUtils.adjustOrientation(PathUtil.getPath(this, data.getData()), photo);
                    } catch (URISyntaxException e) {
                        MApplication.toast(R.string.toast_failed_to_take_a_picture);
                        ThrowableManager.process(e);
                        return;
                    }

                    if (adjustedBitmap == null) {
                        MApplication.toast(R.string.toast_failed_to_take_a_picture);
                        ThrowableManager.process(new RuntimeException("Failed to take a pic from the gallery"));
                        return;
                    }

                    // Saves the picker's content URI, not a copy of the image.
                    setBackgroundUri(data.getData());
                }
            } catch (IOException e) {
                MApplication.toast(R.string.toast_failed_to_take_a_picture);
                ThrowableManager.process(e);
            }
        }
    }

    /**
     * Each background setter follows the same order: write prefs, re-run the applier so the
     * preview matches, then set RESULT_OK so the caller knows the background changed.
     */
    private void setBackgroundClear() {
        sharedPrefs.clearBackground();
        backgroundImageViewApplier.process();
        setResult(Activity.RESULT_OK);
    }

    private void setBackgroundUri(Uri uri) {
        sharedPrefs.setBackgroundUri(uri);
        backgroundImageViewApplier.process();
        setResult(Activity.RESULT_OK);
    }

    private void setBackgroundColor(int selectedColor) {
        sharedPrefs.setBackgroundColor(selectedColor);
        backgroundImageViewApplier.process();
        setResult(Activity.RESULT_OK);
    }

    private void setBackgroundDrawableResId(@DrawableRes int selectedDrawableResId) {
        sharedPrefs.setBackgroundDrawableResId(selectedDrawableResId);
        backgroundImageViewApplier.process();
        setResult(Activity.RESULT_OK);
    }

    /**
     * The presenter caches the file, so the path handed to the camera and the one read back in
     * onActivityResult are the same.
     */
    private File getCameraUriFile() {
        return getPresenter().getCameraUriFile(getExternalCacheDir());
    }


    ////////////////////////////////////////////////////////////////
    //                         Gallery                            //
    ////////////////////////////////////////////////////////////////

    private void processGallery() {
        // Runtime permission requests exist only from Android M; on older versions the gallery is
        // opened directly.
        Boolean runtimePermissionsSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        Boolean permissionNotGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (runtimePermissionsSupported && permissionNotGranted) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            startGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGallery();
            } else {
                MApplication.toast(R.string.toast_no_permission);
            }
        }
    }

    private void startGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to image content of any format.
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, GALLERY_REQUEST_CODE);
    }


    ////////////////////////////////////////////////////////////////
    //                         Presenter                          //
    ////////////////////////////////////////////////////////////////

    public static class BackgroundPresenter extends BasePresenter implements IMediatorUser, IBasePresenterForMediator {
        /**
         * Set in onDestroy during configuration changes and read back in onCreate to reopen the
         * custom dialog.
         */
        private boolean customBackgroundDialogVisible;
        /**
         * Created lazily by getCameraUriFile and then reused.
         */
        private File cameraUriFile;

        public void setCustomBackgroundDialogVisible(boolean isVisible) {
            customBackgroundDialogVisible = isVisible;
        }

        public boolean isCustomBackgroundDialogVisible() {
            return customBackgroundDialogVisible;
        }

        @Override
        protected IMediator.Tag getMediatorTag() {
            // Identifies this presenter to the mediator.
            return IMediator.Tag.BACKGROUND_PRESENTER;
        }

        @Override
        protected void dagger2Inject() {
            // Dagger injection here fills the presenter's mediator dependency through its members
            // injector.
            MApplication.getInstance().getDagger2RealComponents().inject(this);
        }

        @Override
        protected IBaseView getCastedView() {
            return getView();
        }

        /**
         * Only the first call's cacheDir is used; later calls return the cached file and ignore
         * the argument, e.g. a second call with another directory still yields the first
         * directory's photo_background.jpg.
         */
        File getCameraUriFile(File cacheDir) {
            if (cameraUriFile == null) {
                cameraUriFile = new File(cacheDir, "photo_background.jpg");
            }
            return cameraUriFile;
        }
    }
}
