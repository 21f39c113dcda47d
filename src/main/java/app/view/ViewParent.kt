/*
 * Lazily yields a view's ancestors from its direct parent upward, stopping when getParent returns
 * null; the sequence is empty when the view has no parent.
 */
package app.view

import android.view.View
import android.view.ViewParent

fun View.parentSequence(): Sequence<ViewParent> {
    return generateSequence(parent, ViewParent::getParent)
}
