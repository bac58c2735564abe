/*
 * Shows an image from a URL string given in the "data" extra, full screen with pinch zoom. A
 * progress bar stays visible from onCreate until Glide reports the image ready. Tapping the image
 * or iv_del closes the screen, and no result is returned.
 */
package com.alriza.bus;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewerActivity extends BaseActivity implements RequestListener
{

    ImageView iv;

    ImageView iv_del;

    String imgUrl;

    PhotoViewAttacher mAttacher;

    private ProgressBar pb;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        iv = (ImageView) findViewById(R.id.iv);
        pb = (ProgressBar) findViewById(R.id.progress_view);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        iv_del.setOnClickListener(this);

        imgUrl = getIntent().getStringExtra("data");

        // Hidden only in onResourceReady, so it stays up if the load fails.
        pb.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= 21)
        {
            // On both branches of the version check the load goes through this listener, so zoom
            // is attached as soon as the image arrives.
            Glide.with(this).load(imgUrl).listener(this).into(iv);
        }
        else
        {
            Glide.with(this).load(imgUrl).listener(this).into(iv);
        }
    }


    /**
     * Only iv_del is wired to this listener; it simply leaves the screen.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        super.onBackPressed();
    }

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
                    Glide.with(PhotoViewerActivity.this).load(imgUrl).listener(PhotoViewerActivity.this).into(iv);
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

    @Override
    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource)
    {
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource)
    {
        pb.setVisibility(View.GONE);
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
