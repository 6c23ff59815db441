/*
 * Binds the loyalty gift list to item_loyalty rows. Each holder is created with the optional click
 * listener, which receives the tapped gift. bindView receives the gift and the row's context, and
 * the list is only read here, never changed.
 */
package br.com.dorlato.app.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.dorlato.app.view.adapter.holder.LoyaltyHolder
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.model.LoyaltyGiftModel

class LoyaltyAdapter(private val list: List<LoyaltyGiftModel>, private val onClickItem: OnClickItem?) : RecyclerView.Adapter<LoyaltyHolder>() {

    fun interface OnClickItem { fun onClick(model: LoyaltyGiftModel) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LoyaltyHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_loyalty, parent, false), onClickItem)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: LoyaltyHolder, position: Int) = holder.bindView(list[position], holder.itemView.context)
}
