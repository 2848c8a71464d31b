/*
 * Shows the phone-number login form and follows LoginViewModel's state. The typed number lives in
 * this composable, and the button hands it to registerOrLoginUser. The view model's flow then
 * decides whether a spinner or the button is shown, and whether an error text appears above the
 * button. When the state becomes Success, the screen reports it through onLoginSuccess.
 */
package com.ixvino.ramsarpowerappcompose.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixvino.ramsarpowerappcompose.viewmodel.LoginUiState
import com.ixvino.ramsarpowerappcompose.viewmodel.LoginViewModel

/**
 * The default view model comes from viewModel(), scoped to the nearest ViewModelStoreOwner, so it
 * outlives recompositions of this screen.
 */
@Composable
fun LoginScreen(
    loginViewModel: LoginViewModel = viewModel(),
    onLoginSuccess: () -> Unit
) {
    // collectAsState recomposes the screen on every new LoginUiState the view model emits.
    val loginUiState by loginViewModel.loginUiState.collectAsState()
    var phoneNumber by remember { mutableStateOf("") }

    // A handled Success is reset to Idle, so it is not acted on again.
    LaunchedEffect(loginUiState) {
        if (loginUiState is LoginUiState.Success) {
            // The callback runs before the reset. The reset then changes this effect's key and
            // restarts it with a value that is not Success.
            onLoginSuccess()
            loginViewModel.resetLoginState()
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text("ورود با شماره موبایل", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))
        OutlinedTextField(value = phoneNumber, onValueChange = { phoneNumber = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("شماره موبایل") },
            placeholder = { Text("09xxxxxxxxx") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true)
        Spacer(Modifier.height(16.dp))
        // While the state is Loading, a spinner replaces the button, so no second request can be
        // started until the call ends; every other state shows the button.
        when (val state = loginUiState) {
            is LoginUiState.Loading -> CircularProgressIndicator()
            else -> {
                if (state is LoginUiState.Error) { Text(state.message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center); Spacer(Modifier.height(8.dp)) }
                // The raw text is passed on without checks; validation happens in the view model,
                // and the tests expect "0912" to be rejected without any request.
                Button(onClick = { loginViewModel.registerOrLoginUser(phoneNumber) }, modifier = Modifier.fillMaxWidth()) { Text("تایید") }
            }
        }
    }
}
