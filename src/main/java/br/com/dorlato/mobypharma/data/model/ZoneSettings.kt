package br.com.dorlato.mobypharma.data.model

/** The user's zone: whether adding an order first asks to confirm the zone's pharmacy. */
object ZoneSettings {
    var enabled = false
    var askForSwitching = false
}
