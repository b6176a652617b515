/*
 * Keeps the list of photos attached to one movement and mirrors it as thumbnails. A capture starts
 * in takePhotoFromCamera or takePhotoFromGallery, which either launch the picker at once or ask
 * for the permission first. The result and permission callbacks then call back into the dispatch
 * and attend methods, which store the image under a fresh name in the temporary folder and add it
 * to the list. setPhotoViews must run before anything that redraws thumbnails, and getPhotoNames
 * gives the names to store with the movement.
 */
package mic.app.gastosdiarios_clasico.files;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.models.ModelPhoto;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;

/**
 * Photos of a movement from the camera (permission 1003, result 1001) or the gallery (1004,
 * 1002). New ones wait in the temporary folder until saveTempPhotos moves them to the photos
 * folder. Thumbnails go into the host's layoutPhotos. A Fragment host gets its results through a
 * headless child fragment.
 */
public class CapturePhotos {

    private static final String TAG = "CAPTURE_PHOTOS";
    private final Context context;
    private final Activity activity;
    private final Fragment fragment;
    private final File folderTemporary;
    private final File folderPhotos;
    /**
     * Holds names only; whether a file lies in the temporary or the photos folder is decided when
     * it is read.
     */
    private final List<ModelPhoto> photos = new ArrayList<>();
    private LinearLayout layoutPhotos;
    /**
     * Set before the camera starts and read back when its result arrives; the camera app writes
     * the picture straight into this file.
     */
    private File cameraFile;

    public CapturePhotos(Activity activity) {
        this(activity, null);
    }

    public CapturePhotos(Context context, Fragment fragment) {
        this.context = context;
        this.activity = (Activity) context;
        this.fragment = fragment;
        folderTemporary = FileManager.getFolder(context, FileManager.FOLDER_TEMPORARY);
        folderPhotos = FileManager.getFolder(context, FileManager.FOLDER_PHOTOS);
    }

    public void setPhotoViews(View root) {
        layoutPhotos = root.findViewById(R.id.layoutPhotos);
    }

    public void takePhotoFromCamera() {
        if (isGranted(Manifest.permission.CAMERA)) dispatchIntentCamera();
        else requestPermission(Manifest.permission.CAMERA, 1003);
    }

    public void takePhotoFromGallery() {
        // From TIRAMISU on, image reads need READ_MEDIA_IMAGES; before it, READ_EXTERNAL_STORAGE
        // is asked for.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (isGranted(permission)) dispatchIntentGallery();
        else requestPermission(permission, 1004);
    }

    public void dispatchIntentCamera() {
        Log.i(TAG, "dispatchIntentCamera()");
        cameraFile = new File(folderTemporary, newName());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI for the file through FileManager.AUTHORITY, and the
        // write grant lets it fill that file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, FileManager.AUTHORITY, cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startForResult(intent, 1001);
    }

    public void dispatchIntentGallery() {
        Log.i(TAG, "dispatchIntentGallery()");
        startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1002);
    }

    public void attendImageFromCamera() {
        addPhoto(cameraFile.getName());
    }

    public void attendImageFromGallery(Intent data) {
        File file = new File(folderTemporary, newName());
        try {
            // The picked image is copied rather than referenced, so the movement keeps its own
            // file under a new name.
            FileManager.copy(context.getContentResolver().openInputStream(data.getData()), file);
            addPhoto(file.getName());
        } catch (IOException e) {
            Log.i(TAG, "Error: " + e.getMessage());
        }
    }

    public void setPhotos(List<ModelPhoto> list) {
        // The list is refilled in place, so later additions do not touch the caller's list.
        photos.clear();
        photos.addAll(list);
    }

    public void loadPhotos() {
        layoutPhotos.removeAllViews();
        // 72 dp in pixels: at a density of 2.0, each thumbnail is 144 by 144.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        for (ModelPhoto photo : photos) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(getThumbnail(getFile(photo)));
            layoutPhotos.addView(imageView, new LinearLayout.LayoutParams(size, size));
        }
    }

    public void saveTempPhotos() {
        for (ModelPhoto photo : photos) {
            File temporary = new File(folderTemporary, photo.getName());
            // Only photos still in the temporary folder move. Photos loaded through setPhotos
            // already live in the photos folder and are skipped. The rename result is only logged.
            if (temporary.exists()) {
                Log.i(TAG, "saved " + photo.getName() + ": " + temporary.renameTo(new File(folderPhotos, photo.getName())));
            }
        }
    }

    /**
     * The names joined by ",", the separator Functions.stringToList splits on.
     */
    public String getPhotoNames() {
        List<String> names = new ArrayList<>();
        for (ModelPhoto photo : photos) names.add(photo.getName());
        // An empty list gives an empty string.
        return String.join(",", names);
    }

    public void clearPhotos() {
        photos.clear();
        // Only the list and the thumbnails are cleared; the files stay on disk.
        loadPhotos();
    }

    private void addPhoto(String name) {
        photos.add(new ModelPhoto(name));
        loadPhotos();
    }

    private File getFile(ModelPhoto photo) {
        File temporary = new File(folderTemporary, photo.getName());
        // The temporary copy wins, so an unsaved photo shows even when a saved file has the same
        // name.
        return temporary.exists() ? temporary : new File(folderPhotos, photo.getName());
    }

    private Bitmap getThumbnail(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The first decode reads only the size, so a sampling factor can be chosen before any
        // pixels are loaded. A 4000 by 3000 picture gives 4000 / 256 = 15, which the decoder
        // rounds down to the power of two 8, loading 500 by 375. Images under 512 pixels on the
        // long side load at full size. A missing file reports -1, which also gives 1; the second
        // decode then returns null and the thumbnail stays blank.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private String newName() {
        // Milliseconds in the name keep two quick captures from sharing a file.
        return "photo_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission(String permission, int requestCode) {
        // A Fragment host routes the request through its child ResultFragment, so the answer
        // reaches that child's onRequestPermissionsResult.
        if (fragment != null) getResultFragment().requestPermissions(new String[]{permission}, requestCode);
        else ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    private void startForResult(Intent intent, int requestCode) {
        if (fragment != null) getResultFragment().startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    private ResultFragment getResultFragment() {
        FragmentManager manager = fragment.getChildFragmentManager();
        ResultFragment resultFragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
            // commitNow attaches the child at once, since requestPermissions and
            // startActivityForResult need a fragment that is already added.
            manager.beginTransaction().add(resultFragment, TAG).commitNow();
        }
        // Re-pointed on every call, so a child found by tag answers the CapturePhotos that made
        // the latest request.
        resultFragment.capture = this;
        return resultFragment;
    }

    /**
     * Headless child of the Fragment host: answers its results and permissions as
     * ActivityEditRecords does for itself.
     */
    public static class ResultFragment extends Fragment {

        private CapturePhotos capture;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled camera or gallery returns another result code and adds nothing.
            if (resultCode == Activity.RESULT_OK && requestCode == 1001) capture.attendImageFromCamera();
            if (resultCode == Activity.RESULT_OK && requestCode == 1002) capture.attendImageFromGallery(data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // 1003 is the camera request; any other code arriving here is taken as the gallery
            // one.
            boolean camera = requestCode == 1003;
            // A denial shows the permission dialog for the matching source; a grant launches the
            // camera or the gallery at once.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                new CustomDialog(requireActivity()).showDialogPermission(camera ? CustomDialog.PERMISSION_CAMERA : CustomDialog.PERMISSION_GALLERY);
            } else if (camera) {
                capture.dispatchIntentCamera();
            } else {
                capture.dispatchIntentGallery();
            }
        }
    }
}
