/*
 * Covers MainActivity's pages on the seeded server data: order rows and their actions, the order
 * status rules, doses and the alarm dialog, and loyalty gifts. Each test logs in through main(),
 * then reaches rows by adapter position through list and row.
 */
package br.com.dorlato.mobypharma

import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import br.com.dorlato.app.view.adapter.*
import br.com.dorlato.app.view.adapter.holder.*
import br.com.dorlato.mobypharma.data.model.OrderModel
import br.com.dorlato.mobypharma.view.activity.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The orders, doses and loyalty pages on the seeded data (orders 5 to 1, newest first). */
class ListsTest : Stage() {
    /**
     * Position p holds order 5 - p in the seeded list, so position 3 is order 2.
     */
    private fun order(main: MainActivity, position: Int) = row<OrderHolder>(list(main, OrderAdapter::class.java), position)

    /**
     * Moves the pager to position, then waits until a RecyclerView with an adapter of that kind is
     * among the pager's children, and returns it. The run block yields Unit, so let only orders
     * the steps.
     */
    private fun page(main: MainActivity, position: Int, kind: Class<*>) = main.viewPager!!.run { currentItem = position }.let {
        until { list(main, kind) != null }
        list(main, kind)
    }

    /**
     * Types into fields of the latest dialog, not of the activity.
     */
    private fun fill(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> dialog().findViewById<EditText>(id)!!.setText(text) }

    @Test
    fun ordersShowStatusPriceAndActions() {
        val main = main()
        // A row with a price shows it formatted, with a dot for decimals; the oldest order shows
        // no price at all.
        assertEquals("R$ 1,234.50", order(main, 3).labelOrderPrice.text)
        assertEquals(View.GONE, order(main, 4).labelOrderPrice.visibility)
        assertEquals(View.VISIBLE, order(main, 3).layoutPay.visibility)
        // A bold title marks an unread order; opening its items resets the typeface to DEFAULT.
        assertEquals(Typeface.DEFAULT_BOLD, order(main, 3).labelOrderTitle.typeface)
    }

    @Test
    fun itemsOpenAndMarkTheOrderRead() {
        val main = main()
        order(main, 3).layoutDetail.performClick()
        until { order(main, 3).labelOrderTitle.typeface == Typeface.DEFAULT }
        assertTrue(screen(dialog().window!!.decorView).contains("Losartan 50mg x30"))
    }

    @Test
    fun payIsRefusedByBillingStandIn() {
        order(main(), 3).layoutPay.performClick()
        until { toast() == "The payment was not approved" }
    }

    @Test
    fun repeatAddsTheDeliveredOrderAgain() {
        val main = main()
        order(main, 1).layoutRepeat.performClick()
        // Repeating adds one order at the top, taking the list from 5 rows to 6.
        until { list(main, OrderAdapter::class.java)!!.adapter!!.itemCount == 6 }
        assertEquals("Amoxicillin 500mg", order(main, 0).labelOrderTitle.text)
    }

    @Test
    fun messageIsSentAboutTheOrder() {
        order(main(), 0).layoutMessage.performClick()
        fill(R.id.inputText to "Is it on its way?")
        ok()
        until { toast() == "Message sent about order 5" }
    }

    @Test
    fun statusRules() {
        // Status ids 1 to 5 give one order each: only status 2 may be paid, only 4 repeated, and
        // each status has its own color.
        val orders = (1..5).map { OrderModel(statusPedidoId = it) }
        assertEquals(listOf(2), orders.filter { it.podePagar() }.map { it.statusPedidoId })
        assertEquals(listOf(4), orders.filter { it.podeRepetir() }.map { it.statusPedidoId })
        assertEquals(5, orders.map { it.getStatusColor(app.resources, app.theme) }.toSet().size)
    }

    @Test
    fun dosesListAndTakeAPendingOne() {
        val main = main()
        val doses = page(main, 1, DoseAdapter::class.java)
        assertEquals("Ibuprofen 400mg", row<DoseHolder>(doses, 0).labelSubtitle.text)
        assertTrue(row<DoseHolder>(doses, 1).checkbox.isChecked)
        assertEquals("Pending", row<DoseHolder>(doses, 2).labelDoseDate.text)
        row<DoseHolder>(doses, 2).layoutGroup.performClick()
        // The list is looked up again in each round, since the rows are redrawn after the dose is
        // taken.
        until { row<DoseHolder>(list(main, DoseAdapter::class.java), 2).checkbox.isChecked }
    }

    @Test
    fun alarmButtonAddsDosesAndRefusesEmptyName() {
        val main = main()
        page(main, 1, DoseAdapter::class.java)
        main.click(R.id.fabAlarm)
        // OK with all fields empty is refused with a toast. The filled dialog then adds three
        // doses, and the wait for 7 rows counts them.
        ok()
        until { toast() == "Give the medicine, the interval and how many doses" }
        main.click(R.id.fabAlarm)
        fill(R.id.inputMedicine to "Paracetamol 750mg", R.id.inputInterval to "8", R.id.inputCount to "3")
        ok()
        until { list(main, DoseAdapter::class.java)!!.adapter!!.itemCount == 7 }
    }

    @Test
    fun giftsListAndRedeem() {
        val gifts = page(main(), 3, LoyaltyAdapter::class.java)
        val pictured = row<LoyaltyHolder>(gifts, 0)
        assertEquals("100 pts", pictured.labelPoints.text)
        // Row 0's picture loads off the main thread, so the test waits for the spinner to hide.
        // Row 1 falls back to ic_no_data.
        until { pictured.loadingImage.visibility == View.GONE && pictured.imageView.drawable != null }
        assertEquals(R.drawable.ic_no_data, shadowOf(row<LoyaltyHolder>(gifts, 1).imageView.drawable).createdFromResId)
        pictured.itemView.performClick()
        ok()
        // The first redemption leaves 50 points; the second is refused because 50 are not enough.
        until { toast() == "Sunscreen redeemed: 50 points left" }
        pictured.itemView.performClick()
        ok()
        until { toast() == "Not enough points: you have 50" }
    }

    @Test
    fun withoutLoyaltyTheLastTabIsContact() {
        // This user has no loyalty page, so page 3 is Contact and tabLoyaltyEnterObserver never
        // gets a value.
        val main = main("joao@example.com")
        main.viewPager!!.currentItem = 3
        until { main.title == "Contact" }
        assertNull(list(main, LoyaltyAdapter::class.java))
        assertNull(main.tabLoyaltyEnterObserver.value)
    }
}
