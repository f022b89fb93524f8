/*
 * Runs the ID-photo camera screen, where Camera2HelperFace feeds face detections into faceState
 * and the shutter only fires once a face has been seen. A saved capture and a gallery pick both go
 * through processPicture, which checks the network, stops the preview, compresses large files on a
 * worker thread and uploads them with ImageUploader. On success the returned base64 image is saved
 * as a PNG and sent with the IdPhotoModel to EditActivity. On failure the preview restarts. A
 * dress panel shows three mipmap images per category, and picking one overlays it on the preview.
 */
package com.galrerix.certificate.photo.activity

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.galrerix.certificate.photo.App
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdActivity
import com.galrerix.certificate.photo.adapter.BaseCheckPositionAdapter
import com.galrerix.certificate.photo.entity.IdPhotoModel
import com.galrerix.certificate.photo.util.BitmapUtils
import com.galrerix.certificate.photo.util.FileUtils
import com.galrerix.certificate.photo.util.NetworkUtils
import com.galrerix.certificate.photo.util.bodyseg.ImageUploader
import com.galrerix.certificate.photo.util.bodyseg.UploadCallback
import com.galrerix.certificate.photo.view.camera2.Camera2HelperFace
import kotlinx.android.synthetic.main.activity_take_photo.*
import org.jetbrains.anko.startActivity
import java.io.File
import kotlin.concurrent.thread

/**
 * 拍摄界面
 */
