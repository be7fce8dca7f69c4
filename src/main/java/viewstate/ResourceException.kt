package viewstate

import androidx.annotation.StringRes

/** An error whose text is the string resource [resId]; the base screen shows it in the snack. */
class ResourceException(@StringRes val resId: Int) : Exception()
