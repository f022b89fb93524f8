/*
 * Base for list adapters that keep one selected row index. Subclasses read position in convert to
 * draw the checked state, and selectPosition moves it and redraws only the old and new rows.
 */
package com.galrerix.certificate.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseCheckPositionAdapter<T , VH extends BaseViewHolder> extends BaseQuickAdapter<T , VH> {

    public BaseCheckPositionAdapter(int layoutResId) {
        super(layoutResId);
    }



    public BaseCheckPositionAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Index of the selected row; Java starts it at 0 and subclasses may set it in their
     * constructors.
     */
    protected int position;
    /**
     * 选择position
     */
    public boolean selectPosition(int position){
        if (this.position == position){
            return false;
        }
        // Rejects indices past the last item, e.g. 5 in a list of five, leaving the selection as
        // it was.
        if (position > getItemCount() - 1){
            return false;
        }

        int oldPosition = this.position;
        this.position = position;
        // Both rows rebind, so the old row clears its mark and the new row draws it.
        notifyItemChanged(oldPosition);
        notifyItemChanged(this.position);
        return true;
    }

}
