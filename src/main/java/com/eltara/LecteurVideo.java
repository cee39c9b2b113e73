/*
 * Plays one video: onCreate reads the "url" extra, gives it to the layout's VideoView and starts
 * playback at once.
 */
package com.eltara;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Lit la vidéo dont le chemin est passé dans l'extra "url".
 */
public class LecteurVideo extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lecteurvideo);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(getIntent().getStringExtra("url"));
		videoView.start();
	}

}
