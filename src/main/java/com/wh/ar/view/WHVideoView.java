/*
 * Video overlay that wraps a CustomVideoView with a close button on a nearly opaque black
 * background. show makes the overlay and player visible and asks the player to draw on top.
 * setVideoPath then play start a video, and hide pauses it. onPause saves the playback position
 * and hides the player, and onResume seeks back to that position while the overlay is open.
 */
package com.wh.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.wh.ar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WHVideoView extends RelativeLayout
{
	CustomVideoView mVideoPlayer;
	ImageButton mBtnClose;
	
	public WHVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public WHVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public WHVideoView(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context)
	{
		View.inflate(context, R.drawable.video_view, this);
		
		mVideoPlayer = (CustomVideoView)findViewById(R.id.videoPlayer);
		mBtnClose = (ImageButton)findViewById(R.id.btnVideoClose);
		
		mBtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		setBackgroundColor(Color.BLACK);
		getBackground().setAlpha(240);
	}
	
	public void show()
	{
		setVisibility(VISIBLE);
		mVideoPlayer.setVisibility(View.VISIBLE);
		mVideoPlayer.setZOrderOnTop(true);
	}
	
	public void play()
	{
		mVideoPlayer.start();
	}
	
	/**
	 * Position in ms saved by onPause; it starts at 0. If a pause came at 12000 ms, the next
	 * onResume seeks to 12000.
	 */
	int currentPosition;
	public void onResume()
	{
		// A closed overlay keeps its player hidden and does not seek.
		if (getVisibility() == View.VISIBLE)
		{
			mVideoPlayer.setVisibility(View.VISIBLE);
			mVideoPlayer.seekTo(currentPosition);
		}
	}
	
	public void onPause()
	{
		currentPosition = mVideoPlayer.getCurrentPosition();
		mVideoPlayer.pause();
		mVideoPlayer.setVisibility(View.GONE);
	}
	
	public void hide()
	{
		// Pauses only a video that is actually playing.
		if (mVideoPlayer.isPlaying())
		{
			mVideoPlayer.pause();
		}
		setVisibility(GONE);
		mVideoPlayer.setVisibility(View.GONE);
	}
	
	// Plays through a file descriptor, falling back to the plain path if the file can't be opened
	public void setVideoPath(String path)
	{
		try
		{
			File file = new File(path);
	        FileInputStream fileInputStream = new FileInputStream(file);
	        // The player takes its own copy of the descriptor, so the stream is closed once it is set.
	        try {
	        	mVideoPlayer.setVideoFD(fileInputStream.getFD());
	        } finally {
	        	fileInputStream.close();
	        }
		}
		catch (FileNotFoundException e)
		{
			mVideoPlayer.setVideoPath(path);
			Log.e("DebugWH", "error playing file" + e.getMessage());
		}
		catch (IOException e)
		{
			mVideoPlayer.setVideoPath(path);
			Log.e("DebugWH", "error playing file" + e.getMessage());
		}
	}
	
	public void setVideoURI(Uri uri)
	{
		mVideoPlayer.setVideoURI(uri);
	}
}
