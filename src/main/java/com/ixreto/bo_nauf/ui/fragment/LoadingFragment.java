/*
 * Shows the splash layout as a loading screen, with an animated GIF from a raw resource.
 * onCreateView inflates the layout and initiate sets the GifDrawable. If decoding throws
 * IOException, the trace is printed and the image view stays as the layout defined it.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LoadingFragment extends Fragment {
	private GifImageView loadingImageView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.activity_splash, container, false);
		
		initiate(rootView);
		return rootView;
	}
	
	private void initiate(View rootView){
		loadingImageView = rootView.findViewById(R.id.animatedGifImageView1);
		try {
			GifDrawable gifFromResource = new GifDrawable( getResources(), R.raw.loading_animated );
			loadingImageView.setImageDrawable(gifFromResource);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
