/*
 * Puts a head picture into an ImageView. Picture bytes are decoded once and kept in a static map
 * by ipoc id; without usable bytes, a built-in portrait is picked by the numeric photo id. Because
 * a kept bitmap is returned without looking at new bytes, cleanMyHead must be called after the
 * user's own picture changes. The rounding helpers stand apart and draw a scaled copy through a
 * rounded mask.
 */
package cn.com.zenlevik.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.ImageView;

import cn.com.zenlevik.R;
import cn.com.zenlevik.android.activitys.LaunchActivity;
import cn.com.zenlevik.android.entity.Contact;
import cn.com.zenlevik.android.entity.DataSet;

import java.util.HashMap;

/**
 * Heads: a user's own picture when there is one, otherwise the default portrait its photo id
 * names. Decoded pictures are kept per ipoc id.
 */
public class PicFactory {

	private static final float DEFAULT_CORNER_RADIUS = 6.0F;
	/**
	 * Keyed by ipoc id; entries are removed only by cleanMyHead, so decoded bitmaps stay for the
	 * life of the process.
	 */
	private static HashMap<String, Bitmap> heads = new HashMap<String, Bitmap>();

	public static void matchHead(ImageView view, String ipocId, byte[] photo, String photoId) {
		matchHead(view, ipocId, photo, photoId, false);
	}

	/**
	 * gray shows the head without colour, as for a user who is offline.
	 */
	public static void matchHead(ImageView view, String ipocId, byte[] photo, String photoId, boolean gray) {
		Bitmap head = null;
		if (photo != null) {
			// Without an ipoc id nothing is read from or stored in the map, so the bytes are
			// decoded again on every call.
			head = ipocId != null ? heads.get(ipocId) : null;
			if (head == null) {
				// decodeByteArray gives null for bytes that are not an image; that case falls back
				// to the portrait and is not cached.
				head = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				if (head != null && ipocId != null) {
					heads.put(ipocId, head);
				}
			}
		}
		if (head != null) {
			view.setImageBitmap(head);
		} else {
			view.setImageResource(portrait(photoId));
		}
		// Saturation 0 removes all colour. The else branch clears a filter left by an earlier gray
		// call on the same view.
		if (gray) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			view.setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			view.clearColorFilter();
		}
	}

	/**
	 * The photo id is an index into the default portraits; anything else gives the first one.
	 */
	private static int portrait(String photoId) {
		// While this array is null, h001 is used whatever the photo id.
		int[] portraits = LaunchActivity.m_defaultPortraitsResIds;
		if (portraits == null) {
			return R.drawable.h001;
		}
		try {
			// For example, " 3 " gives index 3; "12" with ten portraits gives 0; null or "abc"
			// throws and gives portraits[0].
			int index = Integer.parseInt(photoId.trim());
			return portraits[index >= 0 && index < portraits.length ? index : 0];
		} catch (Exception e) {
			return portraits[0];
		}
	}

	/**
	 * The photo id of a contact or of the user, "" for anyone else.
	 */
	public static String getPhotoIdByContactId(String ipocId) {
		DataSet dataSet = DataSet.getInstance();
		Contact contact = dataSet.getContact(ipocId);
		// ipocId must not be null, since equals is called on it whenever no contact matches.
		if (contact == null && ipocId.equals(dataSet.getUserInfo().getIpocId())) {
			contact = dataSet.getUserInfo();
		}
		return contact != null ? contact.getPhotoId() : "";
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height) {
		return getRoundedCornerBitmap(bitmap, DEFAULT_CORNER_RADIUS, width, height);
	}

	/**
	 * Scales the picture to width x height and rounds its corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius, int width, int height) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rectangle is drawn first as a mask; with SRC_IN, the picture drawn next
		// shows only where the mask is opaque.
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The copy is stretched to exactly width x height, so the picture's aspect ratio is not
		// kept.
		canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), 0, 0, paint);
		return output;
	}

	/**
	 * Forgets the user's own decoded picture, so a new one shows.
	 */
	public static void cleanMyHead() {
		heads.remove(DataSet.getInstance().getUserInfo().getIpocId());
	}
}
