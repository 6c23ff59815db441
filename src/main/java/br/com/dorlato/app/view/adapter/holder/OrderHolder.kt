/*
 * Binds one order row in a RecyclerView list: it tints the status badge, fills in the order
 * number, title and price, and styles the text by read state. It shows the pay and repeat actions
 * according to the model's flags and sends clicks on the row and its action views to the adapter
 * callbacks, passing the bound model. Views are looked up once at construction, and bindView must
 * run for every position it shows. Every style and visibility that bindView touches is set in both
 * branches, so a recycled holder never keeps a previous order's look. A flag fed by the swipe
 * listener holds back long clicks while the row slides, and animateSwipe plays a short
 * open-then-close of the swipe layout.
 */
package br.com.dorlato.app.view.adapter.holder

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Typeface
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dorlato.app.view.adapter.OrderAdapter
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.utils.StringUtil
import br.com.dorlato.mobypharma.data.model.OrderModel
import br.com.dorlato.mobypharma.view.App

import com.chauthai.swipereveallayout.SwipeRevealLayout

import de.hdodenhof.circleimageview.CircleImageView

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Any callback may be null, and a null callback leaves its view without a listener. The callbacks
 * are kept as holder fields, so every bind uses the same set.
 */
class OrderHolder(viewItem: View,
                  var onClickItem: OrderAdapter.OnClickItem?,
                  var onLongClickItem: OrderAdapter.OnLongClickItem?,
                  var onPayClickItem: OrderAdapter.OnPayClickItem?,
                  var onRepeatClickItem: OrderAdapter.OnRepeatClickItem?,
                  var onDetailClickItem: OrderAdapter.OnDetailClickItem?,
                  var onMessageClickItem: OrderAdapter.OnMessageClickItem?)
    : RecyclerView.ViewHolder(viewItem) {

    /**
     * Shared App helper that resolves color resources against the theme for the read and unread
     * text colors.
     */
    private var stringUtil: StringUtil = App.stringUtil
    var layoutImgStatus: FrameLayout = viewItem.findViewById(R.id.layoutImgStatus)
    var imgStatus: CircleImageView = viewItem.findViewById(R.id.imgStatus)
    var labelOrderNumber: TextView = viewItem.findViewById(R.id.labelOrderNumber)
    var labelOrderTitle: TextView = viewItem.findViewById(R.id.labelOrderTitle)
    var labelOrderPrice: TextView = viewItem.findViewById(R.id.labelOrderPrice)
    var numberFormat: NumberFormat = NumberFormat.getInstance(Locale.ENGLISH)

    /**
     * layoutGroup receives the row's click and long click, and the four RelativeLayouts below are
     * action views, each wired to its own callback.
     */
    var swipelayout: SwipeRevealLayout = viewItem.findViewById(R.id.swipelayout)
    var layoutGroup: LinearLayout = viewItem.findViewById(R.id.layoutGroup)
    var layoutPay: RelativeLayout = viewItem.findViewById(R.id.layoutPay)
    var layoutRepeat: RelativeLayout = viewItem.findViewById(R.id.layoutRepeat)
    var layoutMessage: RelativeLayout = viewItem.findViewById(R.id.layoutMessage)
    var layoutDetail: RelativeLayout = viewItem.findViewById(R.id.layoutDetail)

    @SuppressLint("SetTextI18n")
    fun bindView(model: OrderModel, resources: Resources, theme: Resources.Theme) {
        layoutImgStatus.backgroundTintList = ColorStateList.valueOf(model.getStatusColor(resources, theme))
        imgStatus.setImageResource(model.getStatusIcon())
        labelOrderNumber.text = resources.getString(br.com.tave.tavepharma.R.string.label_order_item_number, model.numeroPedido.toString())
        labelOrderTitle.text = model.tituloPedido
        // Only a status id above 1 shows a price: with id 1 or lower the label is GONE, while with
        // id 2 it shows the formatted total.
        if(model.statusPedidoId > 1) {
            // The DecimalFormat pattern comes from the format_price string resource, so its
            // decimals and grouping follow that resource. The formatted total is then placed into
            // the label_order_price template.
            labelOrderPrice.text = resources.getString(br.com.tave.tavepharma.R.string.label_order_price, DecimalFormat(resources.getString(br.com.tave.tavepharma.R.string.format_price)).format(model.valorTotal))
            labelOrderPrice.setTextColor(model.getStatusColor(resources, theme))
            labelOrderPrice.visibility = View.VISIBLE
        } else {
            labelOrderPrice.visibility = View.GONE
        }

        // A read order gets the default typeface and grey text, and an unread one gets bold and
        // black. The price only changes typeface, because its color comes from the status.
        if (model.pedidoLido()) {
            labelOrderTitle.typeface = Typeface.DEFAULT
            labelOrderTitle.setTextColor(stringUtil.getResourceColor(br.com.tave.tavepharma.R.color.colorGrey, resources, theme))
            labelOrderPrice.typeface = Typeface.DEFAULT
            labelOrderNumber.typeface = Typeface.DEFAULT
            labelOrderNumber.setTextColor(stringUtil.getResourceColor(br.com.tave.tavepharma.R.color.colorGrey, resources, theme))
        } else {
            labelOrderTitle.typeface = Typeface.DEFAULT_BOLD
            labelOrderTitle.setTextColor(stringUtil.getResourceColor(br.com.tave.tavepharma.R.color.colorBlack, resources, theme))
            labelOrderPrice.typeface = Typeface.DEFAULT_BOLD
            labelOrderNumber.typeface = Typeface.DEFAULT_BOLD
            labelOrderNumber.setTextColor(stringUtil.getResourceColor(br.com.tave.tavepharma.R.color.colorBlack, resources, theme))
        }
        // GONE rather than INVISIBLE, so a hidden action takes up no space.
        layoutPay.visibility = if(model.podePagar())View.VISIBLE else View.GONE
        layoutRepeat.visibility = if(model.podeRepetir())View.VISIBLE else View.GONE
        // Each lambda captures this bind's model, so a click reports the order currently shown and
        // a later bind replaces the listener.
        if(onClickItem != null) {
            layoutGroup.setOnClickListener {
                onClickItem?.onClick(model)
            }
        }
        if(onPayClickItem != null) {
            layoutPay.setOnClickListener {
                onPayClickItem?.onClick(model)
            }
        }
        if(onRepeatClickItem != null) {
            layoutRepeat.setOnClickListener {
                onRepeatClickItem?.onClick(model)
            }
        }
        if(onDetailClickItem != null) {
            layoutDetail.setOnClickListener {
                onDetailClickItem?.onClick(model)
            }
        }
        if(onMessageClickItem != null) {
            layoutMessage.setOnClickListener {
                onMessageClickItem?.onClick(model)
            }
        }
        // Tracks whether a swipe is in progress so a long click is not fired while swiping
        var swipeInMotion = false
        // A new listener replaces the previous bind's listener. onSlide sets the flag during a
        // drag, and opening or closing fully clears it.
        swipelayout.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onClosed(view: SwipeRevealLayout?) {
                swipeInMotion = false
            }

            override fun onOpened(view: SwipeRevealLayout?) {
                swipeInMotion = false
            }

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
                swipeInMotion = true
            }
        })
        if(onLongClickItem != null) {
            layoutGroup.setOnLongClickListener {
                if (!swipeInMotion) {
                    onLongClickItem?.onLongClick(model)
                }
                // Returning true consumes the long press even when the callback is held back, so
                // the row's normal click does not fire after it.
                true
            }
        }
    }

    /**
     * The swipe layout opens with animation while layoutGroup runs a 500 ms translation. When that
     * translation ends, a reverse translation starts and the layout closes, which shows the hidden
     * actions briefly.
     */
    fun animateSwipe(context: Context) {
        val px = 0f
        val duration = 500L

        val transAnimation = TranslateAnimation(0f, -px, 0f, 0f)
        transAnimation.duration = duration
        swipelayout.open(true)
        transAnimation.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                val reverseTransAnimation = TranslateAnimation(-px, 0f, 0f, 0f)
                reverseTransAnimation.duration = duration
                layoutGroup.startAnimation(reverseTransAnimation)

                // Closing inside onAnimationEnd puts the close after the 500 ms forward animation,
                // not straight after open.
                swipelayout.close(true)
            }

            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationStart(animation: Animation?) {}
        })
        layoutGroup.startAnimation(transAnimation)
    }

}
