/*
 * Computes the vertical layout of the home screen in pixels: where favorites start, paddings,
 * widget heights and positions, and scroll steps. setActivityHeight is the entry point. It
 * recomputes the action bar size, favorites top, bottom padding and the custom top padding in that
 * order, then calls each registered listener with this object. The stored getters return values
 * from the last such call, so they read 0 before it. Window insets are stored separately by
 * updateInsets. The static density fields are written by every constructor and read by the static
 * widget height helper.
 */
package dralalio.launcher.util;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.WindowInsets;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;

import java.util.ArrayList;
import java.util.List;

import unnamed.Tracer;
import unnamed.ItemSelectionListener;

public class HomeLayoutMetrics {
	/**
	 * Shared by all instances and overwritten by each constructor. Until one instance exists,
	 * density is 0, so computeWidgetHeightFromBitmap's limits are 0 and it returns 0.
	 */
	public static float density;
	public static float scaledDensity;
	
	private final AppComponents launcher;
	private final Context context;
	private final boolean enabled;
	
	private int bottomPadding;
	private List<ItemSelectionListener> listeners;
	
	private int activityHeight;
	private int favoritesTop;
	private int actionBarSize;
	private int customTopPadding;
	private int insetTop;
	private int insetBottom;
	private int extraOffset;
	private int toolbarMarginVertical;
	
	public HomeLayoutMetrics(AppComponents launcher) {
		this.enabled = true;
		this.launcher = launcher;
		context = launcher.context;
		
		density = getDensity(context);
		scaledDensity = getScaledDensity(context);
		listeners = new ArrayList<>();
		extraOffset = 0;
		toolbarMarginVertical = launcher.context.getResources().getDimensionPixelSize(R.dimen.toolbar_box_margin_vertical);
	}
	
	/**
	 * With notifyNow the new listener is called at once with the current values rather than
	 * waiting for the next setActivityHeight. Adding the same listener twice makes it notified
	 * twice.
	 */
	public void addListener(ItemSelectionListener listener, boolean notifyNow) {
		listeners.add(listener);
		if (notifyNow) listener.onItemSelected(this);
	}
	
	public void removeListener(ItemSelectionListener listener) {
		listeners.remove(listener);
	}
	
