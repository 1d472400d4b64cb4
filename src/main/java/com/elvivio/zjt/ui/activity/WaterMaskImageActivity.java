/*
 * Draws a fixed time-and-location overlay onto a bundled image and shows the result. A location
 * view is built in code, rendered to a bitmap and scaled to the source image's width and 3/20 of
 * its height. WaterMaskUtil then composites it into the corner chosen by the flag. initView must
 * set up sourBitmap and locationView before saveWaterMask reads them.
 */
package com.elvivio.zjt.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivio.zjt.R;
import com.elvivio.zjt.base.BaseActivity;
import com.elvivio.zjt.utils.image.WaterMaskUploadLocationView;
import com.elvivio.zjt.utils.image.WaterMaskUtil;

public class WaterMaskImageActivity extends BaseActivity {


    private ImageView ivWaterMark;
    WaterMaskUploadLocationView locationView;
    private Bitmap sourBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_water_mask_image);
    }

    @Override
    protected void getData() {

    }


    @Override
    protected void initView() {
        //图片水印
        ivWaterMark = findViewById(R.id.wartermark_pic);

        //原图
        sourBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_touxiang);


        // Created in code and never added to the layout. Its content reaches the screen only
        // through convertViewToBitmap.
        locationView = new WaterMaskUploadLocationView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        locationView.setLayoutParams(params);
        locationView.setGravity(Gravity.CENTER_HORIZONTAL);
        locationView.setTvTime("2023/06/13 19:50 ");
        locationView.setTvLocation("西安市高新区西电科技园");


        //生成右下角的水印结果
        saveWaterMask(RIGHT_BOTTOM);
    }

    /**
     * 居左上
     */
    private static final int LEFT_TOP = 0;
    /**
     * 居右上
     */
    private static final int RIGHT_TOP = 1;
    /**
     * 居右下
     */
    private static final int RIGHT_BOTTOM = 2;
    /**
     * 居左下
     */
    private static final int LEFT_BOTTOM = 3;

    private Bitmap waterBitmap;
    private Bitmap watermarkBitmap;

    private void saveWaterMask(int flag) {
        // Re-rendered on each call, so changes to the view's texts appear in the next result.
        waterBitmap = WaterMaskUtil.convertViewToBitmap(locationView);
        // A flag outside 0 to 3 matches no case. watermarkBitmap then keeps its previous value,
        // which is null on the first call, and that value is shown.
        switch (flag) {
            case LEFT_TOP:


                //水印的宽高可以自定义~~这里直接设置原图的宽和高
                float width = sourBitmap.getWidth();
                float height = sourBitmap.getHeight();
                //水印宽度为原图宽度，高度为原图高度的3/20
                waterBitmap = WaterMaskUtil.zoomBitmap(waterBitmap, (int) width, (int) height * 3 / 20);


                // In the zoom above, height is cast to int before the multiplication and integer
                // division. A 400 px image gives a 60 px strip, and 410 px gives 1230 / 20 = 61
                // after truncation.
                watermarkBitmap = WaterMaskUtil.createWaterMaskLeftTop(this, sourBitmap,
                        waterBitmap,
                        0,
                        0);

                break;
            case RIGHT_TOP:
                //水印的宽高可以自定义~~这里直接设置原图的宽和高
                width = sourBitmap.getWidth();
                height = sourBitmap.getHeight();
                //水印宽度为原图宽度，高度为原图高度的3/20
                waterBitmap = WaterMaskUtil.zoomBitmap(waterBitmap, (int) width, (int) height * 3 / 20);


                watermarkBitmap = WaterMaskUtil.createWaterMaskRightTop(this, sourBitmap,
                        waterBitmap,
                        0,
                        0);
                break;
            case RIGHT_BOTTOM:
                //水印的宽高可以自定义~~这里直接设置原图的宽和高
                width = sourBitmap.getWidth();
                height = sourBitmap.getHeight();
                //水印宽度为原图宽度，高度为原图高度的3/20
                waterBitmap = WaterMaskUtil.zoomBitmap(waterBitmap, (int) width, (int) height * 3 / 20);


                watermarkBitmap = WaterMaskUtil.createWaterMaskRightBottom(this, sourBitmap,
                        waterBitmap,
                        0,
                        0);
                break;
            case LEFT_BOTTOM:
                //水印的宽高可以自定义~~这里直接设置原图的宽和高
                width = sourBitmap.getWidth();
                height = sourBitmap.getHeight();
                //水印宽度为原图宽度，高度为原图高度的3/20
                waterBitmap = WaterMaskUtil.zoomBitmap(waterBitmap, (int) width, (int) height * 3 / 20);


                watermarkBitmap = WaterMaskUtil.createWaterMaskLeftBottom(this, sourBitmap,
                        waterBitmap,
                        0,
                        0);
                break;

        }


        // Shows the composite image, not the untouched source.
        ivWaterMark.setImageBitmap(watermarkBitmap);
    }


    @Override
    protected void initData() {

    }
}
