/*
 * A preference whose row is inflated from the preference_banner layout, which the constructor
 * sets; binding adds nothing to the default Preference behaviour.
 */
package com.prirorel.alabbaslivewallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class BannerPreferenceScreen extends Preference {
public BannerPreferenceScreen(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
	}

public BannerPreferenceScreen(Context context, AttributeSet attrs,
	int defStyle) {
	super(context, attrs, defStyle);
	setLayoutResource(R.layout.preference_banner);
	}

@Override
public void onBindView(View view) {
	super.onBindView(view);
	}
}
