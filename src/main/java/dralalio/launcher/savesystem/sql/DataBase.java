/*
 * Declares the Room database as an abstract class with one abstract getter per DAO; DataBase_Impl
 * fills in the tables, the open hooks and the DAO instances, each built once on first request.
 */
package dralalio.launcher.savesystem.sql;

import unnamed.AppEntityDao;
import unnamed.OcEntityDao;
import unnamed.RankListReplacer;
import unnamed.ShortcutDao;
import unnamed.ShortcutEntityDao;
import unnamed.WidgetDao;
import androidx.room.RoomDatabase;

public abstract class DataBase extends RoomDatabase {
    public abstract AppEntityDao appDao();

    public abstract RankListReplacer feedDao();

    public abstract OcEntityDao ocDao();

    public abstract ShortcutEntityDao shortcutEntityDao();

    public abstract ShortcutDao shortcutDao();

    public abstract WidgetDao widgetDao();
}
