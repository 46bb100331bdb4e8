/*
 * Holds the crop state that two screens share through statics: CropRotateImageActivity writes
 * cropImgPath and files in cropFolder, and the editor reads the path through getCropImgPath.
 * callGalleryApp starts the system picker, whose result arrives in the calling activity's
 * onActivityResult under request code 201.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.CropLibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

public class MenuActivityHelper {

    // The picture that CropRotateImageActivity wrote last.
    static String cropImgPath;

    /**
     * mkdirs runs on every call, so the folder exists before a file is written into it or listed.
     */
    static File cropFolder(Context context) {
        File folder = new File(context.getFilesDir(), "crop");
        folder.mkdirs();
        return folder;
    }

    // Deletes the crop images of earlier edits.
    public static void deleteFolder(Context context) {
        for (File file : cropFolder(context).listFiles()) {
            file.delete();
        }
    }

    public static void callGalleryApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The caller must check this request code and read the picked picture's URI from the
        // result's data.
        activity.startActivityForResult(intent, 201);
    }

    public static String getCropImgPath() {
        return cropImgPath;
    }
}
