/*
 * Adapts the AppCompat SearchView so its icons and text can be recoloured at runtime. The
 * constructor looks up the internal child views by their AppCompat ids. It removes the edit
 * frame's left margin and the text field's left padding, then gives each icon its own mutable,
 * tintable drawable. setTintColors then tints all five icons with the text colour and sets the
 * text and hint colours. setIconified also switches the width between wrapping the icon and
 * filling the parent.
 */
package dralalio.launcher.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.drawable.DrawableCompat;

import dralalio.launcher.R;

public class TintSearchView extends SearchView {
	private final ImageView searchButton;
	private final ImageView goButton;
	private final ImageView closeButton;
	private final ImageView voiceButton;
	private final ImageView magIcon;
	private final SearchAutoComplete searchSrcText;
	
	/**
	 * Uses the searchViewStyle theme attribute as the default style. This two-argument form is the
	 * constructor used when the view is inflated from XML.
	 */
	public TintSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.searchViewStyle);
	}
	
	public TintSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Remove the left margin of the search edit frame.
		View searchFrame = findViewById(R.id.search_edit_frame);
		ViewGroup.MarginLayoutParams searchFrameParams = (ViewGroup.MarginLayoutParams) searchFrame.getLayoutParams();
		searchFrameParams.leftMargin = 0;
		
		// Remove the left padding of the search text
		searchSrcText = (SearchAutoComplete) findViewById(R.id.search_src_text);
		// Only the left padding is zeroed; the top, right and bottom paddings are kept.
		searchSrcText.setPadding(0, searchSrcText.getPaddingTop(),
				searchSrcText.getPaddingRight(), searchSrcText.getPaddingBottom());
		
		searchButton = (ImageView) findViewById(R.id.search_button);
		goButton = (ImageView) findViewById(R.id.search_go_btn);
		closeButton = (ImageView) findViewById(R.id.search_close_btn);
		voiceButton = (ImageView) findViewById(R.id.search_voice_btn);
		magIcon = (ImageView) findViewById(R.id.search_mag_icon);
		
		mutateIcon(searchButton);
		mutateIcon(goButton);
		mutateIcon(closeButton);
		mutateIcon(voiceButton);
		mutateIcon(magIcon);
	}
	
	public static void mutateIcon(ImageView imageView) {
		Drawable unwrapped = imageView.getDrawable();
		// wrap makes the drawable tintable on every API level. mutate gives it its own state, so
		// tinting this icon leaves other views that share the resource unchanged. The image view
		// must already hold a drawable.
		Drawable wrapped = DrawableCompat.wrap(unwrapped).mutate();
		imageView.setImageDrawable(wrapped);
	}
	
	@Override
	public void setIconified(boolean iconify) {
		super.setIconified(iconify);
		// Collapsed, the view wraps its icon; expanded, it fills the parent. Layout params must
		// already exist when this is called.
		getLayoutParams().width = iconify ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	public void setTintColors(int hintColor, int textColor) {
		tintIcon(searchButton, textColor);
		tintIcon(goButton, textColor);
		tintIcon(closeButton, textColor);
		tintIcon(voiceButton, textColor);
		tintIcon(magIcon, textColor);
		searchSrcText.setTextColor(textColor);
		searchSrcText.setHintTextColor(hintColor);
	}

	public void tintIcon(ImageView imageView, int tint) {
		{
			// Tints the current drawable in place. The tint stays local to this view only if
			// mutateIcon was applied first, as the constructor does for the five icons.
			DrawableCompat.setTint(imageView.getDrawable(), tint);
		}
	}
}
