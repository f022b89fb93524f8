/*
 * Runs the home screen, which lists ID-photo size specs read from the asset `json/idphoto0.json`
 * in a two-column grid. Every route to the camera goes through `startPhotograph`: tapping a grid
 * item, the one-inch button, or an OK result from AutoSizeActivity. `startPhotograph` opens
 * PhotographActivity with the spec as the `IdPhotoModel` extra. If storage or camera access is
 * missing, it first asks for permissions and opens PhotographActivity only when they are granted.
 * `autoSizeLauncher` is created in `onAttach`, before any click can call `launch`.
 */
package com.galrerix.certificate.photo.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.utils.permission.PermissionHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.activity.AppearanceActivity
import com.galrerix.certificate.photo.activity.AutoSizeActivity
import com.galrerix.certificate.photo.activity.PhotographActivity
import com.galrerix.certificate.photo.ad.AdFragment
import com.galrerix.certificate.photo.entity.IdPhotoModel
import com.galrerix.certificate.photo.util.AssetUtils
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.support.v4.startActivity
import kotlin.concurrent.thread

class HomeFragment : AdFragment(), View.OnClickListener {


    /**
     * Created in `initView` with an empty list, which `getData` replaces later.
     */
    private lateinit var dataAdapter: BaseQuickAdapter<IdPhotoModel, BaseViewHolder>

    private lateinit var autoSizeLauncher: ActivityResultLauncher<Intent>

    override fun initView() {

        topBar.addLeftTextButton(R.string.app_name, R.id.home_title)
        val title =
            topBar.findViewById<TextView>(R.id.home_title)
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        title.setTextColor(Color.parseColor("#0D0D0D"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        // Each cell shows the title and the electronic size as "width x height", for example
        // "295x413".
        dataAdapter = object :
            BaseQuickAdapter<IdPhotoModel, BaseViewHolder>(R.layout.photo_item, mutableListOf()) {
            override fun convert(holder: BaseViewHolder, item: IdPhotoModel) {
                holder.setText(R.id.title, item.title)
                holder.setText(
                    R.id.photo_size,
                    "${item.electronicWidth}x${item.electronicHeight}"
                )
            }

        }
        dataAdapter.setOnItemClickListener { _, _, position ->
            startPhotograph(dataAdapter.getItem(position))

        }
        rv.adapter = dataAdapter
        rv.layoutManager = GridLayoutManager(activity, 2)
        btn_1inch.setOnClickListener(this)
        btn_ps.setOnClickListener(this)
        btn_auto.setOnClickListener(this)
        // Called after `dataAdapter` is assigned, because the parse callback writes into it.
        getData()
    }

    private fun getData() {

        // The asset read and the Gson parse run off the main thread; only the adapter update is
        // posted back to the UI thread.
        thread {
            val json =
                AssetUtils.readAsset(activity, "json/idphoto0.json")
            // The `TypeToken` keeps the element type, so Gson builds `IdPhotoModel` objects rather
            // than generic maps.
            val listType = object : TypeToken<ArrayList<IdPhotoModel>>() {}.type
            val data = Gson().fromJson<ArrayList<IdPhotoModel>>(json, listType)

            // If the fragment has lost its activity by the time parsing ends, `activity` is null
            // and the parsed list is dropped.
            activity?.runOnUiThread {
                dataAdapter.setNewInstance(data)
            }

        }

    }

    private fun startPhotograph(model: IdPhotoModel?) {
        // Access counts as granted with either storage permission plus the camera; the request
        // asks only for camera and write storage.
        if ((XXPermissions.isGranted(
                mContext,
                Permission.MANAGE_EXTERNAL_STORAGE
            ) || XXPermissions.isGranted(mContext, Permission.WRITE_EXTERNAL_STORAGE))
            && XXPermissions.isGranted(mContext, Permission.CAMERA)
        ) {
            // Anko puts the model, which may be null, into the intent under the key
            // `IdPhotoModel`.
            startActivity<PhotographActivity>("IdPhotoModel" to model)
        } else {
            PermissionHelper.requestPermission(
                this,
                "用于拍摄或者从图库获取照片进行证件照制作及存储。",
                object : PermissionHelper.Callback {
                    override fun onGranted() {
                        startActivity<PhotographActivity>("IdPhotoModel" to model)
                    }
                }, Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here, before the fragment starts, meets the rule that result launchers be
        // registered before the STARTED state.
        autoSizeLauncher = this.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // Cancelled or other non-OK results are ignored; an OK result without the extra passes
            // a null model on.
            if (it.resultCode == Activity.RESULT_OK) {
                val model = it.data?.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
                startPhotograph(model)
            }
        }
    }


    override fun onClick(v: View?) {

        // The clicked view is matched by identity against the three buttons wired up in
        // `initView`.
        when (v) {
            btn_1inch -> {
                // A fixed one-inch spec: printing 25x35 and electronic 295x413, with width listed
                // first.
                val model = IdPhotoModel()
                model.title = "一寸"
                model.printingHeight = 35
                model.printingWidth = 25
                model.electronicWidth = 295
                model.electronicHeight = 413
                startPhotograph(model)
            }
            btn_ps -> {
                startActivity<AppearanceActivity>()
            }
            btn_auto -> {

                val intent = Intent(context, AutoSizeActivity::class.java)
                // The size picked in AutoSizeActivity comes back through autoSizeLauncher.
                autoSizeLauncher.launch(intent)
            }
        }

    }


}
