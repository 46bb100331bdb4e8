/*
 * Holds the frame list as drawable resource ids; positions returned by ImageFramesActivity index
 * this array, so reordering it changes which frame an index means.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.Constants;

import com.ixrolor.bjd.photos.frames.editor.hdnew.R;

public class Constant {

    // The frames that the editor offers, drawn over the photo.
    public static int[] imageGallery = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3, R.drawable.frame4,
            R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9,
            R.drawable.frame10};
}
