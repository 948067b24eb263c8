package unnamed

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
        // Does nothing if no database has been set.
        dataBase?.e()
    }

    val appInfoDAO: AppEntityDao
        get() = dataBase!!.appInfoDAO

    val shortcutDAO: ShortcutDao2
        get() = dataBase!!.shortcutDAO

    val widgetDAO: WidgetDao
        get() = dataBase!!.widgetDAO

    val feedDAO: RankListReplacer
        get() = dataBase!!.feedDAO

    val ocDAO: OcEntityDao
        get() = dataBase!!.ocDAO

    val nShortcutDAO: ShortcutDao
        get() = dataBase!!.nShortcutDAO
}
