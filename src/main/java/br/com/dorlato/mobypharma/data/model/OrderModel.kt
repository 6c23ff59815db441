/*
 * Holds one order as the server sends it and maps its status to a color and an icon. Both arrays
 * are indexed by statusPedidoId minus one, so the status must be 1 to 5. For example, status 3
 * gives index 2, which is colorStatusPaid and ic_status_paid. podePagar is true only for status 2,
 * and podeRepetir only for status 4.
 */
package br.com.dorlato.mobypharma.data.model

import android.content.res.Resources
import br.com.dorlato.mobypharma.R
import br.com.dorlato.mobypharma.view.App

/** statusPedidoId: 1 waiting for a quote, 2 quoted, 3 paid, 4 delivered, 5 cancelled. */
class OrderModel(
    val numeroPedido: Int = 0,
    val tituloPedido: String = "",
    val statusPedidoId: Int = 1,
    val valorTotal: Double = 0.0,
    val lido: Boolean = false
) {
    companion object {
        private val statusColors = intArrayOf(R.color.colorStatusWaiting, R.color.colorStatusQuoted, R.color.colorStatusPaid,
            R.color.colorStatusDelivered, R.color.colorStatusCancelled)
        private val statusIcons = intArrayOf(R.drawable.ic_status_waiting, R.drawable.ic_status_quoted, R.drawable.ic_status_paid,
            R.drawable.ic_status_delivered, R.drawable.ic_status_cancelled)
    }

    fun getStatusColor(resources: Resources, theme: Resources.Theme) =
        App.stringUtil.getResourceColor(statusColors[statusPedidoId - 1], resources, theme)

    fun getStatusIcon() = statusIcons[statusPedidoId - 1]

    fun pedidoLido() = lido

    fun podePagar() = statusPedidoId == 2

    fun podeRepetir() = statusPedidoId == 4
}
