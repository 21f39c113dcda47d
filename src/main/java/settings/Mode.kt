/*
 * A three-way switch in which only Inherit leaves the choice to the client.
 */
package settings

/**
 * Whether a request takes the client's behaviour (Inherit) or turns it on or off for itself.
 */
enum class Mode {
    Inherit,
    On,
    Off,
}
