package projectrename

import app.data.ProjectRepository
import app.model.Project
import com.daftmobile.Skribots.v2.R
import io.reactivex.Completable
import rename.DeviceProvider
import validation.CompositeValidator
import validation.LengthValidator
import validation.WhitespaceValidator

/** Renames a stored project; a name needs 1 to 25 bytes and a character other than a space. */
class ProjectDeviceProvider(private val project: Project, private val repository: ProjectRepository) :
    DeviceProvider(CompositeValidator(LengthValidator(IntRange(1, 25)), WhitespaceValidator()), project.name) {

    override fun getTitle() = R.string.project_tile_rename

    override fun rename(newName: String): Completable =
        repository.saveProjectAndUpdateDate(project.copy(name = newName))
}
