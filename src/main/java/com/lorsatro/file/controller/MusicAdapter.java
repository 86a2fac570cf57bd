/*
 * Gives the music manager ImageAdapter1's grid with music_view_item and its own view ids. It shows
 * the fixed music icon for every file instead of decoding a picture, so an empty file still gets
 * an icon.
 */
package com.lorsatro.file.controller;

import android.content.Context;
import android.widget.ImageView;

import com.lorsatro.file.activity.R;

import java.io.File;
import java.util.List;

/**
 * The music manager's grid: ImageAdapter1 with music_view_item and the music icon.
 */
public class MusicAdapter extends ImageAdapter1 {

	public MusicAdapter(List<File> list, Context context, int page,
			boolean isRefresh) {
		super(list, context, page, R.layout.music_view_item, R.id.musicViewItem,
				R.id.musicNameVItem, R.id.musicGou);
	}

	@Override
	protected void showPicture(ImageView picture, File file) {
		picture.setImageResource(R.drawable.music_ico);
	}
}
