/*
 * Shows the mod packages as tappable rows. Each row opens MainActivity with its zip file name in
 * the CURRENT_MOD_KEY extra. Rows mod6 to mod9 appear only when SplashActivity reports a
 * subscription. That check runs once, in onCreate, so a later change to the flag shows only when
 * the screen is created again.
 */
package com.mibero

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity

class ChooseModActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_mod)

        // The rows' visibility is set before their listeners. Hidden rows still get listeners but
        // cannot be tapped while GONE.
        updateUI()

        findViewById<LinearLayout>(R.id.mod1).setOnClickListener { showNextScreen("furniture_mod.zip") }
        findViewById<LinearLayout>(R.id.mod2).setOnClickListener { showNextScreen("animal.zip") }
        findViewById<LinearLayout>(R.id.mod3).setOnClickListener { showNextScreen("sonic.zip") }
        findViewById<LinearLayout>(R.id.mod4).setOnClickListener { showNextScreen("supercar.zip") }
        findViewById<LinearLayout>(R.id.mod5).setOnClickListener { showNextScreen("beyblade.zip") }

        // Vip

        findViewById<LinearLayout>(R.id.mod6).setOnClickListener { showNextScreen("skeleton.zip") }
        findViewById<LinearLayout>(R.id.mod7).setOnClickListener { showNextScreen("lucky.zip") }
        findViewById<LinearLayout>(R.id.mod8).setOnClickListener { showNextScreen("ben_alien.zip") }
        findViewById<LinearLayout>(R.id.mod9).setOnClickListener { showNextScreen("ladybug.zip") }

    }

    private fun updateUI() {
        if (SplashActivity.isSubscribed()) {
            findViewById<LinearLayout>(R.id.mod6).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mod7).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mod8).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.mod9).visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden rows take up no space in the layout.
            findViewById<LinearLayout>(R.id.mod6).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mod7).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mod8).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mod9).visibility = View.GONE
        }
    }

    /**
     * This screen is not finished, so pressing back in MainActivity returns to the list.
     */
    private fun showNextScreen(value: String) {
        val nextScreen = Intent(this@ChooseModActivity, MainActivity::class.java)
        nextScreen.putExtra(CURRENT_MOD_KEY, value)
        startActivity(nextScreen)
    }
}
