/*
 * Binds each parent entry to a row for the BaseQuickAdapter library by putting its username into
 * the tv_name view, so any layout passed to the constructor must contain that id.
 */
package com.ixlarix.campus4teacher.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.arclibrary.bean.ParentList;
import com.ixlarix.campus4teacher.R;

import java.util.List;

/**
 * 家长列表适配器，每行显示家长的用户名
 */
public class ParentAdapter extends BaseQuickAdapter<ParentList.DataBean, BaseViewHolder> {

    public ParentAdapter(int layoutResId, List<ParentList.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ParentList.DataBean item) {
        helper.setText(R.id.tv_name, item.getUsername());
    }
}
