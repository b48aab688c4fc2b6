package app.project

import androidx.fragment.app.Fragment

/**
 * The base of the arena's pages.
 */
abstract class BaseFragment : Fragment()
