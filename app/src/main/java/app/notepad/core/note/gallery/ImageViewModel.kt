/*
 * Loads a note's images once, when the view model is built, and posts them as a Show action with
 * the index of the image to open first. ImageObserver, registered by the image activity, turns
 * Show into a ViewPager2 adapter and Close into finishing the activity. The factory reads the note
 * id and image address from the activity's lazy values, so these must hold a Long and a String
 * before the view model is first requested.
 */
package app.notepad.core.note.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.viewpager2.widget.ViewPager2
import app.notepad.core.media.adapter.ImageAdapter
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Image
import info.weldanix.notepad_alarmclock.note.gallery.ImageViewActivity
import info.weldanix.notepad_alarmclock.storage.AlarmRepository

/** Base of the image screens. */
abstract class ImageBaseActivity : AppCompatActivity()

/** The images of a note, opening at the one with [imageUri]; a tap on an image closes the viewer. */
class ImageViewModel(noteId: Long, imageUri: String) : ViewModel() {
    fun interface ImageListener {
        fun onImageClick(image: Image)
    }

    sealed class ImageAction {
        class Show(val images: List<Image>, val position: Int) : ImageAction()
        object Close : ImageAction()
    }

    @JvmField val imageActionLiveData = MutableLiveData<ImageAction>()
    /**
     * Any tap on an image posts Close, and the observer answers Close by finishing the activity.
     */
    @JvmField val listener = ImageListener { imageActionLiveData.value = ImageAction.Close }

    init {
        val images = AlarmRepository.database.imageDao.getImages(noteId)
        // indexOfFirst gives -1 when no image has imageUri, and maxOf turns that into 0: with
        // images [a, b, c] and an unknown address the viewer opens at a. An empty list also gives
        // position 0.
        imageActionLiveData.value = ImageAction.Show(images, maxOf(0, images.indexOfFirst { it.url == imageUri }))
    }
}

/** Builds the ImageViewModel from the activity's NOTE_ID and IMAGE_URI extras. */
class ImageViewModelFactory(host: AppCompatActivity, defaultArgs: Bundle?, private val activity: ImageViewActivity) :
    AbstractSavedStateViewModelFactory(host, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle) =
        ImageViewModel(activity.noteIdLazy.value as Long, activity.imageUriLazy.value as String) as T
}

class ImageObserver(private val activity: ImageViewActivity) : Observer<ImageViewModel.ImageAction> {
    override fun onChanged(action: ImageViewModel.ImageAction) {
        when (action) {
            is ImageViewModel.ImageAction.Show -> {
                // The activity keeps the view model's listener, so the adapter built next reports
                // taps to it.
                activity.listener = (activity.viewModelLazy.value as ImageViewModel).listener
                activity.adapter = ImageAdapter(action.images, activity.listener)
                activity.position = action.position
                // getOrNull gives null on an empty list, where position 0 has no image.
                activity.imageUri = action.images.getOrNull(action.position)?.url
                activity.findViewById<ViewPager2>(R.id.image_pager).apply {
                    adapter = activity.adapter
                    // false jumps straight to the page, with no scroll animation.
                    setCurrentItem(action.position, false)
                }
            }
            ImageViewModel.ImageAction.Close -> activity.finish()
        }
    }
}
