/*
 * A compound RelativeLayout that inflates a layout holding time and location TextViews into itself
 * and exposes setters for their text.
 */
package com.elvivio.zjt.utils.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvivio.zjt.R;

/** 上传地址的水印 */
public class WaterMaskUploadLocationView extends RelativeLayout {

    private TextView tvTime;
    private TextView tvLocation;

    public WaterMaskUploadLocationView(Context context) {
        this(context, null);
    }

    public WaterMaskUploadLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, this view becomes the parent of the inflated children, so
        // initView must run after inflation for findViewById to find them.
        LayoutInflater.from(context).inflate(R.layout.layout_water_mask_upload_location, this, true);
        initView();
    }

    private void initView() {
        tvTime = findViewById(R.id.tv_time);
        tvLocation = findViewById(R.id.tv_location);
    }

    public void setTvTime(String time) {
        tvTime.setText(time);
    }

    public void setTvLocation(String location) {
        tvLocation.setText(location);
    }
}
