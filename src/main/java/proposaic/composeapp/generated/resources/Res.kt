/*
 * Gathers the drawable, string and font accessor groups under one object. Callers write
 * Res.drawable, Res.string or Res.font, and each property just points at its group object.
 */
package proposaic.composeapp.generated.resources

import app.resources.DrawableScope
import app.resources.FontGroup
import app.resources.StringGroup

/**
 * The app's compose resources, packed under composeResources/proposaic.composeapp.generated.resources/.
 * Each group is the receiver of its accessors in app.resources (DrawableRes.kt, OnboardingStrings.kt,
 * PoppinsFonts.kt), which callers import by name.
 */
public object Res {
  public val drawable: DrawableScope = DrawableScope

  public val string: StringGroup = StringGroup

  public val font: FontGroup = FontGroup
}
