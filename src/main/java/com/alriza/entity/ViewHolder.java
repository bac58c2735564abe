package com.alriza.entity;

import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * The views of a settings switch row (SwitchAdapter).
 */
public class ViewHolder {
    public TextView stationName;
    public ToggleButton toggle_button;
}
