package com.elvivio.zjt.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.elvivio.zjt.utils.UIUtils;

/**
 * 图片水印：把水印图画到原图的四个角上，边距以 dp 计
 */
public class WaterMaskUtil {

    /** 把 View 绘制成 Bitmap */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 缩放到指定宽高 */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap watermark, int paddingLeft, int paddingTop) {
        return createWaterBitmap(src, watermark, UIUtils.dip2px(paddingLeft), UIUtils.dip2px(paddingTop));
    }

    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingTop) {
        return createWaterBitmap(src, watermark, src.getWidth() - watermark.getWidth() - UIUtils.dip2px(paddingRight), UIUtils.dip2px(paddingTop));
    }

    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingBottom) {
        return createWaterBitmap(src, watermark, src.getWidth() - watermark.getWidth() - UIUtils.dip2px(paddingRight),
                src.getHeight() - watermark.getHeight() - UIUtils.dip2px(paddingBottom));
    }

    public static Bitmap createWaterMaskLeftBottom(Context context, Bitmap src, Bitmap watermark, int paddingLeft, int paddingBottom) {
        return createWaterBitmap(src, watermark, UIUtils.dip2px(paddingLeft), src.getHeight() - watermark.getHeight() - UIUtils.dip2px(paddingBottom));
    }

    private static Bitmap createWaterBitmap(Bitmap src, Bitmap watermark, int left, int top) {
        Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, left, top, null);
        return newBitmap;
    }
}
