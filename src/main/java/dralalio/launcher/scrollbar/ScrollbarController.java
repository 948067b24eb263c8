/*
 * Draws a vertical section index next to a RecyclerView and turns touch drags over it into list
 * scrolls and mode changes. handleTouch records the finger position, pushes nearby section labels
 * sideways through updateBubbleOffset and computeBubbleOffset, moves the floating handle, and maps
 * the finger's Y to a section through getSectionIndexAt. Section changes are throttled by
 * scrollState: selectCurrentSection acts at once and posts a 64 ms tick, and advanceTick applies
 * any change that arrived while waiting. Layout comes from launcher.layoutHelper through
 * updateHandleLayout and updateTrackLayout, which fill trackRect and sectionHeight for both
 * drawing and hit-testing. Until setSections supplies a non-empty list and updateBounds supplies a
 * width, touches are rejected and nothing is drawn.
 */
package dralalio.launcher.scrollbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.AppComponents;
import dralalio.launcher.util.HomeLayoutMetrics;
import dralalio.launcher.util.LauncherUtils;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Collections;
import java.util.List;

import unnamed.AnimationController;
import unnamed.ItemSelectionListener;
import unnamed.ModeController;

/**
 * Controls a vertical scroll bar handle which shows the relative position of the currently attached
 * recycler view.
 */
public class ScrollbarController implements ItemSelectionListener {

    private final ScrollbarHandle handle;
    private final ScrollbarView view;

    /**
     * Scratch fields, overwritten for each row inside drawSections; they hold no state between
     * frames.
     */
    private ScrollManager.Section currentItem;
    private String currentLabel;
    private SectionIndexBuilder.IndexSection currentSection;
    private final ScrollManager scrollManager;
    private final ModeController modeController;

    private AppComponents launcher;

    private boolean forceVisible;

    private boolean showSettingsInAlphabet;
    private boolean showSettingsAsGear;

    private Drawable settingsIcon;
    private Drawable defaultIcon;
    // Icon drawn for the current section: either settingsIcon or defaultIcon.
    private Drawable currentIcon;

    /**
     * Starts empty; an empty list makes ACTION_DOWN return false, hides the index and skips track
     * layout.
     */
    private List<SectionIndexBuilder.IndexSection> sections;
    /**
     * Spans the scrollbar column horizontally (left edge in RTL, right edge otherwise) and
     * handleTop to handleTop + handleHeight vertically.
     */
    private RectF trackRect;
    private final Paint textPaint;
    private float textScale = 1f;
    /**
     * Track height divided by section count, e.g. a 520 px track with 26 sections gives 20 px
     * rows.
     */
    private float sectionHeight;
    private float sectionTextPadding;
    private float textX, textY;
    private final float textSize;
    /**
     * {@link android.graphics.Paint.FontMetrics#descent} minus {@link android.graphics.Paint.FontMetrics#ascent}
     */
    private final float textHeight;

    private final Resources resources;
    private final ValueAnimator pressAnimator;
    private final float scrollbarWidth;
    private final float halfScrollbarWidth;
    private final float horizontalMargin;
    private final float horizontalMarginEnd;
    private boolean pressAnimating = false;
    private final float pressedOffset;
    /**
     * 0 at rest and 1 fully pressed; it weights both the handle's drag offset and the bubble
     * offset.
     */
    private float pressFraction;

    private float touchX, touchY;
    private float trackLeft;

    private final float handleMargin, handleDiameter, handleRadius;
    private int viewWidth;
    /**
     * handleTargetTop is the resting top from the layout helper; handleTop is the live top that
     * follows the finger while dragging.
     */
    private int minHandleTop, maxHandleTop, handleHeight, handleTop, handleTargetTop;
    /**
     * True when the down event lands in the edge margin (left in LTR, right in RTL); the bubble
     * offset is then fixed at pressedOffset.
     */
    private boolean handlePressed;
    /**
     * Pixel distance that the row under the finger is pushed sideways, clamped by
     * updateBubbleOffset.
     */
    private float bubbleOffset;
    private float bubbleOffsetFraction;  // 偏移量 / 视图宽度

