/*
 * Shows the logo and app name centered for a fixed time, then calls onSplashFinished; the caller
 * decides what comes next.
 */
package com.ixvino.ramsarpowerappcompose.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvino.ramsarpowerappcompose.R
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(onSplashFinished: () -> Unit) {
    // Runs once when the splash enters composition.
    LaunchedEffect(Unit) {
        // In the tests this delay follows the compose main clock: StartAndLoginTest holds the
        // splash on screen by turning off autoAdvance, and the splash ends once the clock passes
        // 2000 ms.
        delay(2000)
        onSplashFinished()
    }

    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(R.drawable.ic_splash_logo), contentDescription = "لوگو", modifier = Modifier.size(128.dp))
        Spacer(Modifier.height(16.dp))
        // The tests expect this name to read "برق رامسر" and find the image by its "لوگو"
        // description.
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
    }
}
