/*
 * Home screen activity that builds the tile list, scrollbar, scrim, toolbar, search view and
 * floating button from the shared AppComponents container, then keeps them in step with that
 * container's LiveData. Window insets move two guidelines, and each inset or scroll-view height
 * change feeds back into HomeLayoutMetrics, the toolbar size and the scroll view clip. Back
 * presses, toolbar navigation, home intents and start/stop are handed to TileLongPressHandler, and
 * mode changes go through modeController. The destroyed flag is set in onDestroy and checked by
 * the listeners and animation callbacks that can still run afterwards. layoutReady stays false
 * until the first global layout, so inset and layout callbacks do nothing before it.
 */
package dralalio.launcher.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.imported.ScrimDrawables;
import dralalio.launcher.scrollbar.ScrollbarHandle;
import dralalio.launcher.scrollbar.ScrollbarController;
import dralalio.launcher.scrollbar.ScrollbarView;
import dralalio.launcher.settings.ModernPreferencesActivity;
import dralalio.launcher.util.AnimationInterpolators;
import dralalio.launcher.util.AnimationListenerAdapter;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.InputUtils;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.LocationUtils;
import dralalio.launcher.util.SettingsDialogs;
import dralalio.launcher.util.TintSearchView;
import dralalio.launcher.util.ThemeAttrUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import unnamed.TileListController;
import androidx.core.content.ContextCompat;
import unnamed.ScrimController;
import unnamed.HomeOverlay;
import unnamed.IconSearchMode;
import unnamed.FavoritesMode;
import unnamed.IconPackMode;
import unnamed.ToolbarState;
import unnamed.TileLongPressHandler;
import unnamed.ErrorReporter;
import unnamed.WallpaperColorScheme;

public class HomeActivity extends AppCompatActivity {

    private ViewGroup rootView;
    private ScrollbarView scrollView;
    /**
     * Scroll container, drag handle and tile list are handed to TileListController in onCreate,
     * which builds the list behaviour and the optional scrollbar from them.
     */
    private ScrollbarHandle scrollbarHandle;

    private RecyclerView recyclerView;
    private FloatingActionButton largeFab;
    private Guideline topGuideline;
    private Guideline bottomGuideline;

    private View toolbarContainer;
    private Toolbar toolbar;
    private TintSearchView searchView;

