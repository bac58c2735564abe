/*
 * Shows an ImageEntry's image full screen with pinch zoom, and can return the image's path to the
 * caller. On API 21 and up, a 0.1-scale thumbnail is shown first, and the full load with this
 * activity as listener starts only after the shared-element enter transition ends. Below 21, that
 * full load starts immediately. Zoom and tap-to-close are attached in onResourceReady, so they
 * only exist once a load with the listener succeeds.
 */
package com.alriza.bus;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alriza.bus.entity.ImageEntry;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoActivity extends BaseActivity implements RequestListener
{
	public static final String SHARED_ELEMENT_NAME = "detail:image";


	ImageView iv;

	ImageView iv_del;

	ImageEntry imageEntry;

	PhotoViewAttacher mAttacher;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		iv = (ImageView) findViewById(R.id.iv);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		iv_del.setOnClickListener(this);

		imageEntry = getIntent().getParcelableExtra("data");

		// SHARED_ELEMENT_NAME names the shared element of the transition.
		ViewCompat.setTransitionName(iv, SHARED_ELEMENT_NAME);

		if (Build.VERSION.SDK_INT >= 21)
		{
			addTransitionListener();
			// The thumbnail keeps the animation light; the full-size load waits for
			// onTransitionEnd.
			Glide.with(this).load(imageEntry.path).thumbnail(0.1f).into(iv);
		}
		else
		{
			Glide.with(this).load(imageEntry.path).listener(this).into(iv);
		}
	}


	/**
	 * Only iv_del registers this activity as click listener; the tap returns RESULT_OK with the
	 * image path in "data" before closing.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Intent resultIntent = new Intent();
		resultIntent.putExtra("data", imageEntry.path);
		setResult(RESULT_OK, resultIntent);
		super.onBackPressed();
	}

	/**
	 * Returns false when the window has no shared-element enter transition; in that case no
	 * listener is added.
	 */
	@TargetApi(21)
	private boolean addTransitionListener()
	{
		Transition transition = getWindow().getSharedElementEnterTransition();
		if (transition != null)
		{
			transition.addListener(new Transition.TransitionListener()
			{
				@Override
				public void onTransitionStart(Transition transition)
				{
				}

				@Override
				public void onTransitionEnd(Transition transition)
				{
					// The full-resolution request runs only once the animation is over, and the
					// listener removes itself so a later transition doesn't reload.
					Glide.with(PhotoActivity.this).load(imageEntry.path).listener(PhotoActivity.this).into(iv);
					transition.removeListener(this);
				}

				@Override
				public void onTransitionCancel(Transition transition)
				{
					transition.removeListener(this);
				}

				@Override
				public void onTransitionPause(Transition transition)
				{
				}

				@Override
				public void onTransitionResume(Transition transition)
				{
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Returning false leaves failure handling to Glide's default behaviour.
	 */
	@Override
	public boolean onException(Exception e, Object model, Target target, boolean isFirstResource)
	{
		return false;
	}

	/**
	 * Returning false lets Glide set the loaded image on iv. The attacher is rebuilt for each
	 * ready resource, and update() resyncs it with the new drawable.
	 */
	@Override
	public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
	{
		mAttacher = new PhotoViewAttacher(iv);
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener()
		{
			@Override
			public void onViewTap(View view, float x, float y)
			{
				onBackPressed();
			}
		});
		mAttacher.update();
		return false;
	}
}
