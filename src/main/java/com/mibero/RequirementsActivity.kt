/*
 * Shows a mod's requirements: the back arrow goes back, and the next button opens the download
 * screen, handing on the mod name from this screen's own intent.
 */
package com.mibero

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity

class RequirementsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requirements)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            val next = Intent(this, DownloadModActivity::class.java)
            // With no mod in the intent, null is passed on.
            next.putExtra(CURRENT_MOD_KEY, intent.getStringExtra(CURRENT_MOD_KEY))
            startActivity(next)
        }
    }
}
