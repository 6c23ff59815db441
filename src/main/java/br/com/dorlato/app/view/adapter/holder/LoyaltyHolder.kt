/*
 * Fills one loyalty gift row with its name, a points label and a picture. Picasso loads the
 * picture asynchronously while a progress view is shown. A successful load hides the progress
 * view. A failed load or an empty picture goes through errorLoadImage, which shows a placeholder
 * instead. The adapter's click callback is attached to the whole item view on each bind.
 */
package br.com.dorlato.app.view.adapter.holder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dorlato.app.view.adapter.LoyaltyAdapter
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.data.model.LoyaltyGiftModel

import com.rey.material.widget.ProgressView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class LoyaltyHolder(viewItem: View, onClickItem: LoyaltyAdapter.OnClickItem?) : RecyclerView.ViewHolder(viewItem) {

    lateinit var  labelTitle: TextView
    lateinit var  imageView: ImageView
    lateinit var loadingImage: ProgressView
    lateinit var labelPoints: TextView
    var onClickItem: LoyaltyAdapter.OnClickItem? = null

    init {
        this.onClickItem = onClickItem
        labelTitle = viewItem.findViewById(R.id.labelTitle)
        imageView = viewItem.findViewById(R.id.imageView)
        loadingImage = viewItem.findViewById(R.id.loading_progress_xml)
        labelPoints = viewItem.findViewById(R.id.labelPoints)
    }

    fun bindView(model: LoyaltyGiftModel, context: Context){

        labelTitle.text = model.name
        // The points value is passed as the format argument of the short points string.
        labelPoints.text = context.getString(br.com.tave.tavepharma.R.string.label_gift_points_short, model.points)

        // An empty picture string never reaches Picasso.
        if (model.picture.isNotEmpty()) {
            loadingImage.visibility = View.VISIBLE
            // The callback decides the final state of the progress view once the load ends.
            Picasso.get().load(model.picture).into(imageView, object : Callback {
                override fun onSuccess() {
                    loadingImage.visibility = View.GONE
                }
                override fun onError(e: Exception) {
                    errorLoadImage()
                }
            })
        } else {
            // Cancelling drops a pending load from an earlier binding of this recycled holder, so
            // it cannot replace the placeholder later.
            Picasso.get().cancelRequest(imageView)
            errorLoadImage()
        }

        if (onClickItem != null){
            // The whole row is clickable and reports the model bound most recently.
            itemView.setOnClickListener {
                onClickItem?.onClick(model)
            }
        }
    }

    /**
     * Used by both the failure callback and the empty-picture branch: it shows the no-data
     * drawable and hides the progress view.
     */
    fun errorLoadImage(){
        imageView.setImageResource(br.com.tave.tavepharma.R.drawable.ic_no_data)
        loadingImage.visibility = View.GONE
    }
}
