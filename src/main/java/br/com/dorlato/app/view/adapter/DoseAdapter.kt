/*
 * Shows dose rows and other IModel rows, which MainActivity uses for medicine subtitles, in one
 * RecyclerView, all from the item_dose layout. Each holder gets the optional click listener when
 * it is created, and binding passes the row with its resources, theme and context.
 */
package br.com.dorlato.app.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.dorlato.app.view.adapter.holder.DoseHolder
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.model.DoseModel
import br.com.dorlato.mobypharma.data.model.IModel

class DoseAdapter(private val list: List<IModel>, private val onClickItem: OnClickItem?) : RecyclerView.Adapter<DoseHolder>() {

    fun interface OnClickItem { fun onClick(model: DoseModel) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DoseHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_dose, parent, false), onClickItem)

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: DoseHolder, position: Int) {
        val model = list[position]
        // Both visibilities are set on every bind because holders are recycled. Without this, a
        // holder that last showed a subtitle would keep the dose group hidden.
        holder.layoutGroup.visibility = if (model is DoseModel) View.VISIBLE else View.GONE
        holder.labelSubtitle.visibility = if (model is DoseModel) View.GONE else View.VISIBLE
        holder.bindView(model, holder.itemView.resources, holder.itemView.context.theme, holder.itemView.context)
    }
}
