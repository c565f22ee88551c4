package info.weldanix.notepad_alarmclock.view.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout

/** The rich editor's full-screen container; it opens and closes as a circle around (revealX, revealY). */
class NoteRichEditor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var isOpened = false
    var revealX = 0f
    var revealY = 0f
}

/** The rich editor's formatting menu. */
class NoteEditorSubmenu(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var isOpened = false
}

/** The note's audio panel: recorder, file picker and the list of audios. */
class AudioContainerView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun collapse() {
        visibility = GONE
    }
}

/** The note's bottom menu (audio, image, alarm, link), hidden while an editor is open. */
class BottomNoteMenuSwipe(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun setVisibleState(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }
}
