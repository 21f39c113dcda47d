/*
 * Builds pill-shaped Material 3 outlined text fields. The email and password variants each choose
 * a label, a leading icon and error settings, then pass them to RoundedTextField. RoundedTextField
 * pads the icon slots, picks the corner radius and minimum line count from singleLine, and hands
 * everything to OutlinedTextField. Colours come from roundedTextFieldColors, whose defaults are
 * read from MaterialTheme at call time. The only state is in the password field: a remembered
 * visibility flag that switches both the masking and the trailing icon.
 */
package ui.common.views

import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource
import proposaic.composeapp.generated.resources.Res
import app.resources.emailIcon
import app.resources.secretIcon
import app.resources.secretVisibleIcon
import app.resources.secretHiddenIcon

/**
 * Only value and onValueChange are forwarded, and they default to email and onEmailChange, so
 * callers may pass either pair; if both are given, value and onValueChange win. The field turns
 * red only when isError is true and errorMessage is non-null, so isError = true with a null
 * message shows no error state.
 */
@Composable
fun EmailTextField(
    email: String = "",
    onEmailChange: (String) -> Unit = {},
    isError: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
    value: String = email,
    onValueChange: (String) -> Unit = onEmailChange,
) {
    // The label string ends up only as placeholder text, so it disappears once the field holds
    // input.
    RoundedTextField(
        value = value,
        onValueChange = onValueChange,
        label = "Enter your Email",
        labelSlot = {
            Icon(
                painter = painterResource(Res.drawable.emailIcon),
                contentDescription = null
            )
        },
        isError = isError && errorMessage != null,
        supportingText = errorMessage,
        singleLine = singleLine,
        modifier = modifier,
    )
}

/**
 * The forwarded parameters are password, onPasswordChange, isSubmitted, error and placeholder.
 * They default to value, onValueChange, isError, errorMessage and label, so either naming works,
 * and the later names take precedence when both are passed.
 */
@Composable
fun PasswordTextField(
    value: String = "",
    onValueChange: (String) -> Unit = {},
    isError: Boolean = false,
    errorMessage: String? = null,
    modifier: Modifier = Modifier,
    label: String = "Enter your Password",
    singleLine: Boolean = true,
    password: String = value,
    onPasswordChange: (String) -> Unit = onValueChange,
    isSubmitted: Boolean = isError,
    error: String? = errorMessage,
    placeholder: String = label,
) {
    // Starts hidden, and each field instance keeps its own flag across recompositions; the flag
    // resets if the field leaves composition.
    var passwordVisible by remember { mutableStateOf(false) }
    // PasswordVisualTransformation only masks what is drawn, so onPasswordChange still receives
    // the plain text.
    RoundedTextField(
        value = password,
        onValueChange = onPasswordChange,
        label = placeholder,
        isError = isSubmitted && error != null,
        supportingText = error,
        singleLine = singleLine,
        modifier = modifier,
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        labelSlot = {
            Icon(
                painter = painterResource(Res.drawable.secretIcon),
                contentDescription = null
            )
        },
        supportingSlot = {
            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                // The icon and its description show the action a tap performs: while the text is
                // visible it offers "Hide password" with secretHiddenIcon.
                Icon(
                    painter = painterResource(
                        if (passwordVisible) Res.drawable.secretHiddenIcon
                        else Res.drawable.secretVisibleIcon
                    ),
                    contentDescription = if (passwordVisible) "Hide password" else "Show password",
                    modifier = Modifier.size(20.dp)
                )
            }
        }
    )
}


/**
 * leadingIcon defaults to labelSlot and errorMessage to supportingText, and only leadingIcon and
 * errorMessage are read below, so they override the earlier names. placeholder, when non-null,
 * replaces label as the hint text.
 */
