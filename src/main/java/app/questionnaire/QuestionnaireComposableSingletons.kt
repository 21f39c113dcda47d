/*
 * Holds reusable composable lambdas for questionnaire controls as vals on one singleton, so every
 * caller shares the same lambda instance instead of building a new one. Most take a RowScope
 * receiver, which fits the content slot of Material 3 buttons; the two without a receiver fit
 * plain () -> Unit slots.
 */
package app.questionnaire

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.theme.horizontalGradientBrush

/**
 * None of the lambdas reads its RowScope receiver, which is why that warning is suppressed.
 */
@Suppress("unused", "UnusedReceiverParameter")
object QuestionnaireComposableSingletons {

    /**
     * Takes its color from the theme's onSurfaceVariant instead of the gradient brush the other
     * styled entries use.
     */
    val skipButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Skip",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Sets no style, so the text takes the surrounding LocalTextStyle and content color.
     */
    val finishButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Finish"
        )
    }

    val continueButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Continue"
        )
    }

    /**
     * The inner Row centers the 24sp chevron and the 22sp label vertically so their baselines
     * don't drift apart.
     */
    val previousButton: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "<",
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                style = TextStyle(brush = horizontalGradientBrush())
            )
            // Fixed 6dp gap between the chevron and the label; nextButton uses the same gap.
            Spacer(Modifier.width(6.dp))
            Text(
                text = "Previous",
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                style = TextStyle(brush = horizontalGradientBrush())
            )
        }
    }

    /**
     * Same text as yourAnswerLabel, but as a separate instance for a different slot.
     */
    val yourAnswerPlaceholder: @Composable () -> Unit = {
        Text(
            text = "Your answer"
        )
    }

    /**
     * Mirrors previousButton, with the chevron placed after the label.
     */
    val nextButton: @Composable RowScope.() -> Unit = {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Next",
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                style = TextStyle(brush = horizontalGradientBrush())
            )
            Spacer(Modifier.width(6.dp))
            Text(
                text = ">",
                fontSize = 24.sp,
                fontWeight = FontWeight.Medium,
                style = TextStyle(brush = horizontalGradientBrush())
            )
        }
    }

    /**
     * A gradient-styled counterpart to the plain finishButton.
     */
    val finishTextButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "Finish",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            style = TextStyle(brush = horizontalGradientBrush())
        )
    }

    val yourAnswerLabel: @Composable () -> Unit = {
        Text(
            text = "Your answer"
        )
    }
}
