/*
 * Validates a phone number, sends it to the remote register endpoint and exposes the outcome as a
 * LoginUiState stream for the UI to collect. registerOrLoginUser checks the format first, then
 * launches a coroutine in viewModelScope that moves the state through Loading to Success or Error,
 * saving the returned user id in SharedPreferencesManager on success. resetLoginState returns the
 * state to Idle so a screen can clear a finished result.
 */
package com.ixvino.ramsarpowerappcompose.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager
import com.ixvino.ramsarpowerappcompose.data.remote.di.RetrofitInstance
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    /**
     * Only this class writes the mutable flow, and the UI reads the read-only view below, which
     * starts at Idle.
     */
    private val _loginUiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val loginUiState: StateFlow<LoginUiState> = _loginUiState.asStateFlow()

    fun registerOrLoginUser(phoneNumber: String) {
        // For example, "09123456789" has 11 characters and passes, while "08123456789" fails; a
        // failure sets Error at once, without Loading or any request.
        if (phoneNumber.length != 11 || !phoneNumber.startsWith("09")) {
            _loginUiState.value = LoginUiState.Error("شماره موبایل باید ۱۱ رقمی و با 09 شروع شود.")
            return
        }
        viewModelScope.launch {
            _loginUiState.value = LoginUiState.Loading
            try {
                val response = RetrofitInstance.api.registerUser(phoneNumber)
                if (response.isSuccessful) {
                    val body = response.body()
                    // Success needs both the success status and data, so a 2xx reply with any
                    // other status shows the server message or a fixed fallback.
                    if (body?.status == "success" && body.data != null) {
                        val userId = body.data.userId
                        val isNewUser = body.data.isNewUser
                        SharedPreferencesManager.saveUserId(userId)
                        _loginUiState.value = LoginUiState.Success(userId, isNewUser)
                    } else {
                        val serverMessage = body?.message ?: "خطای ناشناخته از سرور در ثبت نام"
                        _loginUiState.value = LoginUiState.Error(serverMessage)
                    }
                } else {
                    _loginUiState.value = LoginUiState.Error("خطا در ارتباط با سرور: ${response.code()}")
                }
            } catch (e: IOException) {
                _loginUiState.value = LoginUiState.Error("خطای شبکه. لطفاً اتصال اینترنت را بررسی کنید.")
                e.printStackTrace()
            } catch (e: Exception) {
                _loginUiState.value = LoginUiState.Error("خطای غیرمنتظره: ${e.localizedMessage}")
                e.printStackTrace()
            }
        }
    }

    fun resetLoginState() {
        _loginUiState.value = LoginUiState.Idle
    }
}
