/*
 * Renders a consent line as four Text pieces in a FlowRow: two plain pieces and two underlined
 * links that call the given callbacks.
 */
package ui.common.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

/**
 * FlowRow with maxItemsInEachRow is used under ExperimentalLayoutApi, which this opt-in accepts.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun LegalDisclaimerTextView(
    onPrivacyPolicy: () -> Unit,
    onTermsAndConditions: () -> Unit,
) {
    // maxItemsInEachRow = 2 pairs the four pieces into two rows: the prefix with "Privacy Policy",
    // then " and " with "Terms & Conditions". Only the two link pieces react to taps.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        maxItemsInEachRow = 2,
    ) {
        // Prefix: "By continuing, you agree to our "
        Text(
            text = "By continuing, you agree to our ",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal
        )
        // Links use the primary color, Medium weight and an underline to stand apart from the 12sp
        // onSurfaceVariant text; the tap area is only this text's bounds.
        Text(
            text = "Privacy Policy",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textDecoration = TextDecoration.Underline,
            modifier = Modifier.clickable { onPrivacyPolicy() }
        )
        // FlowRow with Arrangement.Start adds no gap between items, so the spaces inside these
        // strings do the spacing.
        Text(
            text = " and ",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Normal
        )
        // Same styling as Privacy Policy. When a row is too narrow for both items of a pair,
        // FlowRow moves the second one to a new row, so three or four rows can appear.
        Text(
            text = "Terms & Conditions",
            color = MaterialTheme.colorScheme.primary,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textDecoration = TextDecoration.Underline,
            modifier = Modifier.clickable { onTermsAndConditions() }
        )
    }
}