	public void setActivityHeight(int activityHeight) {
		Tracer.trace("onActivityHeightChanged: old: %s, new:  %s", this.activityHeight, activityHeight);
		
		this.activityHeight = activityHeight;
		// The order matters: computeFavoritesTop reads actionBarSize, and the custom padding below
		// comes from getFavoritesTopPadding, which reads the new favoritesTop.
		actionBarSize = measureActionBarSize(context);
		favoritesTop = computeFavoritesTop();
		bottomPadding = computeBottomPadding();
		// The preference holds the ratio of custom to default padding that saveFavoritesTopPadding
		// writes. The fallback of 1 yields the default padding. Example: a default of 150 px with
		// a ratio of 1.4 gives 210 px before clamping.
		customTopPadding = clampCustomTopPadding(Math.round(
				getFavoritesTopPadding() * launcher.preferences.getFloat(
						"dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1)));
		notifyListeners();
	}
	
	/**
	 * @return the default top padding between action bar and first element
	 */
	public int getFavoritesTopPadding() {
		// The min bound is applied last, so if the min dimension exceeds the max, the result is
		// the min.
		return Math.max(
				Math.min(favoritesTop, context.getResources().getDimensionPixelSize(
						R.dimen.favorites_top_padding_max)),
				context.getResources().getDimensionPixelSize(
						R.dimen.favorites_top_padding_min));
	}
	
	public int clampCustomTopPadding(int customTopPadding) {
		return Math.max(
				Math.min(customTopPadding, context.getResources().getDimensionPixelSize(
						R.dimen.favorites_custom_top_padding_max)),
				context.getResources().getDimensionPixelSize(
						R.dimen.favorites_custom_top_padding_min));
	}
	
	/**
	 * Stores the value as given, without clamping or notifying listeners.
	 */
	public void setCustomTopPadding(int customTopPadding) {
		this.customTopPadding = customTopPadding;
	}
	
	private int getContentHeight() {
		return activityHeight - actionBarSize;
	}
	
	/*---- GETTERS -----*/
	
	public int getToolbarMarginVertical() {
		return toolbarMarginVertical;
	}
	
	public int getActionBarSize() {
		return actionBarSize;
	}
	
	public int getActivityHeight() {
		return activityHeight;
	}
	
	/*---- MEASUREMENTS ----*/
	
	public int computeScrollbarStep(int numberOfSections) {
		// Takes the larger of the summed section sizes and half the activity height, capped at the
		// content height. Example: height 2000, action bar 154 and 10 sections of 40 px give
		// max(400, 1000) = 1000, and min(1000, 1846) = 1000.
		int sectionSize = activityHeight - actionBarSize;
		return Math.min(Math.max(
				(int) (numberOfSections * context.getResources().getDimension(R.dimen.scrollbar_section_size)),
				(int) (activityHeight / 2F)
		), sectionSize);
	}
	
	public int computeWidgetY(int min, int heightConstraint, int widgetHeight) {
		// Centres the widget between the favorites estimate and the top it would have if it sat on
		// the bottom padding, never above min. Example: estimate 564, height 2000, bottom padding
		// 100 and widget 400 give (564 + 1500) / 2 = 1032.
		int y = Math.max(min, (getFavoritesHeightEstimate() + (activityHeight - bottomPadding - widgetHeight)) / 2);
		// An overflowing widget is moved up to end at heightConstraint, but min still wins over
		// that constraint.
		return y + widgetHeight > heightConstraint ? Math.max(min, heightConstraint - widgetHeight) : y;
	}
	
	public int getPreferredHeight() {
		return Math.max((int) (80 * density), Math.min((int) (500 * density), getContentHeight()));
	}
	
	public int computeAlignedY(int y, int height) {
		int min = this.insetTop + actionBarSize;
		int heightConstraint = this.insetTop + activityHeight - this.extraOffset;
		
		// Items may not start above favoritesTop, or above the action bar if that is lower; both
		// are shifted by the top inset.
		int top = Math.max(min, this.insetTop + favoritesTop);
		
		// Centres the item on y. If its top would then sit above the allowed top, it is pinned
		// there instead.
		if ((y - (int) (height / 2F)) < top) {
			y = top;
		} else {
			y = y - ((int) (height / 2F));
		}
		
		return (y + height) > heightConstraint ? Math.max(min, heightConstraint - height) : y;
	}
	
	public static int measureActionBarSize(Context context) {
		// Reads the theme's actionBarSize attribute and falls back to 0 if the theme does not
		// define it. The TypedArray must be recycled once read.
		TypedArray typedarray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
		int actionBarSize = (int) typedarray.getDimension(0, 0);
		typedarray.recycle();
		return actionBarSize;
	}
	
	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
	public static float getScaledDensity(Context context) {
		return context.getResources().getDisplayMetrics().scaledDensity;
	}
	
	/*---- INSETS ----*/
	
	public boolean updateInsets(WindowInsets insets) {
		// Returns true if either inset changed, so the caller can relayout. Listeners are not
		// notified here.
		boolean updated = false;
		
		int insetTop = insets.getSystemWindowInsetTop();
		if (this.insetTop != insetTop) {
			this.insetTop = insetTop;
			updated = true;
		}
		
		int insetBottom = insets.getSystemWindowInsetBottom();
		if (this.insetBottom != insetBottom) {
			this.insetBottom = insetBottom;
			updated = true;
		}
		
		return updated;
	}
	
	/*---- NOTIFICATION HANDLING ----*/
	
	private void notifyListeners() {
		Tracer.trace("notifyHeightChanges");
		for (ItemSelectionListener listener : listeners) {
			listener.onItemSelected(this);
		}
	}
	
	/*---- COMPUTATIONS ----*/
	
	public int getWidgetHeight(AppWidgetProviderInfo info) {
		int dim = LauncherUtils.getWidgetVerticalPadding(context, info);
		int minHeight = Math.round(100 * density);
		// Takes the larger declared minimum plus widget padding, capped at the activity height and
		// raised to at least 100 dp. The floor wins when the activity is shorter than 100 dp.
		int height = Math.max(info.minHeight, info.minResizeHeight) + dim;
		return Math.max(Math.min(activityHeight, height), minHeight);
	}
	
	public static int computeWidgetHeightFromBitmap(Bitmap widgetBitmap, AppComponents launcher,
													AppWidgetProviderInfo info) {
		int dim = LauncherUtils.getWidgetVerticalPadding(launcher.context, info);
		// A null bitmap counts as height 0, so the result falls to the 100 dp floor.
		int height = widgetBitmap == null ? 0 : widgetBitmap.getHeight();
		int minHeight = Math.round(100 * density);
		int maxHeight = Math.round(200 * density);
		height = Math.min(height, Math.max(info.minHeight, info.minResizeHeight) + dim);
		return Math.max(Math.min(maxHeight, height), minHeight);
	}
	
	private int computeFavoritesTop() {
		float curveHeightFactor = 0.2f;
		// Example with density 2.75 and height 2000: (2000 - 1375 + 400) / 2 = 512.5, which rounds
		// to 513 and is then kept no smaller than the action bar size.
		return Math.max(actionBarSize, Math.round(
				(activityHeight - (500 * density) + curveHeightFactor * activityHeight) / 2F));
	}
	
	public void saveFavoritesTopPadding() {
		// Saving a ratio rather than pixels lets setActivityHeight rescale the padding when the
		// default changes.
		launcher.preferences.edit().putFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE",
				(float) customTopPadding / getFavoritesTopPadding()).apply();
	}
	
	public int getToolbarHeight() {
		// Measures the theme again instead of using the cached actionBarSize, so the result is
		// available before setActivityHeight has run.
		return measureActionBarSize(context) + (int) (
				context.getResources().getDimension(R.dimen.toolbar_padding_size));
	}
	
	private int computeBottomPadding() {
		return context.getResources().getDimensionPixelSize(R.dimen.bottom_padding);
	}
	
	public int getBottomPadding() {
		return bottomPadding;
	}
	
	public int getInsetBottom() {
		return insetBottom;
	}
	
	public int getCustomTopPadding() {
		return customTopPadding;
	}
	
	public int getFavoritesTop() {
		return favoritesTop;
	}
	
	public int getInsetTop() {
		return insetTop;
	}
	
	public int getFavoritesHeightEstimate() {
		// Favorites top plus 10 %, truncated. computeWidgetY uses it as one end of the span in
		// which a widget is centred.
		return (int) (favoritesTop * 1.1f);
	}
}