    /**
     * Null until the first updateVisibility call, so that call always runs the text animation.
     */
    private Boolean lastVisible; // For animating on and off

    private final ValueAnimator textSizeAnimator;

    private RecyclerView recyclerView;

    /**
     * Bound to the looper of the thread that builds the controller; it runs the section tick.
     */
    private final Handler handler = new Handler();
    private final Runnable tickRunnable = () -> advanceTick();
    // -1: idle, 1: waiting for the delayed tick, 0: section changed while waiting
    private int scrollState = -1;

    private final AnimationController scrollerCallback;


    /**
     * Fields that depend on layout stay zero until updateBounds and setSections run.
     */
    public ScrollbarController(AppComponents launcher, ScrollbarView view, ScrollbarHandle handle, RecyclerView recyclerView, AnimationController scrollerCallback) {
        this.launcher = launcher;
        this.handle = handle;
        this.recyclerView = recyclerView;
        this.scrollerCallback = scrollerCallback;
        this.view = view;

        final Context context = launcher.context;

        showSettingsInAlphabet = launcher.firebaseConfig.getBoolean("show_settings_in_alphabet");
        // The gear form is used only while the SETTINGS_OPENED preference is unset or false and
        // the remote flag is on.
        showSettingsAsGear = !launcher.preferences.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false) &&
                launcher.firebaseConfig.getBoolean("show_settings_as_gear_in_alphabet");
        trackRect = new RectF();

        resources = context.getResources();
        sections = Collections.emptyList();
        scrollManager = launcher.scrollManager;
        modeController = launcher.modeController;

        scrollbarWidth = resources.getDimension(R.dimen.scrollbar_width);
        halfScrollbarWidth = scrollbarWidth / 2;
        horizontalMargin = resources.getDimension(R.dimen.tile_horizontalMargin);
        horizontalMarginEnd = resources.getDimension(R.dimen.tile_horizontalMargin_end_combined);
        pressedOffset = resources.getDimension(R.dimen.scrollbar_pressed_offset);

        // A dark wallpaper gets the plain drawable tinted with the wallpaper text color; otherwise
        // the shadowed variant is used untinted.
        boolean onDark = view.isOnWallpaperDark();
        defaultIcon = context.getDrawable(onDark ? R.drawable.round_star_border_small
                                                 : R.drawable.round_star_border_small_shadow);
        if (onDark) {
            defaultIcon = LauncherUtils.tintDrawable(defaultIcon, view.getTextColorOnWallpaper());
        }

        settingsIcon = getSettingsIcon();

        textSize = resources.getDimensionPixelSize(R.dimen.primary_text_size);
        textPaint = new Paint();
        textPaint.setColor(view.getTextColorOnWallpaper());
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setShadowLayer(resources.getInteger(R.integer.shadow_radius), 0,
                resources.getInteger(R.integer.shadow_dy), view.getTextShadowColorOnWallpaper());

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Used as the side length of the square section icons.
        textHeight = fm.descent - fm.ascent;

