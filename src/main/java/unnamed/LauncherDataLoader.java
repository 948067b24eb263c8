/*
 * Collects app items from the home screens of other installed launchers, found through providers
 * guarded by a known read permission. For each provider it reads the newest modification time, up
 * to 10 itemType 0 rows in container -101, and up to 20 rows in container -100 per workspace
 * screen, keeping them as a snapshot. Snapshots are sorted oldest first and merged with duplicates
 * removed. The merged order is then reversed, so container -100 items come before container -101
 * items, and a newer launcher's before an older one's.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.AppItem;

public class LauncherDataLoader {
  /**
   * Items read from one launcher, with its newest favorites modification time used to order
   * launchers.
   */
  private static class LaunchSnapshot {
    private Queue<AppItem> favorites;
    private Queue<AppItem> screenItems;
    private long timestamp;

    public LaunchSnapshot(long timestamp, Queue<AppItem> favorites, Queue<AppItem> screenItems) {
      this.timestamp = timestamp;
      this.favorites = favorites;
      this.screenItems = screenItems;
    }
  }

  /**
   * Attempts to load the user's home screen app items from installed launchers.
   */
  public static List<AppItem> loadLauncherItems(AppComponents launcher) {
    List<LaunchSnapshot> favsByTime = new ArrayList<>();
    UserRegistry userRegistry = launcher.userRegistry;
    for(String authority : findLauncherProviders(launcher.context)) {
      Integer[] workspaceScreens = null;
      ContentResolver cr = launcher.context.getContentResolver();
      Uri allFavoritesUri = LauncherContract.FavoritesContract.favoritesUri(authority);
      long favoritesTime = 0;
      Queue<AppItem> favorites = new LinkedList<>();
      Queue<AppItem> screenItems = new LinkedList<>();

      String[] columns = new String[] { "intent", "profileId" };

      // Latest modification time of this launcher's favorites.
      try (Cursor cursor = cr.query(allFavoritesUri,
          new String[] { "modified" }, "", null, "modified DESC")) {
        // A null cursor leaves the time at 0, which sorts this launcher before any with a real
        // time.
        if(cursor != null) {
          if(cursor.moveToNext()) {
            favoritesTime = cursor.getLong(0);
          }
        }
      } catch(Exception ex) {
        // Any failure on this first query skips the launcher entirely, so none of its items are
        // read.
        continue;
      }

      try (Cursor cursor = cr.query(allFavoritesUri, columns,
          "itemType = 0 AND container = -101", null, null)) {
        // If this query throws, favorites stays the empty queue created above.
        favorites = readItems(userRegistry, cursor, 10);
      } catch(Exception ex) {
        ex.printStackTrace();
      }

      Uri allWorkspacesUri = LauncherContract.WorkspaceScreensContract.workspaceScreensUri(authority);
      try(Cursor cursor = cr.query(allWorkspacesUri, new String[] { "_id" },
          null, null, "screenRank")) {
        if(cursor != null) {
          // The array is sized from the row count and filled by cursor position, so its order
          // follows screenRank.
          workspaceScreens = new Integer[cursor.getCount()];
          while(cursor.moveToNext()) {
            workspaceScreens[cursor.getPosition()] = cursor.getInt(0);
          }
        } else
          workspaceScreens = null;
      } catch(Exception ex) {
      }

      // Without a screen list, one query over all container -100 rows is used instead, capped at
      // 20 in total rather than 20 per screen.
      if(workspaceScreens != null) {
        for(int id : workspaceScreens) {
          // Each screen is queried on its own, so every screen contributes up to 20 items in cell
          // order.
          try(Cursor cursor = cr.query(allFavoritesUri, columns,
              "itemType = ? AND container = ? AND screen = ?",
              new String[] { String.valueOf(0),
              String.valueOf(-100), String.valueOf(id) },
              "screen, cellY DESC, cellX")) {
            screenItems.addAll(readItems(userRegistry, cursor, 20));
          } catch(Exception ex) {}
        }
      } else {
        try (Cursor cursor = cr.query(allFavoritesUri, columns,
            "itemType = ? AND container = ?",
            new String[] { String.valueOf(0),
                String.valueOf(-100) },
            "screen, cellY DESC, cellX")) {
          screenItems.addAll(readItems(userRegistry, cursor, 20));
        } catch(Exception ex) {}
      }

      // Launchers that yield no items add no snapshot and so cannot affect the order.
      if(favorites.size() == 0 && screenItems.size() == 0)
        continue;

      favsByTime.add(new LaunchSnapshot(favoritesTime, favorites, screenItems));
    }

    // Order launchers by modification time, oldest first
    Collections.sort(favsByTime, (first, second) -> {
      // Compares by sign rather than casting the long difference to int, which could overflow;
      // times 3 and 5 give -1, so 3 sorts first.
      long diffs = first.timestamp - second.timestamp;
      return diffs > 0 ? 1 : diffs < 0 ? -1 : 0;
    });
    // Insertion order keeps each item at its first position, so a duplicate keeps its slot from
    // the oldest snapshot, and the favorites pass runs ahead of the screen pass.
    LinkedHashSet<AppItem> linkedItems = new LinkedHashSet<>();

    for(LaunchSnapshot snapshot : favsByTime)
      linkedItems.addAll(snapshot.favorites);
    for(LaunchSnapshot snapshot : favsByTime)
      linkedItems.addAll(snapshot.screenItems);

    ArrayList<AppItem> items = new ArrayList<>(linkedItems);
    // Reversing puts screen items before favorites, and newer launchers ahead of older ones.
    Collections.reverse(items);
    return items;
  }

  /**
   * Reads rows until max items are added; max counts only added items, and a null cursor gives an
   * empty queue.
   */
  private static Queue<AppItem> readItems(UserRegistry userRegistry, Cursor cursor, int max) {
    Queue<AppItem> items = new LinkedList<>();
    if(cursor == null)
      return items;

    while(cursor.moveToNext()) {
      try {
        // Column 0 must parse as an intent URI with a component, or the row is skipped.
        Intent intent = Intent.parseUri(cursor.getString(0), 0);
        ComponentName name = intent.getComponent();
        if(name == null)
          continue;

        // Column 1 holds a profile serial, which the registry turns into a user.
        items.add(new AppItem(name, userRegistry.getUserForSerial(cursor.getLong(1))));
        max -= 1;
      } catch(Exception e) {
        // A row that fails to parse is logged and skipped without using up the limit.
        ErrorReporter.logException(e);
      }
      if(max <= 0) break;
    }

    return items;
  }

  /**
   * Finds the authorities of content providers guarded by a known launcher read permission.
   *
   * @param context Context to use for finding providers.
   * @return A list of android authorities that match the specified permissions.
   */
  private static List<String> findLauncherProviders(Context context) {
    List<PackageInfo> pkgInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
    List<String> legacyProviders = new ArrayList<String>();
    // A null package list gives an empty result.
    if(pkgInfos == null) {
      return Collections.emptyList();
    }
    for(PackageInfo info : pkgInfos) {
      ProviderInfo[] providers = info.providers;
      if(providers == null) {
        continue;
      }
      for(ProviderInfo provider : providers) {
        String readPermission = provider.readPermission;
        String writePermission = provider.writePermission;
        // A provider is kept only if it has both a read and a write permission and its read
        // permission is in the known list.
        if(readPermission != null && writePermission != null &&
            com.google.android.gms.common.util.ArrayUtils.contains(LauncherContract.readPermissions, readPermission)) {
          legacyProviders.add(provider.authority);
        }
      }
    }
    return legacyProviders;
  }
}
