/*
 * Lists the three message kinds a dialog can show, with no data attached.
 */
package app.state

/**
 * Kind of message an [AlertDialog] shows; it picks the title color.
 */
enum class DialogStatus {
    INFO,
    SUCCESS,
    WARNING
}
