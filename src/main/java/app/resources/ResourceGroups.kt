package app.resources

/**
 * Receiver of the image accessors in DrawableRes.kt. Res.drawable is this object, so
 * `Res.drawable.addIcon` and `DrawableScope.addIcon` name the same resource.
 */
public object DrawableScope

/**
 * Receiver of the string accessors in OnboardingStrings.kt; Res.string is this object.
 */
public object StringGroup

/**
 * Receiver of the font accessors in PoppinsFonts.kt; Res.font is this object.
 */
public object FontGroup
