/*
 * Sets up the preferences store when the process starts, before any activity can read it.
 */
package com.ixvino.ramsarpowerappcompose

import android.app.Application
import com.ixvino.ramsarpowerappcompose.data.local.SharedPreferencesManager

class RamsarPowerApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SharedPreferencesManager.init(this)
    }
}
