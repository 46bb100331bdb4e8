/*
 * Has no state: each call to saveReal writes one new file, which the platform's media scanner then
 * indexes.
 */
package com.ixrolor.bjd.photos.frames.editor.hdnew.Constants;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImageToStorage {

    // Writes the bitmap as a JPEG into the app's folder under the public Pictures folder and
    // hands it to the media scanner, so that the gallery shows it.
    public static void saveReal(Bitmap bitmap, Context context) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFrameEditor");
        folder.mkdirs();
        File file = new File(folder, "Frame_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The finally block closes the stream even if compress throws; any IOException from
        // opening or closing goes to the caller.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
        // The scan starts only after the stream is closed, so it reads the whole file; with null
        // callbacks nothing reports when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
    }
}
