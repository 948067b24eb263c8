package unnamed;

import android.os.AsyncTask;

import dralalio.launcher.core.AppComponents;

import java.util.List;

/**
 * Stores one feed's items, in their order, as its FeedEntity rows.
 */
public class SaveFeedTask extends AsyncTask<SaveFeedTask.SaveFeedInput, Void, Void> {

    @Override
    protected Void doInBackground(SaveFeedInput... params) {
        // Only the first input is used, and the write runs off the main thread.
        SaveFeedInput input = params[0];
        // The feed's old rows are replaced, so the stored order is the order of the copy taken.
        input.launcher.database.getFeedDAO().replaceRanks(input.feedType, input.items);
        return null;
    }

    public static class SaveFeedInput {
        final AppComponents launcher;
        /**
         * Selects which feed's rows are replaced; the rows of other feeds stay.
         */
        final int feedType;
        final List<ItemInfo> items;

        public SaveFeedInput(AppComponents launcher, int feedType, List<ItemInfo> items) {
            this.launcher = launcher;
            this.feedType = feedType;
            this.items = items;
        }
    }
}
