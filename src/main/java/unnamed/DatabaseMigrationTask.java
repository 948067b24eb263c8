/*
 * Opens the Room database on a background thread with the schema migrations from version 40 up to
 * 43, installs it in the shared database holder, and loads the item store from it. When that
 * finishes, finishMigration refreshes the system state on the main thread. Room chains the
 * migrations, so a version 40 database passes through all three steps in order.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.savesystem.sql.DataBase;

public class DatabaseMigrationTask extends AsyncTask<AppComponents, Void, AppComponents> {
    @Override
    protected AppComponents doInBackground(AppComponents... appComponents) {
        AppComponents appComp = appComponents[0];
        final Context context = appComp.context;
        final Migration migration40To41 = new Migration(40, 41) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("DROP INDEX index_NShortcutEntity_shortcut_id");
            }
        };

        final Migration migration41To42 = new Migration(41, 42) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                database.execSQL("ALTER TABLE AppEntity " +
                        " ADD COLUMN rank INTEGER NOT NULL DEFAULT 0");
            }
        };

        final Migration migration42To43 = new Migration(42, 43) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
                // Existing rows get the current user's serial number as their user value, so every
                // row already present is attributed to this profile.
                long serialNumber = appComp.userRegistry.getMySerialNumber();
                database.execSQL("ALTER TABLE ShortcutEntity " +
                        " ADD COLUMN user INTEGER NOT NULL DEFAULT " + serialNumber);
                database.execSQL("ALTER TABLE WidgetEntity " +
                        " ADD COLUMN user INTEGER NOT NULL DEFAULT " + serialNumber);
                database.execSQL("ALTER TABLE AppEntity " +
                        " ADD COLUMN user INTEGER NOT NULL DEFAULT " + serialNumber);
                database.execSQL("ALTER TABLE NSCEntity " +
                        " ADD COLUMN user INTEGER NOT NULL DEFAULT " + serialNumber);
                // The old unique index on package and class is dropped before the new one adds
                // user, which lets the same component appear once per profile.
                database.execSQL("DROP INDEX index_AppEntity_package_name_class_name");
                database.execSQL("CREATE UNIQUE INDEX index_AppEntity_package_name_class_name_user ON " +
                        "`AppEntity` (package_name, class_name, user)");
            }
        };

        DataBase db = Room.databaseBuilder(context, DataBase.class, "DataBase")
                .addMigrations(migration40To41, migration41To42, migration42To43).build();
        // This must be set before itemStore.load, which reads through appComp.database. Room runs
        // pending migrations when the database is first opened, not in build().
        appComp.database.setDataBase(db);

        appComp.itemStore.load(appComp);
        return appComp;
    }

    protected void finishMigration(final AppComponents appComp) {
        super.onPostExecute(appComp);

        appComp.systemState.refresh();
    }

    @Override
    protected void onPostExecute(AppComponents appComp) {
        finishMigration(appComp);
    }
}
