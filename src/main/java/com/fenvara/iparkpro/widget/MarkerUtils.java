/*
 * Builds a marker bitmap from a drawable resource, sized to 8 percent of the screen width with its
 * height scaled to keep the image's aspect ratio. The resource is read twice: once for dimensions
 * only, then fully for the pixels that get scaled.
 */
package com.fenvara.iparkpro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.blankj.utilcode.util.ScreenUtils;

/**
 * <pre>
 * @desc 车辆标注工具类
 * </pre>
 */
public class MarkerUtils {
    public static Bitmap createMarkerBitmap(Context context, int drawableRes) {
        int scWidth = ScreenUtils.getScreenWidth();
        int scHeight = ScreenUtils.getScreenHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        //设置只获取bitmapRect而不加载数据到内存
        options.inJustDecodeBounds = true;
        // The return value is discarded; this call only fills options.outWidth and outHeight.
        BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
        //关闭一次只获取bounds参数的操作
        options.inJustDecodeBounds = false;
        //原始
        int oriImageW = options.outWidth;
        int oriImageH = options.outHeight;
        //根据screen width判断大小尺寸
        int outWidth = (int) (scWidth * 0.08f);
        //按原图宽高比计算输出高度
        int outHeight = (int) (oriImageH / ((float) oriImageW / outWidth));
        Log.d("MarkerUtils", "createBitmapScale: scWidth=" + scWidth + ",scHeight=" + scHeight +
                ",oriImageW=" + oriImageW + ",oriImageH=" + oriImageH + ",outWidth=" + outWidth + ",outHeight=" + outHeight);
        // Filtering is off, so scaling samples pixels without smoothing.
        return Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(context.getResources(), drawableRes, options),
                outWidth, outHeight,
                false);
    }
}