class PhotographActivity : AdActivity(), Camera2HelperFace.FaceDetectListener, Camera2HelperFace
.SavePictureListner {

    override fun getLayoutId(): Int = R.layout.activity_take_photo

    override fun isAdEnabled(): Boolean = false

    // Read from the launching intent and passed on unchanged to EditActivity after a successful
    // cutout.
    private lateinit var idPhotoModel: IdPhotoModel

    private lateinit var camera2Helper: Camera2HelperFace

    // Chooses the layout: true shows clt_ap, and false shows the dress panel controls and the
    // shape overlay.
    private var isAppearance = false

    override fun init() {

        val param = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        // Without the model this screen cannot continue, so finishing here leaves camera2Helper,
        // pickerLauncher and dressAdapter unset.
        if (param == null) {
            finish()
            return
        }
        idPhotoModel = param

        isAppearance = intent.getBooleanExtra("is_appearance", false)

        topBar.setTitle(param.title)

        topBar.addRightImageButton(R.mipmap.ic_switch_camera, R.id.top_bar_right_image).setOnClickListener {
            camera2Helper.exchangeCamera()
        }

        topBar.addLeftImageButton(R.mipmap.ic_back_w, R.id.top_bar_left_image).setOnClickListener {
            this.finish()
        }

        // The Activity Result API needs registration before the activity is started. A picked
        // image then takes the same processing path as a camera capture.
        pickerLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker()) {
                processPicture(result.getFirstPath())
            }
        }


        // The helper draws into auto_fit_texture_view and reports face and save results back
        // through this activity's listener methods.
        camera2Helper = Camera2HelperFace(this, auto_fit_texture_view)
        camera2Helper.setFaceDetectListener(this)
        camera2Helper.setSavePictureListner(this)

        if (isAppearance) {
            cl1.visibility = View.GONE
            img_shape.visibility = View.GONE
            clt_ap.visibility = View.VISIBLE
        } else {
            clt_ap.visibility = View.GONE
            cl1.visibility = View.VISIBLE
            img_shape.visibility = View.VISIBLE
        }
        initRecyclerView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // init returns before the helper is made when the model extra is missing.
        if (::camera2Helper.isInitialized) {
            camera2Helper.releaseCamera()
            camera2Helper.releaseThread()
        }
    }

    private var faceState = 0

    override fun onFaceDetect(detect: Boolean, count: Int) {
        // Stays 0 until a face is seen and whenever no face is detected; a hit stores the face count.
        this.faceState = if (detect) count else 0
    }

    override fun onSavePictureSuccess(path: String) {
        processPicture(path)
    }

    override fun onSavePictureFail() {
        showErrorTip(topBar, "拍摄异常！")
    }

    // Compares the clicked view against each known control, so one handler serves the whole
    // screen.
    fun photographBtnClick(v: View) {
        when {
            v == qib_position -> {
                if(clt_position.visibility == View.VISIBLE){
                    clt_position.visibility = View.GONE
                }else{
                    clt_position.visibility = View.VISIBLE
                }
            }
            v == qib_ablum || v == tv_pic -> {
                clt_position.visibility = View.GONE
                pickerLauncher.launch(MediaPickerParameter())
            }
            v == qib_photograph1 || v == qib_photograph -> {
                // Only state 0, no face seen, blocks the shutter; a face count lets takePic run.
                if (faceState == 0) {
                    showWarnTip(topBar, "未检测到人脸，请保持正脸看向镜头")
                } else {
                    camera2Helper.takePic()
                }
            }
            // Each category tab sets its own label to full alpha and the others to half, shows
            // only its own underline, and reloads the grid with its category index.
            v == qtv_woman -> {
                qtv_woman.alpha = 1.0f
                qtv_man.alpha = 0.5f
                qtv_child.alpha = 0.5f
                v_line_woman.visibility = View.VISIBLE
                v_line_man.visibility = View.INVISIBLE
                v_line_child.visibility = View.INVISIBLE
                loadDressCategory(0)
            }
            v == qtv_man -> {
                qtv_woman.alpha = 0.5f
                qtv_man.alpha = 1.0f
                qtv_child.alpha = 0.5f
                v_line_woman.visibility = View.INVISIBLE
                v_line_child.visibility = View.INVISIBLE
                v_line_man.visibility = View.VISIBLE
                loadDressCategory(1)
            }
            v == qtv_child -> {
                qtv_woman.alpha = 0.5f
                qtv_man.alpha = 0.5f
                qtv_child.alpha = 1.0f
                v_line_woman.visibility = View.INVISIBLE
                v_line_man.visibility = View.INVISIBLE
                v_line_child.visibility = View.VISIBLE
                loadDressCategory(2)
            }
            // A tap on the preview closes the dress panel.
            v == auto_fit_texture_view -> {
                clt_position.visibility = View.GONE
            }
        }
    }

    private lateinit var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>

    /**
     * 处理照片
     * 1. 如果图片大于1.5M，进行压缩
     * 2. 获取人像结果并保存为图片
     * 3. 跳转到编辑界面
     */
    private fun processPicture(path: String) {
        // The network is checked before anything else, so an offline attempt leaves the preview
        // running.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "网络不可用，请连接网络~", Toast.LENGTH_SHORT).show()
            return
        }
        // Preview and loading state change here on the calling thread; the size check and
        // compression then run in the worker thread below.
        camera2Helper.stopPreview()
        this.showLoading("处理中，请稍等...")

        thread {

            //我们把大于1.5M的图片进行压缩
            val sizeLimit = 1024 * 1024 * 1.5
            val size = FileUtils.getFileSize(File(path))
            // The limit is 1572864 bytes. A 1 MiB file is uploaded from its own path, and larger
            // files get a compressed copy.
            val filePath = if (size < sizeLimit) {
                path
            } else {
                // The compressed copy gets a fresh name in the app's temp cache, so the picked or
                // captured original is not overwritten.
                val newPath = App.getInstance().cacheTempPath + "/" + FileUtils.newFileName() +
                        ".jpg"
                // Quality is 100 * limit / size, e.g. 3 MiB gives 50 and 6 MiB gives 25.
                BitmapUtils.rotateAndCompress(
                    path,
                    1.0f,
                    Bitmap.CompressFormat.JPEG,
                    (100 * sizeLimit / size.toInt()).toInt(),
                    newPath
                )
                newPath
            }

            ImageUploader.upload(object : UploadCallback {
                // The loading state and error tip are cleared and the preview restarts, so the
                // user can try again from this screen.
                override fun onError(msg: String?) {
                    Log.i("aaa", "name ${Thread.currentThread().name}")
                    this@PhotographActivity.hideLoading()

                    this@PhotographActivity.showErrorTip(
                        topBar,
                        "人像获取失败，请稍后重试~"
                    )

                    camera2Helper.startPreview()
                }

                override fun onSuccess(result: String) {

                    //拿到成功结果，转成图片，保存到文件
                    val bitmap = BitmapUtils.decodeBase64(result)
                    val cutoutPath = BitmapUtils.savePng(
                        this@PhotographActivity.mContext,
                        bitmap,
                        App.getInstance().cacheTempPath
                    )

                    //成功，进入编辑界面
                    this@PhotographActivity.hideLoading()
                    this@PhotographActivity.startActivity<EditActivity>(
                        "IdPhotoModel" to idPhotoModel,
                        "path" to cutoutPath
                    )
                    // Closing the camera screen means going back from the editor does not return
                    // to a stopped preview.
                    finish()

                }
            }, filePath)

        }

    }

    private fun initRecyclerView() {
        // Items are drawable resource ids, so the same value is both the grid image and the
        // overlay image.
        dressAdapter = object : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout
            .item_dress_type) {

            init {
                // -1 means nothing is selected when the adapter starts.
                position = -1
            }

            override fun convert(holder: BaseViewHolder, item: Int) {
                bindItem(holder, item)
            }

            fun bindItem(holder: BaseViewHolder, item: Int) {
                // The tick mark is hidden on every item except the one whose position matches the
                // selected position.
                holder.setGone(
                    R.id.iv_selectic,
                    position != getItemPosition(item)
                )
                holder.setImageResource(R.id.iv_dress, item)
            }
        }

        dressAdapter.setOnItemClickListener { adapter, view, position ->
            if (this@PhotographActivity.dressAdapter.selectPosition(position)) {
                img_position.visibility = View.VISIBLE
                img_position.setImageResource(this@PhotographActivity.dressAdapter.getItem
                (position))
            }
        }
        // Three columns match the three images that loadDressCategory builds for each category.
        recycler_woman.layoutManager = GridLayoutManager(this, 3)
        recycler_woman.adapter = dressAdapter

        //电子着装
        loadDressCategory(0)
    }

    private lateinit var dressAdapter: BaseCheckPositionAdapter<Int, BaseViewHolder>

    /**
     * 0=女
     * 1=男
     * 2=儿童
     */
    private fun loadDressCategory(type: Int) {
        val dressList = mutableListOf<Int>()
        // Any type other than 0 or 1 falls through to the child pattern.
        val imgName = when (type) {
            0 -> "img_wm%d"
            1 -> "img_m%d"
            else -> "img_c%d"
        }
        for (i in 0..2) {
            // The index fills the pattern. For example, type 1 with i = 2 looks up "img_m2" in
            // mipmap, and getIdentifier gives 0 if no such resource exists.
            dressList.add(resources.getIdentifier(String.format(imgName, i), "mipmap", packageName))
        }

        // The selection is cleared before the list is swapped, so a mark from the previous
        // category does not carry over to the same position.
        dressAdapter.selectPosition(-1)
        dressAdapter.setNewInstance(dressList)
    }

}
