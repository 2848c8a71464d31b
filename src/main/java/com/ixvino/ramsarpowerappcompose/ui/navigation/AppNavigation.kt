/*
 * Builds the app's root navigation graph and shows an update prompt above it. AppNavigationHost
 * collects the update view model's state, and when that state reports an available update it shows
 * UpdateDialog. The dialog's link buttons open the chosen URL through an ACTION_VIEW intent. The
 * splash route starts the update check, then replaces itself with home or login depending on the
 * stored login flag, and a successful login replaces itself with home. For a forced update,
 * neither the dialog nor the host ever resets or hides the prompt, so it stays on screen.
 */
package com.ixvino.ramsarpowerappcompose.ui.navigation

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import com.ixvino.ramsarpowerappcompose.data.remote.dto.AppVersionInfo
import com.ixvino.ramsarpowerappcompose.ui.screens.HomeScreen
import com.ixvino.ramsarpowerappcompose.ui.screens.LoginScreen
import com.ixvino.ramsarpowerappcompose.ui.screens.SplashScreen
import com.ixvino.ramsarpowerappcompose.viewmodel.UpdateCheckState
import com.ixvino.ramsarpowerappcompose.viewmodel.UpdateViewModel

@Composable
fun AppNavigationHost(
    navController: NavHostController,
    updateViewModel: UpdateViewModel = viewModel()
) {
    val context = LocalContext.current
    // collectAsState recomposes the host on every emission, so the dialog enters or leaves
    // composition as the view model's state changes.
    val updateState by updateViewModel.updateState.collectAsState()

    // Centralized update dialog handling
    when (val currentUpdateState = updateState) {
        is UpdateCheckState.UpdateAvailable -> {
            // For a non-forced update the prompt is hidden twice over: by the dialog's own
            // showDialog flag and by resetUpdateState, which moves the state out of
            // UpdateAvailable. For a forced update neither happens.
            UpdateDialog(
                appVersionInfo = currentUpdateState.appVersionInfo,
                onDismiss = {
                    if (!currentUpdateState.appVersionInfo.isForceUpdate) {
                        // The dialog only calls onDismiss when the update is not forced, so this
                        // check is a second guard rather than the only one.
                        updateViewModel.resetUpdateState()
                    }
                },
                onUpdateClick = { updateLink ->
                    try {
                        // Uri.parse does not validate the link. If no installed app can handle it,
                        // startActivity throws, and the catch below logs the failure instead of
                        // crashing.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateLink))
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        println("AppNav: Error opening update link: $updateLink, ${e.message}")
                    }
                    if (!currentUpdateState.appVersionInfo.isForceUpdate) {
                        // The state is reset even when opening the link failed, so a non-forced
                        // prompt closes either way.
                        updateViewModel.resetUpdateState()
                    }
                }
            )
        }
        is UpdateCheckState.Error -> {
            // Errors are only logged. No dialog is shown and navigation carries on unchanged.
            println("AppNav: Update check error: ${currentUpdateState.message}")
        }
        else -> {
            // No dialog for other states
        }
    }

    NavHost(navController = navController, startDestination = "splash") {
        composable("splash") {
            // checkForUpdates gets the application context rather than the activity. Navigation
            // follows straight after the call without waiting for a result here, so the dialog can
            // appear over whichever screen is current when the state changes.
            SplashScreen(
                onSplashFinished = {
                    val appContext = context.applicationContext
                    updateViewModel.checkForUpdates(appContext)

                    val nextRoute = if (SharedPreferencesManager.isLoggedIn()) {
                        "home"
                    } else {
                        "login"
                    }
                    navController.navigate(nextRoute) {
                        // Removing splash itself from the back stack means Back from home or login
                        // does not replay the splash.
                        popUpTo("splash") { inclusive = true }
                        launchSingleTop = true
                    }
                }
            )
        }
        composable("home") {
            HomeScreen(
                onNavigateToLogin = {
                    navController.navigate("login") {
                        // Home is not popped, so it stays beneath login. When login then succeeds,
                        // popping login leaves home on top, and launchSingleTop reuses it instead
                        // of stacking a second copy.
                        launchSingleTop = true
                    }
                },
                onNavigateToRegionDetails = { regionId ->
                    println("AppNav: Navigate to Region Details for ID: $regionId")
                }
            )
        }
        composable("login") {
            LoginScreen(
                onLoginSuccess = {
                    navController.navigate("home") {
                        // Removes login from the back stack, so Back from home does not return to
                        // login.
                        popUpTo("login") { inclusive = true }
                        // launchSingleTop stops repeated success callbacks from pushing duplicate
                        // home entries.
                        launchSingleTop = true
                    }
                }
            )
        }
    }
}

