/*
 * Marker type that lets DoseAdapter hold dose rows and subtitle rows in one list.
 */
package br.com.dorlato.mobypharma.data.model

interface IModel
