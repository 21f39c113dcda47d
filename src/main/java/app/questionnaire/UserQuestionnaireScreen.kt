/*
 * Renders the onboarding questionnaire. The screen composable collects the view model's question
 * list, current question id, answers and submit result, then hands them with callbacks to a
 * stateless view. The view shows a progress bar, animates one question at a time with a
 * type-specific input, and offers Skip, Back and Next or Finish. Answers are strings keyed by
 * question id, and multi-select answers are comma-joined. A null current id after loading submits
 * every answer, a successful submit calls onComplete, and load or submit failures show error
 * dialogs.
 */
package app.questionnaire

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.OnboardingQuestion
import app.model.QuestionType
import app.state.ErrorDialog
import app.state.ViewState
import app.state.getFailureThrowableOrNull
import app.state.getSuccessDataOrNull
import app.state.hasLoading
import app.state.isLoading
import app.state.isSuccess
import app.state.setUninitialized
import app.ui.theme.bottomSheetBackground
import app.ui.theme.horizontalGradientBackground
import app.ui.theme.horizontalGradientBrush
import app.ui.theme.mainBackground
import org.koin.compose.koinInject
import ui.common.views.GradientCheckbox
import ui.common.views.ProgressOverlay

/**
 * Used by the navigation row to decide whether Back can show. It compares ids, so the current
 * question need not be the same instance as the list entry.
 */
@Composable
internal fun isFirstQuestion(currentQuestion: OnboardingQuestion?, questions: List<OnboardingQuestion>?): Boolean {
    // With no current question or no questions, this reports "first", which hides Back.
    if (currentQuestion == null || questions.isNullOrEmpty()) return true
    // The first question is the first one in list order with no dependsOn. Questions before it in
    // the list are not treated as first.
    return currentQuestion.questionId == questions.firstOrNull { it.dependsOn == null }?.questionId
}

/**
 * Draws one checkbox row per option, in the question's option order. The checked state comes only
 * from selectedOptionIds, so a box changes only after the caller saves the new string and passes
 * the parsed list back in.
 */
