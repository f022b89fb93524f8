/*
 * Edits an ID photo: the image file passed in the intent is shown in a frame sized from the
 * model's pixel dimensions, and the user can change the background colour, lay a clothing sticker
 * over the face and toggle whitening and smoothing filters. Each filter or colour change goes
 * through loadImage, which decodes the file at mPath again and applies the current smoothLevel and
 * whiteLevel. Saving goes through the ad check, then confirmApply, then saveImage. confirmApply
 * may merge the stickers into a new file and point mPath at it. saveImage captures the view,
 * scales it to the model's pixel size, adds the background colour, writes a PNG and stores a
 * PhotoEntity.
 */
package com.galrerix.certificate.photo.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdActivity
import com.galrerix.certificate.photo.ad.AdConfig
import com.galrerix.certificate.photo.adapter.BaseCheckPositionAdapter
import com.galrerix.certificate.photo.adapter.ChangeAdapter
import com.galrerix.certificate.photo.entity.IdPhotoModel
import com.galrerix.certificate.photo.entity.PhotoEntity
import com.galrerix.certificate.photo.util.BitmapUtils
import com.galrerix.certificate.photo.util.FileUtils
import com.galrerix.certificate.photo.view.ImageTouchListener
import com.galrerix.certificate.photo.view.stickers.StickerUtils

import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_edit.*

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener so the three dress-category tabs and the three beauty icons can
 * share one onClick dispatcher.
 */
class EditActivity : AdActivity(), View.OnClickListener {
    /**
     * Source file for every loadImage call; confirmApply replaces it with the merged
     * photo-plus-sticker file, so later loads start from that image.
     */
    private lateinit var mPath: String
    private lateinit var mIdPhotoModel: IdPhotoModel
    /**
     * When non-null, a back press or a dress item click calls this view's click handler first.
     */
    private var pendingClickView: ImageView? = null
    private lateinit var dressAdapter: ChangeAdapter
    private lateinit var colorAdapter: BaseCheckPositionAdapter<Int, BaseViewHolder>
    private lateinit var mImageTouchListener: ImageTouchListener
    /**
     * Enlargement used only when the enlarged size fits the frame; for example, a 295x413 photo
     * would be shown at 442x619.
     */
    private val displayScale = 1.5
    private var backgroundColor = Color.WHITE
    /**
     * Filter strengths for PhotoProcessing; loadImage skips background processing while both are
     * 0.
     */
    private var smoothLevel = 0
    private var whiteLevel = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_edit
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        // Both extras are required: without them the lateinit fields would stay unset, and any
        // later access would throw. So the screen closes at once.
        val photoPath = intent.getStringExtra("path")
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        if (photoPath.isNullOrEmpty() || model == null) {
            finish()
            return
        }
        mPath = photoPath
        mIdPhotoModel = model
        topBar.setTitle("编辑")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.addRightTextButton("保存", R.id.top_bar_right_text_view)
            .setOnClickListener { if (!AdConfig.adClosed) registerAdClose() else adCloseCallBack() }
        (topBar.findViewById(R.id.top_bar_right_text_view) as TextView).setTextColor(Color.parseColor("#3566FD"))
        // Pixel size labels the top and left edges, and print size in millimetres labels the
        // bottom and right edges.
        tv_top.setText("${mIdPhotoModel.electronicWidth}px")
        tv_left.setText("${mIdPhotoModel.electronicHeight}px")
        tv_bottom.setText("${mIdPhotoModel.printingWidth}mm")
        tv_right.setText("${mIdPhotoModel.printingHeight}mm")
        // Show the photo at its pixel size, enlarged when the enlarged size still fits the frame
        fl_edit.post {
            val params = fl_edit.layoutParams
            // Compares the enlarged size against the frame's current layout size. For example,
            // 295x413 in a 600x800 frame gives 442.5x619.5, which fits, so the frame becomes
            // 442x619 after truncation. In a 400-wide frame the check fails and the frame takes
            // the plain 295x413.
            if (mIdPhotoModel.electronicWidth * displayScale > params.width || mIdPhotoModel.electronicHeight * displayScale > params.height) {
                params.width = mIdPhotoModel.electronicWidth
                params.height = mIdPhotoModel.electronicHeight
                fl_edit.layoutParams = params
                loadImage(true)
            } else {
                params.width = (mIdPhotoModel.electronicWidth * displayScale).toInt()
                params.height = (mIdPhotoModel.electronicHeight * displayScale).toInt()
                fl_edit.layoutParams = params
                loadImage(true)
            }
        }
        initDressList()
        mImageTouchListener = ImageTouchListener(image_view)
        // Touches reach the photo's pan and zoom handler only when no sticker is selected, so
        // dragging a sticker does not also move the photo.
        sticker_view.setMyOnTouchListener { event ->
            if (sticker_view.currentSticker == null) {
                mImageTouchListener.onTouch(image_view, event)
            }
        }

