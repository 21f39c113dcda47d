/*
 * Maps each drawable image of the app to a Compose Multiplatform `DrawableResource` descriptor and
 * exposes it as an extension property on `DrawableScope`. Every image follows the same three-part
 * pattern: a private `lazy` holder, a public property delegated to that holder, and a private
 * builder that creates the descriptor. The first read of a property runs its builder once and
 * caches the result, and later reads return that same object. Nothing here opens a png. Each
 * descriptor only records a resource id and one packaged file path for later loading. The opt-in
 * is needed because the `DrawableResource` and `ResourceItem` constructors used below are marked
 * `InternalResourceApi`, and the compiler flags every use without it.
 */
@file:OptIn(InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Uses Kotlin's default `lazy` mode, which is synchronized. If two threads read
 * `accountDeleteIcon` at the same moment, `buildAccountDeleteIcon` still runs only once. If the
 * builder throws, nothing is cached and the next read calls it again.
 */
private val accountDeleteIconLazy = lazy { buildAccountDeleteIcon() }

/**
 * Delegates through the standard `Lazy.getValue` operator, which ignores the receiver. Every
 * `DrawableScope` instance therefore gets the identical descriptor object, and the extension
 * receiver only scopes where the name can be written.
 */
public val DrawableScope.accountDeleteIcon: DrawableResource by accountDeleteIconLazy

/**
 * Builds the descriptor with id `drawable:ic_account_delete` and a set of exactly one
 * `ResourceItem`. The empty qualifier set means the item has no density, theme or language
 * conditions, so it is the only variant and is picked in every environment. The two `-1` arguments
 * are the offset and size, which the library reads as "the whole file" rather than a byte slice.
 */
private fun buildAccountDeleteIcon(): DrawableResource = DrawableResource(
  "drawable:ic_account_delete",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_account_delete.png", -1, -1),
  )
)

/**
 * Adding a drawable means copying all three parts. The property must delegate to its own holder,
 * because pointing it at another image's holder would silently return that other image.
 */
private val accountEmailIconLazy = lazy { buildAccountEmailIcon() }

public val DrawableScope.accountEmailIcon: DrawableResource by accountEmailIconLazy

/**
 * The id suffix and the file stem are kept identical here (`ic_account_email`). A lookup by id
 * therefore names the same image as the path, so changing one without the other makes them
 * disagree.
 */
private fun buildAccountEmailIcon(): DrawableResource = DrawableResource(
  "drawable:ic_account_email",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_account_email.png", -1, -1),
  )
)

private val accountLogoutIconLazy = lazy { buildAccountLogoutIcon() }

public val DrawableScope.accountLogoutIcon: DrawableResource by accountLogoutIconLazy

/**
 * The long path is repeated as a full literal in every builder. Moving or renaming the packaged
 * resource directory means editing each one, because no shared constant builds them.
 */
private fun buildAccountLogoutIcon(): DrawableResource = DrawableResource(
  "drawable:ic_account_logout",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_account_logout.png", -1, -1),
  )
)

private val accountPasswordIconLazy = lazy { buildAccountPasswordIcon() }

public val DrawableScope.accountPasswordIcon: DrawableResource by accountPasswordIconLazy

private fun buildAccountPasswordIcon(): DrawableResource = DrawableResource(
  "drawable:ic_account_password",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_account_password.png", -1, -1),
  )
)

/**
 * The holder is created when the file's properties are initialized, but building is deferred.
 * Images that are never read never build a descriptor.
 */
private val accountProfilesIconLazy = lazy { buildAccountProfilesIcon() }

public val DrawableScope.accountProfilesIcon: DrawableResource by accountProfilesIconLazy

private fun buildAccountProfilesIcon(): DrawableResource = DrawableResource(
  "drawable:ic_account_profiles",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_account_profiles.png", -1, -1),
  )
)

private val activityIconLazy = lazy { buildActivityIcon() }

public val DrawableScope.activityIcon: DrawableResource by activityIconLazy

