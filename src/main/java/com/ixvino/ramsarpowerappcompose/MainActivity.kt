/*
 * Hosts the whole app in one Compose activity: inside MaterialTheme it creates a navigation
 * controller and hands it to AppNavigationHost.
 */
package com.ixvino.ramsarpowerappcompose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.navigation.compose.rememberNavController
import com.ixvino.ramsarpowerappcompose.ui.navigation.AppNavigationHost

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // remember keeps this same controller across recompositions, so the back stack is
                // not lost on redraw.
                val navController = rememberNavController()
                AppNavigationHost(navController = navController)
            }
        }
    }
}
