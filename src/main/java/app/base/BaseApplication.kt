package app.base

import android.app.Application

/**
 * The Application class that the app's own extends.
 */
open class BaseApplication : Application()
