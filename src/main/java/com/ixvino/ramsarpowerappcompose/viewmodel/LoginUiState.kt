/*
 * Login screen states: idle, in progress, signed in with user id and new-user flag, or failed with
 * a message.
 */
package com.ixvino.ramsarpowerappcompose.viewmodel

sealed class LoginUiState {
    object Idle : LoginUiState()
    object Loading : LoginUiState()
    data class Success(val userId: String, val isNewUser: Boolean) : LoginUiState()
    data class Error(val message: String) : LoginUiState()
}
