/*
 * Stores projects and robots in two SQLite tables and converts rows to and from ProjectDao and
 * RobotRecord. The cursor readers look up columns by name, and the ContentValues builders leave
 * out id so one builder serves both insert and update. Program and irq text are kept as UTF-8
 * blobs, and user variables are joined with a separator into one text column. The schema is at
 * version 8, and upgrading from version 7 or earlier adds the configString and user_variables
 * columns. Reads close their cursor before returning, and deletes throw when no row matched.
 */
package app.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlin.text.Charsets
import java.util.NoSuchElementException

class ProjectDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "garvenia.db",  null, 8)  {

    /**
     * Columns are added with defaults so rows written under the older schema still read back with
     * non-null values.
     */
    private fun addProjectColumns(db : SQLiteDatabase) {
        System.err.println("DATA BASE UPGRADE!")
        // Existing rows get this default text exactly as written here.
        db.execSQL("ALTER TABLE projects ADD configString text DEFAULT 'defalut_config'")
        db.execSQL("ALTER TABLE projects ADD user_variables text DEFAULT ''")
    }

    /**
     * Range lint is suppressed because getColumnIndex can return -1. Every lookup except
     * user_variables expects its column to exist in the select * result.
     */
    @SuppressLint("Range")
    private fun cursorToProject(cursor: Cursor): ProjectDao {
        val id = cursor.getString(cursor.getColumnIndex("id"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val lastModified = cursor.getString(cursor.getColumnIndex("last_modified"))
        // Must match the Charsets.UTF_8 used in projectToValues so a stored program reads back unchanged.
        val program = cursor.getBlob(cursor.getColumnIndex("program")).toString(Charsets.UTF_8)
        // Decoded the same way as program, matching the UTF-8 encoding in projectToValues.
        val irq = cursor.getBlob(cursor.getColumnIndex("irq")).toString(Charsets.UTF_8)
        val robotId = cursor.getString(cursor.getColumnIndex("robotId"))
        val projectType = cursor.getString(cursor.getColumnIndex("projectType"))
        val robotType = cursor.getString(cursor.getColumnIndex("robotType"))
        val configString = cursor.getString(cursor.getColumnIndex("configString"))
        // A missing user_variables column gives an empty array. A stored empty string also ends up
        // as an empty array through splitStrings.
        val splitVars = if(cursor.getColumnIndex("user_variables") != -1) splitStrings(cursor.getString(cursor.getColumnIndex("user_variables"))) else arrayOf()
        return ProjectDao(id, name, lastModified, program, irq, robotId, projectType, robotType, configString, splitVars)
    }

    /**
     * id is left out so updateProject can match on it in the WHERE clause while insertProject adds
     * it separately.
     */
    private fun projectToValues(projectDao: ProjectDao): ContentValues {
        return ContentValues().also {
            it.put("name", projectDao.name)
            it.put("last_modified", projectDao.lastModified)
            it.put("robotId", projectDao.robotId)
            it.put("program", projectDao.serializedProgram.toByteArray(Charsets.UTF_8))
            it.put("irq", projectDao.serializedIrq.toByteArray(Charsets.UTF_8))
            it.put("projectType", projectDao.projectType)
            it.put("robotType", projectDao.robotType)
            it.put("configString", projectDao.configString)
            // user_variables must be non-null here, because joinStrings dereferences it with !!.
            it.put("user_variables", joinStrings(projectDao.user_variables))
        }
    }

    /**
     * Mirrors cursorToProject for the robots table, reading every column as a string by name.
     */
    @SuppressLint("Range")
    private fun cursorToRobot(cursor: Cursor): RobotRecord {
        val id = cursor.getString(cursor.getColumnIndex("id"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val sensors = cursor.getString(cursor.getColumnIndex("sensors"))
        val presenters = cursor.getString(cursor.getColumnIndex("presenters"))
        val buttons = cursor.getString(cursor.getColumnIndex("buttons"))
        val deviceName = cursor.getString(cursor.getColumnIndex("deviceName"))
        val deviceAddress = cursor.getString(cursor.getColumnIndex("deviceAddress"))
        val deviceType = cursor.getString(cursor.getColumnIndex("deviceType"))
        return RobotRecord(id, name, sensors, presenters, buttons, deviceName, deviceAddress, deviceType)
    }

    /**
     * As with projects, id is excluded and added only by insertRobot.
     */
    private fun robotToValues(robotDao: RobotRecord): ContentValues {
        return ContentValues().also {
            it.put("name", robotDao.name)
            it.put("sensors", robotDao.sensors)
            it.put("presenters", robotDao.presenters)
            it.put("buttons", robotDao.buttons)
            it.put("deviceName", robotDao.deviceName)
            it.put("deviceAddress", robotDao.deviceAddress)
            it.put("deviceType", robotDao.deviceType)
        }
    }

    /**
     * A robot id with no matching row changes nothing and raises no error, unlike deleteRobot.
     */
    fun updateRobot(robotDao: RobotRecord) {
        writableDatabase.update("robots", robotToValues(robotDao), "id = ?", arrayOf(robotDao.id))
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Fresh installs get configString and user_variables directly, so onUpgrade is needed only
        // for older files.
        db.execSQL("create table projects(id text primary key,name text,last_modified text,robotId text,projectType text,robotType text,program blob,irq blob,configString text,user_variables text)")
        db.execSQL("create table robots(id text primary key,name text,sensors text,presenters text,buttons text,deviceName text,deviceAddress text,deviceType text)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only databases at version 7 or below get the new columns. For example, going from 7 to 8
        // runs addProjectColumns once, while a database already at 8 is left alone.
        if(oldVersion <= 7) addProjectColumns(db)
    }

    /**
     * A variable name that itself contains this separator would come back as two names after a
     * save and reload.
     */
    private var columnSeparator = "__,__"
    /**
     * Example: ["a","b","c"] becomes "a__,__b__,__c", and an empty array becomes "". The separator
     * goes only between items, never after the last one.
     */
    fun joinStrings(array : Array<String>?) : String {
        var istringJoin = ""
        for (i in array!!.indices) {
            istringJoin += array[i]
            if (i < array.size-1) istringJoin += columnSeparator
        }
        return istringJoin
    }

    /**
     * Example: "a__,__b" gives ["a","b"].
     */
    fun splitStrings(str : String) : Array<String> {
        var split = str.split(columnSeparator)
        // An empty stored string means no variables
        if(split.size == 1 && split.first() == "") split = emptyList()
        return split.toTypedArray()
    }

    /**
     * Uses the first matching row and returns null when the id is absent. The cursor is closed on
     * both paths.
     */
    fun getProject(id: String): ProjectDao? {
        val query = "select * from projects where id = ?"
        val cursor = readableDatabase.rawQuery(query, arrayOf(id))
        val project = if (cursor.moveToFirst()) cursorToProject(cursor) else null
        cursor.close()
        return project
    }

    /**
     * Unlike getProject, a missing id throws NoSuchElementException, and the cursor is closed
     * before the throw.
     */
    fun getRobot(id: String) : RobotRecord {
        val query = "select * from robots where id = ?"
        val cursor = readableDatabase.rawQuery(query, arrayOf(id))
        if(!cursor.moveToFirst()) { cursor.close(); throw NoSuchElementException("Robot with id: $id does not exist") }
        val robot = cursorToRobot(cursor)
        cursor.close()
        return robot
    }

    fun getAllProjects(): List<ProjectDao> {
        val query = "select * from projects"
        val cursor = readableDatabase.rawQuery(query, null)
        val list = mutableListOf<ProjectDao>()
        // moveToNext starts before the first row, so every row is visited. An empty table yields
        // an empty list.
        while (cursor.moveToNext()) list.add(cursorToProject(cursor))
        cursor.close()
        return list
    }

    /**
     * SQLiteDatabase.insert reports failure, such as a duplicate primary key, only through its
     * return value of -1. In that case the existing row stays as it was.
     */
    fun insertProject(projectDao: ProjectDao) {
        val value = projectToValues(projectDao)
        value.put("id", projectDao.id)
        writableDatabase.insert("projects", null, value)
    }
    fun insertRobot(robotDao: RobotRecord) {
        val value = robotToValues(robotDao)
        value.put("id", robotDao.id)
        writableDatabase.insert("robots", null, value)
    }

    /**
     * Overwrites every column except id with the DAO's current values.
     */
    fun updateProject(projectDao: ProjectDao) {
        writableDatabase.apply {
            update("projects", projectToValues(projectDao), "id = ?", arrayOf(projectDao.id))
        }
    }

    /**
     * Throws NoSuchElementException when no project has this id.
     */
    fun deleteProject(projectDao: ProjectDao) {
        writableDatabase.apply {
            val removedRows = delete("projects", "id = ?", arrayOf(projectDao.id))
            if (removedRows == 0) throw NoSuchElementException("No item was removed")
        }
    }

    /**
     * Same rule as deleteProject, applied to the robots table.
     */
    fun deleteRobot(robotDao: RobotRecord) {
        writableDatabase.apply {
            val removedRows = delete("robots", "id = ?", arrayOf(robotDao.id))
            if (removedRows == 0) throw NoSuchElementException("No item was removed")
        }
    }

    companion object
}
