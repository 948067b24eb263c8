/*
 * Base for tiles that show a fixed title and icon. Both values are set once in the constructor.
 * Binding writes them into the holder's header text and icon views only when those views show
 * something different. hasSameFlags adds title and icon equality on top of the base comparison.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Objects;

import dralalio.launcher.core.AppComponents;

public abstract class LabeledIconItem extends ScreenItem {

    private final CharSequence title;
    private final Drawable icon;

    public LabeledIconItem(AppComponents appComponents, int viewType, CharSequence title, Drawable icon) {
        super(appComponents, viewType);
        this.title = title;
        this.icon = icon;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final CharSequence getTitle() {
        return title;
    }

    @Override
    public void bindViewHolder(TileAdapter.TileHolder holder) {
        // Skipping unchanged values avoids resetting text and drawables each time a holder is
        // bound again.
        if (needsTextUpdate(holder)) {
            updateText(holder);
        }
        if (needsIconUpdate(holder)) {
            updateIcon(holder);
        }
    }

    public boolean needsTextUpdate(TileAdapter.TileHolder holder) {
        CharSequence headerText = getTitle();
        return !Objects.equals(headerText, holder.headerTextView.getText());
    }

    public boolean needsIconUpdate(TileAdapter.TileHolder holder) {
        Drawable icon = getIcon();
        // Standard drawables compare by reference, so only the very same instance counts as
        // unchanged.
        return !Objects.equals(icon, holder.iconImageView.getDrawable());
    }

    public void updateText(TileAdapter.TileHolder holder) {
        holder.headerTextView.setText(getTitle());
    }

    public void updateIcon(TileAdapter.TileHolder holder) {
        holder.iconImageView.setImageDrawable(getIcon());
    }

    @Override
    public boolean hasSameFlags(ScreenItem other) {
        // Both title and icon must match, on top of the base check, for two items to report the
        // same flags.
        return super.hasSameFlags(other) && (other instanceof LabeledIconItem)
                && Objects.equals(getTitle(), ((LabeledIconItem) other).getTitle())
                && Objects.equals(getIcon(), ((LabeledIconItem) other).getIcon());
    }
}
