/*
 * Draws one row of a VIP goods list in which only the row whose adapter index equals the inherited
 * `position` is marked as selected. `convert` compares each item's index with that value and picks
 * the selected or unselected icon and text color. It then fills the name and price. It shows and
 * animates the `zPaperWork` caption when it is non-empty, and hides the caption otherwise.
 */
package com.galrerix.certificate.photo.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.layout_dialog_vipgoods_message) {

    init {
        // Starting at 0 makes the first item the selected one before any change to `position`,
        // because `convert` matches rows against this value.
        position = 0
    }



    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        // `getItemPosition(item)` looks the item up in the adapter's data, so an item at index 0
        // gets the "yes" icon while `position` is still 0.
        if (getItemPosition(item) == position) {
            holder.setImageResource(R.id.ok, R.mipmap.image_yes)
            holder.setTextColor(R.id.card_level, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.ok, R.mipmap.image_no)
            holder.setTextColor(R.id.card_level, Color.parseColor("#505050"))
        }
        holder.setText(R.id.card_level, item.accName)
        holder.setText(R.id.price, item.zPrice)

        val vipGoodsIntroName: TextView = holder.getView<TextView>(R.id.vip_goods_intro_name)

        // An empty or null caption takes the `GONE` branch, so no space is left for it in the row.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            vipGoodsIntroName.visibility = View.VISIBLE
            vipGoodsIntroName.text = item.zPaperWork
            // A fresh animation is loaded, attached and started on every bind, so each time a row
            // is rebound its caption animation plays again.
            val animation: Animation = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            vipGoodsIntroName.animation = animation
            vipGoodsIntroName.animation.start()
        } else {
            vipGoodsIntroName.visibility = View.GONE
        }

    }
}
