/*
 * Wraps a MutableStateFlow of ViewState as a read-only StateFlow whose only writer is update, and
 * whose companion factories all start at Uninitialized.
 */
package app.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StateStore<T>(initialState: ViewState<T>) : StateFlow<ViewState<T>> {
    /*
    Store class for view states
     */
    private val state = MutableStateFlow(initialState)

    override val value: ViewState<T>
        get() = state.value

    override val replayCache: List<ViewState<T>>
        get() = state.replayCache

    /**
     * Delegates to the inner flow, which never completes, so collect suspends until the caller's
     * coroutine is cancelled.
     */
    override suspend fun collect(collector: FlowCollector<ViewState<T>>): Nothing {
        state.collect(collector)
    }

    /**
     * StateFlow compares values with equals, so setting a value equal to the current one, such as
     * Loading twice, emits nothing to collectors.
     */
    fun update(value: ViewState<T>) {
        while (true) {
            val current = state.value
            if (state.compareAndSet(current, value)) {
                break
            }
        }
    }

    companion object {
        fun <T> create(): StateStore<T> {
            return StateStore(ViewState.Uninitialized)
        }

        fun <T> createStateStore(): StateStore<T> = create()

        fun <T> buildInitial(): StateStore<T> = create()
    }
}
