package com.teltavel.freshmod.gaz

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.teltavel.freshmod.gaz.fragment.SplashFragment

/**
 * The launcher: it opens on SplashFragment, and showFragment swaps the fragment on screen.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment that was on screen.
        if (savedInstanceState == null) showFragment(SplashFragment())
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }
}
