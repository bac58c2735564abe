/*
 * A bare View subclass with only a Context constructor, so XML layouts cannot inflate it.
 */
package com.alriza.utils.ui;

import android.content.Context;
import android.view.View;

public class HistoricalTextView extends View{

	public HistoricalTextView(Context context){
		super(context);
	}
}
