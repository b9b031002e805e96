/*
 * Feeds a grid of smiley images, taking both arrays from Util, which loads them once and keeps
 * them aligned. Position i pairs codes[i], the text inserted into a message, with images[i], the
 * picture shown.
 */
package cn.com.zenlevik.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.zenlevik.android.common.Util;

/**
 * The smiley grid of the chat screen: one image per smiley, and the code that stands for it in a
 * message.
 */
public class SmileyGridAdapter extends BaseAdapter {

	private final Context context;
	private final String[] codes;
	private final int[] images;

	public SmileyGridAdapter(Context context) {
		this.context = context;
		// Both arrays are Util's shared copies with the same length and order, so the adapter must
		// not change them.
		codes = Util.getSmileyCodes(context);
		images = Util.getSmileyImages(context);
	}

	public String getSmiley(int position) {
		return codes[position];
	}

	public int getCount() {
		return codes.length;
	}

	public Object getItem(int position) {
		return codes[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent passes back only views this adapter made, so the ImageView cast holds and the
		// view is reused with a new image.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
		image.setImageResource(images[position]);
		return image;
	}
}
