/*
 * Handles the response to a getPictureBitmap request. It decodes the body stream straight into a
 * bitmap at the sample size the request gave, with no temporary file, and posts DeliverBitmapTask
 * to save and deliver it. Network failures are posted as SizedFailureTask.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.utils.HandlerUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import androidx.annotation.NonNull;

public class SizedCallback implements Callback {

    public final PictureLoader loader;
    public final PictureLoader.PictureBitmapListener listener;
    public final String url;
    public final int size;
    public final Context context;


    public SizedCallback(PictureLoader loader, PictureLoader.PictureBitmapListener listener, String url, int size, Context context) {
        this.loader = loader;
        this.listener = listener;
        this.url = url;
        this.size = size;
        this.context = context;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        HandlerUtil.getHandler().post(new SizedFailureTask(this, e));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A size of 0 or less leaves inSampleSize at its default, so the image decodes at full
        // size.
        if (size > 0) {
            opts.inSampleSize = size;
        }
        // 内存档位最低时使用 RGB_565 降低内存占用
        if (PictureLoader.pickSizeOf(loader) == PictureLoader.getSmallSize(loader)) {
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // decodeStream returns null for data it cannot decode; DeliverBitmapTask reports that null
        // as a failure.
        bitmap = BitmapFactory.decodeStream(response.body().byteStream(), null, opts);
        response.body().close();
        HandlerUtil.getHandler().post(new DeliverBitmapTask(this, bitmap));
    }
}
