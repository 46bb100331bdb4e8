/*
 * A grid lists the drawables of Constant.imageGallery through an anonymous BaseAdapter that reads
 * the array on every call, so the grid follows the array's current length and order. A tap ends
 * the screen with RESULT_OK, and the caller must parse the returned position back into an index of
 * that same array.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.ActivitiesWork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixrolor.bjd.photos.frames.editor.hdnew.Constants.Constant;
import com.ixrolor.bjd.photos.frames.editor.hdnew.R;

/**
 * Shows the frames of Constant.imageGallery; a tapped frame goes back to the editor as the extra
 * "result", its index as a String.
 */
public class ImageFramesActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image_frames);
        GridView framesGrid = findViewById(R.id.framesGrid);
        framesGrid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return Constant.imageGallery.length;
            }

            @Override
            public Object getItem(int position) {
                return Constant.imageGallery[position];
            }

            @Override
            public long getItemId(int position) {
                // Ids equal positions, so the id passed with a click is the array index as well.
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // GridView hands back a view that this adapter made earlier, which is always an
                // ImageView, so the cast holds; the size and picture are set again because a
                // recycled view showed another frame.
                ImageView frame = view == null ? new ImageView(ImageFramesActivity.this) : (ImageView) view;
                // Every cell is 300 pixels high whatever the drawable's size, and as wide as its
                // column.
                frame.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 300));
                frame.setImageResource(Constant.imageGallery[position]);
                return frame;
            }
        });
        framesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the fourth cell returns "3".
                setResult(RESULT_OK, new Intent().putExtra("result", String.valueOf(position)));
                finish();
            }
        });
    }
}
