/*
 * Pairs an overlay picture with the rectangle where it is drawn; DraggableImageView only moves and
 * scales the rectangle, and the bitmap is stretched into it when drawn.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.DraggableView;

import android.graphics.Bitmap;
import android.graphics.RectF;

// An overlay picture of DraggableImageView.
public class DraggableBitmap {

    final Bitmap bitmap;
    // Where the overlay lies on the view, and how large it is, in view pixels.
    final RectF place;

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // An overlay starts at its natural size at the origin, until addOverlayBitmap centres it.
        place = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