private fun buildActivityIcon(): DrawableResource = DrawableResource(
  "drawable:ic_activity",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_activity.png", -1, -1),
  )
)

/**
 * The `DrawableScope.addIcon` property name is unrelated to Compose's own icon sets. It only
 * reaches the local `ic_add.png` through `addIconLazy`.
 */
private val addIconLazy = lazy { buildAddIcon() }

public val DrawableScope.addIcon: DrawableResource by addIconLazy

private fun buildAddIcon(): DrawableResource = DrawableResource(
  "drawable:ic_add",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_add.png", -1, -1),
  )
)

private val archiveIconLazy = lazy { buildArchiveIcon() }

public val DrawableScope.archiveIcon: DrawableResource by archiveIconLazy

private fun buildArchiveIcon(): DrawableResource = DrawableResource(
  "drawable:ic_archive",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_archive.png", -1, -1),
  )
)

/**
 * `ic_arrow_down` and `ic_arrow_right` are separate files with separate holders, so showing either
 * arrow does not build or cache the other.
 */
private val arrowDownIconLazy = lazy { buildArrowDownIcon() }

public val DrawableScope.arrowDownIcon: DrawableResource by arrowDownIconLazy

private fun buildArrowDownIcon(): DrawableResource = DrawableResource(
  "drawable:ic_arrow_down",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_arrow_down.png", -1, -1),
  )
)

private val arrowRightIconLazy = lazy { buildArrowRightIcon() }

public val DrawableScope.arrowRightIcon: DrawableResource by arrowRightIconLazy

private fun buildArrowRightIcon(): DrawableResource = DrawableResource(
  "drawable:ic_arrow_right",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_arrow_right.png", -1, -1),
  )
)

private val attachIconLazy = lazy { buildAttachIcon() }

public val DrawableScope.attachIcon: DrawableResource by attachIconLazy

/**
 * A typo in this path is not caught by anything in this file. It only matters when the path is
 * later used to load the image bytes.
 */
private fun buildAttachIcon(): DrawableResource = DrawableResource(
  "drawable:ic_attach",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_attach.png", -1, -1),
  )
)

private val calendarIconLazy = lazy { buildCalendarIcon() }

public val DrawableScope.calendarIcon: DrawableResource by calendarIconLazy

private fun buildCalendarIcon(): DrawableResource = DrawableResource(
  "drawable:ic_calendar",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_calendar.png", -1, -1),
  )
)

private val chatIconLazy = lazy { buildChatIcon() }

public val DrawableScope.chatIcon: DrawableResource by chatIconLazy

private fun buildChatIcon(): DrawableResource = DrawableResource(
  "drawable:ic_chat",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_chat.png", -1, -1),
  )
)

/**
 * `ic_check` and `ic_tick` (further down) are two distinct files and descriptors. Which one a
 * screen shows depends only on which property it reads.
 */
private val checkIconLazy = lazy { buildCheckIcon() }

public val DrawableScope.checkIcon: DrawableResource by checkIconLazy

private fun buildCheckIcon(): DrawableResource = DrawableResource(
  "drawable:ic_check",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_check.png", -1, -1),
  )
)

private val closeIconLazy = lazy { buildCloseIcon() }

public val DrawableScope.closeIcon: DrawableResource by closeIconLazy

private fun buildCloseIcon(): DrawableResource = DrawableResource(
  "drawable:ic_close",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_close.png", -1, -1),
  )
)

private val deleteIconLazy = lazy { buildDeleteIcon() }

public val DrawableScope.deleteIcon: DrawableResource by deleteIconLazy

private fun buildDeleteIcon(): DrawableResource = DrawableResource(
  "drawable:ic_delete",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_delete.png", -1, -1),
  )
)

/**
 * The three `ic_document_*` entries share a name prefix only. Nothing groups them, and each
 * resolves its own file on its own first read.
 */
private val documentExampleIconLazy = lazy { buildDocumentExampleIcon() }

public val DrawableScope.documentExampleIcon: DrawableResource by documentExampleIconLazy

