/*
 * Shows the list of ID-photo specs for one category and opens the photographing screen for a
 * tapped item. newInstance stores a type in the arguments, initView attaches an empty adapter to
 * the list and then calls loadData, which reads json/idphoto<type>.json from assets on a
 * background thread, parses it with Gson and hands the list to the adapter on the UI thread. A tap
 * checks camera and storage permissions first, then starts PhotographActivity either directly or
 * after the request grants them. Child views are found through a per-fragment cache that is
 * emptied when the view is destroyed.
 */
package com.galrerix.certificate.photo.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.utils.permission.PermissionUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.activity.PhotographActivity
import com.galrerix.certificate.photo.adapter.IdPhotoAdapter
import com.galrerix.certificate.photo.base.BaseFragment
import com.galrerix.certificate.photo.entity.IdPhotoModel
import com.galrerix.certificate.photo.util.AssetUtils
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class MoreFragment : BaseFragment() {
    private lateinit var dataAdapter: IdPhotoAdapter

    companion object {

        /**
         * The type chooses which asset loadData reads, so newInstance(5) makes a fragment that
         * loads json/idphoto5.json.
         */
        fun newInstance(type: Int): MoreFragment {
            val fragment = MoreFragment()
            val args = Bundle()
            args.putInt("paramsType", type)
            fragment.arguments = args
            return fragment
        }
    }

    private fun loadData() {
        // getInt falls back to 0 when the arguments exist but hold no paramsType key.
        val type = this.arguments?.getInt("paramsType", 0)
        // Asset reading and JSON parsing run off the main thread, and the result is posted back
        // through runOnUiThread because the adapter may only be changed on the UI thread.
        thread {
            val json = AssetUtils.readAsset(activity, "json/idphoto" + type + ".json")
            val dataList =
                Gson().fromJson<ArrayList<IdPhotoModel>>(json, object : TypeToken<ArrayList<IdPhotoModel>>() {}.type)
            // A fragment that has detached before parsing ends has no activity and drops the list.
            activity?.runOnUiThread { dataAdapter.setNewInstance(dataList) }
        }
    }

    override fun initView() {

        // The adapter starts empty so the RecyclerView can be wired up before any data exists.
        dataAdapter = IdPhotoAdapter(arrayListOf())

        dataAdapter.run {
            setOnItemClickListener { _, _, position ->
                openPhotograph(dataAdapter.getItem(position))
            }
        }

        (getChildView(R.id.recycler_more) as RecyclerView).run {
            layoutManager = LinearLayoutManager(this@MoreFragment.context)
            adapter = dataAdapter
        }

        // loadData runs last so that dataAdapter is already initialized when the background thread
        // posts to it; a lateinit read before assignment would throw.
        loadData()
    }

    private fun openPhotograph(item: IdPhotoModel) {
        // The screen opens at once only if CAMERA is granted together with either
        // MANAGE_EXTERNAL_STORAGE or WRITE_EXTERNAL_STORAGE; otherwise CAMERA and
        // WRITE_EXTERNAL_STORAGE are requested.
        if ((XXPermissions.isGranted(
                mContext,
                Permission.MANAGE_EXTERNAL_STORAGE
            ) || XXPermissions.isGranted(
                mContext,
                Permission.WRITE_EXTERNAL_STORAGE
            ))
            && XXPermissions.isGranted(mContext, Permission.CAMERA)
        ) {
            requireActivity().startActivity<PhotographActivity>("IdPhotoModel" to item)
        } else {
            PermissionUtils.requestPermissions(
                this,
                "用于拍摄或者从图库获取照片进行证件照制作及存储。",
                object : PermissionUtils.Callback {
                    // Opens the same screen with the same item once the request reports that it
                    // was granted.
                    override fun onGranted() {
                        requireActivity().startActivity<PhotographActivity>("IdPhotoModel" to item)
                    }
                },
                Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE
            )
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_view
    }

    /**
     * Maps layout ids to views that were found so repeated lookups skip findViewById; it only
     * holds views of the current view hierarchy.
     */
    val views = mutableMapOf<Int, View?>()

    fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    /**
     * Returns the cached view, or else searches the fragment's root view and caches only a
     * non-null result; while view is null, before creation or after destruction, the result is
     * null.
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
