package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds the icons whose shown name contains the query, off the main thread, and hands them to the
 * IconSearchMode that asked.
 */
public class IconSearchTask extends AsyncTask<IconSearchTask.Params, Void, IconSearchTask.Result> {

    @Override
    protected Result doInBackground(Params... params) {
        // Only the first Params is used.
        return search(params[0]);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread, and the mode that asked gets the result even if a newer search
        // started, unless the task was cancelled.
        result.params.mode.onSearchResult(result);
    }

    static Result search(Params params) {
        List<CustomIconHsi> icons = new ArrayList<>();
        // An empty query gives no icons and a null Result.query, so the next search cannot narrow
        // from it.
        if (TextUtils.isEmpty(params.query)) {
            return new Result(params, null, icons);
        }
        // Result.query keeps this lowercased form, so the next search can compare its query
        // against it directly.
        String query = params.query.toLowerCase(Locale.getDefault());
        // A query that only extends the last one can match nothing the last one missed, so the
        // last results are narrowed instead of searching every pack again.
        if (params.previousQuery != null && query.startsWith(params.previousQuery)) {
            // For example, "cam" after "ca" tests only the icons "ca" found.
            for (CustomIconHsi icon : params.previous) {
                if (matches(icon.getIconEntry(), query)) {
                    icons.add(icon);
                }
            }
            return new Result(params, query, icons);
        }
        // Every pack's "All" category already holds its icons; the others repeat them.
        Set<Integer> seen = new HashSet<>();
        for (IconInfo pack : params.packs) {
            for (IconEntry entry : pack.getIcons()) {
                // The id is added to seen before the match test, so each id is judged once and
                // only its first entry can be listed.
                if (seen.add(entry.getIconKey()) && matches(entry, query)) {
                    icons.add(new CustomIconHsi(params.launcher, params.mode, entry));
                }
            }
        }
        return new Result(params, query, icons);
    }

    private static boolean matches(IconEntry entry, String query) {
        // Matches on the shown name, not the raw resource name.
        return LauncherUtils.toDisplayName(entry.getName()).toString()
                .toLowerCase(Locale.getDefault()).contains(query);
    }

    public static class Params {
        final AppComponents launcher;
        final IconSearchMode mode;
        final List<IconInfo> packs;
        final List<CustomIconHsi> previous;
        final String previousQuery;
        final String query;

        public Params(AppComponents launcher, IconSearchMode mode, List<IconInfo> packs,
                      List<CustomIconHsi> previous, String previousQuery, String query) {
            this.launcher = launcher;
            this.mode = mode;
            this.packs = packs;
            this.previous = previous;
            this.previousQuery = previousQuery;
            this.query = query;
        }
    }

    public static class Result {
        final Params params;
        /** The query these icons answer; the next search may narrow them. */
        public final String query;
        public final List<CustomIconHsi> icons;

        Result(Params params, String query, List<CustomIconHsi> icons) {
            this.params = params;
            this.query = query;
            this.icons = icons;
        }
    }
}
