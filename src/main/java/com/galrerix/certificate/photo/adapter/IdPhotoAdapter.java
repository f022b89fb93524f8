/*
 * Lists ID-photo sizes, showing each model's title and its printed size in millimetres, with a
 * prompt text in place of a size for the custom-size entry.
 */
package com.galrerix.certificate.photo.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galrerix.certificate.photo.R;
import com.galrerix.certificate.photo.entity.IdPhotoModel;

import java.util.List;

public class IdPhotoAdapter extends BaseQuickAdapter<IdPhotoModel, BaseViewHolder> {


    public IdPhotoAdapter(List<IdPhotoModel> data) {
        super(R.layout.item_id_photo_iten, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, IdPhotoModel item) {
        String title = item.getTitle();
        holder.setText(R.id.tv_icon_id_photo, item.getTitle());
        // The custom entry is recognized only by its title text, so this string has to match the
        // model's title exactly.
        if (title.equals("自定义尺寸")){
            holder.setText(R.id.tv_size_id_photo,"输入你想要的自定义尺寸");
        }else {
            // Builds the size label from the print dimensions, e.g. width 25 and height 35 give
            // '25x35mm'.
            holder.setText(R.id.tv_size_id_photo,item.getPrintingWidth() + "x" + item.getPrintingHeight() + "mm");
        }
    }


}
