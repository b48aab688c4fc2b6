/*
 * Initializes process-wide services once the application starts, in this order: BLE client and
 * project database, crash reporting and support, then shared app services. Errors caught by the
 * global error hook are finally sent to the crash reporter.
 */
package com.garvenia.robots

import app.base.BaseApplication
import app.ble.RxBleClientProvider
import app.core.AppServices
import app.crash.CrashReporter
import app.db.ProjectDatabaseProvider
import app.errors.ErrorHooks
import app.support.SupportInitializer

class GarveniaApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()

        RxBleClientProvider.init(this)
        ProjectDatabaseProvider.init(this)

        CrashReporter.init(this)
        SupportInitializer.init(this)

        AppServices.init(this)

        // Errors caught by the global error hook go to the crash reporter
        val crashReporter = CrashReporter.getInstance()
        ErrorHooks.setErrorHandler { crashReporter.report(it) }
    }
}
