package com.fentanex.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Gallery declared in the layouts; callers use it as a plain android.widget.Gallery.
 */
public class CustomGallery extends Gallery {

	/**
	 * Only the layout-inflation constructor exists, so the gallery cannot be built in code without
	 * attributes.
	 */
	public CustomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
