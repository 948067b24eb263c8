package dralalio.launcher.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dralalio.launcher.details.DetailsManager;
import dralalio.launcher.imported.ImportedDataHandler;
import dralalio.launcher.legacy_shortcuts.WidgetShortcutController;
import dralalio.launcher.notification.NotificationHandler;
import dralalio.launcher.scrollbar.ScrollManager;
import dralalio.launcher.settings.SettingsScreen;
import dralalio.launcher.util.FontLoader;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.LauncherUtils;

import unnamed.AnalyticsLogger;
import unnamed.ItemStore;
import unnamed.CacheManager;
import unnamed.DataBaseHolder;
import unnamed.FeedRegistry;
import unnamed.HomeController;
import unnamed.IconLoader;
import unnamed.IconPackManager;
import unnamed.InputHandler;
import unnamed.LauncherBroadcastManager;
import unnamed.LauncherEventBus;
import unnamed.ModeController;
import unnamed.MostUsedAppsManager;
import unnamed.NotificationPanelGestureListener;
import unnamed.RemoteConfigHelper;
import unnamed.Scroller;
import unnamed.ShortcutIconLoader;
import unnamed.ShortcutInitializer;
import unnamed.ThemeProvider;
import unnamed.TileLongPressHandler;
import unnamed.ToolbarState;
import unnamed.UserRegistry;
import unnamed.WallpaperColorsWatcher;
import unnamed.ColorAndWallpaperManager;
import unnamed.WeatherManager;

public class AppComponents {

    public Context context;
    public SharedPreferences preferences;
    public com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig;
    public AnalyticsLogger lifecycleHelper;
    public TileLongPressHandler prefsHelper;
    public DataBaseHolder themeManager;
    public FeedRegistry searchManager;
    public IconLoader iconCache;
    public FontLoader searchHelper;
    public UserRegistry badgeManager;
    public NotificationHandler notificationHandler;
    public ItemStore widgetManager;
    public LauncherEventBus eventBus;
    public CacheManager cacheManager;
    public ModeController appLoader;
    public HomeController shortcutStore;
    public ToolbarState appStore;
    public ShortcutInitializer dataLoader;
    public LauncherBroadcastManager layoutManager;
    public WidgetShortcutController legacyShortcuts;
    public MostUsedAppsManager iconPackManager;
    public HomeLayoutMetrics layoutHelper;
    public ScrollManager scrollbarController;
    public NotificationPanelGestureListener backupManager;
    public DetailsManager detailsController;
    public ShortcutIconLoader dragController;
    public ThemeProvider pageManager;
    public IconPackManager featureFlags;
    public InputHandler inputHandler;
    public ImportedDataHandler importedData;
    public ColorAndWallpaperManager colorAndWPManager;
    public WeatherManager weatherManager;
    public SystemStateManager systemState;
    public Scroller scroller;

    private SettingsScreen settingsController;

    public AppComponents(Context context) {
        this.context = context;
        // Created before preferences is assigned, so its constructor must not read preferences
        // yet.
        this.prefsHelper = new TileLongPressHandler(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.lifecycleHelper = new AnalyticsLogger(this);

        // Created last because its constructor reads preferences and may call initComponents(),
        // which needs context and preferences already set.
        this.systemState = new SystemStateManager(this);
    }

    /**
     * All components are constructed first and attached afterwards, so each attach call can reach
     * any other component through this object.
     */
    public void initComponents() {
        this.badgeManager = UserRegistry.Companion.create(context);
        this.inputHandler = new InputHandler();
        this.shortcutStore = new HomeController();
        this.eventBus = new LauncherEventBus(this);
        this.scrollbarController = new ScrollManager();
        this.themeManager = new DataBaseHolder();
        this.searchManager = new FeedRegistry();
        this.widgetManager = new ItemStore();
        this.searchHelper = new FontLoader(this);
        this.dragController = new ShortcutIconLoader();
        this.layoutManager = new LauncherBroadcastManager();
        this.layoutHelper = new HomeLayoutMetrics(this);
        this.legacyShortcuts = new WidgetShortcutController();
        this.dataLoader = new ShortcutInitializer();
        this.appStore = new ToolbarState();
        this.iconCache = new IconLoader();
        this.featureFlags = new IconPackManager(this);
        this.colorAndWPManager = new ColorAndWallpaperManager(this);
        // From API 27 a WallpaperColorsWatcher is used in place of the plain ThemeProvider.
        this.pageManager = LauncherUtils.isApi27OrLater
                ? new WallpaperColorsWatcher() : new ThemeProvider();
        this.cacheManager = new CacheManager();
        this.detailsController = new DetailsManager();
        this.iconPackManager = new MostUsedAppsManager();
        this.importedData = new ImportedDataHandler(this);
        this.weatherManager = new WeatherManager(this);
        this.firebaseConfig = RemoteConfigHelper.createRemoteConfig(this);
        this.notificationHandler = new NotificationHandler(this);
        this.backupManager = new NotificationPanelGestureListener();
        this.scroller = new Scroller();

        // Built after the other components and before the attach calls; initModes() runs straight
        // after construction.
        this.appLoader = new ModeController(this);
        this.appLoader.initModes();

        this.dragController.attach(this);
        this.scrollbarController.init(this);
        this.searchManager.initialize(this);
        this.legacyShortcuts.attach(this);
        this.pageManager.attach(this);
        this.appStore.init(this);
        this.dataLoader.attach(this);
        this.iconCache.init(this);
        this.cacheManager.attach(this);
        this.detailsController.setCore(this);
        this.iconPackManager.attach(this);
        this.backupManager.setup(this);
        this.scroller.attach(this);

        // Runs last, after every component exists and is attached.
        lifecycleHelper.reset();
    }

    /**
     * Each release is guarded because initComponents() may never have run, leaving fields null.
     */
    public void releaseComponents() {
        if (dragController != null) {
            dragController.release();
        }
        if (importedData != null) {
            importedData.stop();
        }
        if (layoutManager != null) {
            layoutManager.unregister();
        }
        if (pageManager != null) {
            pageManager.release();
        }
        if (themeManager != null) {
            themeManager.close();
        }
        if (importedData != null) {
            importedData.release();
        }
        // Cleared last, so no component keeps the context through this object after release.
        context = null;
    }

    /**
     * Created lazily and kept until clearSettings() drops it.
     */
    public SettingsScreen getSettings() {
        if (settingsController == null) {
            settingsController = new SettingsScreen(this);
        }
        return settingsController;
    }

    public void clearSettings() {
        this.settingsController = null;
    }
}
