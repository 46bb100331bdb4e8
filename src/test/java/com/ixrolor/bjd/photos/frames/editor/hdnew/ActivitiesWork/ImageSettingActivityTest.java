/*
 * Each test launches ImageSettingActivity with Robolectric and plays the other screens by hand: it
 * reads the intent the editor started, builds that screen with the same intent, acts on it and
 * passes its result back through backTo. addOverlay chains gallery pick, crop and return; waitFor
 * then runs the main looper until the cropped picture has loaded. Results are checked by drawing
 * views into bitmaps and reading their pixels, so positions are in view pixels around the canvas's
 * centre.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.ActivitiesWork;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrolor.bjd.photos.frames.editor.hdnew.Constants.Constant;
import com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary.CropRotateImageActivity;
import com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary.MenuActivityHelper;
import com.ixrolor.bjd.photos.frames.editor.hdnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.util.function.BooleanSupplier;

/** Each use of the editor, from the app's start. The picked picture is 80x40: its left half red, its right half green. */
@RunWith(RobolectricTestRunner.class)
public class ImageSettingActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsAFrameAndTheBannerOnlyOnline() {
        ImageSettingActivity editor = start();
        // The frame on screen is not fixed by the test; pixel (0, 0) only has to match one of the
        // gallery frames.
        Bitmap frame = bitmapOf(editor, R.id.canvasImage);
        assertSame(frame, bitmapOf(editor, R.id.bgImageView));
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, frame.getHeight());
        boolean inGallery = false;
        for (int id : Constant.imageGallery) {
            inGallery |= BitmapFactory.decodeResource(app.getResources(), id).getPixel(0, 0) == frame.getPixel(0, 0);
        }
        assertTrue(inGallery);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ADD).getVisibility());

        // With no active network, a freshly started editor hides the ADD view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start().findViewById(R.id.ADD).getVisibility());
    }

    @Test
    public void framesButtonShowsTheChosenFrame() {
        ImageSettingActivity editor = start();
        Bitmap before = bitmapOf(editor, R.id.canvasImage);
        chooseFrame(editor);

        // chooseFrame picks index 3, so the shown bitmap must be a new object matching that
        // frame's corner and scaled to the screen's width.
        Bitmap shown = bitmapOf(editor, R.id.bgImageView);
        assertNotSame(before, shown);
        assertEquals(BitmapFactory.decodeResource(app.getResources(), Constant.imageGallery[3]).getPixel(0, 0), shown.getPixel(0, 0));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
    }

    @Test
    public void galleryPictureIsTurnedCroppedAndAddedAsOverlay() throws Exception {
        ImageSettingActivity editor = start();
        addOverlay(editor);
        // The 80x40 picture turned once is 40x80 with red on top, so its top half is a 40x40
        // square that is red everywhere, down to (39, 39).
        Bitmap cut = BitmapFactory.decodeFile(MenuActivityHelper.getCropImgPath());
        assertEquals(40, cut.getWidth());
        assertEquals(40, cut.getHeight());
        assertEquals(Color.RED, cut.getPixel(39, 39));
        View canvas = editor.findViewById(R.id.canvasImage);
        int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2;
        // The overlay is centred and 40x40, covering x-20 to x+20, so (x+18, y-18) is red and
        // (x+22, y) is not.
        assertEquals(Color.RED, pixel(canvas, x + 18, y - 18));
        assertNotEquals(Color.RED, pixel(canvas, x + 22, y));
    }

    @Test
    public void cameraPictureReachesTheCropScreen() throws Exception {
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        // The package manager gets an activity that answers ACTION_IMAGE_CAPTURE, so the capture
        // intent can resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        ActivityController<ImageSettingActivity> launched = launch();
        launched.get().findViewById(R.id.cameraBtn).performClick();
        Intent capture = shadowOf(launched.get()).getNextStartedActivityForResult().intent;
        // The test acts as the camera and writes the picture to the output URI that the editor
        // chose.
        writePicture(app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // The editor is rebuilt from its saved state while the camera is in front.
        ImageSettingActivity editor = launched.recreate().get();
        // The result reaches the rebuilt activity, so the output URI has to survive recreation.
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);

        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        Bitmap shown = bitmapOf(Robolectric.buildActivity(CropRotateImageActivity.class, request).setup().get(), R.id.cropImage);
        // The crop screen gets the picture unturned: 80x40 with green in its bottom right corner.
        assertEquals(Color.GREEN, shown.getPixel(79, 39));
    }

    @Test
    public void unreadableCropShowsTheErrorDialog() throws Exception {
        ImageSettingActivity editor = start();
        Intent request = pickFromGallery(editor);
        CropRotateImageActivity crop = Robolectric.buildActivity(CropRotateImageActivity.class, request).setup().get();
        crop.findViewById(R.id.cropBtn).performClick();
        // The crop succeeds, but its file is deleted before the editor hears of it, so the
        // editor's load fails.
        assertTrue(new File(MenuActivityHelper.getCropImgPath()).delete());
        backTo(editor, request, crop);

        // The failure arrives through ImageLoader on the main looper, so the dialog needs waiting
        // for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The image could not be loaded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void fingersMoveAndResizeTheOverlayAndSwapTheFrameInFront() throws Exception {
        ImageSettingActivity editor = start();
        addOverlay(editor);
        ViewGroup canvasLayout = editor.findViewById(R.id.canvasLayout);
        View canvas = editor.findViewById(R.id.canvasImage);
        int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2;

        // Events go to canvasLayout, as a finger on the screen would.
        touch(canvasLayout, ACTION_DOWN, x, y);
        touch(canvasLayout, ACTION_MOVE, x + 60, y + 50);
        touch(canvasLayout, ACTION_UP, x + 60, y + 50);
        // While a finger is down the canvas is child 1, and after the last finger lifts
        // bgImageView is, so the frame view draws over the canvas once the gesture ends.
        assertSame(editor.findViewById(R.id.bgImageView), canvasLayout.getChildAt(1));
        assertEquals(Color.RED, pixel(canvas, x + 60, y + 50));
        assertNotEquals(Color.RED, pixel(canvas, x, y));

        // Fingers 20 apart spread to 40: the 40x40 overlay grows to 80x80 about its centre.
        x += 60;
        y += 50;
        touch(canvasLayout, ACTION_DOWN, x - 10, y);
        assertSame(canvas, canvasLayout.getChildAt(1));
        // The pointer index is packed above the action bits, so this reports the second finger
        // going down.
        touch(canvasLayout, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x - 10, y, x + 10, y);
        touch(canvasLayout, ACTION_MOVE, x - 20, y, x + 20, y);
        touch(canvasLayout, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
        touch(canvasLayout, ACTION_UP, x - 20, y);
        // The 80x80 overlay now covers x-40 to x+40, so (x-38, y+38) is red and (x+42, y) is not.
        assertEquals(Color.RED, pixel(canvas, x - 38, y + 38));
        assertNotEquals(Color.RED, pixel(canvas, x + 42, y));
    }

    @Test
    public void clearNeedsASelectedOverlayAndAsksFirst() throws Exception {
        ImageSettingActivity editor = start();
        chooseFrame(editor);
        Bitmap chosen = bitmapOf(editor, R.id.canvasImage);
        addOverlay(editor);
        View canvas = editor.findViewById(R.id.canvasImage);
        int x = canvas.getWidth() / 2, y = canvas.getHeight() / 2;
        View clear = editor.findViewById(R.id.clearBtn);

        // A tap at x+30 is outside the 40x40 overlay, whose edge is at x+20, so nothing is
        // selected and clear only shows a toast.
        touch(canvas, ACTION_DOWN, x + 30, y);
        touch(canvas, ACTION_UP, x + 30, y);
        clear.performClick();
        assertEquals("First Select Image", ShadowToast.getTextOfLatestToast());

        touch(canvas, ACTION_DOWN, x + 10, y);
        touch(canvas, ACTION_UP, x + 10, y);
        clear.performClick();
        assertEquals("Remove Image!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The negative button leaves the overlay in place.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.RED, pixel(canvas, x, y));

        clear.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotEquals(Color.RED, pixel(canvas, x, y));
        // Removing overlays keeps the chosen frame, and with none left save refuses.
        assertSame(chosen, bitmapOf(editor, R.id.canvasImage));
        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesTheFrameOverThePhoto() throws Exception {
        ActivityController<ImageSettingActivity> first = launch();
        // An earlier editor with its own overlay, destroyed only after the second starts, must
        // leave exactly one saved file with the second editor's content.
        addOverlay(first.get());
        ImageSettingActivity editor = start();
        first.destroy();
        addOverlay(editor);
        editor.findViewById(R.id.saveBtn).performClick();

        assertEquals("Image Saved Successfully..!", ShadowToast.getTextOfLatestToast());
        File[] saved = savedFolder().listFiles();
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture is as high as canvasLayout, with the centred red overlay at its middle
        // and the frame as drawn at its corner.
        assertEquals(editor.findViewById(R.id.canvasLayout).getHeight(), image.getHeight());
        assertNear(Color.RED, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
        assertNear(pixel(editor.findViewById(R.id.bgImageView), 2, 2), image.getPixel(2, 2));
    }

    @Test
    public void saveWithoutOverlayWritesNothing() {
        start().findViewById(R.id.saveBtn).performClick();
        assertEquals("First Set Image", ShadowToast.getTextOfLatestToast());
        // Not even the folder exists, so nothing was written.
        assertFalse(savedFolder().exists());
    }

    private ImageSettingActivity start() {
        return launch().get();
    }

    private ActivityController<ImageSettingActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ImageSettingActivity> editor = Robolectric.buildActivity(ImageSettingActivity.class, launch).setup();
        // Work that the editor posts to the main looper at start runs before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Picks the fourth frame. */
    private void chooseFrame(ImageSettingActivity editor) {
        editor.findViewById(R.id.categoryBtn).performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        ImageFramesActivity frames = Robolectric.buildActivity(ImageFramesActivity.class, request).setup().get();
        GridView grid = frames.findViewById(R.id.framesGrid);
        // performItemClick runs the grid's click listener as a tap on cell 3 would, with position
        // and id 3.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        backTo(editor, request, frames);
    }

    /** Returns the crop screen's request for the picked picture. */
    private Intent pickFromGallery(ImageSettingActivity editor) throws Exception {
        editor.findViewById(R.id.phonegalleryBtn).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.png");
        writePicture(new FileOutputStream(picked));
        // The picker's answer is a file URI for the picture just written, and the editor then
        // starts the crop screen, whose request is returned.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    /** Crops the picked picture, turned once, to its top half. */
    private void addOverlay(ImageSettingActivity editor) throws Exception {
        Intent request = pickFromGallery(editor);
        CropRotateImageActivity crop = Robolectric.buildActivity(CropRotateImageActivity.class, request).setup().get();
        // Turning first makes the picture 40x80 with the red half on top.
        crop.findViewById(R.id.rotateBtn).performClick();
        View image = crop.findViewById(R.id.cropImage);
        touch(image, ACTION_DOWN, 0, 0);
        // The drag covers the view's top half; CropRotateImageActivity maps it into picture pixels
        // and clips whatever falls outside the picture.
        touch(image, ACTION_MOVE, image.getWidth(), image.getHeight() / 2f);
        crop.findViewById(R.id.cropBtn).performClick();
        backTo(editor, request, crop);
        // Waits until the editor's savebool turns true after the cropped picture loads.
        waitFor(() -> editor.savebool);
    }

    private static void backTo(ImageSettingActivity editor, Intent request, Activity screen) {
        // Robolectric doesn't pass results between activities, so the screen must have finished
        // and its code and intent are handed to the editor under the original request.
        assertTrue(screen.isFinishing());
        shadowOf(editor).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void writePicture(OutputStream out) throws Exception {
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The left 40 pixels are red and the right 40 stay green.
        new Canvas(picture).drawRect(0, 0, 40, 40, red);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** ImageLoader answers on the main looper after loading on its own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds, letting ImageLoader's threads post back
        // to the main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds one x, y pair per finger, and each finger's id is its index.
        int count = xy.length / 2;
        PointerProperties[] ids = new PointerProperties[count];
        PointerCoords[] at = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // dispatchTouchEvent goes through the view's normal dispatch, so touch listeners and
        // onTouchEvent both see the event.
        view.dispatchTouchEvent(obtain(0, 0, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling the looper runs what the click posted, such as closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int pixel(View view, int x, int y) {
        // The view is drawn into a bitmap of its own size, so x and y are in the view's pixels and
        // include everything its onDraw adds.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    private static Bitmap bitmapOf(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static File savedFolder() {
        // This is the folder that SaveImageToStorage.saveReal writes into.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFrameEditor");
    }

    /** JPEG moves colours a little. */
    private static void assertNear(int expected, int actual) {
        // The three channel differences must add up to less than 30.
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 30);
    }
}
