package com.alriza.dapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.alriza.bus.R;

/**
 * The route names of the route search, one realtime_tip_item row each (its first text).
 */
public class LineArrayAdapter<T> extends ArrayAdapter<T> {

    public LineArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, R.id.autoTipTextView1, objects);
    }
}
