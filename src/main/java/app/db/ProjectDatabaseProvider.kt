/*
 * Gives ContextProvider a factory that builds a ProjectDatabaseHelper from a Context.
 */
package app.db

import app.support.ContextProvider

object ProjectDatabaseProvider : ContextProvider<ProjectDatabaseHelper>({ ProjectDatabaseHelper(it) })
