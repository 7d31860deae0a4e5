/*
 * Lists saved bookmarks by title and URL in a RecyclerView, hands a tapped row's URL to the
 * onClick callback, and lets each row delete its bookmark. The adapter edits the list it was
 * given, so the caller's list shrinks with it. Each deletion writes the whole remaining list back
 * through PreferenceUtil.
 */
package com.dradadex.frontbrowser.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.models.WebpageModel
import com.dradadex.frontbrowser.utils.PreferenceUtil

class BookmarkAdapter(private val bookmarkList : MutableList<WebpageModel>, private val onClick : (url : String) -> Unit)
    : RecyclerView.Adapter<BookmarkAdapter.MyViewHolder>() {

    class MyViewHolder(val view : View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_bookmark, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val name = holder.view.findViewById<AppCompatTextView>(R.id.tv_bookmark_name)
        name.text = bookmarkList[position].title

        val url = holder.view.findViewById<AppCompatTextView>(R.id.tv_bookmark_url)
        url.text = bookmarkList[position].url

        val removeBtn = holder.view.findViewById<AppCompatTextView>(R.id.tv_bookmark_remove)
        // Removes the first entry equal to the one at the bound position, then redraws every row
        // so each listener is bound again with its new position.
        removeBtn.setOnClickListener {
            bookmarkList.remove(bookmarkList[position])
            PreferenceUtil.instance(holder.itemView.context).bookmarkList = bookmarkList
            notifyDataSetChanged()
        }
        holder.view.setOnClickListener {
            onClick.invoke(bookmarkList[position].url)
        }
    }

    override fun getItemCount(): Int {
        return bookmarkList.size
    }

}
