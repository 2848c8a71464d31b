/*
 * Models the stages of one update check: Idle, Checking, and then UpdateAvailable with the
 * server's version info, NoUpdate or Error.
 */
package com.ixvino.ramsarpowerappcompose.viewmodel

import com.ixvino.ramsarpowerappcompose.data.remote.dto.AppVersionInfo

// حالت های مربوط به چک کردن آپدیت
sealed class UpdateCheckState {
    object Idle : UpdateCheckState()
    object Checking : UpdateCheckState()
    data class UpdateAvailable(val appVersionInfo: AppVersionInfo) : UpdateCheckState()
    object NoUpdate : UpdateCheckState()
    data class Error(val message: String) : UpdateCheckState()
}
