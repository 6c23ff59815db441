// Stand-in for the Lighter guide library's listener (me.samlss.lighter), which no reachable registry serves.
package me.samlss.lighter.interfaces

interface OnLighterListener {
    /** A step is shown; [index] counts from 0. */
    fun onShow(index: Int)

    fun onDismiss()
}
