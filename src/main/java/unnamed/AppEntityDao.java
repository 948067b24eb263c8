package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Storage access for AppEntity records; implementations supply every abstract query and write.
 */
public abstract class AppEntityDao {

    // Writes the rank of each recent app back to its stored record
    public void updateUsageRanks(RankingTask.ScoredItem[] scoredItems) {
        // Null slots in the array are skipped, so the array may be sparse. Each rank is written
        // under its item's record id.
        for (RankingTask.ScoredItem scoredItem : scoredItems) {
            if (scoredItem != null) {
                updateUsageRank(scoredItem.getItem().getData().id, scoredItem.getRank());
            }
        }
    }

    public abstract int getMaxId();


    public abstract void removeByIds(int[] removedAppIds);

    public abstract CheckForUpdateAppEntity[] getUpdateCheckEntities();


    public abstract void updateUsageRank(int appId, int rank);


    public abstract AppEntity findEntity(String packageName, String className, long user);


    public abstract AppEntity[] findEntities(String packageName, long user);

    /**
     * Returns only ids, for callers that need no full entities; the lookup uses the same package
     * and user pair as findEntities.
     */
    public abstract int[] findIds(String packageName, long user);

    public abstract int findId(String packageName, String className, long user);


    public abstract AppEntity[] getAll();


    /**
     * updateAll rewrites rows by id, deleteAll removes rows by id, and insertAll inserts or
     * replaces them.
     */
    public abstract void updateAll(AppEntity... appEntity);

    public abstract void deleteAll(ArrayList<AppEntity> entities);

        public abstract void insertAll(List<AppEntity> appEntities);

    public abstract void insert(AppEntity appEntity);


    public abstract void update(AppEntity appEntity);

    public abstract void clear();
}