private fun buildDocumentExampleIcon(): DrawableResource = DrawableResource(
  "drawable:ic_document_example",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_document_example.png", -1, -1),
  )
)

private val documentNotesIconLazy = lazy { buildDocumentNotesIcon() }

public val DrawableScope.documentNotesIcon: DrawableResource by documentNotesIconLazy

private fun buildDocumentNotesIcon(): DrawableResource = DrawableResource(
  "drawable:ic_document_notes",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_document_notes.png", -1, -1),
  )
)

private val documentTypeIconLazy = lazy { buildDocumentTypeIcon() }

public val DrawableScope.documentTypeIcon: DrawableResource by documentTypeIconLazy

private fun buildDocumentTypeIcon(): DrawableResource = DrawableResource(
  "drawable:ic_document_type",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_document_type.png", -1, -1),
  )
)

private val educationIconLazy = lazy { buildEducationIcon() }

public val DrawableScope.educationIcon: DrawableResource by educationIconLazy

private fun buildEducationIcon(): DrawableResource = DrawableResource(
  "drawable:ic_education",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_education.png", -1, -1),
  )
)

private val emailIconLazy = lazy { buildEmailIcon() }

public val DrawableScope.emailIcon: DrawableResource by emailIconLazy

private fun buildEmailIcon(): DrawableResource = DrawableResource(
  "drawable:ic_email",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_email.png", -1, -1),
  )
)

/**
 * Like every entry, this descriptor points at a single static png. Any animation while a document
 * is generated must come from the caller.
 */
private val generatingDocumentIconLazy = lazy { buildGeneratingDocumentIcon() }

public val DrawableScope.generatingDocumentIcon: DrawableResource by generatingDocumentIconLazy

private fun buildGeneratingDocumentIcon(): DrawableResource = DrawableResource(
  "drawable:ic_generating_document",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_generating_document.png", -1, -1),
  )
)

private val headlineIconLazy = lazy { buildHeadlineIcon() }

public val DrawableScope.headlineIcon: DrawableResource by headlineIconLazy

private fun buildHeadlineIcon(): DrawableResource = DrawableResource(
  "drawable:ic_headline",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_headline.png", -1, -1),
  )
)

private val homeIconLazy = lazy { buildHomeIcon() }

public val DrawableScope.homeIcon: DrawableResource by homeIconLazy

private fun buildHomeIcon(): DrawableResource = DrawableResource(
  "drawable:ic_home",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_home.png", -1, -1),
  )
)

private val linkIconLazy = lazy { buildLinkIcon() }

public val DrawableScope.linkIcon: DrawableResource by linkIconLazy

private fun buildLinkIcon(): DrawableResource = DrawableResource(
  "drawable:ic_link",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_link.png", -1, -1),
  )
)

/**
 * The `oauth` part of the name is used as it stands. This code only maps it to
 * `ic_oauth_google.png` like any other icon.
 */
private val oauthGoogleIconLazy = lazy { buildOauthGoogleIcon() }

public val DrawableScope.oauthGoogleIcon: DrawableResource by oauthGoogleIconLazy

private fun buildOauthGoogleIcon(): DrawableResource = DrawableResource(
  "drawable:ic_oauth_google",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_oauth_google.png", -1, -1),
  )
)

private val personIconLazy = lazy { buildPersonIcon() }

public val DrawableScope.personIcon: DrawableResource by personIconLazy

private fun buildPersonIcon(): DrawableResource = DrawableResource(
  "drawable:ic_person",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_person.png", -1, -1),
  )
)

private val proIconLazy = lazy { buildProIcon() }

public val DrawableScope.proIcon: DrawableResource by proIconLazy

private fun buildProIcon(): DrawableResource = DrawableResource(
  "drawable:ic_pro",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_pro.png", -1, -1),
  )
)

/**
 * The property name `dorveDexIcon` does not match its file. It loads `ic_professional_profile.png`
 * because the builder's id and path decide the image, not the property or holder name.
 */
