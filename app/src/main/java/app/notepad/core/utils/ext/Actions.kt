package app.notepad.core.utils.ext

import android.content.Context
import app.notepad.core.common.utils.DialogAction
import info.weldanix.notepad_alarmclock.R

/** What the user touched that offers a list of actions. */
enum class ActionTrigger { CLICK_ON_IMAGE }

/** The actions on an image of the note (the image is the view model's selectedImage). */
enum class ImageAction(override val title: Int) : DialogAction {
    OPEN_IMAGE(R.string.open_image),
    DELETE_IMAGE(R.string.delete_image)
}

fun getActionsFor(trigger: ActionTrigger): List<DialogAction> = when (trigger) {
    ActionTrigger.CLICK_ON_IMAGE -> ImageAction.values().toList()
}

/** The text size in sp for TextView.setTextSize: the size as stored and raised by the caller. */
@Suppress("UNUSED_PARAMETER")
fun scaledFontSize(context: Context, size: Int): Float = size.toFloat()
