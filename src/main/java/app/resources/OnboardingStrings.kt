/*
 * Declares six onboarding text resources as lazily built StringResource values: a title and a
 * description for each of three slides. Each private Lazy is created the first time its public
 * extension property on StringGroup is read, and is cached from then on. Every entry points into
 * the same compiled strings file and has no qualifiers, so one default variant serves all locales
 * and configurations. The text itself is read later by the Compose resources runtime, not here.
 */
@file:OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The key is "string:" plus the resource name, and the plain name is the second argument. The two
 * Long values give this entry's offset and size inside the shared .cvr file, so they must match
 * that file's layout.
 */
private val onboardingSlide1Title: Lazy<StringResource> = lazy {
  StringResource(
    "string:onboarding_slide1_title",
    "onboarding_slide1_title",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/values/strings.commonMain.cvr",
        136L,
        79L,
      ),
    ),
  )
}

private val onboardingSlide1Description: Lazy<StringResource> = lazy {
  StringResource(
    "string:onboarding_slide1_description",
    "onboarding_slide1_description",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/values/strings.commonMain.cvr",
        10L,
        125L,
      ),
    ),
  )
}

private val onboardingSlide2Title: Lazy<StringResource> = lazy {
  StringResource(
    "string:onboarding_slide2_title",
    "onboarding_slide2_title",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/values/strings.commonMain.cvr",
        370L,
        103L,
      ),
    ),
  )
}

private val onboardingSlide2Description: Lazy<StringResource> = lazy {
  StringResource(
    "string:onboarding_slide2_description",
    "onboarding_slide2_description",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/values/strings.commonMain.cvr",
        216L,
        153L,
      ),
    ),
  )
}

private val onboardingSlide3Title: Lazy<StringResource> = lazy {
  StringResource(
    "string:onboarding_slide3_title",
    "onboarding_slide3_title",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/values/strings.commonMain.cvr",
        584L,
        95L,
      ),
    ),
  )
}

private val onboardingSlide3Description: Lazy<StringResource> = lazy {
  StringResource(
    "string:onboarding_slide3_description",
    "onboarding_slide3_description",
    setOf(
      ResourceItem(
        emptySet(),
        "composeResources/proposaic.composeapp.generated.resources/values/strings.commonMain.cvr",
        474L,
        109L,
      ),
    ),
  )
}

/**
 * Each getter returns the one cached instance for its key, so repeated reads are cheap and return
 * the identical object.
 */
public val StringGroup.`onboarding_slide1_title`: StringResource
  get() = onboardingSlide1Title.value

public val StringGroup.`onboarding_slide1_description`: StringResource
  get() = onboardingSlide1Description.value

public val StringGroup.`onboarding_slide2_title`: StringResource
  get() = onboardingSlide2Title.value

public val StringGroup.`onboarding_slide2_description`: StringResource
  get() = onboardingSlide2Description.value

public val StringGroup.`onboarding_slide3_title`: StringResource
  get() = onboardingSlide3Title.value

public val StringGroup.`onboarding_slide3_description`: StringResource
  get() = onboardingSlide3Description.value
