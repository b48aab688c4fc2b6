/*
 * Puts a project into an Intent's extras under "project" as a ParcelableProject, and reads it
 * back, giving null when the extras or the entry are missing.
 */
package app.newproject

import android.content.Intent
import android.os.Bundle
import app.model.Project
import app.support.ParcelableProject

object ProjectIntents {

	fun putProject(intent: Intent, project: Project): Intent = intent.putExtras(Bundle(1).apply {
		putParcelable(
			"project",
			ParcelableProject.create(project)
		)
	})

	fun getProject(intent: Intent): Project? = intent.extras?.getParcelable<ParcelableProject>("project")?.project
}
