package com.elvivio.zjt.ui.Adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elvivio.zjt.R;
import com.elvivio.zjt.model.StaffUserDataModel;

import java.util.List;

/**
 * 工作人员列表
 */
public class StaffUsersListAdapter extends BaseQuickAdapter<StaffUserDataModel.RowsBean, BaseViewHolder> {
    public StaffUsersListAdapter(List<StaffUserDataModel.RowsBean> data) {
        super(R.layout.item_user_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StaffUserDataModel.RowsBean item) {
        helper.setText(R.id.tv_name, item.getName() != null ? item.getName() : item.getRealname());
    }
}
