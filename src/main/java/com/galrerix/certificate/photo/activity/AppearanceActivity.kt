/*
 * Lists ID photo sizes for appearance photos and opens the camera screen for the chosen size.
 * loadData parses a JSON asset off the main thread, converts each millimetre print size to pixels
 * and appends one extra entry. Tapping that last entry opens AutoSizeActivity, whose custom size
 * comes back through activityResultLauncher. Any other entry goes straight to selectPhoto, which
 * checks permissions before starting PhotographActivity with the model and an is_appearance flag.
 */
package com.galrerix.certificate.photo.activity

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdActivity
import com.galrerix.certificate.photo.adapter.IdPhotoAdapter
import com.galrerix.certificate.photo.entity.IdPhotoModel
import com.galrerix.certificate.photo.util.AssetUtils
import kotlinx.android.synthetic.main.act_appearance.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class AppearanceActivity : AdActivity() {

    private lateinit var dataAdapter: IdPhotoAdapter
    private lateinit var activityResultLauncher : ActivityResultLauncher<Intent>

    override fun getLayoutId(): Int {
        return R.layout.act_appearance
    }

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftImageButton(R.mipmap.ic_back, R.id.tv_left).setOnClickListener {
            finish()
        }

        // Registered during init, as the result API requires it to be registered before the
        // activity starts. Only RESULT_OK results are used, and a missing extra yields a null
        // model that is passed on as is.
        activityResultLauncher =registerForActivityResult(ActivityResultContracts.StartActivityForResult()){result->
            if (result.resultCode== Activity.RESULT_OK){
                val idPhotoModel = result?.data?.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
                selectPhoto(idPhotoModel)
            }
        }
        dataAdapter = IdPhotoAdapter(ArrayList())
        dataAdapter.setOnItemClickListener { adapter, view, position ->
            if (position == dataAdapter.itemCount - 1) {
                val intent = Intent(this, AutoSizeActivity::class.java)
                activityResultLauncher.launch(intent)
            } else {
                selectPhoto(dataAdapter.getItem(position))
            }
        }
        recycler_more.layoutManager = LinearLayoutManager(this)
        recycler_more.adapter = dataAdapter

        loadData()
    }

    private fun selectPhoto(idPhotoModel: IdPhotoModel?) {
        // Either storage permission counts, and camera is also required. When any is missing, only
        // CAMERA and WRITE_EXTERNAL_STORAGE are requested, and the screen opens only from
        // onGranted.
        val hasStoragePermission = XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)
                || XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE)
        if (hasStoragePermission && XXPermissions.isGranted(mContext, Permission.CAMERA)) {
            startActivity<PhotographActivity>("IdPhotoModel" to idPhotoModel, "is_appearance" to true)
        } else {
            PermissionUtils.requestPermissions(this,"用于拍摄或者从图库获取照片进行形象照制作及存储。",object: PermissionUtils.Callback {
                override fun onGranted() {
                    startActivity<PhotographActivity>("IdPhotoModel" to idPhotoModel, "is_appearance" to true)
                }
            },Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * 毫米转PX
     */
    private fun mmToPx(value: Float): Int {
        // applyDimension scales by the display's xdpi and toInt truncates. For example, 35 mm at
        // 160 xdpi gives 35 / 25.4 × 160 ≈ 220.47, stored as 220.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, value, resources.displayMetrics).toInt()
    }

    private fun loadData() {
        thread {
            val typeToken = object : TypeToken<ArrayList<IdPhotoModel>>() {}.type
            val models = Gson().fromJson<ArrayList<IdPhotoModel>>(AssetUtils.readAsset(this, "json/idphoto6.json"), typeToken)
            for ((index, item) in models.withIndex()) {
                models[index].electronicWidth = mmToPx(item.printingWidth.toFloat())
                models[index].electronicHeight = mmToPx(item.printingHeight.toFloat())
            }
            models.add(IdPhotoModel().apply {
                title = ""
            })
            // Adapter updates must run on the main thread, so the parsed list is posted back with
            // runOnUiThread.
            runOnUiThread {
                dataAdapter.setNewInstance(models)
            }
        }
    }
}
