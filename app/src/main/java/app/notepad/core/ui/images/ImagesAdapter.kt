/*
 * Binds Image items to ImageViews inflated from item_image. At bind time it decodes each bitmap
 * from the path in the image's url, on the main thread. Clicks and long clicks pass the bound
 * Image to Listener. Diff matches items by id and compares their contents with ==, so submitList
 * rebinds only the changed images.
 */
package app.notepad.core.ui.images

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Image

/** The note's images as a grid of thumbnails. */
class ImagesAdapter(private val listener: Listener) : ListAdapter<Image, ImagesAdapter.Holder>(Diff) {

    interface Listener {
        fun onImageClick(image: Image)
        fun onImageLongClick(image: Image)
    }

    /**
     * The root of item_image must be an ImageView, or this cast throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false) as ImageView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val image = getItem(position)
        // Uri.parse(url).path takes the path part of a file url. When decodeFile cannot decode it,
        // it returns null and the view shows no bitmap.
        holder.view.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(image.url).path))
        holder.view.setOnClickListener { listener.onImageClick(image) }
        // Returning true consumes the long click, so no plain click follows it.
        holder.view.setOnLongClickListener { listener.onImageLongClick(image); true }
    }

    class Holder(val view: ImageView) : RecyclerView.ViewHolder(view)

    private object Diff : DiffUtil.ItemCallback<Image>() {
        override fun areItemsTheSame(oldItem: Image, newItem: Image) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Image, newItem: Image) = oldItem == newItem
    }
}
