package br.com.dorlato.mobypharma

import android.content.DialogInterface
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import br.com.dorlato.app.view.adapter.DoseAdapter
import br.com.dorlato.app.view.adapter.LoyaltyAdapter
import br.com.dorlato.app.view.adapter.OrderAdapter
import br.com.dorlato.app.view.adapter.holder.DoseHolder
import br.com.dorlato.app.view.adapter.holder.LoyaltyHolder
import br.com.dorlato.app.view.adapter.holder.OrderHolder
import br.com.dorlato.mobypharma.data.model.OrderModel
import br.com.dorlato.mobypharma.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The orders, doses and loyalty pages, against the seeded user's data. */
class ListsTest : Stage() {
    private fun orders(main: MainActivity) = list(main, OrderAdapter::class.java)

    private fun page(main: MainActivity, position: Int, kind: Class<*>) = main.viewPager!!.run { currentItem = position }.let {
        until { list(main, kind) != null }
        list(main, kind)
    }

    private fun confirm(text: String? = null) {
        text?.let { (dialog().findViewById(R.id.inputMedicine) ?: dialog().findViewById<EditText>(R.id.inputText))!!.setText(it) }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun ordersShowStatusPriceAndActions() {
        val main = main()
        val quoted = row<OrderHolder>(orders(main), 3)
        val waiting = row<OrderHolder>(orders(main), 4)
        assertEquals("R$ 1,234.50", quoted.labelOrderPrice.text)
        assertEquals(View.GONE, waiting.labelOrderPrice.visibility)
        assertEquals(View.VISIBLE, quoted.layoutPay.visibility)
        assertEquals(View.GONE, waiting.layoutRepeat.visibility)
        assertEquals(Typeface.DEFAULT_BOLD, quoted.labelOrderTitle.typeface)
    }

    @Test
    fun itemsOpenAndMarkTheOrderRead() {
        val main = main()
        row<OrderHolder>(orders(main), 3).layoutDetail.performClick()
        until { row<OrderHolder>(orders(main), 3).labelOrderTitle.typeface == Typeface.DEFAULT }
        assert(screen(dialog().window!!.decorView).contains("Losartan 50mg x30"))
    }

    @Test
    fun payIsRefusedByBillingStandIn() {
        val main = main()
        row<OrderHolder>(orders(main), 3).layoutPay.performClick()
        until { toast() == "The payment was not approved" }
    }

    @Test
    fun repeatAddsTheDeliveredOrderAgain() {
        val main = main()
        row<OrderHolder>(orders(main), 1).layoutRepeat.performClick()
        until { orders(main)!!.adapter!!.itemCount == 6 }
        assertEquals("Amoxicillin 500mg", row<OrderHolder>(orders(main), 0).labelOrderTitle.text)
    }

    @Test
    fun messageIsSentAboutTheOrder() {
        val main = main()
        row<OrderHolder>(orders(main), 0).layoutMessage.performClick()
        confirm("Is it on its way?")
        until { toast() == "Message sent about order 5" }
    }

    @Test
    fun statusRules() {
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
        assertEquals(true, row<DoseHolder>(doses, 1).checkbox.isChecked)
        assertEquals("Pending", row<DoseHolder>(doses, 2).labelDoseDate.text)
        row<DoseHolder>(doses, 2).layoutGroup.performClick()
        until { row<DoseHolder>(list(main, DoseAdapter::class.java), 2).checkbox.isChecked }
    }

    @Test
    fun alarmButtonAddsDosesAndRefusesEmptyName() {
        val main = main()
        page(main, 1, DoseAdapter::class.java)
        main.findViewById<View>(R.id.fabAlarm).performClick()
        confirm("")
        until { toast() == "Give the medicine, the interval and how many doses" }
        main.findViewById<View>(R.id.fabAlarm).performClick()
        dialog().findViewById<EditText>(R.id.inputInterval)!!.setText("8")
        dialog().findViewById<EditText>(R.id.inputCount)!!.setText("3")
        confirm("Paracetamol 750mg")
        until { list(main, DoseAdapter::class.java)!!.adapter!!.itemCount == 7 }
    }

    @Test
    fun giftsListAndRedeem() {
        val gifts = page(main(), 3, LoyaltyAdapter::class.java)
        val pictured = row<LoyaltyHolder>(gifts, 0)
        assertEquals("100 pts", pictured.labelPoints.text)
        until { pictured.loadingImage.visibility == View.GONE && pictured.imageView.drawable != null }
        assertEquals(R.drawable.ic_no_data, shadowOf(row<LoyaltyHolder>(gifts, 1).imageView.drawable).createdFromResId)
        pictured.itemView.performClick()
        confirm()
        until { toast() == "Sunscreen redeemed: 50 points left" }
        pictured.itemView.performClick()
        confirm()
        until { toast() == "Not enough points: you have 50" }
    }

    @Test
    fun withoutLoyaltyTheLastTabIsContact() {
        val main = main("joao@example.com")
        main.viewPager!!.currentItem = 3
        until { main.title == "Contact" }
        assertNull(list(main, LoyaltyAdapter::class.java))
        assertFalse(main.tabLoyaltyEnterObserver.value == true)
    }
}
