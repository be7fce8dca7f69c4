/*
 * Builds a scrollable showcase screen that renders the UI kit's input controls with fixed sample
 * values, grouped into a "Molecule" section and a "Components" section. Outside code reaches the
 * screen only through getTechScreenLambda, which returns a stored composable lambda that forwards
 * to renderTechScreen. Every component gets literal arguments and a reference to one of the
 * object's private handler functions, and no state is kept between compositions.
 */
package feature.tech

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.vpnplanet.free.uikit.R
import viewstate.AboutStateHolder
import app.theme.Dimens
import app.theme.AppTypography
import app.uikit.inputcontrols.ButtonSize
import app.uikit.inputcontrols.ColorStyle
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.CustomCheckbox
import app.uikit.inputcontrols.CustomDropDown
import app.uikit.inputcontrols.UiKitIcon as CustomIcon
import app.uikit.inputcontrols.CustomListBox
import app.uikit.inputcontrols.CustomMarketButton
import app.uikit.inputcontrols.CustomMenuButtonIcon
import app.uikit.inputcontrols.CustomServers as CustomServerItem
import app.uikit.inputcontrols.CustomTextField
import app.uikit.inputcontrols.CustomToggle
import app.uikit.inputcontrols.ServerEndIconState
import app.uikit.inputcontrols.TestIdPack
import app.uikit.inputcontrols.FieldStatus as TextFieldState
import app.uikit.inputcontrols.ToggleShape
import app.uikit.inputcontrols.ToggleSize
import app.uikit.inputcontrols.ToggleIcon as ToggleStyle
import app.uikit.inputcontrols.CustomMenuButton as menuButton
import app.uikit.inputcontrols.CustomRadioButton as radioButton
import app.uikit.inputcontrols.CustomServersDropDown as serversDropDown

