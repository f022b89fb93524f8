/*
 * Hosts a tab bar over a pager of MoreFragment lists, with one page per photo category. initView
 * sizes a top spacer to the status bar height, then setupTabs creates one MoreFragment per type,
 * gives them to the pager through FragmentAdapter, links the TabLayout to the pager, replaces each
 * tab with a custom title view and adds a listener that restyles tabs as the selection changes.
 * The first tab is styled during setup because the listener only reacts to later changes. Views
 * are found through a cache that onDestroyView clears.
 */
package com.galrerix.certificate.photo.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.galrerix.certificate.photo.R
import com.galrerix.certificate.photo.ad.AdFragment
import com.galrerix.certificate.photo.adapter.FragmentAdapter
import com.galrerix.certificate.photo.base.BaseFragment
import com.galrerix.certificate.photo.util.NetworkUtils

class SizeFragment : AdFragment() {

    /**
     * Both sizes go through TextView.textSize, which reads them as sp.
     */
    private val textSizeSelected = 14f // 选中时的字体大小
    private val textSizeNormal = 13f   // 未选中时的字体大小

    override fun initView() {

        // The spacer takes the status bar height so the content below it starts under the bar.
        var statusBarHeight = NetworkUtils.getStatusBarHeight(activity)
        // A status bar height of 0 falls back to QMUIDisplayHelper.dpToPx(20).
        if (statusBarHeight == 0) {
            statusBarHeight = QMUIDisplayHelper.dpToPx(20)
        }
        // The params are read, changed and set back, because only setting them again makes the
        // view lay itself out at the new height.
        val viewParams = getChildView(R.id.top_view)!!.layoutParams
        viewParams?.height = statusBarHeight
        getChildView(R.id.top_view)!!.layoutParams = viewParams

        setupTabs()
    }

    private fun setupTabs() {
        // tabTitles and tabTypes pair by index: the first title loads MoreFragment type 5, and so on. Both
        // lists must keep the same length and order.
        val tabTitles = arrayListOf("签证", "寸照", "考试", "采集", "证件")
        val tabTypes = arrayListOf(5, 1, 2, 4, 3)
        val list = arrayListOf<BaseFragment>()
        tabTypes.forEach {
            list.add(MoreFragment.newInstance(it))
        }

        // childFragmentManager is used because the pages are fragments nested inside this
        // fragment.
        val adapter = FragmentAdapter(childFragmentManager, list)
        (getChildView(R.id.qvp_more) as QMUIViewPager).adapter = adapter

        // 关联 ViewPager
        (getChildView(R.id.tl_more) as TabLayout).setupWithViewPager(getChildView(R.id.qvp_more) as QMUIViewPager)

        // 自定义 Tab 布局
        tabTitles.forEachIndexed { index, title ->
            setupTab(index, title)
        }

        // 添加选择监听
        (getChildView(R.id.tl_more) as TabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabStyle(tab, true)
            }
            // Tapping the current tab again leaves its style as it is.
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabStyle(tab, false)
            }
        })
    }

    private fun setupTab(position: Int, title: String) {
        // Tabs exist only after setupWithViewPager, so setupTab must run after that call, and
        // tabTitles may not be longer than the number of pages, or getTabAt returns null here.
        val tab = (getChildView(R.id.tl_more) as TabLayout).getTabAt(position)!!
        tab.setCustomView(R.layout.custom_tab_layout)
        val titleTextView = tab.customView!!.findViewById<TextView>(R.id.tab_title)
        titleTextView.text = title

        // 初始选中状态
        if (position == 0) {
            titleTextView.isSelected = true
            titleTextView.textSize = textSizeSelected
            titleTextView.setTextColor(Color.parseColor("#5F8AFA"))
        }
    }

    private fun updateTabStyle(tab: TabLayout.Tab, isSelected: Boolean) {
        // customView is the one set in setupTab, so this only works for tabs that went through
        // setupTab.
        val titleTextView = tab.customView!!.findViewById<View>(R.id.tab_title) as TextView
        if (isSelected) {
            titleTextView.isSelected = true
            titleTextView.textSize = textSizeSelected
            titleTextView.setTextColor(Color.parseColor("#5F8AFA"))
        } else {
            titleTextView.isSelected = false
            titleTextView.textSize = textSizeNormal
            titleTextView.setTextColor(Color.parseColor("#424242"))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_size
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
     * Returns a cached view when present, or else looks it up in the root view and stores any
     * non-null result; with no root view it returns null.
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
