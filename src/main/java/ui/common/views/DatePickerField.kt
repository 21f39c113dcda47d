package ui.common.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * DatePickerField: A text field without input which opens a date picker dialog
 * when the field is clicked. Shows the chosen date as YYYY-MM-DD when available.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DatePickerField(
    label: String,
    selectedDate: Instant?,
    onDateSelected: (Instant) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier.fillMaxWidth()
) {
    // Dialog open state
    var dialogVisible: Boolean by remember { mutableStateOf(false) }

    // Date picker state used to initialize the dialog with the current selection
    val datePickerState = rememberDatePickerState()
    // Reading the millis here makes each new pick restart the effect below.
    val pickerMillis = datePickerState.selectedDateMillis
    // Report the picked date and close the dialog when the picker value changes
    LaunchedEffect(pickerMillis) {
        // DatePickerState stores epoch milliseconds (UTC)
        datePickerState.selectedDateMillis?.let {
            onDateSelected(Instant.fromEpochMilliseconds(it))
            // A pick closes the dialog. A null selection leaves it open.
            dialogVisible = false
        }
    }

    // Keep the picker state in sync with the selectedDate provided by the caller
    LaunchedEffect(selectedDate) {
        // A null selectedDate leaves the picker's previous selection in place.
        selectedDate?.let {
            // Writing this also changes pickerMillis, so the first effect reports the same instant
            // back through onDateSelected.
            datePickerState.selectedDateMillis = it.toEpochMilliseconds()
        }
    }

    val formatted = selectedDate?.let {
        // UTC matches the picker's UTC millis, so the shown day equals the picked day. Month 3 and
        // day 7 become 03 and 07.
        val date = it.toLocalDateTime(TimeZone.UTC).date
        // Format as YYYY-MM-DD
        "${date.year}-${date.monthNumber.toString().padStart(2, '0')}-${date.dayOfMonth.toString().padStart(2, '0')}"
    } ?: ""

    // The text field itself takes no input; clicking it opens the dialog
    val interactionModifier = modifier.clickable(enabled = enabled) { dialogVisible = true }

    // The field is always given enabled = false. The enabled parameter drives the click handler
    // and colors instead.
    RoundedTextField(
        value = formatted,
        onValueChange = { /* readonly */ },
        modifier = interactionModifier,
        label = label,
        leadingIcon = {},
        enabled = false,
        colors = if (enabled) {
            // Disabled colors are overridden so the field looks active while it cannot take input.
            roundedTextFieldColors(
                disabledTextColor = Color.Black,
                disabledIndicatorColor = MaterialTheme.colorScheme.outline
            )
        } else {
            roundedTextFieldColors()
        }
    )

    // Checking enabled too hides an open dialog if the field becomes disabled.
    if (dialogVisible && enabled) {
        Dialog(
            onDismissRequest = { dialogVisible = false },
            properties = DialogProperties()
        ) {
            Card(modifier = Modifier.fillMaxWidth().wrapContentWidth().wrapContentHeight()) {
                // With the mode toggle hidden, dates can only be picked from the calendar.
                DatePicker(
                    state = datePickerState,
                    modifier = Modifier.fillMaxWidth(),
                    showModeToggle = false
                )
            }
        }
    }
}
