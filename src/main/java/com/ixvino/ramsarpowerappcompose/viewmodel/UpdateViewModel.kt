/*
 * Asks the server for the latest app version, compares it with the installed version code and
 * publishes progress and result as UpdateCheckState. checkForUpdates runs in viewModelScope, sets
 * Checking, and ends in UpdateAvailable, NoUpdate or Error. getCurrentAppVersionCode reads the
 * installed code through PackageManager, using the call that suits the device's SDK level.
 * resetUpdateState returns to Idle so the check can run and be shown again.
 */
package com.ixvino.ramsarpowerappcompose.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvino.ramsarpowerappcompose.data.remote.di.RetrofitInstance
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel : ViewModel() {

    private val _updateState = MutableStateFlow<UpdateCheckState>(UpdateCheckState.Idle)
    val updateState: StateFlow<UpdateCheckState> = _updateState.asStateFlow()

    fun checkForUpdates(context: Context) { // Context برای گرفتن versionCode فعلی مورد نیاز است
        viewModelScope.launch {
            _updateState.value = UpdateCheckState.Checking
            try {
                val response = RetrofitInstance.api.checkForUpdate()
                if (response.isSuccessful) {
                    val baseResponse = response.body()
                    // A 2xx reply whose body lacks the success status or data ends as NoUpdate
                    // rather than Error, and the server message is only printed.
                    if (baseResponse?.status == "success" && baseResponse.data != null) {
                        val serverAppVersionInfo = baseResponse.data
                        val currentAppVersionCode = getCurrentAppVersionCode(context)

                        // The server code must be strictly greater: server 13 against installed 12
                        // gives UpdateAvailable, but 12 against 12 gives NoUpdate. If the
                        // installed code could not be read it is 0, so any positive server code
                        // reports an update.
                        if (serverAppVersionInfo.versionCode > currentAppVersionCode) {
                            _updateState.value = UpdateCheckState.UpdateAvailable(serverAppVersionInfo)
                        } else {
                            _updateState.value = UpdateCheckState.NoUpdate
                        }
                    } else {
                        _updateState.value = UpdateCheckState.NoUpdate
                        println("UpdateVM: No update info or server error: ${baseResponse?.message}")
                    }
                } else {
                    _updateState.value = UpdateCheckState.Error("خطا در ارتباط با سرور آپدیت: ${response.code()}")
                }
            } catch (e: IOException) {
                _updateState.value = UpdateCheckState.Error("خطای شبکه هنگام بررسی آپدیت.")
                e.printStackTrace()
            } catch (e: Exception) {
                _updateState.value = UpdateCheckState.Error("خطای ناشناخته هنگام بررسی آپدیت: ${e.localizedMessage}")
                e.printStackTrace()
            }
        }
    }

    private fun getCurrentAppVersionCode(context: Context): Long {
        return try {
            // The PackageInfoFlags overload exists from API 33, and older devices use the form
            // that takes int flags.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            // longVersionCode exists from API 28. Before that, the int versionCode is widened to
            // Long so both branches return the same type for the comparison.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L // مقدار پیش فرض در صورت خطا
        }
    }

    fun resetUpdateState() {
        _updateState.value = UpdateCheckState.Idle
    }
}
