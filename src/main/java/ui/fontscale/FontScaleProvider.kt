/*
 * Declares the two conversion directions that implementations supply.
 */
package ui.fontscale

/**
 * Converts between font sizes in sp and the dp they are drawn at.
 */
interface FontScaleProvider {
    fun convertSpToDp(sp: Float): Float

    fun convertDpToSp(dp: Float): Float
}
