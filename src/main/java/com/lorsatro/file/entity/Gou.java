package com.lorsatro.file.entity;

import android.widget.ImageView;

/**
 * The check mark of one grid item: its view, the file it stands for and whether it is checked.
 */
public class Gou {
	public boolean tagGou;
	public ImageView gou;
	public String path;
}
