/*
 * Shows open tabs by title in a RecyclerView and keeps PreferenceUtil's stored tab list and
 * current tab index in step with it. Tapping a row makes it the current tab and hands its URL to
 * onClick. Removing a tab edits the given list, saves it, and adjusts the current index.
 */
package com.dradadex.frontbrowser.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.models.WebpageModel
import com.dradadex.frontbrowser.utils.PreferenceUtil

class TabAdapter(private val tabList : MutableList<WebpageModel>, private val onClick: (url : String) -> Unit)
    : RecyclerView.Adapter<TabAdapter.MyViewHolder>() {

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_tab, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val name = holder.view.findViewById<AppCompatTextView>(R.id.tv_tab_name)
        name.text = tabList[position].title

        val removeBtn = holder.view.findViewById<AppCompatImageView>(R.id.iv_tab_remove)
        removeBtn.setOnClickListener {
            val pref = PreferenceUtil.instance(holder.itemView.context)
            // The one-tab minimum is checked against the stored list rather than this adapter's
            // own list.
            if(pref.tabList.size <= 1) {
                Toast.makeText(holder.itemView.context, R.string.tab_remove_toast_min, Toast.LENGTH_SHORT).show()
            } else {
                tabList.remove(tabList[position])
                pref.tabList = tabList
                // Example with four tabs and current index 2: removing index 2 makes index 2, now
                // the last of the three left, current and loads its URL; removing index 0 shifts
                // current to 1; removing index 3 leaves it at 2.
                if(pref.currentTab == position) {
                    pref.currentTab = pref.tabList.size - 1
                    onClick.invoke(pref.tabList[pref.currentTab].url)
                } else if(pref.currentTab > position) {
                    // Keeps the current index on the same tab after an earlier one is removed.
                    pref.currentTab = pref.currentTab - 1
                }
                notifyDataSetChanged()
            }
        }

        holder.view.setOnClickListener {
            PreferenceUtil.instance(holder.itemView.context).currentTab = position
            onClick.invoke(tabList[position].url)
        }
    }

    override fun getItemCount(): Int {
        return tabList.size
    }


}
