/*
 * Reads and writes each value directly in one of two private preference files, session or
 * settings, with writes queued by apply(). Enums are stored by name and read back with valueOf.
 * The theme falls back to SYSTEM when unset. loadToken and load only delegate to getAccessToken
 * and getThemeMode.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import app.document.dto.DocumentType
import app.model.AppTheme
import app.model.SortOrder
import startup.ContextProvider

/**
 * Synchronous key-value storage over SharedPreferences. The signed-in user's data (token,
 * onboarding, default document type) lives apart from the device's settings (theme, sort order,
 * navigation ready), so clear() on sign-out keeps the settings.
 */
class LocalStorage(context: Context = ContextProvider.context) {
    private val session: SharedPreferences = context.getSharedPreferences("proposaic_session", Context.MODE_PRIVATE)
    private val settings: SharedPreferences = context.getSharedPreferences("proposaic_settings", Context.MODE_PRIVATE)

    fun getAccessToken(): String? = session.getString(KEY_ACCESS_TOKEN, null)

    fun loadToken(): String? = getAccessToken()

    fun saveToken(token: String?) {
        // Saving null removes the key, so getAccessToken returns null afterwards.
        session.edit().putString(KEY_ACCESS_TOKEN, token).apply()
    }

    /** Removes the signed-in user's data, including the access token. */
    fun clear() {
        // apply() writes to disk asynchronously, but reads through this preferences object see the
        // cleared values at once.
        session.edit().clear().apply()
    }

    fun isOnboardingCompletedLocally(): Boolean = session.getBoolean(KEY_ONBOARDING_COMPLETED, false)

    /** This user's onboarding counts as completed on this device. */
    fun markOnboardingCompleted() {
        session.edit().putBoolean(KEY_ONBOARDING_COMPLETED, true).apply()
    }

    fun saveDocumentType(type: DocumentType) {
        session.edit().putString(KEY_DOCUMENT_TYPE, type.name).apply()
    }

    /**
     * A stored name with no matching entry makes valueOf throw IllegalArgumentException instead of
     * returning null; the same holds for the sort order and the theme.
     */
    fun getDocumentType(): DocumentType? =
        session.getString(KEY_DOCUMENT_TYPE, null)?.let(DocumentType::valueOf)

    fun getSortOrder(): SortOrder? =
        settings.getString(KEY_SORT_ORDER, null)?.let(SortOrder::valueOf)

    fun saveSortOrder(order: SortOrder) {
        settings.edit().putString(KEY_SORT_ORDER, order.name).apply()
    }

    /**
     * An unset theme means SYSTEM, but a stored name that matches no AppTheme still throws from
     * valueOf.
     */
    fun getThemeMode(): AppTheme =
        settings.getString(KEY_THEME, null)?.let(AppTheme::valueOf) ?: AppTheme.SYSTEM

    fun load(): AppTheme = getThemeMode()

    fun save(mode: AppTheme) {
        settings.edit().putString(KEY_THEME, mode.name).apply()
    }

    /**
     * False until markNavigationReady runs. The flag lives in settings, so clear() on sign-out
     * does not reset it.
     */
    fun isNavigationReady(): Boolean = settings.getBoolean(KEY_NAVIGATION_READY, false)

    fun markNavigationReady() {
        settings.edit().putBoolean(KEY_NAVIGATION_READY, true).apply()
    }

    private companion object {
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_ONBOARDING_COMPLETED = "onboarding_completed"
        const val KEY_DOCUMENT_TYPE = "document_type"
        const val KEY_SORT_ORDER = "sort_order"
        const val KEY_THEME = "theme_mode"
        const val KEY_NAVIGATION_READY = "navigation_ready"
    }
}
