/*
 * Shows saved photo records from LitePal in a two-column grid, with delete and preview actions.
 * initView titles the top bar, calls loadAd, builds an adapter that gives every thumbnail the same
 * computed size and loads it with Glide, wires the delete dialog and the preview tap, and finally
 * calls loadData. loadData reads all PhotoEntity rows on a background thread and swaps them into
 * the adapter on the UI thread, updating the empty label as it does so. updateData, an EventBus
 * subscriber on the main thread, reloads the whole table whenever a PhotoEntity is posted.
 */
package com.galrerix.certificate.photo.fragment

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.activity.PreviewActivity
import com.galrerix.certificate.photo.ad.AdFragment
import com.galrerix.certificate.photo.entity.PhotoEntity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.litepal.LitePal
import kotlin.concurrent.thread

class RecordFragment : AdFragment() {

    private lateinit var dataAdapter: BaseQuickAdapter<PhotoEntity, BaseViewHolder>

    private fun loadData() {
        thread {
            // findAll is given no condition or order, so every load brings back the whole table.
            val dataList = LitePal.findAll(PhotoEntity::class.java)
            activity?.runOnUiThread {
                // The empty label is set on every load, so it hides again once rows exist; a view
                // destroyed meanwhile has none.
                if (dataList.size==0){
                    getChildView(R.id.tv_empty)?.visibility = View.VISIBLE
                }else{
                    getChildView(R.id.tv_empty)?.visibility = View.GONE
                }
                // setNewInstance replaces the adapter's list outright, so a reload never appends
                // duplicates of earlier rows.
                dataAdapter.setNewInstance(dataList)
            }
        }
    }

    override fun initView() {

        val topView = getChildView(R.id.topBar) as QMUITopBarLayout
        topView.setTitle("我的相册")
        loadAd()


        // Items take half of QMUIDisplayHelper.getScreenWidth(activity) less QMUIDisplayHelper.dpToPx(28). Height keeps a 160:176 ratio, so a
        // width of 320 gives a height of 352.
        val item_recycler_width = QMUIDisplayHelper.getScreenWidth(activity) / 2 - QMUIDisplayHelper.dpToPx(28)
        val item_recycler_height = item_recycler_width * 176 / 160

        val data = ArrayList<PhotoEntity>()
        // convert runs for each bound row and reuses the width and height captured from initView,
        // so all thumbnails share one fixed size.
        dataAdapter = object : BaseQuickAdapter<PhotoEntity, BaseViewHolder>(R.layout.item_photo, data) {
            override fun convert(holder: BaseViewHolder, item: PhotoEntity) {

                holder.setText(R.id.tv_name, item.name)
                // The size label is built from the stored pixel dimensions, so a width of 295 and
                // a height of 413 shows as 295x413px.
                holder.setText(R.id.tv_size, "${item.width}x${item.height}px")

                val view = holder.getView<ImageView>(R.id.iv_photo)

                // The params are changed and then set back, which makes the view request a new
                // layout at the new size.
                val params = view.layoutParams
                params.width = item_recycler_width
                params.height = item_recycler_height

                view.layoutParams = params

                // CenterCrop fills the fixed box and trims whatever part of the image falls
                // outside its aspect ratio.
                Glide.with(mContext)
                    .load(item.filePath)
                    .transform(CenterCrop())
                    .into(view)
            }
        }

        dataAdapter.run {
            // The child-click listener receives taps only from ids registered here, so the delete
            // icon has to be added before the listener below can react to it.
            addChildClickViewIds(R.id.deleteSelectedItemIv)
            setOnItemChildClickListener { _, _, position ->
                val dialog = QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle("提示")
                    .setMessage("确认删除吗?")
                    .addAction("取消") { t, _ -> t.dismiss() }
                    .addAction("确认") { t, _ ->
                        t.dismiss()
                        // The row is deleted from the database using getItem(position) before
                        // removeAt(position) is called with that same position.
                        dataAdapter.getItem(position).delete()
                        dataAdapter.removeAt(position)
                        // Only the change to empty is handled here; while rows remain, the label
                        // keeps the state that loadData last set.
                        if (dataAdapter.itemCount==0){
                            getChildView(R.id.tv_empty)!!.visibility = View.VISIBLE
                        }
                    }
                    .create()
                dialog.show()
            }
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // The preview screen receives only the file path, under the key preview, and
                    // not the whole entity.
                    requireActivity().startActivity<PreviewActivity>("preview" to dataAdapter.getItem(position).filePath)
                }
            })
        }



        (getChildView(R.id.rv) as RecyclerView).run {
            adapter = dataAdapter
            // Two columns matches the thumbnail width, which is worked out as half the screen
            // width.
            layoutManager = GridLayoutManager(activity, 2)
        }

        loadData()

    }


    /**
     * The event's content is never read: any posted PhotoEntity starts a full reload, and MAIN
     * mode makes that reload start from the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateData(entity: PhotoEntity) {
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_record
    }

    val views = mutableMapOf<Int, View?>()

    fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Same cached lookup as the other fragments: a non-null result is stored and reused until
     * onDestroyView clears the map.
     */
    fun getChildView(id: Int): View? {
        if (views[id] == null) {
            view?.findViewById<View>(id)?.let {
                views[id] = it
                return it
            }
            return null
        }
        return views[id]
    }
}
