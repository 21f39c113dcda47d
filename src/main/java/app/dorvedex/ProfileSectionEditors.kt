/*
 * Provides the editors the profile form uses for its entry lists, each bound to a
 * SnapshotStateList that the screen owns. Every editor composes one keyed block per entry, writes
 * edits back as a copy at that entry's index, removes by index and appends a blank or default
 * entry. Experience and education dates go through DateRangeFields, which converts between a
 * profile's YearMonth and the picker's Instant in UTC.
 */
package app.dorvedex

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dates.YearMonth
import dorvedex.Language
import dorvedex.Link
import dorvedex.ProfessionalEducation
import dorvedex.ProfessionalExperience
import dorvedex.Proficiency
import dorvedex.SpokenLanguage
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import ui.common.views.DatePickerField
import ui.common.views.DropdownField
import ui.common.views.GradientCheckbox
import ui.common.views.RoundedTextField

/**
 * One block per experience entry, edited in place in the list. With showErrors, an entry that has
 * content but no position marks its position field.
 */
@Composable
fun ExperienceEditor(experience: SnapshotStateList<ProfessionalExperience>, showErrors: Boolean) {
    Column(modifier = Modifier.fillMaxWidth()) {
        // Blocks are keyed by localId rather than index, so when an entry above is removed, the
        // remaining blocks keep their own field state instead of taking a neighbour's.
        experience.forEachIndexed { index, entry ->
            key(entry.localId) {
                // Each edit replaces the element at index with a modified copy, and that write
                // recomposes this editor. The index comes from the current composition and is
                // renewed by the recomposition that follows a removal.
                val update: (ProfessionalExperience) -> Unit = { experience[index] = it }
                // Flags only entries the user has started. A blank position with the company
                // filled in is an error, while a completely blank entry is not.
                val isPositionMissing = entry.position.isBlank() &&
                    (entry.company.isNotBlank() || entry.description.isNotBlank())
                RoundedTextField(
                    value = entry.position,
                    onValueChange = { update(entry.copy(position = it)) },
                    label = "Position",
                    isError = showErrors && isPositionMissing,
                    errorMessage = if (showErrors && isPositionMissing) "Position is required" else null
                )
                RoundedTextField(
                    value = entry.company,
                    onValueChange = { update(entry.copy(company = it)) },
                    label = "Company"
                )
                // The end picker is disabled while the entry is marked as current.
                DateRangeFields(
                    startDate = entry.startDate,
                    endDate = entry.endDate,
                    isEndEnabled = !entry.isCurrent,
                    onStartDateSelected = { update(entry.copy(startDate = it)) },
                    onEndDateSelected = { update(entry.copy(endDate = it)) }
                )
                // The row takes the tap, not the checkbox. Turning current either on or off clears
                // endDate.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A current position has no end date.
                            update(entry.copy(isCurrent = !entry.isCurrent, endDate = null))
                        }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The checkbox has no click handler of its own; it only shows the state that
                    // the row toggles.
                    GradientCheckbox(checked = entry.isCurrent)
                    Spacer(modifier = Modifier.width(12.dp))
                    Text("I currently work here", color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
                }
                RoundedTextField(
                    value = entry.description,
                    onValueChange = { update(entry.copy(description = it)) },
                    label = "Description",
                    singleLine = false
                )
                // Removes by this composition's index, with no confirmation.
                RemoveEntryText { experience.removeAt(index) }
            }
        }
        AddEntryText("Add Experience") {
            // A new entry starts blank, so it shows no error until a company or description is
            // filled in.
            experience.add(ProfessionalExperience(position = "", company = "", description = ""))
        }
    }
}

/**
 * One block per education entry. With showErrors, an entry with a degree but no institution marks
 * its institution field.
 */
@Composable
fun EducationEditor(education: SnapshotStateList<ProfessionalEducation>, showErrors: Boolean) {
    Column(modifier = Modifier.fillMaxWidth()) {
        education.forEachIndexed { index, entry ->
            key(entry.localId) {
                // Uses the same copy-at-index update as the experience editor.
                val update: (ProfessionalEducation) -> Unit = { education[index] = it }
                // A degree with a blank institution is an error. A blank degree with a blank
                // institution, or an institution without a degree, is not.
                val isInstitutionMissing = entry.institutionName.isBlank() && entry.degree.isNotBlank()
                RoundedTextField(
                    value = entry.institutionName,
                    onValueChange = { update(entry.copy(institutionName = it)) },
                    label = "Institution",
                    isError = showErrors && isInstitutionMissing,
                    errorMessage = if (showErrors && isInstitutionMissing) "Institution is required" else null
                )
                RoundedTextField(
                    value = entry.degree,
                    onValueChange = { update(entry.copy(degree = it)) },
                    label = "Degree"
                )
                // Education has no current flag, so the end date can always be set.
                DateRangeFields(
                    startDate = entry.startDate,
                    endDate = entry.endDate,
                    isEndEnabled = true,
                    onStartDateSelected = { update(entry.copy(startDate = it)) },
                    onEndDateSelected = { update(entry.copy(endDate = it)) }
                )
                RoundedTextField(
                    value = entry.description,
                    onValueChange = { update(entry.copy(description = it)) },
                    label = "Description",
                    singleLine = false
                )
                RemoveEntryText { education.removeAt(index) }
            }
        }
        AddEntryText("Add Education") {
            education.add(ProfessionalEducation(institutionName = "", degree = "", description = ""))
        }
    }
}

