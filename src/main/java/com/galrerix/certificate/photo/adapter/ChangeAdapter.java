/*
 * Shows a row of icon resource IDs and marks the selected one with a check view, with the first
 * item selected at the start.
 */
package com.galrerix.certificate.photo.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galrerix.certificate.photo.R;

import java.util.List;

public class ChangeAdapter extends BaseCheckPositionAdapter<Integer, BaseViewHolder> {

    public ChangeAdapter(List<Integer> data) {
        super(R.layout.item_change_icon, data);
        position = 0;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // The check is hidden on every row whose index differs from the selected position, so
        // recycled rows lose a stale mark.
        helper.setGone(R.id.iv_check, position != getItemPosition(item));
        helper.setImageResource(R.id.iv_icon, item);
    }


}
