/*
 * Binds orders to item_order rows and hands each holder six optional callbacks: row click, long
 * click, pay, repeat, detail and message. Each callback receives the tapped OrderModel. The
 * callbacks are fixed when the holder is created, so they apply to every order a recycled holder
 * later shows. To change them you need a new adapter, which is what MainActivity.loadOrders builds
 * on each load.
 */
package br.com.dorlato.app.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.dorlato.app.view.adapter.holder.OrderHolder
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.model.OrderModel

class OrderAdapter(private val list: List<OrderModel>,
                   private val onClickItem: OnClickItem?,
                   private val onLongClickItem: OnLongClickItem?,
                   private val onPayClickItem: OnPayClickItem?,
                   private val onRepeatClickItem: OnRepeatClickItem?,
                   private val onDetailClickItem: OnDetailClickItem?,
                   private val onMessageClickItem: OnMessageClickItem?) : RecyclerView.Adapter<OrderHolder>() {

    fun interface OnClickItem { fun onClick(model: OrderModel) }
    fun interface OnLongClickItem { fun onLongClick(model: OrderModel) }
    fun interface OnPayClickItem { fun onClick(model: OrderModel) }
    fun interface OnRepeatClickItem { fun onClick(model: OrderModel) }
    fun interface OnDetailClickItem { fun onClick(model: OrderModel) }
    fun interface OnMessageClickItem { fun onClick(model: OrderModel) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false),
            onClickItem, onLongClickItem, onPayClickItem, onRepeatClickItem, onDetailClickItem, onMessageClickItem)

    override fun getItemCount() = list.size

    /**
     * bindView also receives the row's resources and theme, along with the order at that position.
     */
    override fun onBindViewHolder(holder: OrderHolder, position: Int) =
        holder.bindView(list[position], holder.itemView.resources, holder.itemView.context.theme)
}
