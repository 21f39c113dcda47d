package app.state

/**
 * Throws ClassCastException unless this is Failed; the OrNull variant returns null instead.
 */
fun ViewState.getFailureThrowable(): Throwable {
    return (this as ViewState.Failed).throwable
}

fun ViewState.getFailureThrowableOrNull(): Throwable? {
    return (this as? ViewState.Failed)?.throwable
}

fun ViewState.getSuccessData(): Any? {
    return (this as ViewState.Success).data
}

/**
 * Null also results from a Success holding null data.
 */
fun ViewState.getSuccessDataOrNull(): Any? {
    return (this as? ViewState.Success)?.data
}

fun ViewState.isFailure(): Boolean {
    return this is ViewState.Failed
}

fun ViewState.isLoading(): Boolean {
    return this is ViewState.Loading
}

fun ViewState.isSuccess(): Boolean {
    return this is ViewState.Success
}

fun StateStore.setLoading() {
    this.update(ViewState.Loading)
}

fun StateStore.setUninitialized() {
    this.update(ViewState.Uninitialized)
}

fun StateStore.setSuccess(data: Any?) {
    this.update(ViewState.Success(data))
}

fun StateStore.setError(e: Throwable) {
    this.update(ViewState.Failed(e))
}

/**
 * False when called with no states; stops at the first Loading.
 */
fun hasLoading(vararg dataState: ViewState): Boolean {
    for (state in dataState) {
        if (state is ViewState.Loading) {
            return true
        }
    }
    return false
}
