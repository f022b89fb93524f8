/*
 * Renders membership plans as selectable cards. Each row shows the tag, name and price, plus a
 * struck-through original price when one exists. The selected plan is marked through the views'
 * selected states, with the first plan selected at the start.
 */
package com.galrerix.certificate.photo.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.loginAndVip.model.VipGoodsModel;

public class VipConfigAdapter extends BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder> {


    public VipConfigAdapter() {
        super(R.layout.item_vip_config);
        position = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, VipGoodsModel item) {
        // The tag shows only when the plan has paper-work text; setVisible hides it as invisible,
        // so it keeps its space.
        helper.setVisible(R.id.tv_tag_vip_config, !TextUtils.isEmpty(item.getPaperWork()));
        helper.setText(R.id.tv_tag_vip_config, item.getPaperWork());
        helper.setText(R.id.tv_vip_name, item.getAccName());
        helper.setText(R.id.tv_vip_price, item.getProductPrice());
        if (!TextUtils.isEmpty(item.getProductOriginalPrice())) {
            helper.setText(R.id.tv_vip_live_price, "¥" + item.getProductOriginalPrice());
            TextView view = helper.getView(R.id.tv_vip_live_price);
            // setPaintFlags replaces all of the view's paint flags with the strike-through flag.
            view.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Clears the text, since rows are recycled and could otherwise keep another plan's
            // original price.
            helper.setText(R.id.tv_vip_live_price, "");
        }

        // Selected is set to true or false on every bind, so recycled views always match the
        // current position.
        boolean isSelect = position == getItemPosition(item);

        helper.getView(R.id.ll_vip_bg).setSelected(isSelect);
        helper.getView(R.id.tv_vip_name).setSelected(isSelect);
        helper.getView(R.id.tvVipPriceUnit).setSelected(isSelect);
        helper.getView(R.id.tv_vip_price).setSelected(isSelect);
    }
}
