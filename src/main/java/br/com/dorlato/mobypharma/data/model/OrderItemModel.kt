/*
 * One line of an order, parsed by Gson from the order's items.
 */
package br.com.dorlato.mobypharma.data.model

class OrderItemModel(val descricao: String = "", val precoTotal: Double = 0.0)
