package app.state

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class StateStore(initialState: ViewState) : StateFlow<ViewState> {
    /*
    Store class for view states
     */
    private val state: MutableStateFlow<ViewState>

    init {
        state = MutableStateFlow(initialState)
    }

    override val value: ViewState
        get() = state.value

    /**
     * Never returns normally; collection ends only by cancellation.
     */
    override suspend fun collect(collector: FlowCollector<ViewState>): Nothing {
        state.collect(collector)
    }

    /**
     * Retries until the swap succeeds; an equal value changes nothing, so collectors see no new
     * emission.
     */
    fun update(value: ViewState) {
        while (true) {
            val current = state.value
            if (state.compareAndSet(current, value)) {
                break
            }
        }
    }

    companion object {
        fun create(): StateStore {
            return StateStore(ViewState.Uninitialized)
        }
    }
}