/** Tech screen content that showcases the UI kit components. */
object TechScreenSingletons {
    /**
     * Held in a val of a Kotlin object, so the lambda is created once and every caller gets the
     * same instance. Function parameters are contravariant, so the (Nothing) -> Unit slot accepts
     * a handler for any event type, and the star projection accepts a state holder with any type
     * argument.
     */
    private val techScreenLambda: @Composable (AboutStateHolder<*>, (Nothing) -> Unit) -> Unit = { state, eventHandler -> renderTechScreen(state, eventHandler) }
    /**
     * Return type is inferred from techScreenLambda, so callers see the full composable function
     * type without it being written out here.
     */
    fun getTechScreenLambda() = techScreenLambda
    @Composable
    private fun renderTechScreen(state: AboutStateHolder<*>, eventHandler: (Nothing) -> Unit) {
        // The outer column stacks the two sections, separated by sectionSpacing.
        // rememberScrollState keeps the scroll offset across recompositions. The background comes
        // after verticalScroll in the modifier chain, so it applies to the scrolled content and
        // spans its full height.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .background(colorResource(R.color.background)),
            verticalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing()),
            horizontalAlignment = Alignment.Start
        ) {
            // The first section card. The background comes before the padding in the chain, so the
            // surface colour also fills the vertical padding. Horizontal padding is zero, so the
            // children line up with the card's edges. Within the card, items are separated by
            // itemSpacing instead of the larger sectionSpacing.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(R.color.surface))
                    .padding(horizontal = 0.dp, vertical = Dimens.sectionSpacing()),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing()),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Molecule",
                    style = AppTypography.semiBoldStyle28Alt
                )
                Text(
                    text = "Custom Switch / Radio / Check",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // Puts the checkbox and radio button side by side with sectionSpacing between
                // them. Top alignment keeps them level if their heights differ.
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(Dimens.sectionSpacing())) {
                    // checked is the literal true, so both controls draw their selected state on
                    // every composition, whatever the handler does.
                    CustomCheckbox(checked = true, onCheckedChange = ::onSwitchChange)
                    radioButton(checked = true, onCheckedChange = ::onRadioChange)
                }
                Text(
                    text = "Custom Icon",
                    style = AppTypography.semiBoldStyle20Alt2
                )

                // Takes resource IDs for both the drawable and the tint colour, so the tint is
                // resolved from resources and not passed as a Color value.
                CustomIcon(icon = R.drawable.ic_sample, tint = R.color.icon_tint)

                Text(
                    text = "Custom Text Field",
                    style = AppTypography.semiBoldStyle20Alt2
                )

                // The three text fields differ only in value, status and handler. Each uses an
                // email keyboard with a Next IME action, which asks the keyboard to move focus
                // onward rather than submit.
                CustomTextField(hint = "Hint", value = "Default state", singleLine = true, status = TextFieldState.Idle, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next), onValueChange = ::onDefaultTextChanged)
                CustomTextField(hint = "Hint", value = "Filled State", singleLine = true, status = TextFieldState.Success, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next), onValueChange = ::onFilledTextChanged)
                // The Error status carries a string resource ID, which appears to be the message
                // the field shows in that state. Compare with the parameterless Idle and Success
                // statuses above.
                CustomTextField(
                    hint = "Hint",
                    value = "Error State",
                    singleLine = true,
                    status = TextFieldState.Error(R.string.text_field_error),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
                    onValueChange = ::onErrorTextChanged
                )
                Text(
                    text = "Custom Button",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // One large button for each ColorStyle value used here, eight in all. They share
                // the same start and end icons, so only the colour style and text change from row
                // to row. Each onClick is a function reference to its own private handler further
                // down.
                CustomButton(testId = "", text = "Green Button", colorStyle = ColorStyle.Green, onClick = ::onGreenButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "Red Button", colorStyle = ColorStyle.Red, onClick = ::onRedButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "Grey Button", colorStyle = ColorStyle.Grey, onClick = ::onGreyButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "White Button", colorStyle = ColorStyle.White, onClick = ::onWhiteButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "GreenStroke Button", colorStyle = ColorStyle.GreenStroke, onClick = ::onGreenStrokeButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "RedStroke Button", colorStyle = ColorStyle.RedStroke, onClick = ::onRedStrokeButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "Text Button", colorStyle = ColorStyle.Text, onClick = ::onTextButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
                CustomButton(testId = "", text = "Social Button", colorStyle = ColorStyle.Social, onClick = ::onSocialButtonClick, buttonSize = ButtonSize.LARGE, endIconRes = R.drawable.ic_sample, startIconRes = R.drawable.ic_sample_secondary)
            }
            // The second section card, built with the same modifiers and spacing as the first, so
            // both cards look the same.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colorResource(R.color.surface))
                    .padding(horizontal = 0.dp, vertical = Dimens.sectionSpacing()),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing()),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Components",
                    style = AppTypography.semiBoldStyle28Alt
                )
                Text(
                    text = "Drop down",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // clickable is true, so the dropdown takes taps and sends them to
                // onDropdownChange.
                CustomDropDown(text = "Dropdown", clickable = true, onClick = ::onDropdownChange)
                Text(
                    text = "List Box",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                CustomListBox(text = "Item Name", onClick = ::onListBoxItemClick)
                Text(
                    text = "Custom Tab",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // Each toggle has weight(1f) and the row adds no spacing, so they split the row's
                // width equally. For example, a 360 dp row gives each toggle 180 dp.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // The two toggles are identical except for checked, so the unchecked and
                    // checked looks appear next to each other. No change callback is passed.
                    CustomToggle(
                        modifier = Modifier.weight(1f),
                        text = "Toggle",
                        checked = false,
                        shape = ToggleShape.CIRCLE,
                        size = ToggleSize.LARGE,
                        startIcon = ToggleStyle(R.drawable.ic_toggle, R.color.toggle_tint)
                    )
                    CustomToggle(
                        modifier = Modifier.weight(1f),
                        text = "Toggle",
                        checked = true,
                        shape = ToggleShape.CIRCLE,
                        size = ToggleSize.LARGE,
                        startIcon = ToggleStyle(R.drawable.ic_toggle, R.color.toggle_tint)
                    )
                }
                Text(
                    text = "Custom Server Drop Down",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // enabled is false, so this item shows the disabled look, even though
                // onServerSelect is still supplied.
                serversDropDown(testIds = TestIdPack(), text = "Name Country", description = "Some description", flagResName = "flag_ge", checked = false, onClick = ::onServerSelect, enabled = false)
                Text(
                    text = "Custom Server",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // Receives the flag both as a resource name string and as a drawable ID. The end
                // icon comes from ServerEndIconState, built from a drawable and a tint resource.
                CustomServerItem(testIds = TestIdPack(), text = "Name Country", flagResName = "flag_ge", serverIcon = ServerEndIconState("", R.drawable.ic_sample, R.color.server_state_tint), flagImageRes = R.drawable.ic_server, onClick = ::onServerItemClick, isChecked = false)
                Text(
                    text = "Custom Market Button",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // The market name and icon are passed in directly, and taps go to
                // onMarketButtonClick.
                CustomMarketButton(textValue = "Market Name", iconResId = R.drawable.ic_sample, onClick = ::onMarketButtonClick)
                Text(
                    text = "Custom Menu Button",
                    style = AppTypography.semiBoldStyle20Alt2
                )
                // menuButton is the imported CustomMenuButton. fillMaxWidth makes it span the
                // card, and its leading icon pairs a drawable with a tint resource.
                menuButton(text = "Custom Menu Button", leadingIcon = CustomMenuButtonIcon(R.drawable.ic_menu, R.color.menu_icon_tint), onClick = ::onMenuButtonClick, modifier = Modifier.fillMaxWidth())
            }
        }
    }
    /**
     * The handlers from here to the end of the object are bound to the components above by
     * function reference. Each one's signature must match the callback type of the parameter it
     * fills: no parameters for clicks, one String for text changes. Their bodies are empty, so
     * interacting with a component leaves the screen unchanged.
     */
    private fun onSocialButtonClick() {

    }

    private fun onTextButtonClick() {}
    /**
     * Takes the new text from the Success-status field. That field's value is a literal, so it
     * keeps showing "Filled State".
     */
    private fun onFilledTextChanged(s: String) {}
    /**
     * Takes the new text from the Error-status field. Its displayed value stays "Error State".
     */
    private fun onErrorTextChanged(s: String) {}
    private fun onGreenButtonClick() {}
    private fun onRedButtonClick() {
    }

    private fun onGreyButtonClick() {
    }

    private fun onWhiteButtonClick() {
    }

    private fun onGreenStrokeButtonClick() {
    }

    private fun onRedStrokeButtonClick() {
    }

    private fun onDropdownChange() {

    }

    private fun onListBoxItemClick() {
    }

    /**
     * Wired to the disabled servers dropdown.
     */
    private fun onServerSelect() {

    }

    private fun onServerItemClick() {}

    private fun onMarketButtonClick() {

    }

    private fun onMenuButtonClick() {}
    /**
     * Used as the checkbox's onCheckedChange. Because it takes no parameters, the new checked
     * value is not delivered here.
     */
    private fun onSwitchChange() {
    }

    /**
     * Used as the radio button's onCheckedChange, with the same zero-parameter signature as
     * onSwitchChange.
     */
    private fun onRadioChange() {

    }

    /**
     * Takes the new text from the Idle-status field, whose displayed value stays the literal
     * "Default state".
     */
    private fun onDefaultTextChanged(s: String) {

    }
}
