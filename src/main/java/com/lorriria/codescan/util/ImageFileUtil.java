/*
 * Helpers for reading an image file: its pixel bounds, its size in kilobytes, its contents as
 * Base64, and the file path behind a gallery URI.
 */
package com.lorriria.codescan.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileUtil {

    public static BitmapFactory.Options getWidthAndHeight(String imagePath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read and no bitmap is allocated. Callers read outWidth and outHeight,
        // which are -1 when the file cannot be decoded.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opts);
        return opts;
    }

    public static int getFileSize(String imagePath) {
        File file = new File(imagePath);
        // Counts whole kilobytes, truncated: 1500 bytes gives 1, 1023 bytes gives 0, and a missing
        // file also gives 0.
        return file.exists() ? (int) (file.length() / 1024) : 0;
    }

    /**
     * The whole stream is held in memory before encoding. The caller keeps ownership of the stream
     * and closes it.
     */
    public static String toBase64(InputStream inputStream) throws IOException {
        byte[] data = readAsBytes(inputStream);
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Handles only the file and content schemes. For content, it reads the MediaStore DATA column
     * of the first row. Any other scheme, a null cursor or an empty query gives null. A path that
     * is found is made absolute.
     */
    public static String getAbsolutePathFromUri(Context context, Uri uri) {
        String filePath = null;
        String uriScheme = uri.getScheme();
        if (uriScheme == null) {
            return null;
        }
        if (uri.getScheme().equalsIgnoreCase("file")) {
            filePath = uri.getPath();
        } else if (uri.getScheme().equalsIgnoreCase("content")) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            // The cursor is closed on every path, an empty result or a throwing lookup included.
            try (Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    filePath = cursor.getString(columnIndex);
                }
            }
        }
        if (filePath != null) {
            File file = new File(filePath);
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }

    private static byte[] readAsBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int numRead;
        byte[] data = new byte[2048];

        // read returns -1 at the end of the stream, which ends the loop. Chunks of up to 2048
        // bytes are appended in order.
        while ((numRead = inputStream.read(data)) > 0) {
            outputStream.write(data, 0, numRead);
        }

        return outputStream.toByteArray();
    }
}
