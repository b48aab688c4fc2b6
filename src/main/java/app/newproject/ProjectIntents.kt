package app.newproject

import android.content.Intent
import android.os.Bundle
import app.model.Project
import app.support.ProjectParcel

object ProjectIntents {

	/**
	 * getProject must read the same "project" key.
	 */
	fun putProject(intent: Intent, project: Project): Intent = intent.putExtras(Bundle(1).apply {
		putParcelable(
			"project",
			ProjectParcel.from(project)
		)
	})

	/**
	 * Null when the intent has no extras or no project entry.
	 */
	fun getProject(intent: Intent): Project? = intent.extras?.getParcelable<ProjectParcel>("project")?.project
}
