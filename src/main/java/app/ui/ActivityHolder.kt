/*
 * Holds an AppCompatActivity behind ActivityBinding and adds no members of its own.
 */
package app.ui

import androidx.appcompat.app.AppCompatActivity
import app.binding.ActivityBinding

@Suppress("unused")
class ActivityHolder(
    private val activity: AppCompatActivity
): ActivityBinding
