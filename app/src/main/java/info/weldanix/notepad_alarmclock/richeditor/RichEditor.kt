package info.weldanix.notepad_alarmclock.richeditor

import android.content.Context
import android.util.AttributeSet

/** The note's HTML editor: the served wasabeef RichEditor. */
class RichEditor @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    jp.wasabeef.richeditor.RichEditor(context, attrs)
