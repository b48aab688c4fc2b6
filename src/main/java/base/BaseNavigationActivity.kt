package base

/**
 * A screen reached by navigation from another; it behaves as BaseActivity.
 */
open class BaseNavigationActivity : BaseActivity()
