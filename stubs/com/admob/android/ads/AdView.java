// Stand-in for the ad service's AdView: a plain empty view that holds the reader's ad slot and
// shows no ad.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
