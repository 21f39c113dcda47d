/*
 * Sets the Image role on a semantics node for accessibility services.
 */
package ui.common.views

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

fun SemanticsPropertyReceiver.applyProperties() {
    role = Role.Image
}
