/*
 * Hosts the signed-in home screen. It has a four-page ViewPager (orders, doses, a news text, and
 * either loyalty gifts or a contact text), tab icons and a floating add menu. Users without a
 * token are sent to SignInActivity before any view is built. Server calls go through
 * BaseActivity.request, whose done block runs on the UI thread only for accepted answers, so each
 * load method installs a fresh adapter there. Order actions, uploads and dose takes all end by
 * reloading their list.
 */
package br.com.dorlato.mobypharma.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.dorlato.app.view.adapter.DoseAdapter
import br.com.dorlato.app.view.adapter.LoyaltyAdapter
import br.com.dorlato.app.view.adapter.OrderAdapter
import br.com.dorlato.app.view.adapter.OrderItemAdapter
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.factory.AccountViewModelFactory
import br.com.dorlato.mobypharma.core.viewmodel.AccountViewModel
import br.com.dorlato.mobypharma.data.local.UserPrefs
import br.com.dorlato.mobypharma.data.model.DoseModel
import br.com.dorlato.mobypharma.data.model.IModel
import br.com.dorlato.mobypharma.data.model.LoyaltyGiftModel
import br.com.dorlato.mobypharma.data.model.OrderItemModel
import br.com.dorlato.mobypharma.data.model.OrderModel
import br.com.dorlato.mobypharma.data.model.SubtitleModel
import br.com.dorlato.mobypharma.data.remote.Api
import com.facebook.AccessToken
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import me.samlss.lighter.shape.RectShape

class MainActivity : BaseActivity() {
    /**
     * Request codes checked again in onActivityResult; they must differ from each other and from
     * 310.
     */
    private val reqCamera = 301
    private val reqBarcode = 302
    private val reqGallery = 303
    /**
     * Stays null when onCreate returns early for sign-in.
     */
    var viewPager: ViewPager? = null
    /**
     * Each tap on fabAdd flips this flag. Open rotates the button to 45 degrees and shows the
     * option rows; closed rotates it back to 0 and hides them.
     */
    var isRotate = false
    /**
     * In this class, only the alarm and loyalty signals have observers: loadDoses and loadGifts
     * run whenever they receive a value.
     */
    val tabAlarmEnterObserver = MutableLiveData<Boolean>()
    val tabNewsEnterObserver = MutableLiveData<Boolean>()
    val tabLoyaltyEnterObserver = MutableLiveData<Boolean>()
    val tabContactEnterObserver = MutableLiveData<Boolean>()
    val tabPositionObserver = MutableLiveData<Int>()
    lateinit var userPrefs: UserPrefs
    val shapeForLabelFab = RectShape()
    /**
     * The add menu's four option rows, shown or hidden together according to isRotate.
     */
    private val optionRows = intArrayOf(R.id.layoutFabAddOrderCamera, R.id.layoutFabAddOrderBarcode, R.id.layoutFabAddOrderGallery, R.id.layoutFabAddOrderText)
    private lateinit var orders: RecyclerView
    private lateinit var doses: RecyclerView
    private lateinit var gifts: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userPrefs = UserPrefs(this)
        // With no stored token there is no session. Sign-in opens and the method returns before
        // setContentView, so nothing below runs.
        if (userPrefs.token == null) {
            startActivity(Intent(this, SignInActivity::class.java))
            finish()
            return
        }
        // Facebook sign-in is being removed: a Facebook session moves its account to e-mail and password
        if (AccessToken.getCurrentAccessToken() != null) {
            // onCreate keeps going, so this activity is built beneath SignUpActivity and is there
            // when SignUpActivity closes.
            startActivity(Intent(this, SignUpActivity::class.java).putExtra(SignUpActivity.extraUpdateFromFacebookToEmail, true))
        }
        setContentView(R.layout.activity_main)
        // refreshes the details kept at sign-in, and the zone settings with them
        ViewModelProviders.of(this, AccountViewModelFactory(application)).get(AccountViewModel::class.java).getDetalhes()

        orders = list()
        doses = list()
        gifts = list()
        // The fourth page, its title and its tab icon all follow userPrefs.loyalty. Either the
        // gifts list, loyalty title and loyalty icon are used, or a contact text with the contact
        // title and icon.
        val lastPage = if (userPrefs.loyalty) gifts else TextView(this).apply { setText(R.string.text_contact) }
        viewPager = findViewById<ViewPager>(R.id.viewPager).apply {
            adapter = ViewPagerAdapter(listOf(orders, doses, TextView(context).apply { setText(R.string.text_news) }, lastPage))
        }
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tabLayout.setupWithViewPager(viewPager)
        // The first tab is already selected before the listener is added, so the listener is
        // called once by hand for it.
        MainTabSelectedListener(this).let {
            tabLayout.addOnTabSelectedListener(it)
            it.onTabSelected(tabLayout.getTabAt(0)!!)
        }
        // Doses and gifts load when their tab is entered; orders load at once below.
        tabAlarmEnterObserver.observe(this, Observer { loadDoses() })
        tabLoyaltyEnterObserver.observe(this, Observer { loadGifts() })

