/*
 * Wraps one MediaPlayer in a SurfaceView. Every constructor creates the player and registers the
 * view as its own surface callback. The two setters reset the player and prepare it synchronously
 * for a new source, and start and seekTo act only after a prepare has succeeded. The surface
 * callbacks attach the player to the drawing surface while it exists and detach it when it goes,
 * so a source can be set before the surface is ready.
 */
package com.wh.ar.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Video surface that plays one file at a time through its own MediaPlayer.
 */
public class CustomVideoView extends SurfaceView implements SurfaceHolder.Callback
{
	protected MediaPlayer mPlayer;
	/**
	 * Set only once prepare returns. Both setters clear it first, so after a failed load start and
	 * seekTo do nothing.
	 */
	protected boolean mIsPrepared;
	
	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public CustomVideoView(Context context) {
		super(context);
		init(context);
	}
	
	protected void init(Context context)
	{
		mPlayer = new MediaPlayer();
		getHolder().addCallback(this);
	}
	
	/**
	 * Throws when the player cannot read the file, so the caller can fall back to its path.
	 */
	public void setVideoFD(FileDescriptor fd) throws IOException
	{
		// Cleared before reset so that if setDataSource or prepare throws, the flag stays false
		// while the exception goes on to the caller.
		mIsPrepared = false;
		mPlayer.reset();
		mPlayer.setDataSource(fd);
		mPlayer.prepare();
		mIsPrepared = true;
	}
	
	public void setVideoPath(String path)
	{
		setVideoURI(Uri.parse(path));
	}
	
	public void setVideoURI(Uri uri)
	{
		mIsPrepared = false;
		try
		{
			mPlayer.reset();
			mPlayer.setDataSource(getContext(), uri);
			mPlayer.prepare();
			mIsPrepared = true;
		}
		catch (IOException e)
		{
			// The failure is only logged, and mIsPrepared stays false, so a later start call has
			// no effect.
			Log.e("DebugWH", "error opening video " + uri + ": " + e.getMessage());
		}
	}
	
	public void start()
	{
		if (mIsPrepared)
		{
			mPlayer.start();
		}
	}
	
	public void pause()
	{
		// Guarded so that pause is only called on a player that is actually playing.
		if (mPlayer.isPlaying())
		{
			mPlayer.pause();
		}
	}
	
	public boolean isPlaying()
	{
		return mPlayer.isPlaying();
	}
	
	public void seekTo(int msec)
	{
		if (mIsPrepared)
		{
			mPlayer.seekTo(msec);
		}
	}
	
	public int getCurrentPosition()
	{
		return mPlayer.getCurrentPosition();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mPlayer.setDisplay(holder);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mPlayer.setDisplay(null);
	}
}
