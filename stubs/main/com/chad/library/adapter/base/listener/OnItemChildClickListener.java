// Stand-in for BaseRecyclerViewAdapterHelper 3.0.x's OnItemChildClickListener: a registered child view of a row was tapped.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemChildClickListener {
    void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position);
}
