/*
 * Binds files into one item layout, whose LinearLayout turns horizontal for rows or vertical for
 * tiles depending on whether the attached RecyclerView uses a GridLayoutManager. The selection
 * lives in checkedIds, so it holds ids rather than positions and lasts across submitted lists. The
 * fragment sets checkedMode and clears the ids. A click goes to the Listener unless checked mode
 * is on; in that case it toggles the file's id and rebinds only that item.
 */
package info.weldanix.notepad_alarmclock.root

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.File
import info.weldanix.notepad_alarmclock.common.model.FileKt

/**
 * Files (folders, notes, lists) as list rows, or as tiles in a grid layout ([onlyTitles] there leaves out the
 * content); [textSize] (sp, 0 for the default) sizes the texts. In checked mode a click checks or unchecks a file.
 */
class FileGridAdapter(private val listener: Listener) : ListAdapter<File, FileGridAdapter.Holder>(Diff) {

    interface Listener {
        fun onFileClick(file: File)
        fun onFileLongClick(file: File)
    }

    val checkedIds = mutableSetOf<Long>()
    var checkedMode = false
    var onlyTitles = false
    var textSize = 0f
    private var recyclerView: RecyclerView? = null

    /**
     * Kept so that each bind can ask which layout manager is in use.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_file, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val file = getItem(position)
        // Read at bind time, so after the layout manager changes, a row shows the new orientation
        // only once it is bound again.
        val grid = recyclerView?.layoutManager is GridLayoutManager
        (holder.itemView as LinearLayout).orientation = if (grid) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        // For example, a favourite titled "Plan" shows as "★ Plan".
        holder.title.text = if (file.isFavorite) "★ ${file.title}" else file.title
        holder.content.text = file.simpleContent
        holder.content.visibility = if (grid && onlyTitles) View.GONE else View.VISIBLE
        // A value of 0 or less keeps the layout's own size; TextView.textSize takes sp.
        if (textSize > 0) listOf(holder.title, holder.content).forEach { it.textSize = textSize }
        holder.icon.setImageResource(when (file.role) {
            FileKt.FOLDER -> R.drawable.ic_folder
            FileKt.LIST -> R.drawable.ic_item_list
            else -> R.drawable.ic_note
        })
        // The activated state follows checkedIds, so rebinding the item is enough to show a
        // toggle.
        holder.itemView.isActivated = file.id in checkedIds
        holder.itemView.setOnClickListener {
            if (!checkedMode) return@setOnClickListener listener.onFileClick(file)
            // remove returns false when the id was absent, so one line toggles it: a checked id is
            // removed and any other id is added.
            if (!checkedIds.remove(file.id)) checkedIds.add(file.id)
            // The position is read at click time, because the position passed at bind may be out
            // of date after list changes.
            notifyItemChanged(holder.bindingAdapterPosition)
        }
        holder.itemView.setOnLongClickListener { listener.onFileLongClick(file); true }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.file_icon_iv)
        val title: TextView = view.findViewById(R.id.file_title_tv)
        val content: TextView = view.findViewById(R.id.file_content_tv)
    }

    private object Diff : DiffUtil.ItemCallback<File>() {
        /**
         * The same id means the same file. An equal data class means no change, so the row is not
         * rebound.
         */
        override fun areItemsTheSame(oldItem: File, newItem: File) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: File, newItem: File) = oldItem == newItem
    }
}
