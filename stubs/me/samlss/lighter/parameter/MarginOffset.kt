// Stand-in for the Lighter guide library's tip offset (me.samlss.lighter), which no reachable registry serves.
package me.samlss.lighter.parameter

class MarginOffset(val leftMargin: Int, val rightMargin: Int, val topMargin: Int, val bottomMargin: Int)
