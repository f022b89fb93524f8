/*
 * Shows a grid of menu icon resource IDs. Only the customer-service icon carries an unread badge;
 * its count comes in through setUnreadCount, which redraws just that one row.
 */
package com.galrerix.certificate.photo.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galrerix.certificate.photo.R;

import java.util.List;

public class LoginMineAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    // 未读消息数量
    private int unreadCount = 0;

    public LoginMineAdapter(List<Integer> data) {
        super(R.layout.item_mine_n, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_icon, item);
        TextView tvMsgCount = helper.getView(R.id.tVMsgCount);
        // 特殊处理消息未读数量
        if (item == R.mipmap.ic_mine_service) {
            if (unreadCount > 0) {
                tvMsgCount.setVisibility(View.VISIBLE);
                // Counts above 99 are capped in the text, e.g. 150 shows '99+' while 42 shows
                // '42'.
                tvMsgCount.setText(unreadCount > 99 ? "99+" : unreadCount + "");
            } else {
                tvMsgCount.setVisibility(View.GONE);
            }
        } else {
            tvMsgCount.setVisibility(View.GONE);
        }
    }

    public void setUnreadCount(int unreadCount) {
        // An unchanged count skips the redraw.
        if (this.unreadCount == unreadCount) {
            return;
        }
        this.unreadCount = unreadCount;
        // Only the service row is rebound; its position is found by looking up the service icon ID
        // in the data.
        notifyItemChanged(getItemPosition(R.mipmap.ic_mine_service));
    }
}