private val dorveDexIconLazy = lazy { buildDorveDexIcon() }

/**
 * Renaming this property changes no loaded image. Only the id and path in `buildDorveDexIcon` do.
 */
public val DrawableScope.dorveDexIcon: DrawableResource by dorveDexIconLazy

/**
 * The id `drawable:ic_professional_profile` still follows the id-equals-file-stem rule of the
 * other entries, even though the Kotlin names differ.
 */
private fun buildDorveDexIcon(): DrawableResource = DrawableResource(
  "drawable:ic_professional_profile",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_professional_profile.png", -1, -1),
  )
)

private val profileIconLazy = lazy { buildProfileIcon() }

public val DrawableScope.profileIcon: DrawableResource by profileIconLazy

private fun buildProfileIcon(): DrawableResource = DrawableResource(
  "drawable:ic_profile",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_profile.png", -1, -1),
  )
)

/**
 * `secretIcon`, `secretHiddenIcon` and `secretVisibleIcon` are three independent descriptors.
 * Choosing between the hidden and visible ones is left to the caller, and toggling between them
 * costs nothing after each has been read once.
 */
private val secretIconLazy = lazy { buildSecretIcon() }

public val DrawableScope.secretIcon: DrawableResource by secretIconLazy

private fun buildSecretIcon(): DrawableResource = DrawableResource(
  "drawable:ic_secret",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_secret.png", -1, -1),
  )
)

private val secretHiddenIconLazy = lazy { buildSecretHiddenIcon() }

public val DrawableScope.secretHiddenIcon: DrawableResource by secretHiddenIconLazy

private fun buildSecretHiddenIcon(): DrawableResource = DrawableResource(
  "drawable:ic_secret_hidden",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_secret_hidden.png", -1, -1),
  )
)

private val secretVisibleIconLazy = lazy { buildSecretVisibleIcon() }

public val DrawableScope.secretVisibleIcon: DrawableResource by secretVisibleIconLazy

private fun buildSecretVisibleIcon(): DrawableResource = DrawableResource(
  "drawable:ic_secret_visible",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_secret_visible.png", -1, -1),
  )
)

private val sendIconLazy = lazy { buildSendIcon() }

public val DrawableScope.sendIcon: DrawableResource by sendIconLazy

private fun buildSendIcon(): DrawableResource = DrawableResource(
  "drawable:ic_send",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_send.png", -1, -1),
  )
)

/**
 * The `ic_settings_*` group is ordered by name, not by any screen order. The order of declarations
 * here has no effect on lookup.
 */
private val settingsArchiveIconLazy = lazy { buildSettingsArchiveIcon() }

public val DrawableScope.settingsArchiveIcon: DrawableResource by settingsArchiveIconLazy

private fun buildSettingsArchiveIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_archive",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_archive.png", -1, -1),
  )
)

private val settingsIconLazy = lazy { buildSettingsIcon() }

public val DrawableScope.settingsIcon: DrawableResource by settingsIconLazy

private fun buildSettingsIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings.png", -1, -1),
  )
)

private val settingsDropdownIconLazy = lazy { buildSettingsDropdownIcon() }

public val DrawableScope.settingsDropdownIcon: DrawableResource by settingsDropdownIconLazy

private fun buildSettingsDropdownIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_dropdown",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_dropdown.png", -1, -1),
  )
)

private val settingsFeedbackIconLazy = lazy { buildSettingsFeedbackIcon() }

public val DrawableScope.settingsFeedbackIcon: DrawableResource by settingsFeedbackIconLazy

private fun buildSettingsFeedbackIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_feedback",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_feedback.png", -1, -1),
  )
)

/**
 * `ic_settings_instagram`, `ic_settings_linkedin` and `ic_settings_twitter` below are plain local
 * pngs. Nothing in this file links them to any outside service.
 */
private val settingsInstagramIconLazy = lazy { buildSettingsInstagramIcon() }

public val DrawableScope.settingsInstagramIcon: DrawableResource by settingsInstagramIconLazy

