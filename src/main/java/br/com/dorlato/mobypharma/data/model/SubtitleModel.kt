/*
 * Heading row that names a medicine above its doses in the dose list.
 */
package br.com.dorlato.mobypharma.data.model

class SubtitleModel(val text: String) : IModel
