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
    private NotificationCallback listener;


    @Override
    protected final WidgetEntity doInBackground(NotificationParams... param) {
        return saveNotification(param);
    }


    @Override
    protected void onPostExecute(WidgetEntity entity) {
        deliverResult(entity);
    }


    /**
     * Same pattern as ShortcutSaveTask: inserts, then reloads by timestamp so the callback sees
     * the stored widget row.
     */
    @WorkerThread
    @NonNull
    protected WidgetEntity saveNotification(@NonNull NotificationParams... startParams) {
        final NotificationParams param = startParams[0];
        final WidgetDao dbTransaction = param.launcher.themeManager.getWidgetDAO();

        // Stored here so that deliverResult, which runs after this method, can reach the callback.
        this.listener = param.listener;
        final WidgetEntity entity = param.notification;

        dbTransaction.insert(entity);
        return dbTransaction.getByTimeStamp(entity.timeStamp);
    }


    /**
     * If the timestamp lookup found no row, the callback receives null despite the annotation.
     */
    protected void deliverResult(@NonNull WidgetEntity result) {
        super.onPostExecute(result);
        listener.onNotificationSaved(result);
    }


    public interface NotificationCallback {
        void onNotificationSaved(@NonNull final WidgetEntity entity);
    }


    public static class NotificationParams {
        NotificationCallback listener;
        AppComponents launcher;
        WidgetEntity notification;


        public NotificationParams(@NonNull NotificationCallback listener, @NonNull AppComponents launcher, @NonNull WidgetEntity notification) {
            this.listener = listener;
            this.launcher = launcher;
            this.notification = notification;
        }
    }
}
