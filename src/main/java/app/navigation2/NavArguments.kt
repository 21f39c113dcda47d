package app.navigation2

// Keys of entries that are neither visible nor enabled and that isArgumentMissing reports as missing.
internal fun Map<String, NavEntry?>.missingArgumentKeys(isArgumentMissing: (String) -> Boolean): List<String> =
    filterValues { !it!!.visible && !it.enabled }.keys.filter(isArgumentMissing)