        findViewById<View>(R.id.fabAdd).setOnClickListener {
            isRotate = !isRotate
            it.animate().rotation(if (isRotate) 45f else 0f)
            optionRows.forEach { row -> findViewById<View>(row).visibility = if (isRotate) View.VISIBLE else View.GONE }
        }
        findViewById<View>(R.id.fabAddOrderCamera).setOnClickListener(OrderCameraClickListener(this))
        findViewById<View>(R.id.fabAddOrderBarcode).setOnClickListener(OrderBarcodeClickListener(this))
        findViewById<View>(R.id.fabAddOrderGallery).setOnClickListener(OrderGalleryClickListener(this))
        findViewById<View>(R.id.fabAddOrderText).setOnClickListener(OrderTextClickListener(this))
        findViewById<View>(R.id.fabAlarm).setOnClickListener { addAlarm() }
        loadOrders()

        // The flag is saved before the tour starts, so the tour runs at most once per install even
        // if cut short. Posting delays it until the pager is attached.
        if (!userPrefs.tourShown) {
            userPrefs.tourShown = true
            viewPager!!.post(TourRunnable(this))
        }
    }

    /**
     * Uses the fixed page views themselves as the pager's keys. instantiateItem adds a view and
     * returns it, isViewFromObject compares by identity, and destroyItem removes the view, so each
     * page's view is reused whenever that page returns.
     */
    inner class ViewPagerAdapter(private val pages: List<View>) : PagerAdapter() {
        /**
         * Same order as the pages list; position 3 follows userPrefs.loyalty, just as the page
         * does.
         */
        private val titles = intArrayOf(R.string.title_orders, R.string.title_doses, R.string.title_news,
            if (userPrefs.loyalty) R.string.title_loyalty else R.string.title_contact)

        fun getTitle(position: Int): String = getString(titles[position])

        override fun getCount() = pages.size

        override fun isViewFromObject(view: View, page: Any) = view === page

        override fun instantiateItem(container: ViewGroup, position: Int) = pages[position].also { container.addView(it) }

        override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
    }

    /**
     * Each call builds a new vertical RecyclerView, used for the three list pages and for the
     * order-items dialog.
     */
    private fun list() = RecyclerView(this).apply { layoutManager = LinearLayoutManager(context) }

    /**
     * Sets all four tab icons and dims every one except the selected tab. For position 1, the
     * doses icon gets alpha 255 and the other three get 110.
     */
    fun updateTabIcons(position: Int) = intArrayOf(R.drawable.ic_tab_orders, R.drawable.ic_tab_doses, R.drawable.ic_tab_news,
        if (userPrefs.loyalty) R.drawable.ic_tab_loyalty else R.drawable.ic_tab_contact).forEachIndexed { i, icon ->
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.setIcon(icon).icon!!.alpha = if (i == position) 255 else 110
    }

    fun showFabAdd() = findViewById<FloatingActionButton>(R.id.fabAdd).show()

    /**
     * block runs only when the zone dialog's OK is tapped; cancel just closes the dialog.
     */
    fun askForSwitching(block: () -> Unit) =
        confirm(getString(R.string.title_zone), getString(R.string.text_zone), DialogInterface.OnClickListener { _, _ -> block() })

    fun openCamera() = startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), reqCamera)

    fun openBarcodeScanner() = startActivityForResult(Intent("com.google.zxing.client.android.SCAN"), reqBarcode)

    /**
     * multiple sets EXTRA_ALLOW_MULTIPLE; pictures then reads every URI in the result's clipData.
     */
    fun openGallery(multiple: Boolean) =
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple), reqGallery)

    fun openActivity(activity: Class<*>, requestCode: Int) = startActivityForResult(Intent(this, activity), requestCode)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed picker sends nothing.
        if (resultCode != RESULT_OK) return
        // Defined as a lambda so pictures are read and encoded only in the camera and gallery
        // cases. NO_WRAP keeps each Base64 string on one line.
        val images = { pictures(data).map { Base64.encodeToString(it, Base64.NO_WRAP) } }
        when (requestCode) {
            reqCamera -> request("POST", "orders", mapOf("type" to "CAMERA", "images" to images())) { loadOrders() }
            reqGallery -> request("POST", "orders", mapOf("type" to "GALLERY", "images" to images())) { loadOrders() }
            // The scanned text comes from the SCAN_RESULT extra and may be null.
            reqBarcode -> request("POST", "orders", mapOf("type" to "BARCODE", "barcode" to data?.getStringExtra("SCAN_RESULT"))) { loadOrders() }
            // Request code 310 only reloads the order list and uploads nothing.
            310 -> loadOrders()
        }
    }

    /**
     * The explicit Unit return type is required because loadOrders and its callbacks call each
     * other. openItems serves both the row click and the detail button, and long clicks get no
     * handler.
     */
    private fun loadOrders(): Unit = request("GET", "orders") { response ->
        orders.adapter = OrderAdapter(response.parse<Array<OrderModel>>().toList(), ::openItems, null, ::pay, ::repeat, ::openItems, ::sendMessage)
    }

    /**
     * Fetches the order's items and shows them in a dialog list, then reloads the orders.
     */
    private fun openItems(order: OrderModel): Unit = request("GET", "orders/${order.numeroPedido}/items") { response ->
        AlertDialog.Builder(this).setTitle(order.tituloPedido).setPositiveButton(android.R.string.ok, null)
            .setView(list().apply { adapter = OrderItemAdapter(response.parse<Array<OrderItemModel>>().toList(), null) }).show()
        loadOrders()
    }

    /**
     * Shows the server's message for an accepted payment, then reloads the orders.
     */
    private fun pay(order: OrderModel) = request("POST", "orders/${order.numeroPedido}/pay") {
        showMessage(it.message)
        loadOrders()
    }

    private fun repeat(order: OrderModel) = request("POST", "orders/${order.numeroPedido}/repeat") { loadOrders() }

    /**
     * The text is read only when Send is tapped, and the server's answer message is shown.
     */
    private fun sendMessage(order: OrderModel) {
        val input = EditText(this).apply { id = R.id.inputText }
        AlertDialog.Builder(this).setTitle(getString(R.string.label_order_item_number, order.numeroPedido.toString())).setView(input)
            .setPositiveButton(R.string.label_send) { _, _ ->
                request("POST", "orders/${order.numeroPedido}/messages", mapOf("text" to input.text.toString())) { showMessage(it.message) }
            }.setNegativeButton(android.R.string.cancel, null).show()
    }

    /**
     * Flattens an array of objects, each holding a medicine name and its doses, into one row list.
     * For two medicines with three and two doses, the rows are a subtitle, three doses, a subtitle
     * and two doses: seven rows in all.
     */
    private fun loadDoses(): Unit = request("GET", "doses") { response ->
        val rows = response.parse<Array<JsonObject>>().flatMap {
            listOf<IModel>(SubtitleModel(it["medicine"].asString)) + Api.gson.fromJson(it["doses"], Array<DoseModel>::class.java)
        }
        // Tapping a dose that is already taken does nothing; an accepted take reloads the list.
        doses.adapter = DoseAdapter(rows) { dose ->
            if (dose.dataTomada == null) request("POST", "doses/${dose.id}/take") { loadDoses() }
        }
    }

    /**
     * The three fields are read when OK is tapped and sent as text without parsing; an accepted
     * alarm reloads the doses.
     */
    private fun addAlarm() {
        val form = layoutInflater.inflate(R.layout.dialog_alarm, null)
        fun field(id: Int) = form.findViewById<EditText>(id).text.toString()
        AlertDialog.Builder(this).setTitle(R.string.label_add_alarm).setView(form)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                request("POST", "alarms", mapOf("medicine" to field(R.id.inputMedicine), "interval" to field(R.id.inputInterval),
                    "count" to field(R.id.inputCount))) { loadDoses() }
            }.setNegativeButton(android.R.string.cancel, null).show()
    }

    /**
     * Each gift tap asks for confirmation, showing its points, before posting the redeem. The
     * server's message is then shown, and the gift list is not reloaded.
     */
    private fun loadGifts(): Unit = request("GET", "gifts") { response ->
        gifts.adapter = LoyaltyAdapter(response.parse<Array<LoyaltyGiftModel>>().toList()) { gift ->
            confirm(gift.name, getString(R.string.text_redeem_gift, gift.points), DialogInterface.OnClickListener { _, _ ->
                request("POST", "gifts/${gift.id}/redeem") { showMessage(it.message) }
            })
        }
    }
}
