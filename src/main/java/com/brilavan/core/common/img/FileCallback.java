/*
 * Handles the response to a downPictureBitmap request. It writes the body to a temporary file,
 * reads only the image size, picks a sample size from that size, then decodes the image, saves it
 * to the loader's cache and reports through the handler. Network failures go to ReportFailureTask
 * on the handler.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.brilavan.core.common.utils.HandlerUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import androidx.annotation.NonNull;

public class FileCallback implements Callback {
    public final PictureLoader loader;
    public final PictureLoader.PictureBitmapListener listener;
    public final String url;
    public final Context context;


    public FileCallback(PictureLoader loader, PictureLoader.PictureBitmapListener listener, String url, Context context) {
        this.loader = loader;
        this.listener = listener;
        this.url = url;
        this.context = context;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        HandlerUtil.getHandler().post(new ReportFailureTask(this, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // 先写入文件，再按尺寸计算采样率解码
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Each download is written to a file of its own, deleted once decoded, so downloads
        // running at the same time do not overwrite each other.
        File file = File.createTempFile("bitmap", ".jpg", context.getExternalFilesDir(null));
        PictureLoader.copyStreamToFile(response.body().byteStream(), file);
        // The body is closed only after the copy has read it to the end.
        response.body().close();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        // For a 1024x768 image, the 16384-pixel budget gives a lower bound of ceil(sqrt(48)) = 7.
        // That rounds up to 8 and halves to 4, so the image decodes at 256x192. For 100x100 the
        // result is 1, which halves to 0, and BitmapFactory treats 0 as 1.
        opts.inSampleSize = PictureLoader.computeSampleSize(opts, -1, 128 * 128) / 2;
        Log.i("SHLog", "opts.inSampleSize1 = " + opts.inSampleSize);
        opts.inJustDecodeBounds = false;
        try {
            // The listener is posted to the handler, as on the other paths. On OutOfMemoryError,
            // neither listener method is called.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (bitmap != null) {
                // Saving runs on OkHttp's thread before the listener is posted, so the cache entry
                // already exists when the listener runs.
                PictureLoader.saveBitmap(loader, context, url, bitmap);
                HandlerUtil.getHandler().post(() -> listener.onLoadSuccess(url, bitmap));
            } else {
                HandlerUtil.getHandler().post(() -> listener.onLoadFail(url, "Bitmap is null"));
            }
        } catch (OutOfMemoryError eOom) {
        }
        file.delete();
    }
}
