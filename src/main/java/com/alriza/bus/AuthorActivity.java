/*
 * Displays the author screen and starts the custom text view's effect, with visibility and a
 * duration of 3000 set before show() is called.
 */
package com.alriza.bus;

import android.app.Activity;
import android.os.Bundle;

import com.alriza.bus.view.AuthorTextView;

public class AuthorActivity extends Activity {

    AuthorTextView atv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        atv = (AuthorTextView) findViewById(R.id.atv);
        atv.setIsVisible(true);
        atv.setDuration(3000);
        atv.show();
    }
}
