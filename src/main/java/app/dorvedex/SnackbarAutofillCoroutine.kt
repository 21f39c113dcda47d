/*
 * Shows an autofill snackbar and, only if its action is pressed, waits 100 ms and then animates
 * the list to its last item.
 */
package app.dorvedex

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SnackbarAutofillCoroutine(
    private val snackbarState: SnackbarHostState,
    private val listState: LazyListState
) {
    suspend fun CoroutineScope.runSuspend() {
        val result = snackbarState.showSnackbar(
            "Profile autofilled. Review and submit.",
            "Scroll to Submit"
        )
        if (result == SnackbarResult.ActionPerformed) {
            delay(100)
            // With 12 items the target is index 11; an empty list gives -1 and no scroll happens.
            val lastIndex = listState.layoutInfo.totalItemsCount - 1
            if (lastIndex >= 0) {
                listState.animateScrollToItem(lastIndex)
            }
        }
    }
}
