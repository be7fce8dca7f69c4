package activity

import androidx.appcompat.app.AppCompatActivity

/** The activity full-screen ads are shown on: the last resumed one, if any. */
interface ActivityProvider {
    fun current(): AppCompatActivity?
}
