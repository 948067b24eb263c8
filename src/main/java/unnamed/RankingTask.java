package unnamed;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dralalio.launcher.core.AppComponents;

/**
 * Scores apps by their uses within the last month and replaces the suggestion list with the
 * relevant ones.
 */
public class RankingTask extends AsyncTask<RankingTask.RankParams, Void, RankingTask.RankingResult> {
  private long now;
  private long windowStart;
  private DecayCurve decay;
  private float minScore;
  private float totalScore;
  private boolean userTriggered;

  public class ScoredItem {
    private AppInfoItem item;
    private long nextUpdate;
    private float weight;
    private int useCount;
    int rank;

    public ScoredItem(AppInfoItem item) {
      this.item = item;
    }

    /**
     * Adds a use of the app at the given time, weighted by its recency.
     * Uses less than 30 minutes after the last counted one are ignored.
     */
    public boolean recordUse(long thisTime) {
      // Any timestamp earlier than 30 minutes after the last counted use is dropped, so counting
      // relies on uses arriving in time order.
      if(thisTime >= nextUpdate) {
        // Weight the use by where it falls within the usage window.
        float use = decay.decay(recencyWeight(thisTime));
        weight += use;
        totalScore += use;
        useCount += 1;

        // Compute the next time we should evaluate the next use.
        nextUpdate = thisTime + 1800000L;
        return true;
      }
      return false;
    }

    public int getUseCount() {
      return useCount;
    }

    public void updateRank() {
      // Weights below 1 give rank 0, and ranks are capped at 65534.
      rank = weight < 1 ? 0 : Math.min(toScaledInt(weight), 65534);
      item.setUsageRank(rank);
    }

    public AppInfoItem getItem() {
      return item;
    }

    public int getRank() {
      return rank;
    }
  }

  @Override
  protected RankingTask.RankingResult doInBackground(RankParams... params) {
    RankParams param = params[0];
    AppComponents launcher = param.launcher;
    ItemStore itemStore = launcher.itemStore;
    OcEntityDao ocDao = launcher.database.getOcDAO();
    AppEntityDao appDao = launcher.database.getAppInfoDAO();
    userTriggered = param.forced;

    // Create a decay curve to re-weight recency.
    decay = new DecayCurve();

    // Create rankable items to score all apps.
    AppInfoItem[] apps = itemStore.getItems();
    // A usage event's appId is used as the index into this array. Ids beyond its length are
    // ignored.
    ScoredItem[] rankableItems = new ScoredItem[apps.length];
    now = System.currentTimeMillis();
    // The usage window is one average month long.
    windowStart = now - 2629746000L;
    for(int i = 0; i < apps.length; ++i) {
      AppInfoItem item = apps[i];
      // Null entries are skipped.
      if(item != null) {
        rankableItems[i] = new ScoredItem(item);
      }
    }

    // Record every usage event within the window.
    for(OcEntity use : ocDao.getEntriesAfter(windowStart)) {
      int appId = use.id;
      if(appId < rankableItems.length) {
        ScoredItem scoredItem = rankableItems[appId];
        if(scoredItem != null) {
          scoredItem.recordUse(use.date);
        }
      }
    }

    List<ScoredItem> rankableItemList = new ArrayList<>();
    // Decide how important an app has to be to make it into the list.
    float importanceRatio = userTriggered ? 0.12f : 0.035f;
    minScore = totalScore * importanceRatio;
    for(ScoredItem rankable : rankableItems) {
      if(rankable != null) {
        rankable.updateRank();
        if(isRelevant(rankable)) {
          rankableItemList.add(rankable);
        }
      }
    }

    // Persist the computed ranks.
    try {
      // A persistence failure is reported, and the ranking still completes.
      appDao.updateUsageRanks(rankableItems);
    } catch(Exception ex) {
      ErrorReporter.logException(ex);
    }

    Collections.sort(rankableItemList, (rankable1, rankable2) -> {
      // Highest rank first.
      return rankable2.getRank() - rankable1.getRank();
    });

    // Update the apps list snapshot.
    ArrayList<ItemInfo> appInfoList = new ArrayList<>(rankableItemList.size());
    for(ScoredItem rankable : rankableItemList) {
      appInfoList.add(rankable.item);
    }

    RankingResult result = new RankingResult(launcher, appInfoList,
        toScaledInt(totalScore));
    result.forced = userTriggered;
    return result;
  }

  public static void start(AppComponents launcher, boolean userTriggered) {
    new RankingTask().execute(new RankParams(launcher, userTriggered));
  }

  /**
   * Returns how far into the usage window the timestamp lies, in months.
   * More recent timestamps give greater values.
   */
  private float recencyWeight(long timestamp) {
    return (timestamp - windowStart) / 2.629746E9F;
  }

  private boolean isRelevant(ScoredItem rankable) {
    return rankable.weight >= minScore && rankable.getUseCount() >= 3;
  }

  @Override
  protected void onPostExecute(RankingTask.RankingResult result) {
    super.onPostExecute(result);
    AppComponents launcher = result.launcher;
    if(!result.forced) {
      result.launcher.modeController.getHomeMode().rightSection.setUsageThreshold(result.scaledTotal);

      // Drop the pinned items from the ranked list.
      result.items.removeAll(launcher.feedRegistry.favorites.getItems());

      // Swap in the new set of items to show.
      launcher.feedRegistry.mostUsedFeed.setItems(result.items);

      SortTask sortTask = new SortTask();
      sortTask.execute(new SortTask.SortInput(launcher));
    }
    // The system state refreshes whether or not the suggestions were replaced.
    launcher.systemState.refresh();
  }

  /**
   * forced marks a user-triggered run, which raises the relevance threshold.
   */
  protected static class RankParams {
    private final AppComponents launcher;
    private final boolean forced;

    public RankParams(AppComponents launcher, boolean forced) {
      this.launcher = launcher;
      this.forced = forced;
    }
  }

  public static class RankingResult {
    public int scaledTotal;
    public List<ItemInfo> items;
    public boolean forced;
    public AppComponents launcher;

    public RankingResult(AppComponents launcher, List<ItemInfo> items, int scaledTotal) {
      this.launcher = launcher;
      this.items = items;
      this.scaledTotal = scaledTotal;
    }
  }

  /**
   * Converts an application weight to an integer rank that can be stored.
   */
  private static int toScaledInt(float f) {
    // Scaled before the cast, so a fraction keeps seven bits: 2.7 becomes 345 and 0.9 becomes 115.
    return (int) (f * 128);
  }
}
