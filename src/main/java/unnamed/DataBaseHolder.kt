package unnamed

import android.os.AsyncTask
import dralalio.launcher.savesystem.sql.DataBase

/**
 * Holds the database once set; every DAO getter throws until setDataBase has been called.
 */
class DataBaseHolder {
    private var dataBase: DataBase? = null

    fun setDataBase(dataBase: DataBase?) {
        // Passing null fails immediately instead of leaving the holder unset.
        if (dataBase == null) {
            throw RuntimeException()
        }
        this.dataBase = dataBase
    }

    fun close() {
        // Does nothing if no database has been set. Closes after the tasks already queued: closing
        // while DatabaseMigrationTask still opens the database deadlocks inside Room.
        val dataBase = dataBase ?: return
        AsyncTask.execute { dataBase.close() }
    }

    val appInfoDAO: AppEntityDao
        get() = dataBase!!.appDao()

    val shortcutEntityDAO: ShortcutEntityDao
        get() = dataBase!!.shortcutEntityDao()

    val widgetDAO: WidgetDao
        get() = dataBase!!.widgetDao()

    val feedDAO: RankListReplacer
        get() = dataBase!!.feedDao()

    val ocDAO: OcEntityDao
        get() = dataBase!!.ocDao()

    val nShortcutDAO: ShortcutDao
        get() = dataBase!!.shortcutDao()

    // Most shortcut tasks ask for the shortcut DAO under this name.
    fun getShortcutDao(): ShortcutDao = nShortcutDAO
}
