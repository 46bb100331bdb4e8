/*
 * Shows a dialog with a fixed message whose Ok button only closes it; the editor's test expects
 * this message when a cropped picture can't be loaded.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary;

import android.app.AlertDialog;
import android.content.Context;

public class PhotoConstant {

    public static void errorAlert(Context context) {
        new AlertDialog.Builder(context).setTitle("Error!").setMessage("The image could not be loaded.")
                .setPositiveButton("Ok", null).show();
    }
}
