/*
 * Holds the app theme as a process-wide state flow, loaded once from local storage when the object
 * is first used; setThemeMode saves to storage first and then publishes the mode to collectors.
 */
package app.ui.theme

import app.model.AppTheme
import storage.LocalStorage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 当前程序主题 硬编码编写了三个 如果需要扩展 添加枚举即可
 */
object ThemeController {
    /**
     * 主题模式存储
     */
    private val themeStore get() = LocalStorage()

    /**
     * 主题模式(可写)
     */
    private val mutableModeFlow = MutableStateFlow(themeStore.load())

    /**
     * 主题模式
     */
    val modeFlow: StateFlow<AppTheme> = mutableModeFlow.asStateFlow()


    /**
     * 设置并保存主题模式
     */
    fun setThemeMode(mode: AppTheme) {
        // Each access to themeStore builds a new LocalStorage.
        themeStore.save(mode)
        mutableModeFlow.value = mode
    }
}
