/*
 * Binds one order line in a RecyclerView list, showing its description and its formatted total
 * price. The whole item view forwards clicks to the optional adapter callback, passing the bound
 * line.
 */
package br.com.dorlato.app.view.adapter.holder

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dorlato.app.view.adapter.OrderItemAdapter
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.model.OrderItemModel

import java.text.DecimalFormat

class OrderItemHolder(viewItem: View, var onClickItem: OrderItemAdapter.OnClickItem?)
    :  RecyclerView.ViewHolder(viewItem) {

    var labelDescription: TextView = viewItem.findViewById(R.id.labelDescription)
    var labelValue: TextView = viewItem.findViewById(R.id.labelValue)

    @SuppressLint("SetTextI18n")
    fun bindView(model: OrderItemModel, resources: Resources) {
        labelDescription.text = model.descricao
        // The price pattern and label template are the same string resources the order row uses,
        // so item totals and order totals look the same.
        labelValue.text = resources.getString(br.com.tave.tavepharma.R.string.label_order_price, DecimalFormat(resources.getString(br.com.tave.tavepharma.R.string.format_price)).format(model.precoTotal))
        // A null callback leaves the item view without a listener, and the lambda reports the
        // model of the current bind.
        if(onClickItem != null) {
            itemView.setOnClickListener {
                onClickItem?.onClick(model)
            }
        }
    }
}