@Composable
fun RoundedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    labelSlot: @Composable (() -> Unit)? = null,
    supportingSlot: @Composable (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    singleLine: Boolean = true,
    isError: Boolean = false,
    supportingText: String? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    focusable: Boolean = true,
    colors: TextFieldColors = roundedTextFieldColors(),
    leadingIcon: @Composable (() -> Unit)? = labelSlot,
    errorMessage: String? = supportingText,
    placeholder: String? = null,
) {
    // Remembered so the field's focus and press interactions keep the same source across
    // recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    // The caller's modifier is applied first, then full width, 4dp vertical spacing and the
    // focusable flag.
    val textFieldModifier = modifier
        .fillMaxWidth()
        .padding(vertical = 4.dp)
        .focusable(focusable)

    // RoundedCornerShape clamps the radius to half the smaller side, so 100dp gives a single-line
    // field fully round ends. Multi-line fields use 30dp so taller boxes keep visible corners.
    val shape = RoundedCornerShape(if (singleLine) 100.dp else 30.dp)

    // A null slot stays null, so OutlinedTextField reserves no leading space; otherwise the icon
    // gets 20dp of space before it and 16dp after it.
    val internalLabelSlot: (@Composable () -> Unit)? = leadingIcon?.let { slot ->
        {
            Box(
                modifier = Modifier.padding(start = 20.dp, top = 0.dp, end = 16.dp, bottom = 0.dp),
                content = {
                    slot()
                }
            )
        }
    }

    // Trailing icon padding mirrors the leading one, with 16dp before the icon and 10dp after it.
    val internalSupportingSlot: (@Composable () -> Unit)? = supportingSlot?.let { slot ->
        {
            Box(
                modifier = Modifier.padding(start = 16.dp, top = 0.dp, end = 10.dp, bottom = 0.dp),
                content = {
                    slot()
                }
            )
        }
    }
    // textStyle and the placeholder share size, weight and colour, so the text does not jump when
    // typing replaces the hint.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = textFieldModifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = TextStyle(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
        ),
        placeholder = {
            Text(
                text = placeholder ?: label,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 16.sp,
                fontWeight = FontWeight.W500,
            )
        },
        leadingIcon = internalLabelSlot,
        trailingIcon = internalSupportingSlot,
        supportingText = {
            if (isError && errorMessage != null) {
                // The message gets an asterisk prefix, so "Required" is shown as "*Required".
                Text(
                    text = "*$errorMessage",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W700,
                    modifier = Modifier.padding(start = 8.dp)
                )
            }
        },
        shape = shape,
        isError = isError,
        visualTransformation = visualTransformation,
        colors = colors,
        singleLine = singleLine,
        // Multi-line fields start with room for three lines
        minLines = if (singleLine) 1 else 3,
        interactionSource = interactionSource,
    )
}

/**
 * Because the defaults read MaterialTheme, this must be called from a composable under the app
 * theme. The transparent unfocused indicator means the outline shows only when the field is
 * focused, disabled or in error.
 */
@Composable
fun roundedTextFieldColors(
    unfocusedIndicatorColor: Color = Color.Transparent,
    focusedIndicatorColor: Color = MaterialTheme.colorScheme.onSurface,
    disabledIndicatorColor: Color = MaterialTheme.colorScheme.outlineVariant,
    errorIndicatorColor: Color = MaterialTheme.colorScheme.error,
    disabledTextColor: Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),

    focusedContainerColor : Color = MaterialTheme.colorScheme.surface,
    disabledContainerColor : Color = MaterialTheme.colorScheme.surfaceDim,
    unfocusedContainerColor : Color = MaterialTheme.colorScheme.surface,
    errorContainerColor : Color = MaterialTheme.colorScheme.errorContainer,
    ): TextFieldColors {
    // Any colour not passed here keeps the default from TextFieldDefaults.
    return TextFieldDefaults.colors(
        focusedContainerColor = focusedContainerColor,
        unfocusedContainerColor = unfocusedContainerColor,
        disabledContainerColor = disabledContainerColor,
        errorContainerColor = errorContainerColor,
        focusedIndicatorColor = focusedIndicatorColor,
        unfocusedIndicatorColor = unfocusedIndicatorColor,
        disabledIndicatorColor = disabledIndicatorColor,
        errorIndicatorColor = errorIndicatorColor,
        disabledTextColor = disabledTextColor
    )
}