private fun buildSettingsInstagramIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_instagram",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_instagram.png", -1, -1),
  )
)

private val settingsLinkedinIconLazy = lazy { buildSettingsLinkedinIcon() }

public val DrawableScope.settingsLinkedinIcon: DrawableResource by settingsLinkedinIconLazy

private fun buildSettingsLinkedinIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_linkedin",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_linkedin.png", -1, -1),
  )
)

private val settingsPrivacyIconLazy = lazy { buildSettingsPrivacyIcon() }

public val DrawableScope.settingsPrivacyIcon: DrawableResource by settingsPrivacyIconLazy

private fun buildSettingsPrivacyIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_privacy",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_privacy.png", -1, -1),
  )
)

private val settingsRateIconLazy = lazy { buildSettingsRateIcon() }

public val DrawableScope.settingsRateIcon: DrawableResource by settingsRateIconLazy

private fun buildSettingsRateIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_rate",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_rate.png", -1, -1),
  )
)

/**
 * Each builder call returns a fresh object, but it is reached only through its holder. Calling a
 * builder directly (possible only inside this file) would produce a second, separate descriptor
 * outside the cache.
 */
private val settingsSortIconLazy = lazy { buildSettingsSortIcon() }

public val DrawableScope.settingsSortIcon: DrawableResource by settingsSortIconLazy

private fun buildSettingsSortIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_sort",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_sort.png", -1, -1),
  )
)

private val settingsTermsIconLazy = lazy { buildSettingsTermsIcon() }

public val DrawableScope.settingsTermsIcon: DrawableResource by settingsTermsIconLazy

private fun buildSettingsTermsIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_terms",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_terms.png", -1, -1),
  )
)

private val settingsThemeIconLazy = lazy { buildSettingsThemeIcon() }

public val DrawableScope.settingsThemeIcon: DrawableResource by settingsThemeIconLazy

private fun buildSettingsThemeIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_theme",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_theme.png", -1, -1),
  )
)

private val settingsTwitterIconLazy = lazy { buildSettingsTwitterIcon() }

public val DrawableScope.settingsTwitterIcon: DrawableResource by settingsTwitterIconLazy

private fun buildSettingsTwitterIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_twitter",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_twitter.png", -1, -1),
  )
)

private val settingsWebIconLazy = lazy { buildSettingsWebIcon() }

public val DrawableScope.settingsWebIcon: DrawableResource by settingsWebIconLazy

private fun buildSettingsWebIcon(): DrawableResource = DrawableResource(
  "drawable:ic_settings_web",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_settings_web.png", -1, -1),
  )
)

/**
 * `tickIcon` keeps the same single-variant shape. Adding, for example, a dark variant would mean
 * adding a second `ResourceItem` with qualifiers to this set rather than a new property.
 */
private val tickIconLazy = lazy { buildTickIcon() }

public val DrawableScope.tickIcon: DrawableResource by tickIconLazy

private fun buildTickIcon(): DrawableResource = DrawableResource(
  "drawable:ic_tick",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_tick.png", -1, -1),
  )
)

private val toolbarBackIconLazy = lazy { buildToolbarBackIcon() }

public val DrawableScope.toolbarBackIcon: DrawableResource by toolbarBackIconLazy

private fun buildToolbarBackIcon(): DrawableResource = DrawableResource(
  "drawable:ic_toolbar_back",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_toolbar_back.png", -1, -1),
  )
)

private val websiteIconLazy = lazy { buildWebsiteIcon() }

public val DrawableScope.websiteIcon: DrawableResource by websiteIconLazy

private fun buildWebsiteIcon(): DrawableResource = DrawableResource(
  "drawable:ic_website",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_website.png", -1, -1),
  )
)

private val workIconLazy = lazy { buildWorkIcon() }

public val DrawableScope.workIcon: DrawableResource by workIconLazy

private fun buildWorkIcon(): DrawableResource = DrawableResource(
  "drawable:ic_work",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/ic_work.png", -1, -1),
  )
)

