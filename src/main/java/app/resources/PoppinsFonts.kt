/*
 * Declares nine weights of one font family as lazily built FontResource values, each reached
 * through a public extension property on FontGroup. A font resource is created only when its
 * property is first read and is reused afterward, so unused weights are never built. Each entry
 * has one ResourceItem with no qualifiers and its own .ttf file path. The Compose resources
 * runtime loads that file when the font is used.
 */
@file:OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * The key is "font:" plus the file's base name. String entries name a slice of a shared file by
 * offset and size, but each font owns a whole file, so both Long slots hold -1 instead of a slice.
 */
private val poppinsMedium: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_medium",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_medium.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsExtrabold: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_extrabold",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_extrabold.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsThin: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_thin",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_thin.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsRegular: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_regular",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_regular.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsBlack: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_black",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_black.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsSemibold: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_semibold",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_semibold.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsLight: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_light",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_light.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsExtralight: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_extralight",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_extralight.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

private val poppinsBold: Lazy<FontResource> = lazy {
  FontResource(
    "font:poppins_bold",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/font/poppins_bold.ttf",
        -1L,
        -1L,
      ),
    ),
  )
}

/**
 * These getters are the only way to reach the fonts from outside this file, because the Lazy
 * holders behind them are private. Each call returns the same instance once it is built.
 */
public val FontGroup.`poppins_medium`: FontResource
  get() = poppinsMedium.value

public val FontGroup.`poppins_extrabold`: FontResource
  get() = poppinsExtrabold.value

public val FontGroup.`poppins_thin`: FontResource
  get() = poppinsThin.value

public val FontGroup.`poppins_regular`: FontResource
  get() = poppinsRegular.value

public val FontGroup.`poppins_black`: FontResource
  get() = poppinsBlack.value

public val FontGroup.`poppins_semibold`: FontResource
  get() = poppinsSemibold.value

public val FontGroup.`poppins_light`: FontResource
  get() = poppinsLight.value

public val FontGroup.`poppins_extralight`: FontResource
  get() = poppinsExtralight.value

public val FontGroup.`poppins_bold`: FontResource
  get() = poppinsBold.value
