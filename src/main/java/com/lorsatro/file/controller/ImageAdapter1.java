package com.lorsatro.file.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatro.file.activity.R;
import com.lorsatro.file.entity.Gou;
import com.lorsatro.file.model.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The image manager's grid. It shows 15 files, three rows of five, and setItem(n) raises that to
 * (n + 1) * 15. Each item view is made once and kept, so the Gou at index p of
 * Constants.gouMap.get(page) holds the check mark that position p shows.
 */
public class ImageAdapter1 extends BaseAdapter {
	private static final int PAGE_SIZE = 15;
	private List<File> list;
	private int page;
	private int count;
	private LayoutInflater inflater;
	private int layout, pictureId, nameId, gouId;
	private List<View> views = new ArrayList<View>();
	private Set<Integer> checked = new HashSet<Integer>();

	public ImageAdapter1(List<File> list, Context context, int page,
			boolean isRefresh) {
		this(list, context, page, R.layout.img_view_item, R.id.ivOfGVItem,
				R.id.tvOfGVItem, R.id.gou);
	}

	protected ImageAdapter1(List<File> list, Context context, int page,
			int layout, int pictureId, int nameId, int gouId) {
		this.list = list;
		this.page = page;
		this.layout = layout;
		this.pictureId = pictureId;
		this.nameId = nameId;
		this.gouId = gouId;
		inflater = LayoutInflater.from(context);
		setItem(0);
	}

	/**
	 * Shows (n + 1) * 15 files, never more than the list holds.
	 */
	public void setItem(int n) {
		count = Math.min((n + 1) * PAGE_SIZE, list.size());
		List<Gou> gous = Constants.gouMap.get(page);
		while (views.size() < count) {
			int position = views.size();
			File file = list.get(position);
			View view = inflater.inflate(layout, null);
			showPicture((ImageView) view.findViewById(pictureId), file);
			((TextView) view.findViewById(nameId)).setText(file.getName());
			Gou gou = new Gou();
			gou.gou = (ImageView) view.findViewById(gouId);
			gou.path = file.getPath();
			gous.add(gou);
			List<Object> tag = new ArrayList<Object>();
			tag.add(gou);
			tag.add(list);
			tag.add(page);
			view.setTag(tag);
			views.add(view);
		}
	}

	protected void showPicture(ImageView picture, File file) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 10;
		Bitmap bm = BitmapFactory.decodeFile(file.getPath(), op);
		if (bm != null) {
			picture.setImageBitmap(bm);
		} else {
			picture.setImageResource(R.drawable.pic_ico);
		}
	}

	/**
	 * Records whether the Gou at position is now checked.
	 */
	public void setPosition(int position) {
		if (Constants.gouMap.get(page).get(position).tagGou) {
			checked.add(position);
		} else {
			checked.remove(position);
		}
	}

	public void clearPosition() {
		checked.clear();
	}

	/**
	 * Lets go of the item views and their pictures.
	 */
	public void clean() {
		views.clear();
		checked.clear();
		count = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = views.get(position);
		view.findViewById(gouId).setBackgroundResource(
				checked.contains(position) ? R.drawable.gou_se : R.drawable.gou);
		return view;
	}
}
