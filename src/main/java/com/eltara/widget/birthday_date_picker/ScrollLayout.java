/*
 * Plain ScrollView subclass with only the context-and-attributes constructor that layout inflation
 * uses.
 */
package com.eltara.widget.birthday_date_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Conteneur défilant, racine de la popup d'aide GPS.
 */
public class ScrollLayout extends ScrollView {

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
