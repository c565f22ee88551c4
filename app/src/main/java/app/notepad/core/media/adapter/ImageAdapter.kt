/*
 * Shows each Image as a full-size ImageView page decoded from its url, and reports taps to the
 * listener.
 */
package app.notepad.core.media.adapter

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.notepad.core.note.gallery.ImageViewModel
import info.weldanix.notepad_alarmclock.common.model.Image

/** One page per image (its url a file path or file URI); binds nothing once its screen is gone (isActive false). */
class ImageAdapter(private val images: List<Image>, private val listener: ImageViewModel.ImageListener) :
    RecyclerView.Adapter<ImageAdapter.Holder>() {
    @JvmField var isActive = true

    class Holder(val view: ImageView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // An inactive adapter leaves the holder as it was, setting neither a bitmap nor a click
        // listener.
        if (!isActive) return
        val image = images[position]
        // Uri.parse(...).path yields the file path for both a file URI and a plain path. A file
        // that cannot be decoded gives null, which clears the view.
        holder.view.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(image.url).path))
        holder.view.setOnClickListener { listener.onImageClick(image) }
    }
}