/**
 * The `illustration_*` images use the same mechanism as the icons. Nothing treats them differently
 * by prefix or size, and their size is known only when the file is loaded.
 */
private val illustrationEmptyProfilesLazy = lazy { buildIllustrationEmptyProfiles() }

public val DrawableScope.illustrationEmptyProfiles: DrawableResource by illustrationEmptyProfilesLazy

private fun buildIllustrationEmptyProfiles(): DrawableResource = DrawableResource(
  "drawable:illustration_empty_profiles",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_empty_profiles.png", -1, -1),
  )
)

private val illustrationEmptyProposalsLazy = lazy { buildIllustrationEmptyProposals() }

public val DrawableScope.illustrationEmptyProposals: DrawableResource by illustrationEmptyProposalsLazy

/**
 * The arguments are wrapped across two lines, but the values are the same as every other entry: no
 * qualifiers, this path, and `-1, -1`.
 */
private fun buildIllustrationEmptyProposals(): DrawableResource = DrawableResource(
  "drawable:illustration_empty_proposals",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_empty_proposals.png", -1,
        -1),
  )
)

private val illustrationPaywallLazy = lazy { buildIllustrationPaywall() }

public val DrawableScope.illustrationPaywall: DrawableResource by illustrationPaywallLazy

private fun buildIllustrationPaywall(): DrawableResource = DrawableResource(
  "drawable:illustration_paywall",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_paywall.png", -1, -1),
  )
)

/**
 * The three onboarding-style slides are separate properties, not a list. Code that steps through
 * slides by index must map 1, 2 and 3 to `illustrationSlide1`, `illustrationSlide2` and
 * `illustrationSlide3` itself.
 */
private val illustrationSlide1Lazy = lazy { buildIllustrationSlide1() }

public val DrawableScope.illustrationSlide1: DrawableResource by illustrationSlide1Lazy

private fun buildIllustrationSlide1(): DrawableResource = DrawableResource(
  "drawable:illustration_slide_1",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_slide_1.png", -1, -1),
  )
)

private val illustrationSlide2Lazy = lazy { buildIllustrationSlide2() }

public val DrawableScope.illustrationSlide2: DrawableResource by illustrationSlide2Lazy

private fun buildIllustrationSlide2(): DrawableResource = DrawableResource(
  "drawable:illustration_slide_2",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_slide_2.png", -1, -1),
  )
)

private val illustrationSlide3Lazy = lazy { buildIllustrationSlide3() }

public val DrawableScope.illustrationSlide3: DrawableResource by illustrationSlide3Lazy

private fun buildIllustrationSlide3(): DrawableResource = DrawableResource(
  "drawable:illustration_slide_3",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_slide_3.png", -1, -1),
  )
)

/**
 * The descriptor is cached for the life of the process once it is built. The holder is never
 * reset, so no later state can swap the image behind this property.
 */
private val illustrationSubscribedLazy = lazy { buildIllustrationSubscribed() }

public val DrawableScope.illustrationSubscribed: DrawableResource by illustrationSubscribedLazy

private fun buildIllustrationSubscribed(): DrawableResource = DrawableResource(
  "drawable:illustration_subscribed",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/illustration_subscribed.png", -1, -1),
  )
)

/**
 * `email_verification` carries neither the `ic_` nor the `illustration_` prefix. Lookup does not
 * depend on prefixes, since the id is just `drawable:` plus the file stem.
 */
private val emailVerificationLazy = lazy { buildEmailVerification() }

public val DrawableScope.emailVerification: DrawableResource by emailVerificationLazy

/**
 * The id is `drawable:email_verification`, with the same stem as `email_verification.png`. This
 * keeps the id-equals-file-stem rule for the last entry too.
 */
private fun buildEmailVerification(): DrawableResource = DrawableResource(
  "drawable:email_verification",
  setOf(
    ResourceItem(setOf(), "composeResources/proposaic.composeapp.generated.resources/drawable/email_verification.png", -1, -1),
  )
)
