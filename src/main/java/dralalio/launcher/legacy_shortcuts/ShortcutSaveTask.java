/*
 * Saves one shortcut entity off the main thread and gives the stored copy to a callback on the
 * main thread. doInBackground inserts the entity through the shortcut DAO and reads it back by its
 * timestamp. The callback from the parameters is kept in a field so that the final onPostExecute
 * can reach it.
 */
package dralalio.launcher.legacy_shortcuts;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import dralalio.launcher.core.AppComponents;

import unnamed.ShortcutEntityDao;
import unnamed.ShortcutEntity;

/*
    Asynchronous actions: Save a shortcut and reload it by its timestamp
 */

public class ShortcutSaveTask extends AsyncTask<ShortcutSaveTask.SaveParams, Integer, ShortcutEntity> {
    /**
     * Set during the background step and read in deliverResult, so it stays null until
     * doInBackground has run.
     */
    private ShortcutCallback listener;


    @Override
    protected final ShortcutEntity doInBackground(SaveParams... param) {
        return saveShortcut(param);
    }


    @Override
    protected final void onPostExecute(ShortcutEntity entity) {
        deliverResult(entity);
    }


    @WorkerThread
    @NonNull
    protected ShortcutEntity saveShortcut(@NonNull SaveParams... startParams) {
        // Only the first parameter is used, so execute must be given at least one.
        final SaveParams param = startParams[0];
        final ShortcutEntityDao shortcutEntityDao = param.launcher.database.getShortcutEntityDAO();
        this.listener = param.listener;
        final ShortcutEntity entity = param.shortcut;

        shortcutEntityDao.insert(entity);
        // The row is reloaded by the timestamp of the entity just inserted, so that timestamp has
        // to identify this row.
        return shortcutEntityDao.getByTimeStamp(entity.timeStamp);
    }


    protected void deliverResult(@NonNull ShortcutEntity shortcut) {
        super.onPostExecute(shortcut);
        // Runs on the main thread after saveShortcut has stored the listener.
        listener.onShortcutSaved(shortcut);
    }


    public interface ShortcutCallback {
        void onShortcutSaved(@NonNull final ShortcutEntity shortcutEntry);
    }


    public static class SaveParams {
        AppComponents launcher;
        ShortcutCallback listener;
        ShortcutEntity shortcut;


        public SaveParams(@NonNull AppComponents launcher, @NonNull ShortcutCallback listener, @NonNull ShortcutEntity shortcut) {
            this.launcher = launcher;
            this.listener = listener;
            this.shortcut = shortcut;
        }
    }
}
