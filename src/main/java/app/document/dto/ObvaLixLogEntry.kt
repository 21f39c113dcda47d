package app.document.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import o7.w_2

/**
 * Sealed, so subclasses encode polymorphically with this fixed serial name.
 */
@Serializable
@SerialName("com.nortarel.proposaic.model.data.obvalix.ObvaLixLogEntry")
sealed class ObvaLixLogEntry<T> {
    abstract fun getTimestamp(): w_2
}