        // Shows one of the three panels and marks the active tab. The markers use INVISIBLE rather
        // than GONE so they keep their space.
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_bg -> {
                    cl_bg.visibility = View.VISIBLE
                    cl_change.visibility = View.GONE
                    img_left.visibility = View.VISIBLE
                    img_center.visibility = View.INVISIBLE
                    img_right.visibility = View.INVISIBLE
                    clt_bty.visibility = View.GONE
                }

                R.id.rb_beauty -> {
                    cl_bg.visibility = View.GONE
                    cl_change.visibility = View.GONE
                    img_left.visibility = View.INVISIBLE
                    img_center.visibility = View.VISIBLE
                    img_right.visibility = View.INVISIBLE
                    clt_bty.visibility = View.VISIBLE
                }

                else -> {
                    cl_bg.visibility = View.GONE
                    cl_change.visibility = View.VISIBLE
                    img_left.visibility = View.INVISIBLE
                    img_center.visibility = View.INVISIBLE
                    img_right.visibility = View.VISIBLE
                    clt_bty.visibility = View.GONE
                }
            }
        }
        iv2_beauty.setOnClickListener(this)
        iv2_face.setOnClickListener(this)
        iv2_bu.setOnClickListener(this)
        initColorView()
    }

    private fun initDressList() {
        qtv_woman.setOnClickListener(this)
        qtv_man.setOnClickListener(this)
        qtv_child.setOnClickListener(this)
        dressAdapter = ChangeAdapter(mutableListOf())
        dressAdapter.setOnItemClickListener { _, _, position ->
            pendingClickView?.callOnClick()
            // Acts only when selectPosition returns true. Position 0 is the ic_sticker_0 entry and
            // clears every sticker. Other positions add a sticker if there is none, or swap the
            // drawable of the sticker at index 0 instead of adding another.
            if (dressAdapter.selectPosition(position)) {
                if (position == 0) {
                    sticker_view.removeAllStickers()
                } else {
                    if (sticker_view.isNoneSticker) {
                        StickerUtils.addSticker(sticker_view, dressAdapter.getItem(position))
                    } else {
                        sticker_view.updateStickerByIndex(0, ContextCompat.getDrawable(this, dressAdapter.getItem(position)))
                    }
                }
            }
        }
        recycler_woman.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (recycler_woman.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_woman.adapter = dressAdapter
        loadDressList(0)
    }

    /**
     * Builds 11 mipmap ids: ic_sticker_0 first, then entries 1 to 10 from the pattern. For
     * example, type 1 gives ic_sticker_man01 through ic_sticker_man10, and any type other than 0
     * or 1 uses the ic_change_er set. A missing resource yields id 0 from getIdentifier.
     */
    private fun loadDressList(type: Int) {
        val list = mutableListOf<Int>()
        val name = when (type) {
            0 -> "ic_sticker_woman%02d"
            1 -> "ic_sticker_man%02d"
            else -> "ic_change_er%02d"
        }
        list.add(resources.getIdentifier("ic_sticker_0", "mipmap", packageName))
        for (i in 1..10) {
            list.add(resources.getIdentifier(String.format(name, i), "mipmap", packageName))
        }
        dressAdapter.setNewInstance(list)
    }

    private fun initColorView() {
        val colors = listOf(
            Color.parseColor("#ffffff"),
            Color.parseColor("#0191FF"),
            Color.parseColor("#FE0000"),
            Color.parseColor("#394A58"),
            Color.parseColor("#97D3FE"),
            Color.parseColor("#98A5AF")
        )
        colorAdapter = object : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_save_change, colors) {
            // Shows the check overlay only on the adapter's selected position and the top marker
            // only on the first colour. getItemPosition finds the first equal value, which works
            // because the six colours differ.
            override fun convert(holder: BaseViewHolder, item: Int) {
                val pos = getItemPosition(item)
                holder.setGone(R.id.item_save_change_ll_me, pos != position)
                holder.setGone(R.id.item_save_change_top, pos != 0)
                holder.setBackgroundColor(R.id.item_save_change, item)
            }
        }
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.selectPosition(position)) {
                applyBackgroundColor(colorAdapter.getItem(position))
            }
        }
        // Six colours in three columns give two rows.
        rv_color.layoutManager = GridLayoutManager(this, 3)
        (rv_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_color.adapter = colorAdapter
    }

    /**
     * Also reloads the image from file, so the current filter levels are applied again with the
     * new colour.
     */
    private fun applyBackgroundColor(color: Int) {
        backgroundColor = color
        fl_edit.setBackgroundColor(backgroundColor)
        loadImage()
    }

    override fun onClick(v: View?) {
        when (v) {
            qtv_woman -> {
                qtv_woman.setTextColor(Color.parseColor("#2C63F3"))
                qtv_man.setTextColor(Color.parseColor("#484848"))
                qtv_child.setTextColor(Color.parseColor("#484848"))
                v_line_woman.visibility = View.VISIBLE
                v_line_man.visibility = View.INVISIBLE
                v_line_child.visibility = View.INVISIBLE
                loadDressList(0)
            }

            qtv_man -> {
                qtv_woman.setTextColor(Color.parseColor("#484848"))
                qtv_man.setTextColor(Color.parseColor("#2C63F3"))
                qtv_child.setTextColor(Color.parseColor("#484848"))
                v_line_man.visibility = View.VISIBLE
                v_line_woman.visibility = View.INVISIBLE
                v_line_child.visibility = View.INVISIBLE
                loadDressList(1)
            }

            qtv_child -> {
                qtv_woman.setTextColor(Color.parseColor("#484848"))
                qtv_man.setTextColor(Color.parseColor("#484848"))
                qtv_child.setTextColor(Color.parseColor("#2C63F3"))
                v_line_child.visibility = View.VISIBLE
                v_line_man.visibility = View.INVISIBLE
                v_line_woman.visibility = View.INVISIBLE
                loadDressList(2)
            }

            iv2_beauty -> {
                val select = iv2_beauty.isSelected
                iv2_beauty.isSelected = !select
                // The state before the toggle decides the level: turning on sets 10 and turning
                // off sets 0.
                whiteLevel = if (select) 0 else 10
                loadImage()
            }

            iv2_face -> {
                // Only flips the selected state; no filter level changes.
                val select = iv2_face.isSelected
                iv2_face.isSelected = !select
            }

            iv2_bu -> {
                val select = iv2_bu.isSelected
                iv2_bu.isSelected = !select
                // Turning smoothing on sets level 400 and turning it off sets 0, before the
                // reload.
                smoothLevel = if (select) 0 else 400
                loadImage()
            }
        }
    }

    /**
     * Decodes mPath afresh each time, so filters never stack on an already processed bitmap. With
     * any level above 0, processing runs on a worker thread behind a loading indicator. The return
     * value of handleSmoothAndWhiteSkin is not used; the same bitmap object is shown afterwards.
     * With init set, the photo is re-centred after the view lays out the new bitmap.
     */
    private fun loadImage(init: Boolean = false) {
        val bitmap = BitmapFactory.decodeFile(mPath)
        if (smoothLevel == 0 && whiteLevel == 0) {
            image_view.setImageBitmap(bitmap)
            if (init) image_view.post { mImageTouchListener.inParentCentre() }
        } else {
            showLoading("")
            thread {
                PhotoProcessing.handleSmoothAndWhiteSkin(bitmap, smoothLevel, whiteLevel)
                runOnUiThread {
                    hideLoading()
                    image_view.setImageBitmap(bitmap)
                    if (init) image_view.post { mImageTouchListener.inParentCentre() }
                }
            }
        }
    }

    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting to topBar defers the dialog to a later UI pass.
        topBar.post { confirmApply { saveImage() } }
    }

    private fun saveImage() {
        // The capture reflects the photo's current pan and zoom. Stickers are locked only while
        // their bitmap is drawn and overlaid.
        var bitmap = BitmapUtils.captureView(image_view)
        if (!sticker_view.isNoneSticker) {
            sticker_view.isLocked = true
            bitmap = BitmapUtils.overlay(bitmap, sticker_view.createBitmap())
            sticker_view.isLocked = false
        }
        val matrix = Matrix()
        // Separate x and y factors map the capture onto the model's pixel size. For example,
        // 442x619 to 295x413 gives about 0.667 on each axis.
        matrix.postScale(
            mIdPhotoModel.electronicWidth.toFloat() / bitmap.width,
            mIdPhotoModel.electronicHeight.toFloat() / bitmap.height
        )
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // Only image_view is captured, not the frame, so the chosen colour is added here, after
        // scaling.
        bitmap = BitmapUtils.withBackground(backgroundColor, bitmap)
        showLoading("保存中...")
        // The PNG write and the database save run off the main thread; the toast, the event and
        // finish run back on the UI thread.
        thread {
            val path = BitmapUtils.savePngToCache(this, bitmap)
            val photoEntity = PhotoEntity()
            photoEntity.filePath = path
            photoEntity.name = mIdPhotoModel.title
            photoEntity.width = mIdPhotoModel.electronicWidth
            photoEntity.height = mIdPhotoModel.electronicHeight
            photoEntity.save()
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "保存成功~", Toast.LENGTH_SHORT).show()
                // Posts a new, empty PhotoEntity, so subscribers receive a signal rather than the
                // saved record's fields.
                EventBus.getDefault().post(PhotoEntity())
                finish()
            }
        }
    }

    /**
     * With no stickers, the action runs at once. "Cancel" drops the stickers and then continues.
     * "Apply" merges the stickers into a PNG in the temp folder and makes it the new mPath. The
     * action then runs while the stickers are still locked and shown; after that they are unlocked
     * and cleared, and the image is reloaded from the merged file.
     */
    private fun confirmApply(event: () -> Unit = {}) {
        if (sticker_view.isNoneSticker) {
            event.invoke()
            return
        }
        QMUIDialog.MessageDialogBuilder(this).run {
            setMessage("是否应用当前着装？")
            addAction("取消") { dialog, _ ->
                dialog.dismiss()
                sticker_view.removeAllStickers()
                event()
            }
            addAction("应用") { dialog, _ ->
                dialog.dismiss()
                sticker_view.isLocked = true
                showLoading("")
                // Merge the stickers into the photo and continue from the merged file
                thread {
                    val bitmap = BitmapUtils.overlay(BitmapUtils.captureView(image_view), sticker_view.createBitmap())
                    mPath = BitmapUtils.savePng(this@EditActivity, bitmap, App.instance.cacheTempPath)
                    runOnUiThread {
                        hideLoading()
                        event()
                        sticker_view.isLocked = false
                        sticker_view.removeAllStickers()
                        loadImage(true)
                    }
                }
            }
            show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The temporary folder (cut-out, upload copy, merged file) lives only as long as this screen.
        FileUtils.delete(App.instance.cacheTempPath)
    }

    /**
     * A non-null pendingClickView takes the back press as a click instead of leaving. Otherwise
     * the screen closes only after the user confirms in the dialog.
     */
    override fun doOnBackPressed() {
        if (pendingClickView != null) {
            pendingClickView?.callOnClick()
        } else {
            QMUIDialog.MessageDialogBuilder(mActivity).run {
                setMessage("确定要退出编辑吗？")
                addAction("取消") { dialog, _ -> dialog.dismiss() }
                addAction("确定") { dialog, _ ->
                    dialog.dismiss()
                    super.doOnBackPressed()
                }
                show()
            }
        }
    }
}
