/*
 * Checks that ImageViewActivity pages through all images stored for a note, starts at the one
 * named in IMAGE_URI, closes on a tap and deactivates its adapter when destroyed. The setup writes
 * real image bytes to two files and inserts matching Image rows before the activity starts.
 */
package info.weldanix.notepad_alarmclock.note.gallery

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import info.weldanix.notepad_alarmclock.R
import info.weldanix.notepad_alarmclock.common.model.Image
import info.weldanix.notepad_alarmclock.storage.AlarmRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageViewActivityTest {

    @Test
    fun showsTheNoteImagesFromTheGivenOne() {
        val app = RuntimeEnvironment.getApplication()
        val urls = listOf("a.png", "b.png").mapIndexed { i, name ->
            val file = File(app.filesDir, name)
            // The bytes come from a drawable resource, so each page has a decodable image to show.
            file.writeBytes(app.resources.openRawResource(R.drawable.switch_on).readBytes())
            // The stored url is the file Uri string, and the position follows list order.
            Uri.fromFile(file).toString().also { AlarmRepository.database.imageDao.insert(Image(url = it, noteId = 7L, position = i)) }
        }
        val intent = Intent(app, ImageViewActivity::class.java)
            .putExtra("info.weldanix.notepad.storage.NOTE_ID", 7L).putExtra("IMAGE_URI", urls[1])
        val controller = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup()
        val activity = controller.get()
        val pager = activity.findViewById<ViewPager2>(R.id.image_pager)
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        assertEquals(urls[1], activity.imageUri)
        // ViewPager2's first child is its internal RecyclerView, which is where the page for
        // position 1 is found.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView as ImageView
        assertNotNull(page.drawable)

        page.performClick()
        assertTrue(activity.isFinishing)
        controller.destroy()
        // Destroy must leave the adapter inactive.
        assertFalse(activity.adapter.isActive)
    }
}
