/*
 * Drives an onboarding questionnaire: it loads the question list from OnboardingRepository, tracks
 * the selected question, the answers and a 0–1 progress value as state flows, and sends the
 * answers back at the end. Moving forward follows each question's per-answer mapping or its
 * default next id. When that target is missing or hidden, it falls back to the next unanswered
 * visible question in list order, and moving back walks list order. Visibility and the progress
 * total both come from each question's dependsOn condition, checked against the answer map.
 * Progress is a step counter, raised by goToNextQuestion and lowered by goToPreviousQuestion,
 * divided by an estimate of how many questions can be reached.
 */
package app.questionnaire

import androidx.lifecycle.viewModelScope
import app.auth.OnboardingRepository
import logging.Logger
import app.model.OnboardingQuestion
import app.model.OnboardingResponseItem
import app.model.QuestionDependency
import app.model.QuestionType
import app.state.CoroutineViewModel
import app.state.StateStore
import app.state.getSuccessDataOrNull
import app.state.setSuccess
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class QuestionnaireViewModel(
    private val onboardingRepository: OnboardingRepository
) : CoroutineViewModel() {
    
    /**
     * Holds the loaded question list; when getSuccessDataOrNull gives null, the navigation and
     * progress methods below return early and change nothing.
     */
    val questions = StateStore.create<List<OnboardingQuestion>>()
    
    /**
     * Null means no question is selected: before loading, when the list has no question without
     * dependsOn, or after selectNextQuestion finds nothing left.
     */
    private val _selectedQuestionId = MutableStateFlow<String?>(null)
    val selectedQuestionIdFlow = _selectedQuestionId.asStateFlow()
    
    /**
     * Answers keyed by questionId; submitAllAnswers treats a comma in a MULTI_SELECT answer as a
     * separator between values.
     */
    private val _answers = MutableStateFlow<Map<String, String>>(emptyMap())
    val answersFlow = _answers.asStateFlow()
    
    private val _progress = MutableStateFlow(0f)
    val progressFlow = _progress.asStateFlow()
    
    val submitResult = StateStore.create<Boolean>()
    
    /**
     * Resolved on every read from the list and the selected id, so it turns null as soon as the
     * selection is cleared or the id is not in the list.
     */
    val currentQuestion: OnboardingQuestion?
        get() {
            val questionList = questions.value.getSuccessDataOrNull() ?: return null
            if (questionList.isEmpty()) return null
            val currentId = _selectedQuestionId.value ?: return null
            return questionList.find { it.questionId == currentId }
        }
    
    /**
     * Numerator of progress, set to 1 on load; only goToNextQuestion raises it and
     * goToPreviousQuestion lowers it, so advanceAfterAnswer alone leaves it unchanged.
     */
    private val _stepCount = MutableStateFlow(1)
    
    init {
        selectFirstUnansweredQuestion()
    }
    
    /**
     * Fetches and publishes the questions, then selects the first question without dependsOn,
     * whether or not it is answered; with no such question the selection stays null and progress
     * is not updated.
     */
    private fun selectFirstUnansweredQuestion() {
        launchJob(questions) {
            val fetchedQuestions = onboardingRepository.fetchOnboarding()
            setSuccess(questions, fetchedQuestions)
            
            // Start from the first root question
            fetchedQuestions.firstOrNull { it.dependsOn == null }?.let { firstQuestion ->
                _selectedQuestionId.value = firstQuestion.questionId
                _stepCount.value = 1
                updateProgress()
            }
        }
    }
    
    /**
     * With a non-empty mapping the answer chooses the target, e.g. mapping {yes to q3, no to q5}
     * with selectedValue no gives q5, and an answer with no entry gives null; without a mapping
     * nextQuestionId is used.
     */
    fun advanceAfterAnswer(questionId: String, selectedValue: String) {
        val questionList = questions.value.getSuccessDataOrNull() ?: return
        val question = questionList.find { it.questionId == questionId } ?: return
        
        // Get next question ID based on mapping or default
        val nextQuestionId = if (question.nextQuestionMapping.isNotEmpty()) {
            question.nextQuestionMapping[selectedValue]
        } else {
            question.nextQuestionId
        }
        
        // With no target at all, the search resumes right after the current question in list
        // order.
        if (nextQuestionId != null) {
            // A target that is missing or hidden is skipped: the search resumes after the target's
            // position, or from index 0 if the target id is not in the list.
            val nextQuestion = questionList.find { it.questionId == nextQuestionId }
            
            // If the question is visible, go to it
            if (nextQuestion != null && isVisible(nextQuestion)) {
                _selectedQuestionId.value = nextQuestionId
                updateProgress()
            } else {
                // Otherwise select the next available question
                selectNextQuestion(questionList, nextQuestionId)
            }
        } else {
            // No mapping found, select the next available question after this one
            selectNextQuestion(questionList, questionId)
        }
    }
    
    /**
     * Building a new map instead of mutating the current one lets the StateFlow see a changed
     * value; saving the same response again yields an equal map, so no new value is emitted.
     */
    fun saveAnswer(questionId: String, response: String) {
        val updated = _answers.value.toMutableMap()
        updated[questionId] = response
        _answers.value = updated
        updateProgress()
    }
    
    /**
     * Progress is step over estimated total, clamped to 0..1, e.g. step 3 of 6 gives 0.5 and step
     * 8 of 6 gives 1.
     */
    private fun updateProgress() {
        val questionList = questions.value.getSuccessDataOrNull() ?: return
        if (questionList.isEmpty()) return
        
        val totalQuestions = countTotalQuestions()
        val currentStep = _stepCount.value
        val progressValue = if (totalQuestions > 0) {
            (currentStep.toFloat() / totalQuestions).coerceIn(0f, 1f)
        } else {
            0f
        }
        _progress.value = progressValue
    }
    
    /**
     * Walks from the first root question, counting each question once. Each question leads on
     * through its stored answer's mapping entry, or the first mapping value when unanswered, or
     * else its default next id. A target is queued only if it exists and has no dependsOn or
     * isConditionSatisfied holds for it.
     */
    private fun countTotalQuestions(): Int {
        val questionList = questions.value.getSuccessDataOrNull() ?: return 0
        if (questionList.isEmpty()) return 0
        
        val answerMap = _answers.value
        
        // Find the first root question
        val rootQuestion = questionList.firstOrNull { it.dependsOn == null } ?: return 0
        
        // Use BFS to count reachable questions
        val visited = mutableSetOf<String>()
        val queue = ArrayDeque<String>()
        var count = 0
        
        queue.add(rootQuestion.questionId)
        
        while (queue.isNotEmpty()) {
            val currentId = queue.removeFirst()
            // The fallback branch can queue the same id more than once; this check makes each id
            // count once.
            if (visited.contains(currentId)) continue
            
            visited.add(currentId)
            count++
            
            val currentQuestion = questionList.find { it.questionId == currentId } ?: continue
            
            // Determine next question based on mapping or default
            val nextId = if (currentQuestion.nextQuestionMapping.isNotEmpty()) {
                // Follow the mapping for the given answer, or the first mapping if unanswered
                val answer = answerMap[currentId]
                if (answer != null) {
                    currentQuestion.nextQuestionMapping[answer]
                } else {
                    currentQuestion.nextQuestionMapping.values.firstOrNull()
                }
            } else {
                currentQuestion.nextQuestionId
            }
            
            // A next id that is missing from the list or fails its condition queues nothing. Only
            // a null or already visited next id triggers the fallback, which queues every
            // unvisited question whose condition holds.
            if (nextId != null && !visited.contains(nextId)) {
                val nextQuestion = questionList.find { it.questionId == nextId }
                if (nextQuestion != null) {
                    val shouldInclude = nextQuestion.dependsOn == null || 
                            isConditionSatisfied(nextQuestion.dependsOn, answerMap)
                    if (shouldInclude) {
                        queue.add(nextId)
                    }
                }
            } else {
                // No unvisited next, try to add all potentially reachable questions
                questionList.forEach { question ->
                    if (!visited.contains(question.questionId)) {
                        val shouldInclude = question.dependsOn == null || 
                                isConditionSatisfied(question.dependsOn, answerMap)
                        if (shouldInclude) {
                            queue.add(question.questionId)
                        }
                    }
                }
            }
        }
        
        return count.coerceAtLeast(1)
    }
    
    /**
     * Uses the stored answer for the current question; an unanswered one passes an empty string,
     * which with a mapping finds no target unless the mapping has an empty key. The step rises
     * even if the advance then clears the selection.
     */
    fun goToNextQuestion() {
        val current = currentQuestion ?: return
        val selectedValue = _answers.value[current.questionId] ?: ""
        _stepCount.value = _stepCount.value + 1
        advanceAfterAnswer(current.questionId, selectedValue)
    }
    
    /**
     * Goes back in list order, not along the path taken: the nearest earlier question that is both
     * answered and visible becomes current, the step drops by one and the current question's
     * answer is discarded. Nothing happens when the current question is first, not in the list, or
     * no earlier question qualifies.
     */
    fun goToPreviousQuestion() {
        val questionList = questions.value.getSuccessDataOrNull() ?: return
        val currentId = _selectedQuestionId.value ?: return
        val currentIndex = questionList.indexOfFirst { it.questionId == currentId }
        
        if (currentIndex <= 0) return
        
        // The answer is removed only after the candidate is chosen, so isVisible still sees the
        // current question's answer during the search.
        val answerMap = _answers.value
        for (i in currentIndex - 1 downTo 0) {
            val candidate = questionList[i]
            if (answerMap.containsKey(candidate.questionId) && isVisible(candidate)) {
                _selectedQuestionId.value = candidate.questionId
                _stepCount.value = _stepCount.value - 1
                
                // Remove answer for current question
                if (answerMap.containsKey(currentId)) {
                    val updated = answerMap.toMutableMap()
                    updated.remove(currentId)
                    _answers.value = updated
                }
                updateProgress()
                return
            }
        }
    }
    
    /**
     * Optional questions count as answered; a required one needs a non-empty stored answer, and no
     * current question gives false.
     */
    fun isCurrentAnswered(): Boolean {
        val current = currentQuestion ?: return false
        if (!current.isRequired) return true
        return !_answers.value[current.questionId].isNullOrEmpty()
    }
    
    /**
     * Returns false as soon as a later question in list order is visible and unanswered; otherwise
     * it returns true, including when the list, the selection or its position is missing.
     */
    fun isBlockedAhead(): Boolean {
        val questionList = questions.value.getSuccessDataOrNull() ?: return true
        val currentId = _selectedQuestionId.value ?: return true
        if (currentId.isEmpty()) return true
        
        val currentIndex = questionList.indexOfFirst { it.questionId == currentId }
        if (currentIndex < 0) return true
        
        // Check if any visible questions after current are unanswered
        for (i in currentIndex + 1 until questionList.size) {
            val question = questionList[i]
            if (isVisible(question) && !_answers.value.containsKey(question.questionId)) {
                return false
            }
        }
        return true
    }
    
    /**
     * A null or unknown startFromId starts at index 0; when no unanswered visible question
     * remains, the selection is cleared, so currentQuestion becomes null.
     */
    private fun selectNextQuestion(
        questionList: List<OnboardingQuestion>,
        startFromId: String? = null
    ) {
        val answeredIds = _answers.value.keys
        val startIndex = startFromId?.let { id ->
            val index = questionList.indexOfFirst { it.questionId == id }
            if (index >= 0) index + 1 else 0
        } ?: 0
        
        // Find next unanswered and visible question
        for (i in startIndex until questionList.size) {
            val question = questionList[i]
            if (!answeredIds.contains(question.questionId) && isVisible(question)) {
                _selectedQuestionId.value = question.questionId
                updateProgress()
                return
            }
        }
        
        // No more questions, clear selection
        _selectedQuestionId.value = null
        updateProgress()
    }
    
    /**
     * Visible only with no dependsOn or when the parent's stored answer equals expectedValue
     * exactly, so an unanswered parent hides the question, unlike the more permissive
     * isConditionSatisfied used for the estimate.
     */
    private fun isVisible(question: OnboardingQuestion): Boolean {
        return question.dependsOn?.let { dep ->
            _answers.value[dep.questionId] == dep.expectedValue
        } ?: true
    }
    
    /**
     * An answered parent must match expectedValue. An unanswered parent defers to its own
     * dependency recursively, and one with no dependency counts as satisfied, so a question stays
     * counted until an answer rules it out. An unknown parent id gives false.
     */
    private fun isConditionSatisfied(
        dependency: QuestionDependency,
        answerMap: Map<String, String>
    ): Boolean {
        val answer = answerMap[dependency.questionId]
        if (answer != null) {
            return answer == dependency.expectedValue
        }
        
        val questionList = questions.value.getSuccessDataOrNull() ?: return false
        val question = questionList.find { it.questionId == dependency.questionId } ?: return false
        
        return question.dependsOn?.let { parentDep ->
            isConditionSatisfied(parentDep, answerMap)
        } ?: true
    }
    
    /**
     * Builds response items and sends them in one save call. A MULTI_SELECT answer containing a
     * comma becomes one item per non-empty part, e.g. a,,b gives a and b; every other answer,
     * including one whose question is not in the list, goes as a single item.
     */
    fun submitAllAnswers() {
        launchJob(submitResult) {
            val responses = mutableListOf<OnboardingResponseItem>()
            val answerMap = _answers.value
            
            for ((questionId, answer) in answerMap) {
                val question = questions.value.getSuccessDataOrNull()
                    ?.find { it.questionId == questionId }
                
                if (question?.questionType == QuestionType.MULTI_SELECT && answer.contains(",")) {
                    // Handle multi-select: create separate response for each value
                    answer.split(",")
                        .filter { it.isNotEmpty() }
                        .forEach { value ->
                            responses.add(OnboardingResponseItem(questionId, value))
                        }
                } else {
                    // Single response
                    responses.add(OnboardingResponseItem(questionId, answer))
                }
            }
            
            val saved = onboardingRepository.saveOnboardingResponses(responses)
            // Onboarding is marked completed only after the responses are saved. On failure, it is
            // not, and the result is false.
            if (saved) {
                onboardingRepository.markOnboardingCompleted()
                setSuccess(submitResult, true)
            } else {
                setSuccess(submitResult, false)
            }
        }
    }
    
    /**
     * Marks onboarding completed without sending any answers. It runs in viewModelScope directly
     * rather than through launchJob and handles exceptions itself, logging them and reporting
     * false in submitResult.
     */
    fun completeQuestionnaire() {
        viewModelScope.launch {
            try {
                onboardingRepository.markOnboardingCompleted()
                setSuccess(submitResult, true)
            } catch (error: Exception) {
                Logger.error("UserQuestionnaireViewModel", error)
                setSuccess(submitResult, false)
            }
        }
    }
}
