package settings

data class RequestOptions(
    val retryCount: Int,

    val followRedirects: Boolean = true,

    val verifySsl: Boolean = true,

    val cache: Boolean = true,

    val compress: Boolean = true,

    val debug: Boolean = false,
) {
    /**
     * Pins mode to Mode.Inherit and compress to true, so followRedirects always comes out true
     * here.
     */
    constructor(
        baseFlag: Boolean = false,
        verifySsl: Boolean = true,
        cache: Boolean = true,
        extraFlag: Boolean = true,
    ) : this(baseFlag, verifySsl, cache, Mode.Inherit, true, extraFlag)

    /**
     * Delegates with debug off; retryCount is computed by the seven-argument constructor.
     */
    constructor(
        baseFlag: Boolean = false,
        verifySsl: Boolean = true,
        cache: Boolean = true,
        mode: Mode = Mode.Inherit,
        compress: Boolean = true,
        extraFlag: Boolean = true,
    ) : this(baseFlag, verifySsl, cache, mode, compress, extraFlag, false)

    // The count is derived from both flags and the mode; followRedirects is set only for Mode.Inherit.
    constructor(
        baseFlag: Boolean,
        verifySsl: Boolean,
        cache: Boolean,
        mode: Mode,
        compress: Boolean,
        extraFlag: Boolean,
        debug: Boolean,
    ) : this(retryCountOf(baseFlag, mode, extraFlag), mode == Mode.Inherit, verifySsl, cache, compress, debug)
}

// One retry for each flag that is set and one more for Mode.On; Mode.Off turns retrying off.
private fun retryCountOf(baseFlag: Boolean, mode: Mode, extraFlag: Boolean): Int {
    if (mode == Mode.Off) return 0
    return listOf(baseFlag, mode == Mode.On, extraFlag).count { it }
}
