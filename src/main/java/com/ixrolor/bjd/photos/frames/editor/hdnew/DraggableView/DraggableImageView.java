/*
 * The overlays list gives both the drawing order and the reverse order for hit tests, and active
 * is the single overlay that moves and scales, shared by touch handling and ActiveBitmap. Each
 * touch event first acts on the selection, then saves the finger's position in lastX and lastY, so
 * the next move works from that point. A second finger records lastSpan, and moves then scale by
 * the change in distance between the two fingers. The editor's static methods are called at the
 * first finger down and the last finger up of each gesture.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.DraggableView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixrolor.bjd.photos.frames.editor.hdnew.ActivitiesWork.ImageSettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its image (the frame), then its overlays. A finger down selects the topmost overlay under it;
 * one finger drags the selected overlay, two fingers resize it.
 */
public class DraggableImageView extends ImageView {

    /**
     * Later entries are drawn above earlier ones and are found first by a touch.
     */
    private final List<DraggableBitmap> overlays = new ArrayList<DraggableBitmap>();
    private DraggableBitmap active;
    /**
     * lastX and lastY hold the finger's position at the previous event, and lastSpan the distance
     * between the first two fingers at the previous event.
     */
    private float lastX, lastY, lastSpan;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Adds the overlay centred on the view and selected; returns its key.
    public int addOverlayBitmap(DraggableBitmap overlay) {
        // Centring uses the view's current size: a 40x40 overlay on a 1080x1920 view starts at
        // (520, 940).
        overlay.place.offsetTo((getWidth() - overlay.place.width()) / 2, (getHeight() - overlay.place.height()) / 2);
        overlays.add(overlay);
        active = overlay;
        invalidate();
        // The key is the overlay's index when added; after removeAll the keys start again from 0.
        return overlays.size() - 1;
    }

    public void removeAll() {
        overlays.clear();
        active = null;
        invalidate();
    }

    // 0 while an overlay is selected, -1 when none is.
    public int ActiveBitmap() {
        return active == null ? -1 : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            // A null source rectangle stretches the whole bitmap into place.
            canvas.drawBitmap(overlay.bitmap, null, overlay.place, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every first finger down clears the selection, so a touch outside all overlays
                // leaves none selected; the loop stops at the first hit from the top.
                active = null;
                for (int i = overlays.size() - 1; i >= 0 && active == null; i--) {
                    if (overlays.get(i).place.contains(event.getX(), event.getY())) {
                        active = overlays.get(i);
                    }
                }
                ImageSettingActivity.showInvisible(getContext());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span at the second finger is the base that the first two-finger move
                // compares against.
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (active != null && event.getPointerCount() > 1) {
                    float span = span(event);
                    // When the recorded span is 0 the fingers were at one point, and the ratio is
                    // skipped to avoid dividing by zero.
                    if (lastSpan > 0) {
                        // Insetting by a negative half of the growth on each side scales about the
                        // centre: fingers going from 20 to 40 apart give a grow of 1, and a 40x40
                        // place grows by 20 on every side to 80x80.
                        float grow = span / lastSpan - 1;
                        active.place.inset(-active.place.width() * grow / 2, -active.place.height() * grow / 2);
                    }
                    lastSpan = span;
                } else if (active != null) {
                    // With one finger the overlay follows the finger's movement since the previous
                    // event; a gesture that began outside every overlay moves nothing.
                    active.place.offset(event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
                ImageSettingActivity.showvisible(getContext());
                break;
        }
        // A drag goes on from the finger that stays down.
        int stays = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // If the finger at index 0 lifts, the one left is still at index 1 in this event, so its
        // position is taken instead.
        lastX = event.getX(stays);
        lastY = event.getY(stays);
        invalidate();
        // Returning true for every event keeps the whole gesture coming to this view.
        return true;
    }

    private static float span(MotionEvent event) {
        // Only pointers 0 and 1 count; both callers run only while at least two fingers are down.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
