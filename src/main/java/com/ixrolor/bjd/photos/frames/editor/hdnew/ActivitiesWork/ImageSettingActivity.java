/*
 * Lets the user lay cropped photos over a full-screen frame picture and save the composed result.
 * onCreate shows a randomly chosen frame, scaled to the screen, in both bgImageView and
 * canvasImage, and keeps it in frameBgBitmap. Camera and gallery picks both pass through
 * CropRotateImageActivity (request 202), whose output file is loaded asynchronously and added to
 * canvasImage as a draggable overlay, recorded in the static replaceMap. Request 4 swaps the
 * frame. Saving brings bgImageView to the front and snapshots canvasLayout's drawing cache. Static
 * view fields let showvisible and showInvisible change the z-order without an instance.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.ActivitiesWork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrolor.bjd.photos.frames.editor.hdnew.Constants.Constant;
import com.ixrolor.bjd.photos.frames.editor.hdnew.Constants.SaveImageToStorage;
import com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary.CropRotateImageActivity;
import com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary.MenuActivityHelper;
import com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary.PhotoConstant;
import com.ixrolor.bjd.photos.frames.editor.hdnew.DraggableView.DraggableBitmap;
import com.ixrolor.bjd.photos.frames.editor.hdnew.DraggableView.DraggableImageView;
import com.ixrolor.bjd.photos.frames.editor.hdnew.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class ImageSettingActivity extends Activity implements View.OnClickListener {

    /**
     * These views are static so showvisible and showInvisible can reach them without an instance.
     * Those calls fail until onCreate has assigned them and after onDestroy has released them, and
     * the fields point at the newest instance's views.
     */
    private static ImageView bgImageView;
    /**
     * Its drawing cache is the picture that saveImage stores, and it is invalidated after each
     * z-order change.
     */
    private static RelativeLayout canvasLayout;
    /**
     * Maps each nextOverlayKey value to what canvasImage.addOverlayBitmap returned; removeImage
     * and onDestroy replace it with a new map rather than clearing it.
     */
    private static HashMap<Integer, Integer> replaceMap = new HashMap<Integer, Integer>();
    /**
     * Set from the display metrics in onCreate; every frame bitmap is scaled to exactly these
     * pixels, e.g. 1080 by 1920, whatever its own aspect ratio.
     */
    private static int screenHeight, screenWidth;
    /**
     * Camera output URI, kept in the saved state under "photoUri" so request 200 can still find it
     * if the activity is recreated while the camera is open.
     */
    private Uri mCurrentPhotoPath;
    // This is frame touch image view with draggable and resize option
    private static DraggableImageView canvasImage;
    /**
     * Set when a frame is swapped or an overlay is added; nothing in this class resets it.
     */
    private boolean anyChange = false;
    /**
     * Gates the save button: true once an overlay has loaded, false again after a confirmed
     * removeImage.
     */
    public boolean savebool = false;
    private static int nextOverlayKey = 0;
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    private ImageView cameraBtn, phonegalleryBtn, categoryBtn, saveBtn, clearBtn;
    /**
     * Current frame at screen size; removeImage restores both views to it.
     */
    private Bitmap frameBgBitmap;
    /**
     * Last snapshot from saveImage; onDestroy treats a non-null value as a sign that a save
     * happened.
     */
    public Bitmap final_bitmap;

    private RelativeLayout ADD;

    @Override
    protected void onCreate(Bundle bundle) {
        // The window feature must be requested before setContentView adds content, so it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        if (bundle != null) {
            // Restores the camera URI written by onSaveInstanceState.
            mCurrentPhotoPath = bundle.getParcelable("photoUri");
        }
        StartAppSDK.init(this, getString(R.string.accountID), getString(R.string.appID));
        setContentView(R.layout.image_changingactivity);

        // Must follow setContentView because it looks up the ad_view and ADD views.
        adsCollection();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);

        // If decoding returns null, neither view is given a bitmap and both keep what the layout
        // supplies.
        try {
            initialValue();
            if (frameBgBitmap != null) {
                // Stretches to screen size on both axes, e.g. a 540 by 960 resource on a 1080 by
                // 1920 screen is doubled each way.
                frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
                // Both views hold the same bitmap; whichever is in front decides what shows.
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The draggable canvas starts on top; showvisible and the save path bring bgImageView
        // forward instead.
        canvasImage.bringToFront();

        cameraBtn = findViewById(R.id.cameraBtn);
        phonegalleryBtn = findViewById(R.id.phonegalleryBtn);
        categoryBtn = findViewById(R.id.categoryBtn);
        saveBtn = findViewById(R.id.saveBtn);
        clearBtn = findViewById(R.id.clearBtn);

        cameraBtn.setOnClickListener(this);
        phonegalleryBtn.setOnClickListener(this);
        categoryBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }


    /**
     * Picks a uniform index in 0 to length minus one, e.g. length 10 gives 0 to 9; an empty
     * imageGallery makes nextInt throw IllegalArgumentException. The result is stored in the
     * field, and onCreate ignores the return value.
     */
    private Bitmap initialValue() throws IOException {
        Random rn = new Random();
        int randomNum = rn.nextInt(Constant.imageGallery.length);
        frameBgBitmap = BitmapFactory.decodeResource(this.getResources(), Constant.imageGallery[randomNum]);
        return frameBgBitmap;
    }

    /**
     * The context argument is not used; the static views must be assigned, otherwise this throws
     * NullPointerException.
     */
    public static void showvisible(Context context) {
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    public static void showInvisible(Context context) {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cameraBtn: {
                // Called before each camera and gallery pick, ahead of starting the next capture.
                MenuActivityHelper.deleteFolder(this);
                dispatchTakePictureIntent();
                break;
            }

            case R.id.phonegalleryBtn: {
                MenuActivityHelper.deleteFolder(this);
                MenuActivityHelper.callGalleryApp(this);
                break;
            }

            case R.id.categoryBtn: {

                Intent intent = new Intent(this, ImageFramesActivity.class);
                // Request code 4 is matched in onActivityResult, which reads the chosen frame
                // index.
                startActivityForResult(intent, 4);
                break;
            }

            case R.id.saveBtn: {

                // Saving is allowed only after at least one overlay has loaded since the last
                // clear.
                if (savebool) {
                    bgImageView.bringToFront();
                    canvasLayout.invalidate();
                    saveImage();
                    // The interstitial is attempted whether or not saveImage succeeded.
                    showInterstitial();
                } else {
                    Toasty.error(ImageSettingActivity.this, "First Set Image", Toast.LENGTH_SHORT).show();
                }

                break;
            }

            case R.id.clearBtn: {
                // The removal dialog opens only when ActiveBitmap returns 0; any other value shows
                // the error toast.
                if (canvasImage.ActiveBitmap() == 0) {
                    removeImage();
                } else {
                    Toasty.error(ImageSettingActivity.this, "First Select Image", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            default:
                break;
        }
    }

    /****************************************
     * Get returned Intent from category, camera, gallery and crop
     ***************************************/
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case 4: {

                    if (data != null) {
                        // The "result" extra is parsed as a number, e.g. "3" selects
                        // imageGallery[3]; a missing or non-numeric value throws
                        // NumberFormatException, and an index outside the array throws.
                        int frameIndex = Integer.valueOf(data.getStringExtra("result"));
                        // Old bitmaps are detached from both views before the new frame is
                        // decoded.
                        canvasImage.setImageBitmap(null);
                        canvasImage.destroyDrawingCache();
                        bgImageView.setImageBitmap(null);
                        bgImageView.destroyDrawingCache();

                        Bitmap frame = BitmapFactory.decodeResource(this.getResources(), Constant.imageGallery[frameIndex]);
                        Bitmap back = Bitmap.createScaledBitmap(frame, screenWidth, screenHeight, true);

                        canvasImage.setImageBitmap(back);
                        bgImageView.setImageBitmap(back);
                        // Updating the field makes removeImage restore to this new frame rather
                        // than the first one.
                        frameBgBitmap = back;
                        canvasImage.bringToFront();
                        anyChange = true;
                    }

                    break;
                }

                /****************************************
                 * Get Camera Image
                 ***************************************/
                case 200: {
                    // The camera writes to the EXTRA_OUTPUT file, so data is not read; without a
                    // stored URI the thrown exception is only logged and nothing further happens.
                    try {
                        if (mCurrentPhotoPath != null) {
                            Intent intent = new Intent(this, CropRotateImageActivity.class);
                            intent.setData(mCurrentPhotoPath);
                            startActivityForResult(intent, 202);
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        Log.v("", ex.toString());
                    }
                    break;
                }

                /****************************************
                 * Get Intent From Gallery App
                 ***************************************/
                case 201:
                {
                    if (data != null && data.getData() != null) {
                        // Reuses the returned intent, with its picked-image URI as data, by
                        // redirecting it to the crop activity.
                        data.setClass(this, CropRotateImageActivity.class);
                        startActivityForResult(data, 202);
                    }
                    break;
                }

                /****************************************
                 * Get returned Intent From Cropping App
                 ***************************************/
                case 202:
                {
                    String imagePath = MenuActivityHelper.getCropImgPath();
                    String imageUri = null;
                    if (imagePath != null) {
                        imageUri = Uri.parse("file:///" + imagePath).toString();
                    }
                    if (imageUri != null) {
                        // Loading runs asynchronously, so the callbacks can arrive after this
                        // activity is gone; a failure only shows PhotoConstant.errorAlert.
                        ImageLoader.getInstance().loadImage(imageUri, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                PhotoConstant.errorAlert(ImageSettingActivity.this);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                DraggableBitmap draBitmap = new DraggableBitmap(loadedImage);
                                // Keys come from nextOverlayKey, which only ever grows and is never
                                // reset, so each loaded overlay gets a fresh key. This includes overlays
                                // loaded after removeImage swaps in a new map. canvasImage is null
                                // once onDestroy has released it.
                                if (canvasImage != null && !replaceMap.containsKey(nextOverlayKey)) {
                                    replaceMap.put(nextOverlayKey, canvasImage.addOverlayBitmap(draBitmap));
                                    nextOverlayKey++;
                                    anyChange = true;
                                    savebool = true;
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                    break;
                }
            }
        }
    }

    /**
     * Asks for confirmation; Cancel does nothing, and OK does nothing while frameBgBitmap is null.
     * Otherwise it drops every overlay, puts the frame back in both views, swaps in an empty map
     * and disables saving.
     */
    private void removeImage() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Remove Image!");
        alertDialogBuilder.setMessage("Are you sure to want to remove selected image?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (frameBgBitmap != null) {
                    canvasImage.removeAll();
                    bgImageView.setImageBitmap(null);
                    bgImageView.destroyDrawingCache();
                    canvasImage.setImageBitmap(frameBgBitmap);
                    bgImageView.setImageBitmap(frameBgBitmap);
                    // nextOverlayKey is not reset, so keys keep rising across clears.
                    replaceMap = new HashMap<Integer, Integer>();
                    savebool = false;
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }

        });
        alertDialogBuilder.create().show();
    }

    /**
     * Enables the drawing cache, copies out a bitmap, and disables the cache again, in that order.
     * Any exception, including a null cache, shows the "Error!" toast instead of the success
     * toast.
     */
    private void saveImage() {
        try {
            canvasLayout.setDrawingCacheEnabled(true);
            final_bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());
            canvasLayout.setDrawingCacheEnabled(false);
            SaveImageToStorage.saveReal(final_bitmap, ImageSettingActivity.this);
            Toasty.success(ImageSettingActivity.this, "Image Saved Successfully..!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Toasty.error(ImageSettingActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing unless an app can handle the capture intent and the temp file can be created.
     * The URI is stored before the camera starts so that request 200 can send it to cropping. Both
     * branches first build a FileProvider URI whose authority must match a provider declared for
     * the app. Below Android M, that value is then replaced by a plain file URI.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.ixrolor.bjd.photos.frames.editor.hdnew.provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);
                    } else {
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mCurrentPhotoPath = FileProvider.getUriForFile(this, "com.ixrolor.bjd.photos.frames.editor.hdnew.provider", photoFile);
                        mCurrentPhotoPath = Uri.fromFile(photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCurrentPhotoPath);
                        startActivityForResult(takePictureIntent, 200);
                    }
                } catch (Exception ex) {
                    // Any failure while starting the camera is dropped, leaving mCurrentPhotoPath
                    // at whatever was last assigned.
                    ex.toString();
                }
            }
        }
    }

    // Create a temp image file in the app's pictures directory.
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts random digits between the timestamp prefix and ".jpg" and creates
        // an empty file. If getExternalFilesDir returns null, the default temporary directory is
        // used instead.
        File image = File.createTempFile(timeStamp, /* prefix */
                ".jpg", /* suffix */
                getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        );

        return image;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a save, both views are reset to the saved snapshot, the overlay map is replaced
        // and garbage collection is requested.
        if (final_bitmap != null) {
            canvasImage.removeAll();
            bgImageView.setImageBitmap(null);
            bgImageView.destroyDrawingCache();
            canvasImage.setImageBitmap(final_bitmap);
            bgImageView.setImageBitmap(final_bitmap);
            replaceMap = new HashMap<Integer, Integer>();
            System.gc();
        }
        // A newer editor's views stay for it.
        if (canvasImage == findViewById(R.id.canvasImage)) {
            bgImageView = null;
            canvasLayout = null;
            canvasImage = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera URI across recreation so that request 200 still has it.
        outState.putParcelable("photoUri", mCurrentPhotoPath);
    }

    /**
     * Initialises mobile ads, sets up an interstitial that reloads after each close, loads the
     * banner, and shows the ADD container only if a network was active at this moment; it is not
     * rechecked later.
     */
    private void adsCollection() {

        MobileAds.initialize(this, getString(R.string.appIDbanner));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.adMobInter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        ADD = findViewById(R.id.ADD);
        if (isOnline()) {
            ADD.setVisibility(View.VISIBLE);
        } else {
            ADD.setVisibility(View.GONE);
        }

    }

    private void requestNewInterstitial() {
        // Skips the request while one is loading or an ad is already waiting, so no duplicate
        // requests are sent.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // When no ad is ready, it starts a load so that a later save can show one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            requestNewInterstitial();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is resumed and paused in step with the activity lifecycle.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

}
