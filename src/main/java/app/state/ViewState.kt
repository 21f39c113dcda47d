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
sealed interface ViewState {
    /*
    Data is uninitialized
     */
    data object Uninitialized : ViewState

    /*
    Data is being processed
     */
    data object Loading : ViewState

    /*
    Data process failed and result returns errors
     */
    data class Failed(val throwable: Throwable) : ViewState

    /*
    Data process is successful and data object can be accessed
     */
    data class Success(val data: Any?) : ViewState
}
