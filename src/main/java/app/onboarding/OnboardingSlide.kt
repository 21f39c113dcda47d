/*
 * Holds one onboarding page's title and description strings and its illustration resource.
 */
package app.onboarding

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.StringResource

data class OnboardingSlide(
    val title: StringResource,
    val description: StringResource,
    val illustration: DrawableResource,
)