    private TileListController recyclerController;
    /**
     * Shared layout metrics: receives window insets and the scroll view height, and supplies
     * inset, action bar and toolbar margin sizes for layout.
     */
    public HomeLayoutMetrics insetsHelper;
    private ScrimController scrimController;
    private HomeOverlay overlayProvider;
    /**
     * Taken from recyclerController; it can be null, so onCreate, updateScrollbarItems and
     * onDestroy check it before use.
     */
    private ScrollbarController scrollbarHelper;
    private AppComponents appComponents;
    private TextView titleView;
    /**
     * Toolbar icons are kept as fields so applyToolbarTheme can re-tint them whenever the colour
     * scheme changes.
     */
    private Drawable backArrowIcon;
    private Drawable overflowIcon;
    /**
     * Cached by getWindowToken once the decor view has a token; null before the window is
     * attached.
     */
    private IBinder windowToken;
    private TileLongPressHandler navigationController;
    /**
     * Set in onDestroy; animation ends, touch and search callbacks return early once it is true.
     */
    private boolean destroyed;
    /**
     * Latest value from onWindowFocusChanged, read by onNewIntent to decide how a home intent is
     * treated.
     */
    private boolean windowFocused;
    /**
     * Becomes true only in the first global layout callback; before that, inset and scroll-view
     * layout changes are ignored, because view sizes are not yet known.
     */
    private boolean layoutReady = false;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // allow_rotation decides the orientation request (see setRotationAllowed): true leaves
        // orientation unspecified, false requests SCREEN_ORIENTATION_NOSENSOR.
        setRotationAllowed(getResources().getBoolean(R.bool.allow_rotation));
        LauncherUtils.updateLayoutDirection(getResources());
        appComponents = LauncherApplication.Companion.getInstance(this);
        // Any details view still shown from a previous instance is dismissed without animation
        // before the new layout is built.
        appComponents.detailsManager.dismiss(false);
        insetsHelper = appComponents.layoutHelper;
        navigationController = appComponents.tileLongPressHandler;
        // These flags let content draw behind the status and navigation bars; the real insets are
        // then applied through the guidelines in updateLayoutInsets.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The theme must be set before setContentView so the inflated layout and its theme
        // attributes, such as isOnWallpaperDark in setupScrim, use it.
        this.setTheme(appComponents.themeProvider.getThemeRes());
        setContentView(R.layout.activity_home);
        bindViews();
        // bindViews must have run first, because the controller receives the bound list, scroll
        // view and handle.
        recyclerController = new TileListController(appComponents, recyclerView, scrollView, scrollbarHandle);
        scrollbarHelper = recyclerController.getScrollbar();
        scrimController = new ScrimController(appComponents, rootView);
        appComponents.scroller.setList(recyclerView);
        if (scrollbarHelper != null) {
            // Registers the scrollbar for inset updates; the matching removeListener is in
            // onDestroy.
            insetsHelper.addListener(scrollbarHelper, false);
        }
        scrollView.addOnLayoutChangeListener(this::onScrollbarLayoutChanged);
        rootView.setOnApplyWindowInsetsListener(this::onWindowInsetsApplied);
        // One-shot listener: it removes itself on the first global layout, so the inset pass, the
        // systemState check and the token hand-off run once per activity instance.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutReady = true;
                if (!destroyed) {
                    updateLayoutInsets();
                    appComponents.systemState.showIfNeeded(HomeActivity.this);
                    // The window token only exists once the window is attached; onStart passes it
                    // too, so whichever runs after attachment delivers it.
                    IBinder token = getWindowToken();
                    if (token != null) {
                        appComponents.themeProvider.setWindowToken(token);
                    }
                }
            }
        });
        // Observers are registered after every view and controller above exists, since their
        // callbacks touch those fields directly.
        observeViewModels();
        navigationController.onHomeCreated();
    }

    /**
     * Relayout happens only when updateInsets reports a change and the first layout is done; the
     * insets are returned unconsumed so child views still receive them.
     */
    private WindowInsets onWindowInsetsApplied(View v, WindowInsets insets) {
        if (!destroyed && insetsHelper.updateInsets(insets) && layoutReady) {
            updateLayoutInsets();
        }
        return insets;
    }

    private void updateLayoutInsets() {
        // Top guideline sits guideBegin pixels from the top and bottom guideline guideEnd pixels
        // from the bottom; e.g. insets 63 and 126 move them from 0 and 0 to 63 and 126.
        ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) bottomGuideline.getLayoutParams();
        // comparing values of top and bottom inset, and checking if anything has changed
        int topInset = insetsHelper.getInsetTop();
        int bottomInset = insetsHelper.getInsetBottom();
        boolean updated = topParams.guideBegin != topInset;
        if (updated) {
            topParams.guideBegin = insetsHelper.getInsetTop();
            topGuideline.setLayoutParams(topParams);
        }
        if (bottomParams.guideEnd != bottomInset) {
            updated = true;
            bottomParams.guideEnd = insetsHelper.getInsetBottom();
            bottomGuideline.setLayoutParams(bottomParams);
        }
        // A changed guideline triggers a new layout pass, and the scroll view's layout listener
        // then calls refreshLayout; with no change no pass happens, so refreshLayout is called
        // directly.
        if (updated) {
            rootView.requestLayout();
            rootView.invalidate();
        } else {
            refreshLayout();
        }
    }

    /**
     * Only top or bottom changes matter, because refreshLayout depends on the scroll view height;
     * width-only changes are skipped.
     */
    private void onScrollbarLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft,
                                          int oldTop, int oldRight, int oldBottom) {
        if ((oldTop != top || oldBottom != bottom) && !destroyed && layoutReady) {
            refreshLayout();
        }
    }

    /**
     * While checkedLive holds true, the top toolbar-margin strip of the scroll view is clipped
     * away; e.g. margin 8 on a 1080x2000 view gives Rect(0, 8, 1080, 2000). Passing null to
     * setClipBounds removes the clip.
     */
    private void updateClipBounds() {
        scrollView.setClipBounds(LauncherUtils.unboxOrFalse(appComponents.toolbarState.checkedLive.getValue()) ?
                new Rect(0, insetsHelper.getToolbarMarginVertical(), scrollView.getWidth(), scrollView.getHeight()) : null);
    }

    /**
     * peekDecorView does not create the decor view, so this returns null instead of forcing window
     * setup; after the first non-null token, the cached value is returned.
     */
    public IBinder getWindowToken() {
        if (windowToken != null) {
            return windowToken;
        }
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            windowToken = decorView.getWindowToken();
        }
        return windowToken;
    }

    /**
     * Container height is top inset + action bar size + margin, and the toolbar itself is action
     * bar size - margin; e.g. 63, 147 and 8 give a 218 px container and a 139 px toolbar.
     */
    private void updateToolbarHeight() {
        ViewGroup.LayoutParams layoutParams = toolbarContainer.getLayoutParams();
        layoutParams.height = insetsHelper.getInsetTop() + insetsHelper.getActionBarSize() + insetsHelper.getToolbarMarginVertical();
        toolbarContainer.setLayoutParams(layoutParams);
        ConstraintLayout.LayoutParams toolbarLayout = (ConstraintLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarLayout.height = insetsHelper.getActionBarSize() - insetsHelper.getToolbarMarginVertical();
        toolbar.setLayoutParams(toolbarLayout);
    }

    /**
     * Records the current scroll view height in the shared metrics first, so the toolbar and clip
     * updates that follow use up-to-date values; called on inset changes and scroll-view height
     * changes.
     */
    private void refreshLayout() {
        insetsHelper.setActivityHeight(getScrollViewHeight());
        updateToolbarHeight();
        updateClipBounds();
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public TileListController getRecyclerController() {
        return recyclerController;
    }

    public HomeOverlay getOverlayProvider() {
        return overlayProvider;
    }

    public void setOverlayProvider(HomeOverlay overlayProvider) {
        this.overlayProvider = overlayProvider;
    }

    /**
     * Every observer is tied to this activity's lifecycle, so callbacks stop when it is destroyed;
     * homeController and inputHandler are attached only after all observers are in place.
     */
    private void observeViewModels() {
        appComponents.scrollManager.sectionItems.observe(this, this::updateScrollbarItems);
        appComponents.scrollManager.visibilityLiveData.observe(this, this::applyScrollbarEnabled);
        appComponents.cacheManager.getOverlayLive().observe(this, this::applyOverlayState);
        appComponents.cacheManager.getOverlayVisibleLive().observe(this, this::applyOverlayVisibility);
        appComponents.detailsManager.getVisible().observe(this, this::applyFlagState);
        appComponents.homeController.getSettings().observe(this, this::setScrollbarHandleVisible);
        appComponents.homeController.getGearSettings().observe(this, this::setScrollbarActive);


        ToolbarState toolbarState = appComponents.toolbarState;

        toolbarState.getEnabledLive().observe(this, this::updateSearchVisibility);
        toolbarState.titleLive.observe(this, this::setTitleText);
        toolbarState.selectAllLive.observe(this, this::updateActionBarState);
        toolbarState.checkedLive.observe(this, visible -> {
            animateToolbarVisibility(toolbarState, visible);
        });

        appComponents.themeProvider.getColorSchemeLive().observe(this, this::applyToolbarTheme);
        appComponents.homeController.getPickingIconLive().observe(this, this::applyRecyclerState);
        appComponents.toolbarState.fabEnabledLive.observe(this, this::updateFabVisibility);
        appComponents.toolbarState.fabIconLive.observe(this, this::setFabIcon);
        appComponents.homeController.attach(this);
        appComponents.inputHandler.attach(this);
    }

    /**
     * Null lists are skipped; the raw List cast hands the wildcard list to setSections unchanged.
     */
    private void updateScrollbarItems(List<?> scrollItems) {
        if(scrollbarHelper != null){
            if (scrollItems != null) {
                //noinspection unchecked
                scrollbarHelper.setSections((List) scrollItems);
            }
        }
    }

    /**
     * Null LiveData values are ignored here and in the similar handlers below, so only an explicit
     * true or false reaches the scrollbar.
     */
    private void applyScrollbarEnabled(Boolean enabled) {
        if (enabled != null) {
            scrollbarHelper.setForceVisible(enabled);
        }
    }

    private void applyOverlayState(Boolean overlayState) {
        if (overlayState != null) {
            scrimController.setVisible(overlayState);
        }
    }

    /**
     * Both overlay LiveData drive the same scrim visibility, so whichever emits last decides
     * whether the scrim shows.
     */
    private void applyOverlayVisibility(Boolean visible) {
        scrimController.setVisible(visible);
    }

    /**
     * While the details view is reported visible, the panel gesture listener is locked.
     */
    private void applyFlagState(Boolean enabled) {
        if (enabled != null) {
            appComponents.panelGestureListener.setLocked(enabled);
        }
    }

    private void setScrollbarHandleVisible(Boolean visible) {
        if (visible != null) {
            scrollbarHelper.setShowSettingsInAlphabet(visible);
        }
    }

    private void setScrollbarActive(Boolean active) {
        if (active != null) {
            scrollbarHelper.setShowSettingsAsGear(active);
        }
    }

    private void updateSearchVisibility(Boolean show) {
        // The search view is shown only for true; false or null removes it from the layout.
        searchView.setVisibility(LauncherUtils.unboxOrFalse(show) ? View.VISIBLE : View.GONE);
    }

    private void setTitleText(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Up-arrow display and home-button clicks are switched together so the back arrow is never
     * shown without being clickable.
     */
    private void updateActionBarState(Boolean active) {
        if (active != null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(active);
                actionBar.setHomeButtonEnabled(active);
            }
        }
    }

    /**
     * Toolbar show/hide driven by checkedLive; the clip bounds are updated first so the scroll
     * view matches the new toolbar state while the animation runs.
     */
    private void animateToolbarVisibility(ToolbarState toolbarState, Boolean visible) {
        if (visible == null) {
            return;
        }
        updateClipBounds();
        if (visible) {
            if (toolbarState.isEnabled()) {
                // Slides in from one container height above its place; e.g. a 218 px container
                // moves from y -218 to 0 over 100 ms.
                TranslateAnimation slideInAnimation = new TranslateAnimation(0, 0, toolbarContainer.getHeight() * (-1), 0);
                slideInAnimation.setDuration(100);
                slideInAnimation.setInterpolator(AnimationInterpolators.INSTANCE.getEnterInterpolator());
                slideInAnimation.setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the slide-in, searching starts only if the activity is still alive
                        // and modeController is still in mode 5.
                        if (!HomeActivity.this.destroyed && HomeActivity.this.appComponents.modeController.getMode() == 5) {
                            appComponents.homeController.setSearching(true);
                        }
                    }
                });
                toolbarContainer.startAnimation(slideInAnimation);
            }
            // Set visible right away, with or without animation, so the slide-in is drawn.
            toolbarContainer.setVisibility(View.VISIBLE);
        } else {
            // Any open overflow menu is closed before the toolbar hides so it is not left floating
            // over the list.
            this.closeOptionsMenu();
            // An already hidden toolbar is not animated out again.
            if (toolbarContainer.getVisibility() == View.VISIBLE) {
                if (toolbarState.isEnabled()) {
                    TranslateAnimation slideOutAnimation = new TranslateAnimation(0, 0, 0, toolbarContainer.getHeight() * (-1));
                    slideOutAnimation.setDuration(200);
                    toolbarContainer.startAnimation(slideOutAnimation);
                    slideOutAnimation.setInterpolator(AnimationInterpolators.INSTANCE.getExitInterpolator());
                    slideOutAnimation.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!HomeActivity.this.destroyed) {
                                // INVISIBLE, not GONE, keeps the container's space in the layout
                                // after the 200 ms slide-out ends.
                                HomeActivity.this.toolbarContainer.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                } else {
                    // With the toolbar state disabled, hiding is immediate, without animation.
                    toolbarContainer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Primary colour tints the toolbar background and scrollbar, title colour goes to the title,
     * search text and FAB, and body colour tints the icons; a null scheme leaves all colours as
     * they were.
     */
    private void applyToolbarTheme(WallpaperColorScheme colorScheme) {
        if (colorScheme != null) {
            LauncherUtils.setBackgroundTint(colorScheme.getPrimaryColor(), toolbar);
            titleView.setTextColor(colorScheme.getTitleTextColor());
            DrawableCompat.setTint(backArrowIcon, colorScheme.getBodyTextColor());
            DrawableCompat.setTint(overflowIcon, colorScheme.getBodyTextColor());
            searchView.setTintColors(colorScheme.getTitleTextColor(), colorScheme.getBodyTextColor());
            scrollbarHelper.setColors(colorScheme.getPrimaryColor(), colorScheme.getBodyTextColor());
            appComponents.toolbarState.bindFab(
                    largeFab,
                    colorScheme.getTitleTextColor(),
                    colorScheme.getPrimaryColor());
        }
    }

    private void applyRecyclerState(Boolean enabled) {
        if (enabled != null) {
            recyclerController.setGridMode(enabled);
        }
    }

    /**
     * FloatingActionButton.show and hide animate the change; null is ignored.
     */
    private void updateFabVisibility(Boolean enabled) {
        if (enabled != null) {
            if (enabled) {
                largeFab.show();
            } else {
                largeFab.hide();
            }
        }
    }

    /**
     * Swaps the icon and shows the button; once shown, show is called again only if the activity
     * is alive and fabEnabledLive holds true. Any exception in that callback is logged instead of
     * thrown.
     */
    private void setFabIcon(Drawable icon) {
        largeFab.setImageDrawable(icon);
        largeFab.show(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onShown(FloatingActionButton button) {
                try {
                    if (!HomeActivity.this.destroyed
                            && LauncherUtils.unboxOrFalse(HomeActivity.this.appComponents.toolbarState.fabEnabledLive.getValue())) {
                        HomeActivity.this.largeFab.show();
                    }
                } catch (Exception e) {
                    ErrorReporter.logException(e);
                }
            }
        });
    }

    /**
     * Integer action codes from elsewhere in the launcher; unknown codes are ignored. -1 scrolls
     * the list to the top, 13 and 14 open WebViewActivity with different type extras, and 27
     * recreates this activity, running onDestroy and onCreate again.
     */
    public void handleMenuAction(int action) {
        switch (action) {
            case -1:
                recyclerView.scrollToPosition(0);
                break;
            case 0:
                recyclerController.recycleCachedHolder();
                break;
            case 1:
                openSettings();
                break;
            case 2:
                appComponents.detailsManager.show(this);
                break;
            case 6:
                scrollbarHelper.handleSortAction();
                break;
            case 7:
                scrollbarHelper.handleFilterAction(false);
                break;
            case 8:
                scrollbarHelper.handleLayoutAction();
                break;
            case 9:
                SettingsDialogs.showNoFavoritesDialog(appComponents, this);
                break;
            case 10:
                SettingsDialogs.showTooManyFavoritesDialog(appComponents, this);
                break;
            case 13:
                Intent privacyPolicyIntent = new Intent(this, WebViewActivity.class);
                privacyPolicyIntent.putExtra(WebViewActivity.INTENT_EXTRA_WEB_VIEW_TYPE, WebViewActivity.TYPE_PRIVACY_POLICY);
                startActivity(privacyPolicyIntent);
                break;
            case 14:
                Intent termsOfServiceIntent = new Intent(this, WebViewActivity.class);
                termsOfServiceIntent.putExtra(WebViewActivity.INTENT_EXTRA_WEB_VIEW_TYPE, WebViewActivity.TYPE_TERMS_OF_SERVICE);
                startActivity(termsOfServiceIntent);
                break;
            case 15:
                SettingsDialogs.showNotificationAccessDialog(appComponents.notificationHandler, appComponents, this);
                break;
            case 16:
                appComponents.scrollManager.attach(scrollbarHelper);
                break;
            case 17:
                appComponents.themeProvider.showPicker(this);
                break;
            case 18:
                LocationUtils.requestLocationPermission(this);
                break;
            case 19:
                appComponents.legacyShortcuts.start(this);
                break;
            case 26:
                SettingsDialogs.showNotificationDotsDialog(appComponents.notificationHandler, appComponents, this);
                break;
            case 27:
                recreate();
                break;
            default:
                break;
        }
    }

    /**
     * Every result is forwarded to legacyShortcuts with this activity as context.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        appComponents.legacyShortcuts.onActivityResult(this,requestCode,resultCode,data);
    }

    /**
     * On the first call only, the gear setting is switched off (setScrollbarActive then receives
     * false) and a preference flag is stored so later calls skip this; the event is logged and
     * settings open on every call.
     */
    public void openSettings() {
        if (!appComponents.preferences.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
            appComponents.homeController.getGearSettings().setValue(false);
            appComponents.preferences.edit().putBoolean("dralalio.launcher.key.SETTINGS_OPENED", true).apply();
        }
        appComponents.analyticsLogger.logEvent("hsi_open_settings");
        Intent settingsIntent = new Intent(this, ModernPreferencesActivity.class);
        startActivity(settingsIntent);
        // The custom slide animations replace the default activity transition for this launch.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
    }

    /**
     * Returns 0 until the scroll view has been laid out.
     */
    public int getScrollViewHeight() {
        return scrollView.getHeight();
    }

    /**
     * Views are looked up inside their parents: the list inside the scroll view, the toolbar
     * inside its container and the search view inside the toolbar.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        rootView = findViewById(R.id.root_view);
        scrollView = rootView.findViewById(R.id.scroll_view);
        scrollbarHandle = rootView.findViewById(R.id.scrollbar_handle);
        recyclerView = scrollView.findViewById(R.id.recycler_view);
        largeFab = rootView.findViewById(R.id.large_fab);
        topGuideline = rootView.findViewById(R.id.guideline_top);
        bottomGuideline = rootView.findViewById(R.id.guideline_bottom);
        toolbarContainer = rootView.findViewById(R.id.toolbar_box);
        toolbar = toolbarContainer.findViewById(R.id.toolbar);
        searchView = toolbar.findViewById(R.id.toolbar_search_view);
        GestureDetector fabGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                appComponents.modeController.handleFabLongPress();
            }

            // Counts only upward, mostly vertical flings: velocityY must be negative and larger in
            // size than velocityX. E.g. (300, -900) qualifies, but (500, -200) does not; the
            // result is whatever handleFabFling returns.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return velocityY < 0 && -velocityY > Math.abs(velocityX)
                        && !destroyed && appComponents.modeController.handleFabFling();
            }
        });
        // Long press must be enabled for onLongPress to reach handleFabLongPress.
        fabGestureDetector.setIsLongpressEnabled(true);
        // Click is handled by the view itself; the touch listener below only feeds the gesture
        // detector.
        largeFab.setOnClickListener(this::onFabClick);
        largeFab.setOnTouchListener((v, e) -> onFabTouch(fabGestureDetector, v, e));
        setupScrim();
        setupToolbar();
    }

    private void onFabClick(View v) {
        if (!destroyed) {
            appComponents.modeController.commitSelection();
        }
    }

    /**
     * Returns false so the button still processes the touch itself, keeping click handling and
     * ripple while the detector watches for fling and long press.
     */
    private static boolean onFabTouch(GestureDetector fabGestureDetector, View v, MotionEvent e) {
        fabGestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * On API 23 and later, the theme's isOnWallpaperDark attribute sets the system bar appearance;
     * the top gradient scrim is added only when that flag is false, which is always the case below
     * API 23.
     */
    private void setupScrim() {
        View topScrim = rootView.findViewById(R.id.scrim_view_top);
        boolean isStatusBarDark = LauncherUtils.isApi23OrLater && ThemeAttrUtils.getBooleanAttr(this, R.attr.isOnWallpaperDark);
        if (LauncherUtils.isApi23OrLater) {
            LauncherUtils.setLightSystemBars(isStatusBarDark, this);
        }
        if (!isStatusBarDark) {
            topScrim.setBackground(ScrimDrawables.create(ContextCompat.getColor(this, R.color.scrim_top),
                    8,
                    Gravity.TOP));
        }
    }

    /**
     * Installs the toolbar as the action bar, prepares tintable icons and wires navigation and
     * search; a missing action bar throws, because the code after it needs one.
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new RuntimeException();
        }
        // toolbar_text holds the title, so the activity label is not shown beside it.
        actionBar.setDisplayShowTitleEnabled(false);
        backArrowIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        // Replaces each loaded drawable with the result of LauncherUtils.mutateDrawable, and these
        // are the instances applyToolbarTheme tints.
        backArrowIcon = LauncherUtils.mutateDrawable(backArrowIcon);
        overflowIcon = ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white_24dp);
        overflowIcon = LauncherUtils.mutateDrawable(overflowIcon);
        actionBar.setHomeAsUpIndicator(backArrowIcon);
        toolbar.setOverflowIcon(overflowIcon);
        toolbar.setNavigationOnClickListener(this::onNavigationBack);
        titleView = findViewById(R.id.toolbar_text);

        searchView.setOnQueryTextFocusChangeListener(this::onSearchFocusChanged);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // In mode 5, text starting with '/' is tried as a debug command; empty text, other
                // text or an unknown command activates the first item. Returning true consumes the
                // submit only in mode 5.
                if (HomeActivity.this.appComponents.modeController.getMode() == 5) {
                    if (TextUtils.isEmpty(newText) || newText.charAt(0) != '/' ||
                            !HomeActivity.this.handleDebugCommand(newText.substring(1))) {
                        HomeActivity.this.appComponents.modeController.activateFirstItem();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Queries are forwarded only while search is active: mode 5 to FavoritesMode, mode
                // 12 to IconSearchMode; other modes ignore the text, and the change is always
                // reported as handled.
                if (!destroyed && appComponents.homeController.isSearchActive()) {
                    int mode = HomeActivity.this.appComponents.modeController.getMode();
                    if (mode == 5) {
                        FavoritesMode favoritesMode = (FavoritesMode)
                                HomeActivity.this.appComponents.modeController.getCurrentMode();
                        favoritesMode.search(query);
                    } else if (mode == 12) {
                        IconSearchMode iconSearchMode = (IconSearchMode)
                                HomeActivity.this.appComponents.modeController.getCurrentMode();
                        iconSearchMode.search(query);
                    }
                }
                return true;
            }
        });
        searchView.setOnCloseListener(this::onSearchClose);
        appComponents.homeController.getSearchActive().observe(this, this::updateSearchIconified);
    }

    private void onNavigationBack(View v) {
        if (!destroyed) {
            navigationController.handleBack();
        }
    }

    /**
     * On focus gain, mode 11 opens the icon pack's icon search and mode 1 switches to mode 5. On
     * focus loss in mode 5 or 12, the search is closed only when the current mode reports a query.
     */
    private void onSearchFocusChanged(View searchView, boolean hasFocus) {
        if (!destroyed) {
            if (hasFocus) {
                if (appComponents.modeController.getMode() == 11) {
                    IconPackMode iconPackMode = (IconPackMode) appComponents.modeController.getCurrentMode();
                    iconPackMode.openIconSearch();
                } else if (appComponents.modeController.getMode() == 1) {
                    appComponents.modeController.setMode(5);
                }
            } else {
                if (appComponents.modeController.getMode() == 5) {
                    FavoritesMode favoritesMode = (FavoritesMode) appComponents.modeController.getCurrentMode();
                    if (favoritesMode.hasQuery()) {
                        navigationController.closeSearch(false);
                    }
                } else if (appComponents.modeController.getMode() == 12) {
                    IconSearchMode iconSearchMode = (IconSearchMode) appComponents.modeController.getCurrentMode();
                    if (iconSearchMode.hasQuery()) {
                        navigationController.closeSearch(false);
                    }
                }
            }
        }
    }

    /**
     * Returning false lets SearchView carry out its default close behaviour after the mode-5
     * search has been closed.
     */
    private boolean onSearchClose() {
        if (!destroyed && appComponents.modeController.getMode() == 5) {
            navigationController.closeSearch(false);
        }
        return false;
    }

    /**
     * searchActive true expands the view (setIconified(false)); the call is repeated once if the
     * state did not change. The title is shown only while the search view is collapsed, so they
     * never overlap.
     */
    private void updateSearchIconified(Boolean iconified) {
        if (!destroyed && iconified != null) {
            searchView.setIconified(!iconified);
            if (searchView.isIconified() == iconified) {
                searchView.setIconified(!iconified);
            }
            titleView.setVisibility(searchView.isIconified() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * true leaves orientation unspecified via applyOrientationLock, false requests
     * SCREEN_ORIENTATION_NOSENSOR.
     */
    private void setRotationAllowed(boolean force) {
        if (force) {
            applyOrientationLock(true, true);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    /**
     * Command text is lowercased and stripped of all whitespace before matching; a known command
     * switches modes or data, shows a toast and returns true, and unknown text returns false so
     * the caller activates the first item.
     */
    private boolean handleDebugCommand(String command) {
        switch (command.toLowerCase().replaceAll("\\s", "")) {
            case "demo": {
                appComponents.importedData.loadDemo();
                appComponents.modeController.setMode(0);
                break;
            }
            case "ibims1toolbar": {
                appComponents.modeController.getDrawerMode().reloadItems();
                appComponents.modeController.setMode(1);
                break;
            }
            case "onboarding": {
                appComponents.modeController.setMode(-1);
                appComponents.systemState.reset();
                appComponents.systemState.showIfNeeded(this);
                break;
            }
            case "infotest": {
                appComponents.modeController.setMode(13);
                break;
            }
            default: {
                return false;
            }
        }
        Toast.makeText(this, "💡", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Does nothing unless allowed; force applies UNSPECIFIED at once, otherwise the same
     * orientation is applied after 500 ms through a Handler on the current thread's looper.
     */
    private void applyOrientationLock(boolean force, boolean allowed) {
        if (allowed) {
            if (force) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                Handler handler = new Handler();
                handler.postDelayed(() -> restoreOrientation(), 500);
            }
        }
    }

    private void restoreOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result is passed on so LocationUtils can act on the location request
        // started by action 18.
        LocationUtils.onLocationPermissionResult(appComponents, requestCode, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The token is set again here because on a later start the one-shot layout callback in
        // onCreate does not run again.
        navigationController.onHomeStarted(this);
        IBinder token = getWindowToken();
        if (token != null) {
            appComponents.themeProvider.setWindowToken(token);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Time-based content is refreshed each time the home screen returns to the foreground.
        appComponents.modeController.refreshDueRelativeTimes();
        appComponents.mostUsedAppsManager.refreshIfDue();
    }

    @Override
    protected void onPause() {
        // InputUtils.release runs before the base pause, while the window still has focus.
        InputUtils.release(appComponents.context, null);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        navigationController.onHomeStopped();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Cached for onNewIntent, which needs to know whether home was already in front.
        windowFocused = hasFocus;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_MAIN intents are forwarded; the flag passed is true only when the window is
        // focused and the intent lacks FLAG_ACTIVITY_BROUGHT_TO_FRONT, e.g. a home press while
        // already on the home screen.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            navigationController.onHomeIntent(this, windowFocused
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is fully delegated and super is not called, so the default back handling never
        // finishes this activity.
        navigationController.handleBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set right after the base call so any animation, touch or search callback still pending
        // sees it and returns early.
        destroyed = true;
        if (recyclerController != null) {
            recyclerController.detachAdapter();
        }

        if (scrimController != null) {
            scrimController.destroy();
        }
        if (appComponents != null) {
            if (scrollbarHelper != null) {
                insetsHelper.removeListener(scrollbarHelper);
            }
            // Clears the list reference held by the shared scroller and drops this activity's link
            // to the container, so shared components stop referring to views of the destroyed
            // activity.
            appComponents.scroller.setList(null);
            appComponents = null;
        }
        if (navigationController != null) {
            // Called last so the long-press handler is released after the list, scrim and
            // listeners are detached.
            navigationController.release();
        }
    }
}
