/*
 * Fills one row of a dose list from an IModel. A DoseModel row gets its dose number, scheduled
 * hour, a grey or primary colour, and a pending or taken label with a matching checkbox state. A
 * SubtitleModel row only gets its subtitle text. The views are found once in init, and bindView
 * writes into them each time RecyclerView reuses the holder. The adapter's click callback is
 * stored here and wired to layoutGroup for dose rows only.
 */
package br.com.dorlato.app.view.adapter.holder

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Build
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.dorlato.app.view.adapter.DoseAdapter
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.core.utils.DateUtil
import br.com.dorlato.mobypharma.data.model.DoseModel
import br.com.dorlato.mobypharma.data.model.IModel
import br.com.dorlato.mobypharma.data.model.SubtitleModel

class DoseHolder(viewItem: View, onClickItem: DoseAdapter.OnClickItem?) : RecyclerView.ViewHolder(viewItem) {

    lateinit var layoutGroup: LinearLayout
    lateinit var bgHour: FrameLayout
    lateinit var labelDoseNumber: TextView
    lateinit var labelHour: TextView
    lateinit var labelDoseDate: TextView
    lateinit var doseChecked: FrameLayout
    lateinit var doseUnchecked: ImageView
    lateinit var checkbox: CheckBox
    lateinit var labelSubtitle: TextView
    /**
     * Kept from the constructor so bindView can check it; while it is null, no click listener is
     * ever installed.
     */
    var onClickItem: DoseAdapter.OnClickItem? = null

    /**
     * Lookups run once per holder, so later bindView calls on a recycled row only change the
     * content of these views.
     */
    init {
        this.onClickItem = onClickItem
        layoutGroup = viewItem.findViewById(R.id.layoutGroup)
        bgHour = viewItem.findViewById(R.id.bgHour)
        labelDoseNumber = viewItem.findViewById(R.id.labelDoseNumber)
        labelHour = viewItem.findViewById(R.id.labelHour)
        labelDoseDate = viewItem.findViewById(R.id.labelDoseDate)
        doseChecked = viewItem.findViewById(R.id.doseChecked)
        doseUnchecked = viewItem.findViewById(R.id.doseUnchecked)
        checkbox = viewItem.findViewById(R.id.checkbox)
        labelSubtitle = viewItem.findViewById(R.id.doseSubtitle)
    }

    /**
     * Resources, theme and context come from the caller. A model that is neither type falls
     * through the when and leaves the views as they were last bound.
     */
    fun bindView(model: IModel, resources: Resources, theme: Resources.Theme, context: Context){

        when (model){
            is DoseModel -> {
                // The number is turned into a string before formatting, so the resource's
                // placeholder gets text, e.g. dose 3 becomes "3".
                labelDoseNumber.text = context.getString(br.com.tave.tavepharma.R.string.label_dose_number_x, model.numeroDose.toString())

                // Pending doses are grey, taken doses use the primary color
                val color = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 on, the colour is resolved against the given theme; older
                    // versions use the overload without a theme.
                    if (model.dataTomada == null) resources.getColor(br.com.tave.tavepharma.R.color.colorFateSecondaryGrey2, theme) else resources.getColor(br.com.tave.tavepharma.R.color.colorPrimary, theme)
                } else {
                    if (model.dataTomada == null) resources.getColor(br.com.tave.tavepharma.R.color.colorFateSecondaryGrey2) else resources.getColor(br.com.tave.tavepharma.R.color.colorPrimary)
                }

                // A single-colour list, so the hour background has the same tint in every state.
                bgHour.backgroundTintList = ColorStateList.valueOf(color)

                // Only the hour part of the scheduled date is shown, using DateUtil's HOUR
                // pattern.
                labelHour.text = DateUtil.formatDate(model.data, DateUtil.Format.HOUR.string)

                // Both branches set the checkbox explicitly because a recycled holder may still
                // show the previous row's state.
                if (model.dataTomada == null){
                    labelDoseDate.text = context.getString(br.com.tave.tavepharma.R.string.label_dose_pending)
                    checkbox.isChecked = false
                } else {
                    // Result is the "used at" label, a space, then dataTomada formatted with the
                    // full date pattern resource.
                    labelDoseDate.text = context.getString(br.com.tave.tavepharma.R.string.label_dose_used_at) + " " +
                            DateUtil.formatDate(model.dataTomada!!, context.getString(br.com.tave.tavepharma.R.string.format_dose_date_full))
                    checkbox.isChecked = true
                }

                // Re-set on every bind so the lambda captures the current model rather than one
                // from an earlier binding of this holder.
                if (onClickItem != null){
                    layoutGroup.setOnClickListener {
                        onClickItem?.onClick(model)
                    }
                }
            }

            is SubtitleModel -> {
                // Only the subtitle label is written; the dose views are left untouched.
                labelSubtitle.text = model.text
            }
        }
    }
}
