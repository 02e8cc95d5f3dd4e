/*
 * Stand-in for the rate-me dialog library (com.androidsx.rateme), which no registry serves: a
 * small dialog asking the user to rate the app. Rate opens the store page of the package,
 * Feedback (when enabled) an e-mail to the given address, and Not now closes it.
 */
package com.androidsx.rateme

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

class RateMeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        fun text(words: String, color: Int, textColor: Int) = TextView(activity).apply {
            text = words
            setBackgroundColor(color)
            setTextColor(textColor)
            setPadding(48, 48, 48, 48)
        }
        val builder = AlertDialog.Builder(activity)
            .setCustomTitle(text("Rate ${args.getString(APP_NAME).orEmpty().ifEmpty { "this app" }}", args.getInt(HEADER_COLOR), Color.WHITE))
            .setView(text("If you enjoy the app, please rate it.", args.getInt(BODY_COLOR), Color.BLACK))
            .setPositiveButton("Rate") { _, _ ->
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${args.getString(PACKAGE)}")))
            }
            .setNegativeButton("Not now", null)
        args.getString(EMAIL)?.let { email ->
            builder.setNeutralButton("Feedback") { _, _ ->
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
            }
        }
        return builder.create().apply {
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).apply {
                    setBackgroundColor(args.getInt(RATE_COLOR))
                    setTextColor(Color.WHITE)
                }
            }
        }
    }

    class Builder(packageName: String, appName: String) {
        private val args = Bundle().apply {
            putString(PACKAGE, packageName)
            putString(APP_NAME, appName)
        }

        fun setHeaderBackgroundColor(color: Int) = apply { args.putInt(HEADER_COLOR, color) }
        fun setBodyBackgroundColor(color: Int) = apply { args.putInt(BODY_COLOR, color) }
        fun enableFeedbackByEmail(email: String) = apply { args.putString(EMAIL, email) }
        fun setRateButtonBackgroundColor(color: Int) = apply { args.putInt(RATE_COLOR, color) }
        fun build() = RateMeDialog().apply { arguments = args }
    }

    private companion object {
        const val PACKAGE = "package"
        const val APP_NAME = "appName"
        const val EMAIL = "email"
        const val HEADER_COLOR = "headerColor"
        const val BODY_COLOR = "bodyColor"
        const val RATE_COLOR = "rateColor"
    }
}