@Composable
fun LanguagesEditor(languages: SnapshotStateList<SpokenLanguage>) {
    Column(modifier = Modifier.fillMaxWidth()) {
        languages.forEachIndexed { index, entry ->
            key(entry.localId) {
                // The two dropdowns share the row equally through a weight of 1f each.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    DropdownField(
                        label = "Language",
                        options = Language.entries,
                        selectedOption = entry.language,
                        onOptionSelected = { languages[index] = entry.copy(language = it) },
                        asText = { it.label },
                        modifier = Modifier.weight(1f)
                    )
                    DropdownField(
                        label = "Proficiency",
                        options = Proficiency.entries,
                        selectedOption = entry.proficiency,
                        onOptionSelected = { languages[index] = entry.copy(proficiency = it) },
                        asText = { it.label },
                        modifier = Modifier.weight(1f)
                    )
                }
                RemoveEntryText { languages.removeAt(index) }
            }
        }
        // For example, if Language.entries is A, B, C and A is already listed, the new row gets B.
        // When every language is listed, firstOrNull gives null and the row falls back to the
        // first entry, which repeats one.
        AddEntryText("Add Language") {
            // The first language not listed yet, so a new row does not repeat one.
            val language = Language.entries.firstOrNull { candidate -> languages.none { it.language == candidate } }
                ?: Language.entries.first()
            // New rows start at BEGINNER proficiency.
            languages.add(SpokenLanguage(language = language, proficiency = Proficiency.BEGINNER))
        }
    }
}

@Composable
fun LinksEditor(links: SnapshotStateList<Link>) {
    Column(modifier = Modifier.fillMaxWidth()) {
        links.forEachIndexed { index, entry ->
            key(entry.localId) {
                // Label and URL are stored exactly as typed, with no check on either.
                RoundedTextField(
                    value = entry.label,
                    onValueChange = { links[index] = entry.copy(label = it) },
                    label = "Label (e.g. Portfolio)"
                )
                RoundedTextField(
                    value = entry.url,
                    onValueChange = { links[index] = entry.copy(url = it) },
                    label = "URL"
                )
                RemoveEntryText { links.removeAt(index) }
            }
        }
        AddEntryText("Add Link") {
            links.add(Link(label = "", url = ""))
        }
    }
}

/**
 * The start and end pickers take half the row each and receive null when no month is set.
 */
@Composable
private fun DateRangeFields(
    startDate: YearMonth?,
    endDate: YearMonth?,
    isEndEnabled: Boolean,
    onStartDateSelected: (YearMonth) -> Unit,
    onEndDateSelected: (YearMonth) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A picked day comes back as its year and month only.
        DatePickerField(
            label = "Start date",
            selectedDate = startDate?.toInstant(),
            onDateSelected = { onStartDateSelected(it.toYearMonth()) },
            modifier = Modifier.weight(1f)
        )
        DatePickerField(
            label = "End date",
            selectedDate = endDate?.toInstant(),
            onDateSelected = { onEndDateSelected(it.toYearMonth()) },
            enabled = isEndEnabled,
            modifier = Modifier.weight(1f)
        )
    }
}

@Composable
private fun RemoveEntryText(onRemove: () -> Unit) {
    Text(
        text = "Remove",
        modifier = Modifier
            .clickable(onClick = onRemove)
            .padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.error,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium
    )
    // The divider closes each entry's block and separates it from the next entry or from the add
    // text.
    HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
}

@Composable
private fun AddEntryText(text: String, onAdd: () -> Unit) {
    // Renders, for example, "+ Add Experience".
    Text(
        text = "+ $text",
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onAdd)
            .padding(vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurface,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold
    )
    Spacer(modifier = Modifier.height(8.dp))
}

// The picker works on days in UTC; a profile keeps only the month.
private fun YearMonth.toInstant(): Instant = LocalDate(year, month, 1).atStartOfDayIn(TimeZone.UTC)

/**
 * Reads the instant in UTC, the same zone toInstant uses, so the month survives the round trip.
 * Month 3 becomes day 1 of March at 00:00 UTC and comes back as month 3, whereas a zone west of
 * UTC would read that instant as the last day of February.
 */
private fun Instant.toYearMonth(): YearMonth {
    // The day is dropped: picking the 20th keeps only the month, and the field later shows the
    // 1st.
    val date = toLocalDateTime(TimeZone.UTC).date
    return YearMonth(date.year, date.monthNumber)
}
