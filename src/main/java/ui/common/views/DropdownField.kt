/*
 * Renders a read-only dropdown field over a generic list of options. The public composable owns
 * the expanded flag and passes the same MutableState to a private scope extension. As a result,
 * the box's expand callback, the menu's dismiss and each item click all write one shared value.
 * The content composable draws the text field anchored to the menu and rotates the arrow from that
 * flag. The caller owns the selection: the current value comes in through selectedOption, picks go
 * out through onOptionSelected, and asText supplies the display text.
 */
package ui.common.views

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.arrowDownIcon
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res

/**
 * A null selectedOption shows an empty value. asText defaults to toString, so a type without a
 * readable toString needs its own mapper.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T: Any> DropdownField(
    label: String,
    options: List<T>,
    selectedOption: T?,
    onOptionSelected: (T) -> Unit,
    asText: (T) -> String = { it.toString() },
    leadingIcon: @Composable (() -> Unit)? = null,
    isError: Boolean = false,
    placeholder: String? = null,
    enabled: Boolean = true,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // Kept as a MutableState object, not only a delegated var, so the same object can be handed to
    // DropdownMenuBoxContent. remember keeps it across recompositions, and it starts closed.
    val expandedState = remember { mutableStateOf(false) }
    var expanded by expandedState

    ExposedDropdownMenuBox(
        expanded = expanded,
        // The menu can only be opened or closed while the field is enabled
        onExpandedChange = { if (enabled) expanded = it },
        modifier = modifier
    ) {
        // Text field displaying the selected option
        DropdownMenuBoxContent(
            selectedOption = selectedOption,
            label = label,
            leadingIcon = leadingIcon,
            isError = isError,
            placeholder = placeholder,
            enabled = enabled,
            expandedState = expandedState,
            asText = asText,
            options = options,
            onOptionSelected = onOptionSelected
        )
    }
}

/**
 * Runs inside ExposedDropdownMenuBoxScope, which supplies menuAnchor and ExposedDropdownMenu.
 * Writing expanded here updates the state owned by DropdownField.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T:Any>  ExposedDropdownMenuBoxScope.DropdownMenuBoxContent(
    selectedOption: T?,
    label: String,
    leadingIcon: @Composable (() -> Unit)?,
    isError: Boolean,
    placeholder: String?,
    enabled: Boolean,
    expandedState: MutableState<Boolean>,
    asText: (T) -> String,
    options: List<T>,
    onOptionSelected: (T) -> Unit
) {
    var expanded by expandedState

    // The arrow animates from 0 to 180 degrees as the menu opens and back to 0 as it closes.
    val arrowRotation by animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "Arrow Rotation",
    )
    // The value is the mapped selection, or an empty string when nothing is selected.
    // onValueChange ignores input because only the menu may change the selection.
    RoundedTextField(
        value = selectedOption?.let { asText(it) }.orEmpty(),
        onValueChange = {},
        modifier = Modifier.menuAnchor(),
        leadingIcon = leadingIcon,
        supportingSlot = {
            Icon(
                painter = painterResource(Res.drawable.arrowDownIcon),
                contentDescription = if (expanded) "Collapse" else "Expand",
                modifier = Modifier.rotate(arrowRotation)
            )
        },
        label = label,
        isError = isError,
        placeholder = placeholder,
        enabled = enabled,
        readOnly = true,
        singleLine = false
    )
    // When disabled, the menu is not composed at all, so nothing appears even if expanded is still
    // true. onExpandedChange also refuses to open it.
    if (enabled) {
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            shape = RoundedCornerShape(30.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            tonalElevation = 0.dp,
            shadowElevation = 4.dp
        ) {
            // Items follow the order of options, and duplicates appear twice. A click reports the
            // option and then closes the menu. The shown value changes only when the caller passes
            // a new selectedOption back in.
            options.forEach { option ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = asText(option),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                        )
                    },
                    onClick = {
                        onOptionSelected(option)
                        expanded = false
                    },
                    modifier = Modifier.padding(horizontal = 24.dp)
                )
            }
        }
    }
}
