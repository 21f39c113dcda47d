package app.state

/*
ViewState
    Holds data and is content type agnostic
    covers the different state of data

Uninitialized
    Data is uninitialized
Loading
    Data is being processed
Failed
    Data process failed and result returns errors
Success
    Data process is successful and data object can be accessed
 */
sealed interface ViewState<out T> {
    /*
    Data is uninitialized
     */
    data object Uninitialized : ViewState<Nothing>

    /*
    Data is being processed
     */
    data object Loading : ViewState<Nothing>

    /*
    Data process failed and result returns errors
     */
    data class Failed(val throwable: Throwable) : ViewState<Nothing>

    /*
    Data process is successful and data object can be accessed
     */
    data class Success<out T>(val data: T) : ViewState<T>
}
