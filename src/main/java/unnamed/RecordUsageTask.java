/*
 * Stores one usage event on a background thread: a row holding the item's data id and the current
 * time in milliseconds, inserted through the usage DAO.
 */
package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;

/**
 * Records app usage updates.
 */
public class RecordUsageTask extends AsyncTask<RecordUsageTask.RecordUsageParams, Void, Void> {

  @Override
  protected Void doInBackground(RecordUsageParams... params) {
    RecordUsageParams param = params[0];
    OcEntityDao dao = param.launcher.database.getOcDAO();
    ItemInfo info = param.item;
    // With no DAO nothing is stored, and insert failures are logged rather than passed to the
    // caller.
    if(dao != null) {
      try {
        dao.insert(new OcEntity(info.getData().id, System.currentTimeMillis()));
      } catch(Exception ex) {
        ErrorReporter.logException(ex);
      }
    }
    return null;
  }

  public static class RecordUsageParams {
    AppComponents launcher;
      ItemInfo item;

    public RecordUsageParams(AppComponents launcher, ItemInfo item) {
      this.launcher = launcher;
      this.item = item;
    }
  }
}
