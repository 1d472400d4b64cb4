package com.elvivio.zjt.ui.Adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvivio.zjt.R;
import com.elvivio.zjt.model.CorrectUserModel;

import java.util.List;

/**
 * 矫正对象列表
 */
public class CorrectUserListAdapter extends BaseQuickAdapter<CorrectUserModel.RowsBean, BaseViewHolder> {
    public CorrectUserListAdapter(List<CorrectUserModel.RowsBean> data) {
        super(R.layout.item_user_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CorrectUserModel.RowsBean item) {
        helper.setText(R.id.tv_name, item.getName());
    }
}
