/*
 * Saves one widget entity off the main thread and gives the stored copy to a callback on the main
 * thread. doInBackground inserts the entity through the widget DAO and reads it back by its
 * timestamp. The callback from the parameters is kept in a field so that onPostExecute can reach
 * it.
 */
package dralalio.launcher.legacy_shortcuts;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import dralalio.launcher.core.AppComponents;

import unnamed.WidgetDao;
import unnamed.WidgetEntity;

/*
    Asynchronous actions: Save a widget and reload it by its timestamp
 */

public class NotificationSaveTask extends AsyncTask<NotificationSaveTask.NotificationParams, Integer, WidgetEntity> {
    /**
     * Set from the parameters during the background step and read in deliverResult, so it stays
     * null until doInBackground has run.
     */
    private NotificationCallback listener;


    @Override
    protected final WidgetEntity doInBackground(NotificationParams... param) {
        return saveWidget(param);
    }


    @Override
    protected void onPostExecute(WidgetEntity entity) {
        deliverResult(entity);
    }


    @WorkerThread
    @NonNull
    protected WidgetEntity saveWidget(@NonNull NotificationParams... startParams) {
        // Only the first parameter is used, so execute must be given at least one.
        final NotificationParams param = startParams[0];
        final WidgetDao widgetDao = param.launcher.database.getWidgetDAO();

        this.listener = param.listener;
        final WidgetEntity entity = param.widget;

        widgetDao.insert(entity);
        // The row is looked up again by the timestamp of the entity just inserted, so that
        // timestamp has to pick out this row.
        return widgetDao.getByTimeStamp(entity.timeStamp);
    }


    protected void deliverResult(@NonNull WidgetEntity result) {
        super.onPostExecute(result);
        listener.onWidgetSaved(result);
    }


    public interface NotificationCallback {
        void onWidgetSaved(@NonNull final WidgetEntity entity);
    }


    public static class NotificationParams {
        NotificationCallback listener;
        AppComponents launcher;
        WidgetEntity widget;


        public NotificationParams(@NonNull NotificationCallback listener, @NonNull AppComponents launcher, @NonNull WidgetEntity widget) {
            this.listener = listener;
            this.launcher = launcher;
            this.widget = widget;
        }
    }
}
