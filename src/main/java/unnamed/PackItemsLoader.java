/*
 * Loads an icon pack's categories off the UI thread and hands them back. The background step keeps
 * the IconPackMode from the first LoadParams and calls loadCategories on its pack, and
 * onPostExecute passes the resulting list to that mode's storeCategories.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.List;

public class PackItemsLoader extends AsyncTask {

    private IconPackMode loader;

    @Override
    protected Object doInBackground(Object[] param) {
        LoadParams[] params = (LoadParams[]) param;
        return loadItems(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverItems((List<IconInfo>)o);
    }

    protected List<IconInfo> loadItems(LoadParams[] params) {
        LoadParams loadParams = params[0];
        loader = loadParams.loader;

        Tracer.trace("doInBackground");

        return loadParams.loader.getIconPack().loadCategories();
    }

    protected void deliverItems(List<IconInfo> icons) {
        loader.storeCategories(icons);
    }

    public static class LoadParams {
        private IconPackMode loader;

        public LoadParams(IconPackMode loader) {
            this.loader = loader;
        }
    }
}
