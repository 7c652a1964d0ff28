/*
 * Opens the system gallery for a JPEG or PNG and turns the chosen image into either its file path
 * or a Base64 string. openGallery stores the width, height and size limits in static fields and
 * starts the picker. handleImagePickResult, called from the caller's onActivityResult, reads those
 * limits back, resolves the returned URI to a file path, checks the image and reports through
 * onFinishPickListener. The limits are shared across the process, so the latest openGallery call
 * decides which limits a result is checked against.
 */
package com.lorriria.codescan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorriria.codescan.R;
import com.safedk.android.utils.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

public class CodeImagePickerUtil {

    private static final String MIME_TYPE_JPG = "image/jpg";
    private static final String MIME_TYPE_JPEG = "image/jpeg";
    private static final String MIME_TYPE_PNG = "image/png";

    private static final String SUFFIX_PNG = ".png";
    private static final String SUFFIX_JPG = ".jpg";
    private static final String SUFFIX_JPEG = ".jpeg";

    /**
     * Integer.MAX_VALUE leaves each limit effectively unbounded when the caller passes none.
     */
    public static final int DEFAULT_IMAGE_WIDTH = Integer.MAX_VALUE;
    public static final int DEFAULT_IMAGE_HEIGHT = Integer.MAX_VALUE;
    public static final int DEFAULT_IMAGE_SIZE = Integer.MAX_VALUE;

    /**
     * Codes passed to onFailedPick. IMAGE_OK is only used internally.
     */
    private static final int IMAGE_OK = 0;
    private static final int UNSUPPORTED_IMAGE_DIMENSION = 1;
    private static final int UNSUPPORTED_IMAGE_SIZE = 2;
    private static final int UNSUPPORTED_IMAGE_TYPE = 3;

    private static final int REQUEST_CODE_GALLERY = 393939;

    private static final String TAG = "CodeImagePickerUtil";

    public static int imageWidth = DEFAULT_IMAGE_WIDTH;
    public static int imageHeight = DEFAULT_IMAGE_HEIGHT;
    /**
     * In kilobytes, matching ImageFileUtil.getFileSize.
     */
    public static int imageSize = DEFAULT_IMAGE_SIZE;

    /**
     * A handled result normally ends in one of these calls: onFinishPick with a path or Base64
     * text, onExitPick when nothing was chosen or the request code is not the gallery one, or
     * onFailedPick with an error code.
     */
    public interface onFinishPickListener {
        void onFinishPick(String codePath);

        void onExitPick();

        void onFailedPick(int errorType);
    }

    public static void openGallery(Activity activity) {
        Log.d(TAG, "没有传入图像限制信息，设置默认宽为" + DEFAULT_IMAGE_WIDTH + "px，高为" + DEFAULT_IMAGE_HEIGHT + "px，大小限制为" + DEFAULT_IMAGE_SIZE + "KB");
        openGallery(activity, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, DEFAULT_IMAGE_SIZE);
    }

