/*
 * Plays an animated GIF raw resource as an endlessly looping view. At construction the loader
 * resource is decoded into a Movie, and its size and duration are cached. onMeasure reports that
 * size, and each onDraw picks the frame for the current uptime, then calls invalidate() so that
 * another draw follows.
 */
package com.ixreto.bo_nauf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixreto.bo_nauf.R;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
    private InputStream gifInputStream;
    private Movie gifMovie;
    private int movieWidth;
    private int movieHeight;
    private long movieDuration;
    /**
     * Uptime of the first draw; 0 means playback has not started yet.
     */
    private long movieStart;

    public GifView(Context context) {
        super(context);
        init(context);    }
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void init(Context context) {
        setFocusable(true);
        //you can load different gif here
        gifInputStream = context.getResources().openRawResource(+ R.raw.loader);
        gifMovie = Movie.decodeStream(gifInputStream);
        try {
            // The stream is closed once decoded; a failure to close it is ignored.
            gifInputStream.close();
        } catch (IOException e) {
        }
        movieWidth = gifMovie.width();
        movieHeight = gifMovie.height();
        movieDuration = gifMovie.duration();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the GIF alone; the parent's measure specs are ignored, so layout
        // width and height values have no effect.
        setMeasuredDimension(movieWidth, movieHeight);
    }
    public int getMovieWidth(){
        return movieWidth;
    }
    public int getMovieHeight(){
        return movieHeight;
    }
    public long getMovieDuration(){
        return movieDuration;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        if (gifMovie != null) {
            int duration = gifMovie.duration();
            // A zero duration would make the modulo below divide by zero, so such a GIF is timed
            // as if it lasted one second.
            if (duration == 0) {
                duration = 1000;
            }
            // Elapsed time is wrapped into one loop: 2500 ms elapsed with a 1000 ms GIF shows the
            // frame at 500 ms.
            int relTime = (int) ((now - movieStart) % duration);
            gifMovie.setTime(relTime);
            gifMovie.draw(canvas, 0, 0);
            // Requests the next frame, which keeps the animation running for as long as the view
            // is drawn.
            invalidate();
        }
    }
}
