/*
 * A redeemable gift parsed by Gson; its points appear in the redeem prompt.
 */
package br.com.dorlato.mobypharma.data.model

class LoyaltyGiftModel(val id: Int = 0, val name: String = "", val points: Int = 0, val picture: String = "")
