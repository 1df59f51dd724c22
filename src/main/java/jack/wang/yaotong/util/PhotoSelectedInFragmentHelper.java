/*
 * Lets a Fragment get an image from the camera or the gallery and then crop it. Results go to that
 * Fragment's onActivityResult under the three request codes. Each step writes to a fixed file name
 * in the app's cache directory, so a new capture, gallery copy or crop overwrites the previous
 * one. getPickPath turns a gallery Uri into a file path, and cropImageUri writes its output to
 * getCropPath().
 */
package jack.wang.yaotong.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 在Fragment中选择图片: 拍照(请求码2000)、从相册选择(3000)、裁剪(4000)。
 * 结果在Fragment的onActivityResult中处理; 图片文件放在应用的外部缓存目录(没有则用缓存目录)。
 */
public class PhotoSelectedInFragmentHelper {

    public static final int REQUEST_CAPTURE = 2000;   /* 拍照 */
    public static final int REQUEST_PICK = 3000;      /* 相册 */
    public static final int REQUEST_CROP = 4000;      /* 裁剪 */

    /**
     * The fragment must be attached to an Activity whenever a method runs, since each method goes
     * through getActivity().
     */
    private final Fragment mFragment;

    public PhotoSelectedInFragmentHelper(Fragment fragment) {
        mFragment = fragment;
    }

    // 弹出选择框: 拍照 或 从相册选择
    public void imageSelection() {
        new AlertDialog.Builder(mFragment.getActivity())
                .setTitle("选择图片")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera; any other item opens the gallery.
                        if (which == 0) {
                            capture();
                        } else {
                            pick();
                        }
                    }
                })
                .show();
    }

    private void capture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机拿到的是同一拍照文件的content://地址(FileProvider), 裁剪仍用getCaptureUri()
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mFragment.getActivity(),
                mFragment.getActivity().getPackageName() + ".fileprovider", new File(getCapturePath())));
        // Lets the camera app write into the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mFragment.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The gallery returns its choice as a Uri in the result Intent's data.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mFragment.startActivityForResult(intent, REQUEST_PICK);
    }

    private File getDir() {
        Context context = mFragment.getActivity();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            // Falls back to the internal cache when external storage is not available.
            dir = context.getCacheDir();
        }
        // Creates the directory if it is missing; the return value is ignored.
        dir.mkdirs();
        return dir;
    }

    // 拍照保存的文件路径
    public String getCapturePath() {
        return new File(getDir(), "capture.jpg").getAbsolutePath();
    }

    public Uri getCaptureUri() {
        return Uri.fromFile(new File(getCapturePath()));
    }

    // 裁剪结果的文件路径
    public String getCropPath() {
        return new File(getDir(), "crop.jpg").getAbsolutePath();
    }

    /**
     * 相册返回的Uri对应的文件路径: file直接取路径; content先查媒体库的路径,
     * 查不到则把内容复制到缓存目录。
     */
    public String getPickPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // The media-store path is used only if that file exists on disk.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // 没有路径列, 下面复制内容
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // In every other case, including a failed query or a missing column, the stream is copied
        // into pick.jpg in 8KB chunks.
        File file = new File(getDir(), "pick.jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write failure returns null.
            return null;
        }
    }

    // 裁剪图片, 输出到getCropPath(), 结果请求码4000
    public void cropImageUri(Uri uri, int outputX, int outputY) {
        if (uri == null) {
            uri = getCaptureUri();   // 相机返回的Intent不带数据时, 使用拍照文件
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Sets a 1:1 aspect ratio; outputX and outputY set the output size in pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Keeps the bitmap out of the result Intent; the image goes to the EXTRA_OUTPUT file
        // instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCropPath())));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        mFragment.startActivityForResult(intent, REQUEST_CROP);
    }
}
