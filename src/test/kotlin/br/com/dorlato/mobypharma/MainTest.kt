package br.com.dorlato.mobypharma

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import br.com.dorlato.app.view.adapter.DoseAdapter
import br.com.dorlato.app.view.adapter.OrderAdapter
import br.com.dorlato.mobypharma.view.activity.MainActivity
import br.com.dorlato.mobypharma.view.activity.OrderInsertActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

class MainTest : Stage() {
    private fun titles(main: MainActivity) = screen(list(main, OrderAdapter::class.java)!!)

    /** Clicks an add option and hands the activity what the camera, scanner or gallery would give. */
    private fun add(main: MainActivity, option: Int, result: Intent) {
        main.findViewById<View>(option).performClick()
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK, result)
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
        main.findViewById<View>(R.id.fabAdd).performClick()
        add(main, R.id.fabAddOrderCamera, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        until { titles(main).contains("Photo of a prescription") }
        add(main, R.id.fabAddOrderBarcode, Intent().putExtra("SCAN_RESULT", "7891234567895"))
        until { titles(main).contains("Barcode 7891234567895") }
        val picture = File.createTempFile("prescription", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        add(main, R.id.fabAddOrderGallery, Intent().setData(Uri.fromFile(picture)))
        until { titles(main).contains("1 picture(s)") }
        main.findViewById<View>(R.id.fabAddOrderText).performClick()
        val opened = next(main)
        val insert = Robolectric.buildActivity(OrderInsertActivity::class.java, opened).setup().get()
        type(insert, R.id.inputText to "Dipyrone 1g, two boxes")
        insert.findViewById<View>(R.id.btnSend).performClick()
        until { insert.isFinishing }
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null)
        until { titles(main).contains("Dipyrone 1g, two boxes") }
    }

    @Test
    fun zoneAsksBeforeAddingAnOrder() {
        val main = main("joao@example.com")
        main.findViewById<View>(R.id.fabAddOrderText).performClick()
        assertEquals(null, next(main))
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { next(main)?.component?.className == OrderInsertActivity::class.java.name }
    }

    @Test
    fun tourShowsItsTwoStepsOnFirstStart() {
        signIn()
        prefs.tourShown = false
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val decor = main.window.decorView as ViewGroup
        until { screen(decor).contains(app.getString(R.string.text_tour_add)) }
        val overlay = decor.getChildAt(decor.childCount - 1)
        overlay.performClick()
        assertTrue(main.isRotate)
        assertFalse(screen(decor).contains(app.getString(R.string.text_tour_add)))
        overlay.performClick()
        assertFalse(main.isRotate)
        assertEquals(null, overlay.parent)
    }
}
