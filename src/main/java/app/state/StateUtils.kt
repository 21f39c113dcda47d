/*
 * Extension helpers read a ViewState by subtype and write a StateStore through update; the plain
 * getters throw ClassCastException for any other subtype, while the OrNull forms return null.
 */
package app.state

fun ViewState<*>.getFailureThrowable(): Throwable {
    return (this as ViewState.Failed).throwable
}

fun ViewState<*>.getFailureThrowableOrNull(): Throwable? {
    return (this as? ViewState.Failed)?.throwable
}

fun <T> ViewState<T>.getSuccessData(): T {
    return (this as ViewState.Success<T>).data
}

fun <T> ViewState<T>.getSuccessDataOrNull(): T? {
    // Success(null) and a non-Success state both give null here, so null alone can't tell them
    // apart.
    return (this as? ViewState.Success<T>)?.data
}

fun ViewState<*>.isFailure(): Boolean {
    return this is ViewState.Failed
}

fun ViewState<*>.isLoading(): Boolean {
    return this is ViewState.Loading
}

fun ViewState<*>.isSuccess(): Boolean {
    return this is ViewState.Success
}

fun StateStore<*>.setLoading() {
    this.update(ViewState.Loading)
}

fun StateStore<*>.setUninitialized() {
    this.update(ViewState.Uninitialized)
}

fun <T> StateStore<T>.setSuccess(data: T) {
    this.update(ViewState.Success(data))
}

fun StateStore<*>.setError(e: Throwable) {
    this.update(ViewState.Failed(e))
}

/**
 * Returns true as soon as one argument is Loading; with no arguments it returns false.
 */
fun hasLoading(vararg dataState: ViewState<*>): Boolean {
    for (state in dataState) {
        if (state is ViewState.Loading) {
            return true
        }
    }
    return false
}

fun ViewState<*>.hasLoading(): Boolean {
    return hasLoading(this)
}

/**
 * JvmName is needed because these top-level forms would otherwise compile to the same static JVM
 * signature as the extension forms above.
 */
@JvmName("setLoadingOf")
fun setLoading(store: StateStore<*>) {
    store.setLoading()
}

@JvmName("setSuccessOf")
fun <T> setSuccess(store: StateStore<T>, data: T) {
    store.setSuccess(data)
}

@JvmName("setErrorOf")
fun setError(store: StateStore<*>, e: Throwable) {
    store.setError(e)
}
