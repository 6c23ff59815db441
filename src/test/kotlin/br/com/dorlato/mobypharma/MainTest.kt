/*
 * Tests MainActivity's tab switching, the four ways to add an order, the confirmation asked before
 * adding for some users, and the first-start tour. add() clicks an option, answers the activity it
 * started with a made-up result, and waits for the new title. titles() reads that title from the
 * order list's visible text.
 */
package br.com.dorlato.mobypharma

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.*
import br.com.dorlato.app.view.adapter.*
import br.com.dorlato.mobypharma.view.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class MainTest : Stage() {
    private fun titles(main: MainActivity) = screen(list(main, OrderAdapter::class.java)!!)

    /** Clicks an add option, hands the activity what the device would give, and waits for the new order. */
    private fun add(main: MainActivity, option: Int, result: Intent, title: String) {
        main.click(option)
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, result)
        until { titles(main).contains(title) }
    }

    @Test
    fun tabSelectionSetsTitleButtonsAndObserver() {
        val main = main()
        assertEquals("Orders", main.title)
        main.viewPager!!.currentItem = 1
        until { list(main, DoseAdapter::class.java) != null }
        assertEquals("Doses", main.title)
        assertTrue(main.tabAlarmEnterObserver.value!!)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fabAlarm).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.layoutFabAddOrderCamera).visibility)
    }

    @Test
    fun fourWaysAddAnOrderToTheList() {
        val main = main()
        // fabAdd first opens the add options, which the later clicks need.
        main.click(R.id.fabAdd)
        // The camera answers with a bitmap in the "data" extra and the scanner with SCAN_RESULT;
        // the gallery answers with a file Uri.
        add(main, R.id.fabAddOrderCamera, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), "Photo of a prescription")
        add(main, R.id.fabAddOrderBarcode, Intent().putExtra("SCAN_RESULT", "7891234567895"), "Barcode 7891234567895")
        val picture = File.createTempFile("prescription", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        add(main, R.id.fabAddOrderGallery, Intent().setData(Uri.fromFile(picture)), "1 picture(s)")
        // The text option opens OrderInsertActivity, which is driven separately. Main then
        // receives an OK result with no data and reloads its orders.
        main.click(R.id.fabAddOrderText)
        val opened = next(main)
        val insert = open(OrderInsertActivity::class.java, opened)
        insert.type(R.id.inputText to "Dipyrone 1g, two boxes")
        insert.click(R.id.btnSend)
        until { insert.isFinishing }
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null)
        until { titles(main).contains("Dipyrone 1g, two boxes") }
    }

    @Test
    fun zoneAsksBeforeAddingAnOrder() {
        val main = main("joao@example.com")
        // For this user a dialog asks first, so no activity starts until OK is pressed.
        main.click(R.id.fabAddOrderText)
        assertNull(next(main))
        ok()
        until { next(main)?.component?.className == OrderInsertActivity::class.java.name }
    }

    @Test
    fun tourShowsItsTwoStepsOnFirstStart() {
        // main() logs in and sets tourShown; clearing the flag before opening a second
        // MainActivity makes the tour run.
        main()
        prefs.tourShown = false
        val main = open(MainActivity::class.java)
        val decor = main.window.decorView as ViewGroup
        val tip = app.getString(R.string.text_tour_add)
        until { screen(decor).contains(tip) }
        // Lighter adds its overlay as the decor view's last child.
        val overlay = decor.getChildAt(decor.childCount - 1)
        // The first tap on step 0 opens the add options (isRotate true) and moves on, so the first
        // tip is gone. The second tap dismisses the tour, closing the options and detaching the
        // overlay.
        overlay.performClick()
        assertTrue(main.isRotate)
        assertFalse(screen(decor).contains(tip))
        overlay.performClick()
        assertFalse(main.isRotate)
        assertNull(overlay.parent)
    }
}
