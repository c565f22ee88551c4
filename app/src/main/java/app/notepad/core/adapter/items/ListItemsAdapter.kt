/*
 * Edits a checklist in place: each row sends checkbox clicks and typed text to ListItemsCallback,
 * and the adapter keeps editedItem pointing at the latest version of the item being typed in. The
 * differ's background executor runs each task at once, so diffs are computed on the thread that
 * submits the list.
 */
package app.notepad.core.adapter.items

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.notepad.core.list.ListItemsCallback
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.ListItem

/** The checklist rows: a checkbox and the item's text, stored as it is typed; [editedItem] is the item typed in last. */
class ListItemsAdapter(private val callback: ListItemsCallback) :
    ListAdapter<ListItem, ListItemsAdapter.Holder>(AsyncDifferConfig.Builder(Diff).setBackgroundThreadExecutor { it.run() }.build()) {
    var editedItem: ListItem? = null
    var textSize = 16f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(getItem(position))

    override fun onCurrentListChanged(previousList: List<ListItem>, currentList: List<ListItem>) {
        // Swaps editedItem for the item with the same id in the new list, or null once that item
        // is gone, so after each list change it refers to the new list's copy.
        editedItem = editedItem?.let { edited -> currentList.find { it.id == edited.id } }
    }

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val check: CheckBox = view.findViewById(R.id.item_check_cb)
        private val text: EditText = view.findViewById(R.id.item_text_et)
        private lateinit var item: ListItem

        init {
            check.setOnClickListener { callback.onChecked(item, check.isChecked) }
            // setText in bind also fires this, but item already holds that content by then, so the
            // comparison keeps list updates from being reported as typing.
            text.doAfterTextChanged {
                if (it.toString() != item.content) {
                    // Updating the held item means the next keystroke is compared with what was
                    // typed, not with the old list value.
                    item = item.copy(content = it.toString())
                    editedItem = item
                    callback.onTyped(item)
                }
            }
        }

        fun bind(item: ListItem) {
            this.item = item
            check.isChecked = item.isCheck
            // Skipping equal text keeps the cursor where the user is typing when the row is
            // rebound with content it just reported.
            if (text.text.toString() != item.content) text.setText(item.content)
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        }
    }

    private object Diff : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem == newItem
    }
}
