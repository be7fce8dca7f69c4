/*
 * Draws one question with its answers as rows of a checkbox plus a label. Tapping a row or its
 * checkbox reports the question id and answer id through update. The component holds no selection
 * state, and each checkbox's checked mark comes from answer.isSelected as passed in, so the caller
 * decides what a tap changes.
 */
package app.rate.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomCheckbox
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R
import feedback.Answer
import feedback.Question

@Composable
internal fun QuestionComponent(
    modifier: Modifier = Modifier,
    questionIndex: Int,
    question: Question,
    update: (questionId: Int, answerId: Int) -> Unit,
) = Column(
    modifier = Modifier.padding(vertical = Dimens.verticalPadding),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // The caller's modifier is applied to this title Text, while the Column above uses its own
    // Modifier with vertical padding.
    Text(
        text = question.value,
        modifier = modifier.testTag("id_rate_question_component_title"),
        color = colorResource(id = R.color.title_text),
        style = AppTypography.mediumStyle24
    )
    Spacer(modifier = Modifier.height(Dimens.spacing))

    // questionIndex and the answer index make each tag unique; for question 1, answer 2, the row
    // tag ends in _1_2.
    question.answers.forEachIndexed { index, answer ->
        Row(
            modifier = Modifier
                .testTag("id_rate_question_component_option_${questionIndex}_$index")
                .fillMaxWidth()
                .clickable(
                    onClick = {
                        onOptionClicked(update, question, answer)
                    },
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CustomCheckbox(
                modifier = Modifier.testTag("id_rate_question_checkbox_${questionIndex}_$index"),
                checked = answer.isSelected,
            ) {
                onCheckboxClicked(update, question, answer)
            }
            Text(
                text = answer.value,
                modifier = Modifier.testTag("id_rate_question_checkbox_text_${questionIndex}_$index"),
                color = colorResource(id = R.color.option_text),
                style = AppTypography.normalStyle22
            )
        }
    }
}

/**
 * Row taps and checkbox taps go through separate helpers that both send the same question and
 * answer ids, so either tap has the same effect.
 */
private fun onOptionClicked(
    update: (questionId: Int, answerId: Int) -> Unit,
    question: Question,
    answer: Answer,
) {
    update(question.id, answer.id)
}

/**
 * Called from the checkbox's own click handler.
 */
private fun onCheckboxClicked(
    update: (questionId: Int, answerId: Int) -> Unit,
    question: Question,
    answer: Answer,
) {
    update(question.id, answer.id)
}
