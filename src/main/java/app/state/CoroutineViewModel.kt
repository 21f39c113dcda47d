/*
 * Runs work for a StateStore inside viewModelScope and writes its loading and error state back
 * through setLoading and setError. Each store serves as a key in a job cache, so starting new work
 * for a store first cancels the job recorded for it and then records the new one. The launchJob
 * variants leave success to the block, while launchJobWithResult also stores the block's return
 * value as success. The plain overloads adapt simpler lambdas to the extension forms.
 */
package app.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.Logger

/**
 * Base ViewModel that provides helpers for running coroutine-backed operations and
 * persisting their state into [StateStore] instances.
 */
open class CoroutineViewModel : ViewModel() {
    /**
     * Maps each StateStore to its most recent Job; values come back untyped and are cast to Job on
     * read.
     */
    private val jobs = LockedCache()

    public override fun onCleared() {
        viewModelScope.launch {
            jobs.clear()
        }
        super.onCleared()
    }

    fun <T> StateStore<T>.launchJob(
        block: suspend StateStore<T>.(CoroutineScope) -> Unit,
    ): Job {
        viewModelScope.launch {
            // Cancel any previous job for this key before starting a new one
            (jobs.get(this@launchJob) as Job?)?.cancel()
        }

        val newJob =
            viewModelScope.launch {
                setLoading(this@launchJob)
                try {
                    block(this@launchJob, this)
                } catch (ce: CancellationException) {
                    // Rethrowing cancellation keeps a cancelled job from being recorded as an
                    // error on the store.
                    throw ce
                } catch (t: Throwable) {
                    Logger.error(this@CoroutineViewModel::class.simpleName ?: "", t)
                    setError(this@launchJob, t)
                }
            }
        // Track the active job under the key
        viewModelScope.launch {
            jobs.put(this@launchJob, newJob)
        }
        return newJob
    }

    /**
     * The caller's block never sees the store; it runs with the job's coroutine scope as its
     * receiver.
     */
    fun <T> launchJob(store: StateStore<T>, block: suspend CoroutineScope.() -> Unit): Job =
        store.launchJob { scope -> scope.block() }

    @JvmName("launchJobWithStore")
    fun <T> launchJob(store: StateStore<T>, block: suspend (StateStore<T>, CoroutineScope) -> Unit): Job =
        store.launchJob { scope -> block(this, scope) }

    fun <T> StateStore<T>.launchJobWithResult(
        block: suspend StateStore<T>.(CoroutineScope) -> T,
    ): Job {
        viewModelScope.launch { (jobs.get(this@launchJobWithResult) as Job?)?.cancel() }
        val newJob =
            viewModelScope.launch {
                setLoading(this@launchJobWithResult)
                try {
                    val result = block(this@launchJobWithResult, this)
                    // Only this variant marks success, using whatever value the block returned.
                    setSuccess(this@launchJobWithResult, result)
                } catch (ce: CancellationException) {
                    throw ce
                } catch (t: Throwable) {
                    Logger.error(this@CoroutineViewModel::class.simpleName ?: "", t)
                    setError(this@launchJobWithResult, t)
                }
            }
        viewModelScope.launch { jobs.put(this@launchJobWithResult, newJob) }
        return newJob
    }

    fun <T> launchJobWithResult(stateStore: StateStore<T>, block: suspend CoroutineScope.() -> T): Job =
        stateStore.launchJobWithResult { scope -> scope.block() }
}
