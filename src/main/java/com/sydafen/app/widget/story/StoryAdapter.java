/*
 * Fills list rows with a story's title and a cover image loaded asynchronously by ImageLoader2. A
 * row view is reused through the ViewHolder stored in its tag. The cover ImageView's own tag holds
 * the URL the row is currently waiting for, and the load callback checks it before showing a
 * bitmap.
 */
package com.sydafen.app.widget.story;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.image.ImageLoader2.ImageLoadCallback;

import java.util.ArrayList;

public class StoryAdapter extends ArrayAdapter<Story>{
	private Context context;
	/**
	 * The same list instance given to the superclass, so getView reads the items ArrayAdapter
	 * counts.
	 */
	private ArrayList<Story> stories = new ArrayList<Story>();
	private ImageLoader2 imageLoader;
	private int layoutResId;
	
	public StoryAdapter(Context context, int textViewResourceId,
			ArrayList<Story> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.stories = objects;
		imageLoader = new ImageLoader2(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			// The constructor's context must be an Activity, because it is cast here to obtain the
			// inflater.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutResId, parent , false);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_story_title);
			holder.coverView = (ImageView) convertView.findViewById(R.id.story_iv_cover);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Story story = stories.get(position);
		holder.titleView.setText(story.getTitle());
		
		// A recycled row shows no other story's cover; the tag names the cover it waits for.
		holder.coverView.setImageResource(R.drawable.music_placeholder);
		holder.coverView.setTag(null);
		// An empty cover id keeps the placeholder and starts no load.
		if(story.getCoverId().length() > 0){
			final ViewHolder picViewHolder = holder;
			
			// For cover id "42" this yields the base URL followed by "/img/42_book.jpg".
			final String imgUrl = ApiClient.getBaseUrl() + "/img/" +
							story.getCoverId() + "_book.jpg";
			holder.coverView.setTag(imgUrl);
			
			imageLoader.loadBitmap(imgUrl, 100, 125, new ImageLoadCallback(){
				@Override
				public void onImageLoader(Bitmap bitmap) {
					// A null bitmap, or a row recycled for another story meanwhile, leaves the
					// cover view unchanged.
					if(null != picViewHolder.coverView && null != bitmap && imgUrl.equals(picViewHolder.coverView.getTag())){
						picViewHolder.coverView.setImageBitmap(bitmap);
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Caches the row's two child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		TextView titleView;
		ImageView coverView;
	}
}
