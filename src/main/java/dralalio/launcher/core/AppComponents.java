/*
 * Holds the launcher's shared components in public fields, so each one can reach the others
 * through this single object. The constructor sets up only the context, preferences, tile
 * long-press handler, analytics logger and SystemStateManager. That manager's constructor calls
 * initComponents on both of its valid boot paths. initComponents builds everything else in two
 * passes. First it constructs every object; then it hands this holder to those that need it,
 * through attach, init or setup, once every sibling exists. releaseComponents stops part of the
 * set and drops the context, and the settings screen is built lazily and can be discarded.
 */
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

/**
 * Fields stay null until initComponents runs, except the four set in the constructor.
 */
public class AppComponents {

    public Context context;
    public SharedPreferences preferences;
    public com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig;
    public AnalyticsLogger analyticsLogger;
    public TileLongPressHandler tileLongPressHandler;
    public DataBaseHolder database;
    public FeedRegistry feedRegistry;
    public IconLoader iconLoader;
    public FontLoader fontLoader;
    public UserRegistry userRegistry;
    public NotificationHandler notificationHandler;
    public ItemStore itemStore;
    public LauncherEventBus eventBus;
    public CacheManager cacheManager;
    public ModeController modeController;
    public HomeController homeController;
    public ToolbarState toolbarState;
    public ShortcutInitializer shortcutInitializer;
    public LauncherBroadcastManager broadcastManager;
    public WidgetShortcutController legacyShortcuts;
    public MostUsedAppsManager mostUsedAppsManager;
    public HomeLayoutMetrics layoutHelper;
    public ScrollManager scrollManager;
    public NotificationPanelGestureListener panelGestureListener;
    public DetailsManager detailsManager;
    public ShortcutIconLoader shortcutIconLoader;
    public ThemeProvider themeProvider;
    public IconPackManager iconPackManager;
    public InputHandler inputHandler;
    public ImportedDataHandler importedData;
    public ColorAndWallpaperManager colorAndWPManager;
    public WeatherManager weatherManager;
    public SystemStateManager systemState;
    public Scroller scroller;

    /**
     * Built on first getSettings call and dropped by clearSettings, so the next call creates a new
     * screen.
     */
    private SettingsScreen settingsController;

    public AppComponents(Context context) {
        this.context = context;
        this.tileLongPressHandler = new TileLongPressHandler(this);
        // Must be set before SystemStateManager is created below, because its constructor reads
        // components.preferences straight away.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.analyticsLogger = new AnalyticsLogger(this);

        // Created last because its constructor calls back into initComponents, which needs
        // context, preferences and analyticsLogger to exist.
        this.systemState = new SystemStateManager(this);
    }

    /**
     * Runs from inside SystemStateManager's constructor, before the systemState field is assigned.
     * Code reached from here should therefore not read systemState yet.
     */
    public void initComponents() {
        this.userRegistry = UserRegistry.Companion.create(context);
        this.inputHandler = new InputHandler();
        this.homeController = new HomeController();
        this.eventBus = new LauncherEventBus(this);
        this.scrollManager = new ScrollManager();
        this.database = new DataBaseHolder();
        this.feedRegistry = new FeedRegistry();
        this.itemStore = new ItemStore();
        this.fontLoader = new FontLoader(this);
        this.shortcutIconLoader = new ShortcutIconLoader();
        this.broadcastManager = new LauncherBroadcastManager();
        this.layoutHelper = new HomeLayoutMetrics(this);
        this.legacyShortcuts = new WidgetShortcutController();
        this.shortcutInitializer = new ShortcutInitializer();
        this.toolbarState = new ToolbarState();
        this.iconLoader = new IconLoader();
        this.iconPackManager = new IconPackManager(this);
        this.colorAndWPManager = new ColorAndWallpaperManager(this);
        // API 27 and later get WallpaperColorsWatcher, which is stored in the ThemeProvider field;
        // older releases use a plain ThemeProvider.
        this.themeProvider = LauncherUtils.isApi27OrLater
                ? new WallpaperColorsWatcher() : new ThemeProvider();
        this.cacheManager = new CacheManager();
        this.detailsManager = new DetailsManager();
        this.mostUsedAppsManager = new MostUsedAppsManager();
        this.importedData = new ImportedDataHandler(this);
        this.weatherManager = new WeatherManager(this);
        this.firebaseConfig = RemoteConfigHelper.createRemoteConfig(this);
        this.notificationHandler = new NotificationHandler(this);
        this.panelGestureListener = new NotificationPanelGestureListener();
        this.scroller = new Scroller();

        // Built after every other component and initialised at once, so initModes already sees the
        // full set, although the attach pass below has not run yet.
        this.modeController = new ModeController(this);
        this.modeController.initModes();

        // Second pass: these objects were created with no-argument constructors and receive the
        // holder only now, when all their siblings are assigned.
        this.shortcutIconLoader.attach(this);
        this.scrollManager.init(this);
        this.feedRegistry.initialize(this);
        this.legacyShortcuts.attach(this);
        this.themeProvider.attach(this);
        this.toolbarState.init(this);
        this.shortcutInitializer.attach(this);
        this.iconLoader.init(this);
        this.cacheManager.attach(this);
        this.detailsManager.setCore(this);
        this.mostUsedAppsManager.attach(this);
        this.panelGestureListener.setup(this);
        this.scroller.attach(this);

        // analyticsLogger comes from the constructor, so it is already present here.
        analyticsLogger.reset();
    }

    /**
     * Each step is null-guarded, so a holder whose initComponents never ran can still be released.
     * importedData is stopped first and released only after the database closes.
     */
    public void releaseComponents() {
        if (shortcutIconLoader != null) {
            shortcutIconLoader.release();
        }
        if (importedData != null) {
            importedData.stop();
        }
        if (broadcastManager != null) {
            broadcastManager.unregister();
        }
        if (themeProvider != null) {
            themeProvider.release();
        }
        if (database != null) {
            database.close();
        }
        if (importedData != null) {
            importedData.release();
        }
        // Cleared last. Anything that reads context afterwards, such as
        // SystemStateManager.currentSystemState, must not run after release.
        context = null;
    }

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
