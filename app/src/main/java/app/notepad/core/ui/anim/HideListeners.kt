package app.notepad.core.ui.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import info.weldanix.notepad_alarmclock.view.custom.NoteEditorSubmenu
import info.weldanix.notepad_alarmclock.view.custom.NoteRichEditor

/** Hides the rich editor when its closing animation ends. */
class RichEditorHideListener(private val view: NoteRichEditor) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }
}

/** Hides the editor's submenu when its closing animation ends. */
class EditorSubmenuHideListener(private val view: NoteEditorSubmenu) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
    }
}
