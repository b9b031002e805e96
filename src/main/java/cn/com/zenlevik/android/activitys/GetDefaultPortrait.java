/*
 * Shows the app's default portrait images in a grid and returns the user's pick to the activity
 * that started it. The images come from the static id array that LaunchActivity fills from
 * resources, so that array must be loaded before this screen opens. Tapping a cell sets an OK
 * result carrying the tapped position and finishes.
 */
package cn.com.zenlevik.android.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.zenlevik.R;

public class GetDefaultPortrait extends Activity implements AdapterView.OnItemClickListener
{
	/**
	 * Despite the name, the extra sent under this key holds the grid position, not a drawable id.
	 */
	public static final String KEY_FOR_DEFAULT_PORTRAIT_ID = "type";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_default_portrait);

		GridView gridView = (GridView) findViewById(R.id.portraits);
		gridView.setAdapter(new GridAdapter());
		gridView.setOnItemClickListener(this);
	}

	private class GridAdapter extends BaseAdapter
	{
		public GridAdapter()
		{
		}

		@Override
		public int getCount()
		{
			// Throws if LaunchActivity has not yet filled the array, since it starts out null.
			return LaunchActivity.m_defaultPortraitsResIds.length;
		}

		@Override
		public Object getItem(int position)
		{
			// The item is just its position; the drawable id is exposed through getItemId instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return LaunchActivity.m_defaultPortraitsResIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView;
			// Recycled cells keep their scale type and layout params, so only new cells set them
			// up.
			if (convertView == null)
			{
				// if it's not recycled, initialize some attributes
				imageView = new ImageView(GetDefaultPortrait.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			else
			{
				imageView = (ImageView) convertView;
			}

			imageView
					.setImageResource(LaunchActivity.m_defaultPortraitsResIds[position]);
			return imageView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intent = new Intent();
		// The caller must index m_defaultPortraitsResIds with this position to get the chosen
		// drawable.
		intent.putExtra(KEY_FOR_DEFAULT_PORTRAIT_ID, position);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
