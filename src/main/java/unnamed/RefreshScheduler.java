package unnamed;

import dralalio.launcher.core.AppComponents;

/**
 * Handles scheduling of app rank refresh requests.
 */
public class RefreshScheduler {
  /** Time of the last scheduled refresh, in milliseconds. */
  private long lastRefresh;
  private AppComponents launcher;

  public void setLauncher(AppComponents launcher) {
    this.launcher = launcher;
  }

  /**
   * Refreshes app ranking, if it is time to do so since the last refresh.
   */
  public void refreshIfDue(boolean forceReload) {
    long now = System.currentTimeMillis();
    // 7200000 ms is two hours. lastRefresh starts at 0, so the first call always refreshes.
    if(now - lastRefresh >= 7200000) {
      RankingTask.start(launcher, forceReload);
      lastRefresh = now;
    }
  }

  /**
   * Refreshes the ranking of apps immediately.
   */
  public void forceRefresh(boolean userInitiated) {
    // This ignores the two-hour gate and leaves lastRefresh unchanged.
    RankingTask.start(launcher, userInitiated);
  }
}
