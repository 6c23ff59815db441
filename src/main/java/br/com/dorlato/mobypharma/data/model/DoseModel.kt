/*
 * One dose from the server; MainActivity posts a take only when dataTomada is null.
 */
package br.com.dorlato.mobypharma.data.model

import java.util.Date

class DoseModel(val id: Int = 0, val numeroDose: Int = 0, val data: Date = Date(), val dataTomada: Date? = null) : IModel
