package br.com.dorlato.mobypharma.data.model

/** A row of a list that mixes kinds of rows. */
interface IModel