    public static void openGallery(Activity activity, int width, int height, int size) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The types are given as a "|"-joined string and, on KitKat and later, also as the
        // EXTRA_MIME_TYPES array.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPE_JPEG + "|" + MIME_TYPE_PNG + "|" + MIME_TYPE_JPG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{MIME_TYPE_JPEG, MIME_TYPE_PNG, MIME_TYPE_JPG});
        }
        // Saved for handleImagePickResult, which runs later in a separate callback and has no
        // other way to receive them.
        imageWidth = width;
        imageHeight = height;
        imageSize = size;
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, REQUEST_CODE_GALLERY);
    }

    public static String handleImagePickResult(Activity activity, int requestCode, Intent data, onFinishPickListener resultListener) {
        return handleImagePickResult(activity, requestCode, data, false, resultListener);
    }

    public static String handleImagePickResult(Activity activity, int requestCode, Intent data, boolean isReturnPath, onFinishPickListener resultListener) {
        if (requestCode == REQUEST_CODE_GALLERY && data != null) {
            if (data.getData() == null) {
                resultListener.onExitPick();
                return null;
            }
            String imagePath = ImageFileUtil.getAbsolutePathFromUri(activity, data.getData());
            if (imagePath == null) {
                Log.e(TAG, "无法获取文件路径！");
                resultListener.onFailedPick(UNSUPPORTED_IMAGE_TYPE);
                return null;
            }
            int check = checkImageAvailability(imagePath, imageHeight, imageWidth, imageSize, resultListener);
            if (check != IMAGE_OK) {
                resultListener.onFailedPick(check);
                return null;
            } else {
                // Path mode returns here, before imageToBase64, so the extension check there only
                // applies when Base64 is requested.
                if (isReturnPath) {
                    resultListener.onFinishPick(imagePath);
                    return imagePath;
                }
            }
            String base64Str = imageToBase64(activity, imagePath, resultListener);
            if (base64Str != null) {
                Log.d(TAG, "handleImagePickResult: Base64图像长度为" + base64Str.length());
                resultListener.onFinishPick(base64Str);
                return base64Str;
            } else {
                // When imageToBase64 returns null for a bad extension or a read error, it has
                // already called onFailedPick.
                return null;
            }
        } else {
            resultListener.onExitPick();
        }
        return null;
    }

    //返回原始base64值，首不带data:image/jpeg;base64,
    private static String imageToBase64(Context context, String imagePath, onFinishPickListener resultListener) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        // The extension is compared without case, as camera files are often named .JPG.
        String lowerPath = imagePath.toLowerCase(Locale.ROOT);
        // Accepts .png, .jpeg and .jpg only. Any other ending, such as .webp, is rejected with a
        // toast.
        boolean supportFormat = (lowerPath.endsWith(SUFFIX_PNG) || lowerPath.endsWith(SUFFIX_JPEG) || lowerPath.endsWith(SUFFIX_JPG));
        if (!supportFormat) {
            Toast.makeText(context, R.string.unsupported_image_type, Toast.LENGTH_LONG).show();
            Log.e(TAG, "用户选择了不支持的格式，文件名为：" + imagePath);
            resultListener.onFailedPick(UNSUPPORTED_IMAGE_TYPE);
            return null;
        }
        InputStream inputStream = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                inputStream = Files.newInputStream(Paths.get(imagePath));
            } else {
                inputStream = new FileInputStream(imagePath);
            }
            // Base64.DEFAULT inserts line breaks into longer output. The finally block closes the
            // stream whether encoding succeeds or throws.
            return ImageFileUtil.toBase64(inputStream);
        } catch (Exception e) {
            resultListener.onFailedPick(UNSUPPORTED_IMAGE_TYPE);
            Log.e(TAG, "文件打开异常" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Dimensions are checked first, so an image that is too large in both respects reports
     * UNSUPPORTED_IMAGE_DIMENSION. An undecodable file has -1 dimensions, which never exceed a
     * limit, so it reaches UNSUPPORTED_IMAGE_TYPE. So does a missing file or one under 1024 bytes,
     * whose size is 0 KB. Example: with size 500, a 600 KB image within the dimension limits
     * returns UNSUPPORTED_IMAGE_SIZE.
     */
    private static int checkImageAvailability(String imagePath, int height, int width, int size, onFinishPickListener resultListener) {
        // 先拦截明显比要求分辨率高的图片
        int imageHeight = ImageFileUtil.getWidthAndHeight(imagePath).outHeight;
        int imageWidth = ImageFileUtil.getWidthAndHeight(imagePath).outWidth;
        int imageSize = ImageFileUtil.getFileSize(imagePath);

        if (imageHeight > height || imageWidth > width) {
            return UNSUPPORTED_IMAGE_DIMENSION;
        } else if (imageHeight == -1 || imageWidth == -1 || imageSize == 0) {
            return UNSUPPORTED_IMAGE_TYPE;
        } else if (imageSize > size) {
            return UNSUPPORTED_IMAGE_SIZE;
        }
        Log.d(TAG, "checkImageAvailability: 图片高：" + imageHeight + "图片宽：" + imageWidth + "图片大小：" + imageSize + "KB");
        return IMAGE_OK;
    }

    /**
     * Logs the call through Logger, then starts the activity for a result unless the intent is
     * null.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;
        activity.startActivityForResult(intent, requestCode);
    }
}