@Composable
internal fun MultiSelectQuestionStyled(
    question: OnboardingQuestion,
    selectedOptionIds: List<String>,
    onSelectionChanged: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        question.options.forEach { option ->
            val checked = selectedOptionIds.contains(option.id)
            // The click lambda captures this row's checked value from the current composition and
            // uses it to choose between adding and removing the id.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Selections are held as a comma-joined string of option ids, and new
                            // picks are appended in tap order. Deselecting removes the first
                            // matching id. Option ids must not contain commas, or they split apart
                            // when read back.
                            val newSelection =
                                if (checked) {
                                    selectedOptionIds - option.id
                                } else {
                                    // Example: with a and c selected, tapping b saves "a,c,b",
                                    // which is tap order rather than option order.
                                    selectedOptionIds + option.id
                                }
                            // Clearing every box yields an empty string. The reader filters out
                            // the blank piece, so this round-trips to an empty selection.
                            onSelectionChanged(newSelection.joinToString(","))
                        }.padding(vertical = 4.dp, horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole row is clickable, so tapping the label toggles the box too.
                GradientCheckbox(checked = checked)
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = option.text,
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Passes the typed text through without parsing, so the saved answer is the digit-and-dot string
 * exactly as typed. The Number keyboard only suggests input; the check in onValueChange is what
 * limits the characters.
 */
@Composable
internal fun NumericInputQuestion(question: OnboardingQuestion, value: String, onValueChanged: (String) -> Unit) {
    // Only edits made entirely of digits and dots pass. Any other edit is dropped and the field
    // keeps its previous value. An empty edit passes, so the field can be cleared.
    OutlinedTextField(
        value = value,
        onValueChange = { newValue -> if (newValue.all { it.isDigit() || it == '.' }) onValueChanged(newValue) },
        modifier = Modifier.fillMaxWidth(),
        label = QuestionnaireComposableSingletons.yourAnswerLabel,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/**
 * Stateless: which circle is filled comes only from selectedOptionId, so the mark moves once the
 * caller saves the tapped id and recomposes with it.
 */
@Composable
internal fun SingleSelectQuestionStyled(
    question: OnboardingQuestion,
    selectedOptionId: String,
    onOptionSelected: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        question.options.forEach { option ->
            val selected = option.id == selectedOptionId
            // The whole row is clickable. Tapping a selected option saves the same id again rather
            // than clearing it.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clickable { onOptionSelected(option.id) }
                        .padding(vertical = 4.dp, horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A gradient-filled circle marks the selected option, and an outlined circle marks
                // the others.
                Box(
                    modifier =
                        Modifier
                            .size(22.dp)
                            .then(
                                if (selected) {
                                    // Selected: the circle is filled with the horizontal gradient
                                    // and has no border.
                                    Modifier.background(
                                        horizontalGradientBrush(),
                                        CircleShape
                                    )
                                } else {
                                    // Unselected: a 2 dp ring in the outline color with an empty
                                    // centre.
                                    Modifier.border(2.dp, MaterialTheme.colorScheme.outline, CircleShape)
                                }
                            ),
                    contentAlignment = Alignment.Center
                ) {
                }
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = option.text,
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

/**
 * Every keystroke goes straight to onTextChanged, so the answer is saved on each edit, not when
 * the field loses focus. The field wraps text and shows at most five lines before it scrolls
 * inside itself.
 */
@Composable
internal fun TextInputQuestion(question: OnboardingQuestion, text: String, onTextChanged: (String) -> Unit) {
    var isFocused by remember { mutableStateOf(false) }
    OutlinedTextField(
        value = text,
        onValueChange = onTextChanged,
        modifier =
            Modifier
                .fillMaxWidth()
                .onFocusChanged { isFocused = it.isFocused },
        label = QuestionnaireComposableSingletons.yourAnswerLabel,
        singleLine = false,
        maxLines = 5
    )
}

/**
 * Connects the view model to the stateless view. The default comes from Koin, so a caller can pass
 * its own view model instead.
 */
@Composable
fun UserQuestionnaireScreen(
    viewModel: QuestionnaireViewModel = koinInject(),
    onComplete: () -> Unit
) {
    // Each flow is collected as Compose state, so any emission recomposes this screen and
    // recomputes the derived values below.
    val questions by viewModel.questions.collectAsState()
    val currentQuestionId by viewModel.selectedQuestionIdFlow.collectAsState()
    val answers by viewModel.answersFlow.collectAsState()
    val submitResult by viewModel.submitResult.collectAsState()

    // Keyed on the success payload rather than the whole state, so the effect re-runs only when
    // the result turns into or out of success. onComplete fires once per switch into success, not
    // on every recomposition or loading change.
    LaunchedEffect(submitResult.getSuccessDataOrNull()) {
        // The effect also runs on first composition and when the key becomes null on leaving
        // success. This check limits onComplete to the success case.
        if (submitResult.isSuccess()) {
            onComplete()
        }
    }

    // Dismissing resets the submit result to uninitialized. The failure then stops matching and
    // the dialog leaves composition instead of reopening.
    submitResult.getFailureThrowableOrNull()?.let { error ->
        ErrorDialog(
            throwable = error,
            message = "We couldn't save your questionnaire responses. Please try again.",
            onDismissRequest = {
                viewModel.submitResult.setUninitialized()
            }
        )
    }

    // Runs only when the current id changes. A null id after the questions have loaded means
    // navigation ran past the last question, so every answer is submitted without waiting for a
    // button press.
    LaunchedEffect(currentQuestionId) {
        // The Success check stops a null id from submitting while the questions are still
        // uninitialized, loading or failed.
        if (currentQuestionId == null && questions is ViewState.Success) {
            viewModel.submitAllAnswers()
        }
    }

    // A load failure can't be retried here. Dismissing skips the questionnaire through
    // completeQuestionnaire.
    questions.getFailureThrowableOrNull()?.let { error ->
        ErrorDialog(
            throwable = error,
            message = "We couldn't load the questionnaire questions. Please try again later.",
            onDismissRequest = { viewModel.completeQuestionnaire() }
        )
    }

    // Null until the questions reach Success. Both the current-question lookup and the view's
    // empty check depend on it.
    val questionItems = questions.getSuccessDataOrNull()
    // Null when no id is selected, the list hasn't loaded, or the id isn't in the list. The view
    // treats all three as "all questions completed".
    val currentQuestion =
        currentQuestionId?.let { questionId -> questionItems?.find { it.questionId == questionId } }

    // canAdvance and isBlocked are plain calls evaluated on each recomposition of this screen. The
    // collected flows above are what trigger those recompositions.
    UserQuestionnaireView(
        questionsState = questions,
        submissionState = submitResult,
        questions = questionItems,
        currentQuestion = currentQuestion,
        responses = answers,
        canAdvance = viewModel.isCurrentAnswered(),
        isBlocked = viewModel.isBlockedAhead(),
        onSaveResponse = viewModel::saveAnswer,
        onNextQuestion = viewModel::goToNextQuestion,
        onPreviousQuestion = viewModel::goToPreviousQuestion,
        onCompleteQuestionnaire = viewModel::submitAllAnswers,
        onSkipQuestionnaire = viewModel::completeQuestionnaire
    )
}

/**
 * Stateless apart from the slide direction. Every answer and navigation change goes out through
 * the callbacks and comes back as new parameters. questions and currentQuestion must agree,
 * because the animated panel looks its question up in the list by id and first throws if the id is
 * missing.
 */
@Composable
fun UserQuestionnaireView(
    questionsState: ViewState<List<OnboardingQuestion>>,
    submissionState: ViewState<Boolean>,
    questions: List<OnboardingQuestion>?,
    currentQuestion: OnboardingQuestion?,
    responses: Map<String, String>,
    canAdvance: Boolean,
    isBlocked: Boolean,
    onSaveResponse: (String, String) -> Unit,
    onNextQuestion: () -> Unit,
    onPreviousQuestion: () -> Unit,
    onCompleteQuestionnaire: () -> Unit,
    onSkipQuestionnaire: () -> Unit
) {
    // Read inside transitionSpec when the target id changes, so it must be set before the
    // navigation callback that changes the id.
    val isForward = remember { mutableStateOf(true) }
    // The overlay is driven by both the question load state and the submission state.
    ProgressOverlay(hasLoading(questionsState, submissionState), Modifier.fillMaxSize()) {
        // mainBackground paints behind both the header and the panel, and the panel's
        // bottomSheetBackground is drawn over it.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .mainBackground()
        ) {
            // The header and the content panel share the height 243:610, so the header gets about
            // 28% (243/853).
            Column(modifier = Modifier.fillMaxSize()) {
                // Header
                Box(
                    modifier = Modifier.weight(243f).fillMaxWidth(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    Text(
                        text = "Let Us Know\nWhat You Need",
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
                        color = MaterialTheme.colorScheme.outline,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 36.sp
                    )
                }

                // imePadding lifts the panel and the navigation row above the soft keyboard.
                Column(
                    modifier =
                        Modifier
                            .weight(610f)
                            .fillMaxWidth()
                            .bottomSheetBackground()
                            .padding(bottom = 24.dp)
                            .imePadding()
                ) {
                    // Progress Bar
                    Box(modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 58.dp, end = 24.dp)) {
                        // Falls back to 5 steps before the list is known. With 10 questions and
                        // the current one at index 2, progress is 3/10 = 0.3. A current question
                        // missing from the list gives index -1 and therefore 0.
                        val total = questions?.size ?: 5
                        // Before the list loads, current is 0, so the bar shows 1 of the fallback
                        // 5 steps, which is 20%.
                        val current = questions?.indexOfFirst { it.questionId == currentQuestion?.questionId } ?: 0
                        // Guards the division when the loaded list is empty.
                        val progress = if (total > 0) (current + 1).toFloat() / total else 0f
                        // Track: a full-width rounded bar. The filled bar below sits in the same
                        // Box and is drawn over it because it comes later.
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(10.dp)
                                    .clip(RoundedCornerShape(100.dp))
                                    .background(MaterialTheme.colorScheme.surfaceVariant)
                        )
                        // The fill width is progress times the track width. The 100 dp corner
                        // radius rounds both ends completely at 10 dp height, so a small fraction
                        // shows as a short pill.
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth(progress)
                                    .height(10.dp)
                                    .clip(RoundedCornerShape(100.dp))
                                    .horizontalGradientBackground()
                        )
                    }

                    when {
                        // While loading, only the progress bar shows beneath the overlay.
                        questionsState.isLoading() -> {
                            // Do nothing
                        }

                        // Reached when the questions are loaded and non-empty. Failure, empty and
                        // uninitialized states all fall through to the else branch.
                        !questions.isNullOrEmpty() -> {
                            // Main Question Section
                            if (currentQuestion == null) {
                                // Reached both after the last question, when the id is null, and
                                // when the current id matches no loaded question.
                                Text(
                                    text = "All questions completed! Processing your responses...",
                                    modifier = Modifier.padding(horizontal = 24.dp),
                                    color = MaterialTheme.colorScheme.outline,
                                    textAlign = TextAlign.Center
                                )
                                Spacer(modifier = Modifier.height(16.dp))
                                // Finish calls submitAllAnswers, the same call the screen makes by
                                // itself when the id becomes null after loading.
                                Button(onClick = onCompleteQuestionnaire, content = QuestionnaireComposableSingletons.finishButton)
                            } else {
                                // weight(1f) lets the question area take the leftover height,
                                // which keeps the navigation row pinned to the bottom.
                                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                                    // Keyed on the question id, so only moving to a different
                                    // question animates. Editing an answer within one question
                                    // recomposes the panel in place.
                                    AnimatedContent(
                                        targetState = currentQuestion.questionId,
                                        transitionSpec = {
                                            if (isForward.value) {
                                                // Forward: the new question enters from the right
                                                // (offset = +full width) while the old one leaves to
                                                // the left. The backward branch mirrors this.
                                                slideInHorizontally(animationSpec = tween(300)) { it } +
                                                    fadeIn(animationSpec = tween(300)) togetherWith
                                                    slideOutHorizontally(animationSpec = tween(300)) { -it } +
                                                    fadeOut(animationSpec = tween(300))
                                            } else {
                                                // Backward: the new question enters from the left at
                                                // minus the full width, and the old one leaves to
                                                // the right. Each half runs for 300 ms, and the
                                                // fades overlap the slides.
                                                slideInHorizontally(animationSpec = tween(300)) { -it } +
                                                    fadeIn(animationSpec = tween(300)) togetherWith
                                                    slideOutHorizontally(animationSpec = tween(300)) { it } +
                                                    fadeOut(animationSpec = tween(300))
                                            }
                                        }
                                    ) { targetQuestionId ->
                                        // Each panel shows the question it was composed for, so the
                                        // leaving panel keeps the old question and its answers.
                                        val currentQuestion = questions.first { it.questionId == targetQuestionId }
                                        // Each panel remembers its own scroll state, so a long
                                        // option list scrolls within the weighted area above the
                                        // buttons. A returning question starts at the top again.
                                        Column(
                                            modifier =
                                                Modifier
                                                    .fillMaxWidth()
                                                    .padding(start = 24.dp, top = 32.dp, end = 24.dp)
                                                    .verticalScroll(rememberScrollState())
                                        ) {
                                            Text(
                                                text = currentQuestion.questionText,
                                                modifier = Modifier.padding(bottom = 12.dp),
                                                color = MaterialTheme.colorScheme.outline,
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.Medium,
                                                lineHeight = 26.sp
                                            )

                                            // Answers are stored per question id as plain strings.
                                            // Each type reads and writes its own format through
                                            // onSaveResponse.
                                            when (currentQuestion.questionType) {
                                                // A tap saves the option id itself as the whole
                                                // answer for this question.
                                                QuestionType.SINGLE_SELECT ->
                                                    SingleSelectQuestionStyled(
                                                        question = currentQuestion,
                                                        selectedOptionId = responses[currentQuestion.questionId] ?: "",
                                                        onOptionSelected = { onSaveResponse(currentQuestion.questionId, it) }
                                                    )
                                                QuestionType.MULTI_SELECT -> {
                                                    // Parses the comma-joined answer written by
                                                    // MultiSelectQuestionStyled. Filtering drops the
                                                    // blank entry that an empty answer produces when
                                                    // split.
                                                    val selectedIds =
                                                        responses[currentQuestion.questionId]
                                                            ?.split(",")
                                                            ?.filter { it.isNotEmpty() } ?: emptyList()
                                                    MultiSelectQuestionStyled(
                                                        question = currentQuestion,
                                                        selectedOptionIds = selectedIds,
                                                        onSelectionChanged = { onSaveResponse(currentQuestion.questionId, it) }
                                                    )
                                                }
                                                // Text answers are saved verbatim, including any
                                                // whitespace and line breaks.
                                                QuestionType.TEXT_INPUT ->
                                                    TextInputQuestion(
                                                        question = currentQuestion,
                                                        text = responses[currentQuestion.questionId] ?: "",
                                                        onTextChanged = { onSaveResponse(currentQuestion.questionId, it) }
                                                    )
                                                // Numeric answers are also kept as strings. Only the
                                                // character check in NumericInputQuestion limits
                                                // them.
                                                QuestionType.NUMERIC_INPUT ->
                                                    NumericInputQuestion(
                                                        question = currentQuestion,
                                                        value = responses[currentQuestion.questionId] ?: "",
                                                        onValueChanged = { onSaveResponse(currentQuestion.questionId, it) }
                                                    )
                                            }
                                        }
                                    }
                                }

                                // Navigation Buttons
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Skip calls onSkipQuestionnaire without checking canAdvance,
                                    // so it works on a question that has no answer.
                                    TextButton(onClick = onSkipQuestionnaire, content = QuestionnaireComposableSingletons.skipButton)
                                    // Only show "Back" button if answers exist and not on the first question
                                    val showBack = responses.isNotEmpty() && !isFirstQuestion(currentQuestion, questions)
                                    // Back is also hidden while no answer has been saved yet.
                                    if (showBack) {
                                        // Back is not gated by canAdvance, so the user can leave a
                                        // question that has no answer yet.
                                        TextButton(
                                            onClick = {
                                                isForward.value = false
                                                onPreviousQuestion()
                                            },
                                            content = QuestionnaireComposableSingletons.previousButton
                                        )
                                    } else {
                                        // Holds the Back slot so the row keeps three children and
                                        // its spacing stays the same whether or not Back shows.
                                        Spacer(modifier = Modifier.width(1.dp))
                                    }
                                    // When isBlocked is true, the forward button submits all
                                    // answers instead of moving on. Either way it is enabled only
                                    // when the current question counts as answered.
                                    if (isBlocked) {
                                        // Submitting leaves isForward unchanged, since no slide
                                        // transition follows.
                                        TextButton(onClick = onCompleteQuestionnaire, enabled = canAdvance, content = QuestionnaireComposableSingletons.finishTextButton)
                                    } else {
                                        // Sets forward direction before advancing so the next
                                        // question slides in from the right.
                                        TextButton(onClick = {
                                            isForward.value = true
                                            onNextQuestion()
                                        }, enabled = canAdvance, content = QuestionnaireComposableSingletons.nextButton)
                                    }
                                }
                            }
                        }
                        else -> {
                            // Continue uses the same skip callback as the Skip button, so the user
                            // can leave the screen even when no question is shown.
                            Text(
                                "No questions available.",
                                modifier = Modifier.padding(horizontal = 24.dp),
                                color = MaterialTheme.colorScheme.outline,
                                textAlign = TextAlign.Center
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Button(onClick = onSkipQuestionnaire, content = QuestionnaireComposableSingletons.continueButton)
                        }
                    }
                }
            }
        }
    }
}
