/*
 * Gives the video manager ImageAdapter1's grid with video_view_item, showing a frame of each video
 * as its picture.
 */
package com.lorsatro.file.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lorsatro.file.activity.R;

import java.io.File;
import java.util.List;

/**
 * The video manager's grid: ImageAdapter1 with the video's thumbnail, or the video icon.
 */
public class VideoManageAdapter extends ImageAdapter1 {

	public VideoManageAdapter(List<File> list, Context context, int page,
			boolean isRefresh) {
		super(list, context, page, R.layout.video_view_item, R.id.ivOfGVItem,
				R.id.tvOfGVItem, R.id.gou);
	}

	@Override
	protected void showPicture(ImageView picture, File file) {
		// createVideoThumbnail gives a mini-kind frame, which extractThumbnail scales and crops to
		// 100 by 100, recycling the larger bitmap. When no frame can be read, as with an empty
		// file, the result is null and the video icon is used.
		Bitmap bm = ThumbnailUtils.extractThumbnail(
				ThumbnailUtils.createVideoThumbnail(file.getPath(),
						MediaStore.Images.Thumbnails.MINI_KIND), 100, 100,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		if (bm != null) {
			picture.setImageBitmap(bm);
		} else {
			picture.setImageResource(R.drawable.video_file);
		}
	}
}
