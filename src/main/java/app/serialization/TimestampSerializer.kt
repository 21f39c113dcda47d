/*
 * Converts an Instant to and from one Long of epoch milliseconds, so a field using this serializer
 * travels as a plain number. Reading is the exact inverse of writing, but any precision finer than
 * a millisecond is lost when a value is written.
 */
package app.serialization

import kotlinx.datetime.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes an Instant as its epoch milliseconds, the form the server gives document times in.
 */
object TimestampSerializer : KSerializer<Instant> {
    /**
     * The LONG primitive kind and the fixed serial name tell formats to expect a bare number, not
     * an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("app.serialization.Timestamp", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Instant) {
        encoder.encodeLong(value.toEpochMilliseconds())
    }

    override fun deserialize(decoder: Decoder): Instant = Instant.fromEpochMilliseconds(decoder.decodeLong())
}
