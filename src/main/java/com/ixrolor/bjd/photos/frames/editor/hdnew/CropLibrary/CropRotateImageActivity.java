/*
 * onCreate decodes the picture once into the bitmap field and puts a translucent drawable into the
 * view's overlay, whose bounds the touch listener keeps equal to cropRect. onClick serves both
 * buttons: Rotate replaces the bitmap with a turned copy and clears the box, and Crop maps the box
 * into the picture's pixels, writes the cut as a PNG and stores its path in MenuActivityHelper's
 * static field before it finishes. The screen ends without a result when the picture can't be
 * decoded or written, so the caller then gets the platform's default RESULT_CANCELED.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixrolor.bjd.photos.frames.editor.hdnew.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the picture of the intent's data URI and turns it a quarter with each Rotate. A finger dragged
 * over it marks the crop box; Crop writes the part under the box (all of it when none is marked) into
 * the crop folder, where MenuActivityHelper.getCropImgPath() finds it.
 */
public class CropRotateImageActivity extends Activity implements View.OnClickListener {

    private ImageView cropImage;
    /**
     * The current picture, already turned by every Rotate so far; Crop cuts from this bitmap.
     */
    private Bitmap bitmap;
    // The crop box in the view's pixels, shown as a translucent box over the picture.
    private final Rect cropRect = new Rect();
    private final ColorDrawable cropBox = new ColorDrawable(0x6633B5E5);
    /**
     * Where the finger went down; this corner of the box stays fixed while the finger moves.
     */
    private float downX, downY;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.crop_rotate_image);
        cropImage = findViewById(R.id.cropImage);
        try {
            // A failed open lands in the catch block, and decodeStream gives null for data that is
            // not a picture; both paths leave bitmap null, which ends the screen below.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            finish();
            return;
        }
        cropImage.setImageBitmap(bitmap);
        // The overlay is drawn over the picture without changing the layout; its bounds start
        // empty, so no box shows until a drag.
        cropImage.getOverlay().add(cropBox);
        cropImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                }
                // Every event, including the first down, rebuilds the box from the down point and
                // the current point, and min and max let the drag go in any direction: a down at
                // (100, 80) and a finger now at (20, 30) give (20, 30, 100, 80).
                cropRect.set((int) Math.min(downX, event.getX()), (int) Math.min(downY, event.getY()),
                        (int) Math.max(downX, event.getX()), (int) Math.max(downY, event.getY()));
                cropBox.setBounds(cropRect);
                v.invalidate();
                // Returning true keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });
        findViewById(R.id.rotateBtn).setOnClickListener(this);
        findViewById(R.id.cropBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rotateBtn) {
            Matrix turn = new Matrix();
            // A positive angle turns the picture clockwise on the screen's downward y axis, and
            // the copy swaps width and height: the 80x40 picture becomes 40x80, its left half now
            // on top.
            turn.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true);
            cropImage.setImageBitmap(bitmap);
            // The box marked the picture before it turned.
            cropRect.setEmpty();
            // Empty bounds hide the box, and Crop then keeps the whole picture.
            cropBox.setBounds(cropRect);
        } else {
            // Without a usable box the whole current picture is written.
            Bitmap cut = bitmap;
            // The box is mapped from the view's pixels to the picture's.
            Matrix toPicture = new Matrix();
            // The image matrix takes picture pixels to view pixels for the view's scaling and
            // offset, so its inverse takes the box from the view back into the picture.
            cropImage.getImageMatrix().invert(toPicture);
            RectF box = new RectF(cropRect);
            toPicture.mapRect(box);
            Rect part = new Rect();
            box.round(part);
            // intersect clips the mapped part to the picture and gives false when they don't
            // overlap at all, so a box partly off the picture, such as (-5, 0, 30, 50) on a 40x80
            // picture, becomes (0, 0, 30, 50).
            if (!cropRect.isEmpty() && part.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                cut = Bitmap.createBitmap(bitmap, part.left, part.top, part.width(), part.height());
            }
            // The file goes into the app's private crop folder, named by the millisecond clock.
            File file = new File(MenuActivityHelper.cropFolder(this), "crop_" + System.currentTimeMillis() + ".png");
            try {
                FileOutputStream out = new FileOutputStream(file);
                cut.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // The path is stored before setResult and finish, so the caller reads the new file
                // when the result arrives.
                MenuActivityHelper.cropImgPath = file.getPath();
                setResult(RESULT_OK);
            } catch (IOException e) {
                // On a failed write setResult is skipped, and cropImgPath keeps the path of the
                // previous crop.
                e.printStackTrace();
            }
            finish();
        }
    }
}