        handleMargin = resources.getDimension(R.dimen.scrollbar_handle_margin);
        handleDiameter = resources.getDimension(R.dimen.scrollbar_handle_diameter);
        handleRadius = handleDiameter / 2;
        pressAnimator = ValueAnimator.ofFloat(0f, 1f);
        pressAnimator.setDuration(resources.getInteger(R.integer.scrollbar_animation_time_press));
        // Each frame recomputes the handle offset without its own redraw, then invalidates once.
        pressAnimator.addUpdateListener(animation -> ScrollbarController.this.onPressUpdate(view, animation));
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                pressAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Redrawing after the flag clears lets drawSections stop drawing when the index is
                // no longer dragged or forced visible.
                pressAnimating = false;
                view.invalidate();
            }
        });

        textSizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        textSizeAnimator.setDuration(resources.getInteger(R.integer.scrollbar_animation_time_press));
        textSizeAnimator.addUpdateListener(animation -> ScrollbarController.this.onTextSizeUpdate(view, animation));
        textSizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
    }

    /**
     * Runs 64 ms after selectCurrentSection. State 0 means the finger reached a new section during
     * the wait, so that section is selected and another tick is posted. Any other state returns to
     * idle, so the next change is selected immediately.
     */
    private void advanceTick() {
        if (scrollState == 0) {
            scrollState = 1;
            selectCurrentSection();
        } else {
            scrollState = -1;
        }
    }

    private void onPressUpdate(ScrollbarView view, ValueAnimator animation) {
        pressFraction = pressAnimator.getAnimatedFraction();
        updateHandleOffset(false);
        view.invalidate();
    }

    private void onTextSizeUpdate(ScrollbarView view, ValueAnimator animation) {
        textScale = textSizeAnimator.getAnimatedFraction();
        // A zero scale is replaced by .01 so the paint is never given a zero text size.
        textPaint.setTextSize((textScale == 0 ? .01f : textScale) * textSize);
        view.invalidate();
    }

    /**
     * Picks one of four drawables from the gear flag and wallpaper darkness, and tints the
     * dark-wallpaper ones with the text color.
     */
    public Drawable getSettingsIcon() {
        boolean onDark = view.isOnWallpaperDark();
        int resId;
        if (showSettingsAsGear) {
            resId = onDark ? R.drawable.settings_gear : R.drawable.ic_settings_gear_shadow;
        } else {
            resId = onDark ? R.drawable.settings_small : R.drawable.settings_small_shadow;
        }

        Drawable d = launcher.context.getDrawable(resId);
        return onDark ? LauncherUtils.tintDrawable(d, view.getTextColorOnWallpaper()) : d;
    }

    /**
     * Visible means dragging or forced, with at least one section. The text animator grows the
     * labels when shown and shrinks them when hidden, and it runs only on a change.
     */
    public void updateVisibility() {
        // 如果section为空，或者没有拖动事件，或者非強制顯示，就是非顯示狀態
        boolean visible = (isDragging || forceVisible) && !sections.isEmpty();

        // Only animate when the visibility changes
        if ((lastVisible == null || lastVisible != visible)) {
            lastVisible = visible;

            // Animate text size
            if (lastVisible) {
                // If a hide is still running, reverse turns it back toward full size from where it
                // is, without jumping to 0.
                if (textSizeAnimator.isRunning()) {
                    textSizeAnimator.reverse();
                } else {
                    textSizeAnimator.start();
                }
            } else {
                textSizeAnimator.reverse();
            }
        }
    }

    public void setShowSettingsInAlphabet(boolean showInAlphabet) {
        if (showSettingsInAlphabet != showInAlphabet) {
            showSettingsInAlphabet = showInAlphabet;
            view.invalidate();
        }
    }

    public void setShowSettingsAsGear(boolean showAsGear) {
        if (showSettingsAsGear != showAsGear) {
            showSettingsAsGear = showAsGear;
            // The icon is reloaded because the chosen drawable depends on the gear flag.
            settingsIcon = getSettingsIcon();
            view.invalidate();
        }
    }

    /**
     * The new list resizes the handle and may show or hide the index.
     */
    public void setSections(List<SectionIndexBuilder.IndexSection> sections) {
        this.sections = sections;
        updateHandleLayout();
        updateVisibility();
    }

    public void setForceVisible(boolean forceVisible) {
        if (this.forceVisible != forceVisible) {
            this.forceVisible = forceVisible;
            updateVisibility();
            view.invalidate();
        }
    }

    /**
     * Does nothing to the layout when there are no sections. The padding centers text vertically
     * in a row: a 20 px row with 14 px text gives 3 px.
     */
    private void updateTrackLayout(boolean redraw) {
        if (sections.size() != 0) {
            trackRect = new RectF(LauncherUtils.isRtl ? 0 : viewWidth - scrollbarWidth, handleTop,
                    LauncherUtils.isRtl ? scrollbarWidth : viewWidth, handleTop + handleHeight);
            sectionHeight = trackRect.height() / sections.size();
            sectionTextPadding = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;
            trackLeft = trackRect.left;
        }

        if (redraw) {
            view.invalidate();
        }
    }

    private int sectionCount;
    private float sectionFraction;

    public void drawSections(Canvas canvas) {
        // The animation flags keep sections drawn while the index fades in or out after dragging
        // stops.
        if (isDragging || forceVisible || pressAnimating || textSizeAnimator.isRunning()) {
            sectionCount = sections.size();

            if (sectionCount == 0) {
                return;
            }

            for (int i = 0; i < sectionCount; i++) {
                // Fraction of the track down to the bottom of row i, e.g. 0.25 for row 0 of 4.
                sectionFraction = (float) (i + 1) / (float) sectionCount;
                currentItem = sections.get(i).getSection();
                // Type 5 rows are drawn as text labels; all other rows are drawn as icons, with
                // type 8 using the settings icon.
                if (currentItem.type == 5) {
                    currentLabel = currentItem.label;
                    // Centers the label in the column, then shifts it by the bubble weight. With
                    // the finger at the center of row i, (touchY - top + sectionHeight/2) / height
                    // equals (i+1)/count, so the distance for that row is 0 and it gets the full
                    // offset.
                    textX = trackLeft + ((scrollbarWidth - textPaint.measureText(currentLabel)) / 2) - computeBubbleOffset(sectionFraction - ((touchY - trackRect.top + sectionHeight / 2) / trackRect.height())) * bubbleOffset;
                    // Subtracting the negative ascent turns the row top plus padding into a
                    // baseline.
                    textY = trackRect.top + (sectionHeight * i) + sectionTextPadding - textPaint.ascent();
                    canvas.drawText(currentLabel, textX, textY, textPaint);
                } else if (showSettingsInAlphabet || isDragging || pressFraction != 0f) {
                    // Draw the section icon
                    currentIcon = sections.get(i).getSection().type == 8 ? settingsIcon : defaultIcon;
                    textX = trackLeft + ((trackRect.width() - textHeight) / 2) - computeBubbleOffset(sectionFraction - ((touchY - trackRect.top + sectionHeight / 2) / trackRect.height())) * bubbleOffset;
                    textY = trackRect.top + (sectionHeight * i) + sectionTextPadding;

                    // Icons are drawn at full size when the text is fully scaled and no press
                    // animation applies; otherwise they shrink with the animation.
                    if (textScale == 1f && (showSettingsInAlphabet || !pressAnimating)) {
                        // Don't resize dynamically
                        currentIcon.setBounds((int) textX, (int) textY,
                                (int) (textX + textHeight), (int) (textY + textHeight));
                    } else {
                        // Resize with text size
                        float iconSizeDelta = ((1.0f - (textScale == 1f ? pressFraction : textScale)) * textHeight * .50f);
                        currentIcon.setBounds((int) (textX + iconSizeDelta), (int) (textY + iconSizeDelta),
                                (int) (textX + textHeight - iconSizeDelta), (int) (textY + textHeight - iconSizeDelta));
                    }
                    currentIcon.draw(canvas);
                }
            }
        }
    }

    /**
     * Bell curve 2^(-4d²/f), where f is bubbleOffsetFraction: d = 0 gives 1, and with f = 0.25, d
     * = 0.25 gives 0.5. Returns 0 when f is 0 or when neither pressing nor dragging. The result is
     * negated in RTL and scaled by pressFraction while the press animates.
     */
    private float computeBubbleOffset(float distance) {
        if (bubbleOffsetFraction != 0 && (pressAnimating || isDragging)) {
            float offset = (float) Math.pow(2, -4f * distance * distance * (1f / bubbleOffsetFraction));
            if (LauncherUtils.isRtl) {
                offset = -offset;
            }
            return pressAnimating ? offset * pressFraction : offset;
        }
        return 0;
    }

    /**
     * An edge press uses pressedOffset. Otherwise the offset is the finger's distance from the
     * scrollbar side plus pressedOffset, e.g. a width of 1080, touchX 900 and offset 40 give 220
     * in LTR. The result is clamped to the room left for the handle and to at least 0.
     */
    private void updateBubbleOffset() {
        // 根据当前情况决定maxOffset，不超过右边间隙
        float maxOffset;
        if (handlePressed) {
            bubbleOffset = pressedOffset;
            maxOffset = bubbleOffset;
        } else {
            maxOffset = viewWidth - halfScrollbarWidth - handleMargin - handleDiameter - handleMargin;
            bubbleOffset = (LauncherUtils.isRtl ? touchX : viewWidth - touchX) + pressedOffset;
        }
        bubbleOffset = Math.max(Math.min(bubbleOffset, maxOffset), 0f);
        bubbleOffsetFraction = bubbleOffset / viewWidth;
    }

    /**
     * Set on an accepted ACTION_DOWN and cleared only by endDrag.
     */
    private boolean isDragging = false;

    /**
     * Handles touch events when the control is used for dragging through the sections.
     */
    public boolean handleTouch(MotionEvent event) {
        // DOWN starts a drag and falls through to the move handling. UP and CANCEL end the drag
        // with animation. MOVE falls through, and any other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (sections.size() == 0) {
                    return false;
                }

                handlePressed = LauncherUtils.isRtl ? isOnRightEdge(event.getX()) : isOnLeftEdge(event.getX());
                isDragging = true;

                // Show text instantly on press
                updateVisibility();

                // Animations on the callback stay off for the whole drag. The selection start
                // reports currentSectionIndex, which endDrag resets to -1.
                scrollerCallback.setAnimationsEnabled(false);
                scrollManager.selectItem(this, true, currentSectionIndex);

                touchY = event.getY();
                // If a release animation is still running, reversing it turns it back toward
                // pressed without restarting from 0.
                if (!pressAnimator.isRunning()) {
                    pressAnimator.start();
                } else {
                    pressAnimator.reverse();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag(true);
                return false;

            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return false;
        }

        // This check also covers MOVE events that arrive after the sections are cleared.
        if (sections.size() == 0) {
            return false;
        }

        touchX = event.getX();
        touchY = event.getY();
        if (isDragging) {
            updateBubbleOffset();
            updateHandleOffset(true);
            int newSectionIndex = getSectionIndexAt(event.getY());
            if (currentSectionIndex != newSectionIndex) {  // Changing to this section?
                currentSectionIndex = newSectionIndex;
                setCurrentSection(sections.get(currentSectionIndex));
                // Idle: select now and start waiting. Waiting: mark the change so the tick selects
                // the latest section. In state 0, later changes only update currentSection.
                if (scrollState == -1) {
                    scrollState = 1;
                    selectCurrentSection();
                } else if (scrollState == 1) {
                    scrollState = 0;
                }
            }
            updateHandlePosition();
            return true;
        } else {
            updateHandlePosition();
            return false;
        }
    }

    /**
     * -1 means no section; with a non-empty list getSectionIndexAt never returns -1, so the first
     * move after a press always counts as a change.
     */
    private int currentSectionIndex = -1;  // Current section matching

    /**
     * Does nothing while not dragging except re-posting the tick. A type 2 header switches to mode
     * 0 and selects all sections if that switch fails; any other header type throws. Non-header
     * sections scroll the list and notify listeners.
     */
    private void selectCurrentSection() {
        if (currentSection == null) {
            scrollState = -1;
            return;
        }
        if (isDragging) {  // Make sure we're still dragging
            if (scrollManager.getSelectedIndex() != modeController.getCurrentModeId()) {
                modeController.switchMode(scrollManager.getSelectedIndex());
            }

            if (currentSection.isHeader()) {
                switch (currentSection.getSection().type) {
                    case 2:
                        if (!modeController.switchMode(0)) {
                            scrollManager.selectAllSections();
                        }
                        break;

                    default:
                        throw new SwitchCaseException(currentSection.getSection().type);
                }
            } else {
                // Scroll to the selected section
                scrollToSection(currentSection);
                scrollManager.notifySection(currentSection.getSection());
                modeController.notifyAllChanged();
            }
        }

        // Posted even after the drag ended; advanceTick then finds state -1, set by endDrag, and
        // stays idle.
        handler.postDelayed(tickRunnable, 64);
    }

    /**
     * Places the handle beside the track center, pushed away by bubbleOffset plus the margin. In
     * LTR the diameter is also subtracted so its far edge sits at that point. Y centers the handle
     * on the finger and adds the layout helper's top inset.
     */
    private void updateHandlePosition() {
        handle.setX(LauncherUtils.isRtl
                ? trackLeft + (trackRect.width() / 2) + bubbleOffset + handleMargin
                : trackLeft + (trackRect.width() / 2) - bubbleOffset - handleMargin - handleDiameter);
        handle.setY(touchY + launcher.layoutHelper.getInsetTop() - handleRadius);
        handle.invalidate();
    }

    /**
     * Set from getFavoritesTop in onItemSelected; the pixel gap kept above the item each scroll
     * lands on.
     */
    private int sectionOffset;

    private void setCurrentSection(SectionIndexBuilder.IndexSection section) {
        this.currentSection = section;
        handle.setCurrentSection(section == null ? null : section.getSection());
    }

    /**
     * Requires the list's layout manager to be a LinearLayoutManager; otherwise the cast throws.
     */
    public void scrollToSection(SectionIndexBuilder.IndexSection currentSection) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentSection.getIndex(), sectionOffset);
    }

    /**
     * Scrolls the list to the first item (menu action 6), e.g. after the top padding changed.
     */
    public void handleSortAction() {
        scrollToPosition(0);
    }

    /**
     * Scrolls to the suggestions section (menu action 7); smooth asks for an animated scroll.
     */
    public void handleFilterAction(boolean smooth) {
        scrollToSection(scrollManager.suggestionsSection, smooth);
    }

    /**
     * Scrolls to the settings section (menu action 8).
     */
    public void handleLayoutAction() {
        scrollToSection(scrollManager.settingsSection, false);
    }

    /**
     * Uses the first non-header entry whose section equals target, and does nothing if there is
     * none.
     */
    private void scrollToSection(ScrollManager.Section target, boolean smooth) {
        for (SectionIndexBuilder.IndexSection section : sections) {
            if (section.getSection().equals(target) && !section.isHeader()) {
                if (smooth) {
                    recyclerView.smoothScrollToPosition(section.getIndex());
                } else {
                    scrollToSection(section);
                }
                return;
            }
        }
    }

    public void scrollToPosition(int position) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, sectionOffset);
    }

    /**
     * Smoothly scrolls the list back to its first item.
     */
    public void relayoutList() {
        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
    }

    public void refreshList() {
        recyclerView.stopScroll();
    }

    /**
     * Does nothing if no drag is active. An animated end reverses the press animator, whose frames
     * move the handle back; an instant end zeroes the bubble and snaps the handle to its target.
     * Listeners are told with the last index, which is then cleared.
     */
    public void endDrag(boolean animate) {
        if (!isDragging) {
            return; // Already done
        }

        scrollState = -1;
        if (animate) {
            pressAnimator.reverse();
        } else {
            bubbleOffset = 0;
            bubbleOffsetFraction = 0;
            handleTop = handleTargetTop;
            updateTrackLayout(true);
        }
        scrollManager.selectItem(this, false, currentSectionIndex);
        currentSectionIndex = -1;  // Reset current section
        setCurrentSection(null);

        isDragging = false;
        updateVisibility();

        // Re-enable the callback's animations on the next loop iteration
        new Handler().post(() -> ScrollbarController.this.enableFastScrolling());
    }

    /**
     * The isDragging check keeps animations off if a new drag began before the posted call ran.
     */
    private void enableFastScrolling() {
        if (!isDragging) {
            scrollerCallback.setAnimationsEnabled(true);
        }
    }

    // top, right and bottom are not used
    void updateBounds(int w, int top, int right, int bottom) {
        // Only the width is kept; it places the track horizontally and limits the bubble offset.
        this.viewWidth = w;
        updateHandleLayout();
    }

    /**
     * Handle height comes from the layout helper's step for the section count, and the resting top
     * lies between the action bar size and the activity height. A drag in progress keeps its live
     * handleTop.
     */
    private void updateHandleLayout() {
        if (sections.size() == 0) {
            view.invalidate();
            return;
        }

        HomeLayoutMetrics lm = launcher.layoutHelper;
        minHandleTop = lm.getActionBarSize();
        maxHandleTop = lm.getActivityHeight();
        handleHeight = lm.computeScrollbarStep(sections.size());
        handleTargetTop = lm.computeWidgetY(minHandleTop, maxHandleTop, handleHeight);

        if (!isDragging) {
            handleTop = handleTargetTop;
        }
        updateTrackLayout(true);
    }

    /**
     * True for touches within horizontalMarginEnd of the right side.
     */
    public boolean isOnRightEdge(float x) {
        return x >= viewWidth - horizontalMarginEnd;
    }

    public boolean isOnLeftEdge(float x) {
        return x <= horizontalMargin;
    }

    /**
     * Clamps to the first or last row outside the track. E.g. with top 100, height 520 and 26
     * rows, pos 345 gives 245 / 20 = 12.25, so row 12.
     */
    private int getSectionIndexAt(float pos) {
        int count = sections.size();
        if (count == 0) {
            return -1;
        }

        if (pos < trackRect.top) {
            return 0;
        } else if (pos >= trackRect.top + trackRect.height()) {
            return count - 1;
        }

        return (int) ((pos - trackRect.top) / (trackRect.height() / count));
    }

    /**
     * While dragging, the handle moves only when the finger leaves the track, toward the finger
     * clamped to minHandleTop and maxHandleTop - handleHeight, and blended with the target by
     * pressFraction.
     */
    private void updateHandleOffset(boolean redraw) {
        if (isDragging) {
            if (touchY < handleTop) {
                float offsetTop = Math.max(minHandleTop, touchY);
                handleTop = (int) LauncherUtils.lerp(handleTargetTop, offsetTop, pressFraction);  // offset when being dragged
                updateTrackLayout(redraw);
            } else if (touchY > handleTop + handleHeight) {
                float offsetBottom = Math.min(maxHandleTop, touchY) - handleHeight;
                handleTop = (int) LauncherUtils.lerp(handleTargetTop, offsetBottom, pressFraction);  // offset when being dragged
                updateTrackLayout(redraw);
            }
        } else {  // 手指放开以后，handle回到原位
            handleTop = (int) LauncherUtils.lerp(handleTargetTop, handleTop, pressFraction);
            updateTrackLayout(redraw);
        }
    }

    /**
     * Passes the colors straight to the handle.
     */
    public void setColors(int color, int handleBorder) {
        handle.setHandleColors(color, handleBorder);
    }

    @Override
    public void onItemSelected(HomeLayoutMetrics layoutHelper) {
        sectionOffset = layoutHelper.getFavoritesTop();
        updateHandleLayout();
    }
}