@Composable
fun UpdateDialog(
    appVersionInfo: AppVersionInfo,
    onDismiss: () -> Unit,
    onUpdateClick: (String) -> Unit
) {
    // The flag is remembered only while this dialog stays in composition. It starts as true each
    // time the dialog is composed afresh.
    var showDialog by remember { mutableStateOf(true) }

    if (showDialog) {
        // For a forced update, back press and outside taps are turned off through
        // DialogProperties, and onDismissRequest ignores any request. The dialog can then only
        // close when its state changes from outside.
        AlertDialog(
            onDismissRequest = {
                if (!appVersionInfo.isForceUpdate) {
                    showDialog = false
                    onDismiss()
                }
            },
            confirmButton = {
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each store button appears only when its link is neither null nor empty. A
                    // link made only of spaces still produces a button.
                    if (!appVersionInfo.playStoreLink.isNullOrEmpty()) {
                        TextButton(
                            onClick = {
                                onUpdateClick(appVersionInfo.playStoreLink)
                                if (!appVersionInfo.isForceUpdate) showDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("گوگل پلی") }
                    }

                    if (!appVersionInfo.bazaarLink.isNullOrEmpty()) {
                        TextButton(
                            onClick = {
                                onUpdateClick(appVersionInfo.bazaarLink)
                                if (!appVersionInfo.isForceUpdate) showDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("کافه‌بازار") }
                    }

                    if (!appVersionInfo.myketLink.isNullOrEmpty()) {
                        TextButton(
                            onClick = {
                                onUpdateClick(appVersionInfo.myketLink)
                                if (!appVersionInfo.isForceUpdate) showDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("مایکت") }
                    }

                    if (!appVersionInfo.apkDirectLink.isNullOrEmpty()) {
                        TextButton(
                            onClick = {
                                onUpdateClick(appVersionInfo.apkDirectLink)
                                if (!appVersionInfo.isForceUpdate) showDialog = false
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("دریافت فایل APK") }
                    }

                    // This fallback button appears only when there are no links at all and the
                    // update is not forced. A forced update with no links shows no confirm
                    // buttons, only the title and message.
                    if (appVersionInfo.playStoreLink.isNullOrEmpty() &&
                        appVersionInfo.bazaarLink.isNullOrEmpty() &&
                        appVersionInfo.myketLink.isNullOrEmpty() &&
                        appVersionInfo.apkDirectLink.isNullOrEmpty() &&
                        !appVersionInfo.isForceUpdate) {
                        TextButton(
                            onClick = {
                                showDialog = false
                                onDismiss()
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) { Text("بعداً") }
                    }
                }
            },
            dismissButton = {
                if (!appVersionInfo.isForceUpdate) {
                    // The cancel button exists only for non-forced updates. Like the fallback
                    // button, it hides the dialog locally and then reports the dismissal to the
                    // host.
                    TextButton(
                        onClick = {
                            showDialog = false
                            onDismiss()
                        }
                    ) {
                        // The title and text below fall back to built-in strings when the server
                        // leaves updateTitle or updateMessage null.
                        Text("لغو")
                    }
                }
            },
            title = { Text(appVersionInfo.updateTitle ?: "نسخه جدید برنامه") },
            text = { Text(appVersionInfo.updateMessage ?: "تغییرات جدیدی در برنامه اعمال شده است. لطفاً به\u200cروزرسانی کنید.") },
            properties = DialogProperties(
                dismissOnBackPress = !appVersionInfo.isForceUpdate,
                dismissOnClickOutside = !appVersionInfo.isForceUpdate
            )
        )
    }
}
