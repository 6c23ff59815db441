/*
 * Lists an order's items in item_order_item rows; MainActivity shows it inside the order dialog
 * with a null listener. Each holder takes the listener when it is created, and binding passes only
 * the item and the row's resources.
 */
package br.com.dorlato.app.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.dorlato.app.view.adapter.holder.OrderItemHolder
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.model.OrderItemModel

class OrderItemAdapter(private val list: List<OrderItemModel>, private val onClickItem: OnClickItem?) : RecyclerView.Adapter<OrderItemHolder>() {

    fun interface OnClickItem { fun onClick(model: OrderItemModel) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OrderItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_item, parent, false), onClickItem)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: OrderItemHolder, position: Int) = holder.bindView(list[position], holder.itemView.resources)
}
