/*
 * Shows the image files found directly under the external storage camera folder as a horizontal
 * strip of square tiles, five per page, each decoded in a background ImageLoadTask. The first
 * layout builds the tile container and starts the first page. After a touch is released, the
 * static handler samples the scroll position every 20ms until it settles. It then loads the next
 * page if the right edge is reached and no page task is running, and refreshes visible tiles from
 * ImageCache. Tapping a tile toggles its selection flag and records its URL. Most state is in
 * static fields, so all instances share it.
 */
package com.sydafen.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fanxin.easeui.cache.ImageCache;
import com.sydafen.app.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HorizontalImageScrollView extends HorizontalScrollView implements View.OnTouchListener {

	/**
	 * Edge length of every tile in pixels, set to the view height in onLayout so tiles are square
	 * and fill the strip's height.
	 */
	private int imageSize;
	private ImageCache imageCache;

	/**
	 * URL tag of the most recently tapped tile; deselecting a tile does not clear it.
	 */
	public String selectedImageUrl;
	/**
	 * ImageViews of appended tiles in the order they were added; each one's position here is
	 * stored as its hor_select_ind tag.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private LinearLayout imageContainer;
	/**
	 * Count of pages started; page n covers imagePaths indexes 5n up to but not including 5n+5.
	 */
	private int pageIndex = 0;
	private String[] imagePaths;
	private boolean initialized;
	/**
	 * Container child index of the tile whose flag was last turned on, or -1 for none; static, and
	 * reset by each new instance.
	 */
	static private int selectedIndex = -1;
	/**
	 * Page-loading tasks not yet finished; the scroll handler loads another page only while this
	 * is empty.
	 */
	private static Set<ImageLoadTask> runningTasks;

	// 每 20ms（多于一帧）检查一次滚动位置，停止滚动后加载下一页及可见图片
	private static Handler scrollHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			HorizontalImageScrollView scrollView = (HorizontalImageScrollView) msg.obj;
			int scrollX = scrollView.getScrollX();
			// Scrolling counts as stopped when two samples taken 20ms apart, a frame or more, are
			// equal. lastScrollX starts at -1, so the first sample never matches. The next page
			// loads when the view's right edge reaches the end of the tiles laid out so far.
			if (scrollX == lastScrollX) {
				if (scrollX + viewWidth >= scrollView.imageContainer.getWidth()) {
					if (runningTasks.isEmpty()) {
						scrollView.loadNextPage();
					}
				}
				scrollView.loadVisibleImages();
			} else {
				// Still moving: record this position and sample again in 20ms.
				lastScrollX = scrollX;
				Message message = new Message();
				message.obj = scrollView;
				scrollHandler.sendMessageDelayed(message, 20);
			}
		}
	};
	/**
	 * Scroll position from the previous 20ms sample; static, so shared by every instance.
	 */
	private static int lastScrollX = -1;
	private static int viewWidth;
	private static int viewHeight;
	/**
	 * Running sum of tile widths, which gives the left edge of the next tile; with imageSize 200
	 * the first tiles span 0–200 and 200–400.
	 */
	private static int totalWidth;
	private static int childWidth;
	/**
	 * Static and not reset by the constructor, so the "no more images" toast appears at most once
	 * while the process lives.
	 */
	static boolean noMoreImagesShown = false;

	public HorizontalImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageCache = ImageCache.getInstance();
		runningTasks = new HashSet<ImageLoadTask>();
		// A new view starts with no tile selected and no tiles laid out.
		selectedIndex = -1;
		totalWidth = 0;
		setOnTouchListener(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once per instance, on the first layout pass that changes size, because the tile
		// size depends on the measured height.
		if (changed && !initialized) {
			imagePaths = getImagePathFromSD();
			viewWidth = getWidth();
			viewHeight = getHeight();

			imageContainer = new LinearLayout(getContext());
			LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			imageContainer.setLayoutParams(containerParams);
			imageContainer.setOrientation(LinearLayout.HORIZONTAL);
			addView(imageContainer);

			imageSize = viewHeight;
			initialized = true;
			// Tiles appear later, as each task's onPostExecute adds them.
			loadNextPage();
			View child = getChildAt(0);
			childWidth = child.getWidth();

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		// A fling keeps moving after the finger lifts, so polling starts here and waits for the
		// position to settle.
		case MotionEvent.ACTION_UP:
			Message message = new Message();
			message.obj = this;
			scrollHandler.sendMessageDelayed(message, 20);
			break;
		default:
			break;
		}
		// Returning false lets HorizontalScrollView still handle the event, so scrolling and
		// flinging work.
		return false;
	}

	public void loadVisibleImages() {
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = imageViews.get(i);
			int l = (int) imageView.getTag(R.string.image_border_left);
			int r = (int) imageView.getTag(R.string.image_border_right);
			// Overlap test in content pixels between tile [l, r) and the window [scrollX, scrollX
			// + viewWidth); with scrollX 300, width 480 and 200px tiles, tile 200–400 is loaded,
			// tile 0–200 (200 > 300 fails) and tile 800–1000 (800 < 780 fails) get the
			// placeholder.
			if (r > getScrollX() && l < getScrollX() + viewWidth) {
				String url = (String) imageView.getTag(R.string.hor_image_url);
				Bitmap bitmap = imageCache.getBitmap(url);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					// Given a target view, the task fills this tile instead of appending one, and
					// it is not tracked in runningTasks.
					ImageLoadTask task = new ImageLoadTask(imageView);
					task.execute(url);
				}
			} else {
				imageView.setImageResource(R.drawable.ic_normal_image);
			}
		}
	}

	public void loadNextPage() {
		boolean loadingOk = isSdCardMounted();

		if (loadingOk && imagePaths != null) {
			// With 12 paths, pages 0 and 1 load 0–4 and 5–9, page 2 clamps end to 12 and loads
			// 10–11, and page 3 starts at 15 and shows the toast.
			int start = pageIndex * 5;
			int end = pageIndex * 5 + 5;
			if (start < imagePaths.length) {
				if (end > imagePaths.length) {
					end = imagePaths.length;
				}
				for (int i = start; i < end; i++) {
					ImageLoadTask task = new ImageLoadTask();
					// Registered before starting so the handler treats the page as busy until
					// showBitmap removes the task.
					runningTasks.add(task);
					task.execute(imagePaths[i]);
				}
				pageIndex++;
			} else {
				if (!noMoreImagesShown) {
					Toast.makeText(getContext(), "已没有更多图片", Toast.LENGTH_SHORT).show();
					noMoreImagesShown = true;
				}
			}
		}
	}

	private boolean isSdCardMounted() {
		String flag = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(flag);
	}

	@SuppressLint("DefaultLocale")
	private boolean isImageFile(String filePath) {
		boolean flag = false;
		// The suffix is the text after the last dot, lowercased, so "IMG.JPG" matches "jpg"; a
		// name with no dot yields the whole path as the suffix.
		String suffix = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());
		suffix = suffix.toLowerCase();
		if (suffix.equals("jpg") || suffix.equals("png") || suffix.equals("gif") || suffix.equals("jpeg")
				|| suffix.equals("bmp")) {
			flag = true;
		}
		return flag;
	}

	private String[] getImagePathFromSD() {
		List<String> paths = new ArrayList<String>();
		String rootPath = Environment.getExternalStorageDirectory().toString() + File.separator + "DCIM/Camera";
		File rootDir = new File(rootPath);
		// listFiles returns null when the folder is missing or unreadable, which leads to an empty
		// array and no pages.
		File[] files = rootDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (isImageFile(file.getPath())) {
					paths.add(file.getPath());
				}
			}
		}
		String[] images = new String[paths.size()];
		paths.toArray(images);
		return images;
	}

	/**
	 * Created without a view it appends a new tile when done; created with an ImageView it only
	 * sets that view's bitmap.
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Object> {

		/**
		 * Set on the background thread in loadBitmap and read on the UI thread in addImageView to
		 * tag the new tile.
		 */
		private String imageUrl;
		private ImageView targetView;

		public ImageLoadTask() {
		}

		public ImageLoadTask(ImageView imageView) {
			targetView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... objects) {
			return loadBitmap(objects);
		}

		@Override
		protected void onPostExecute(Object object) {
			showBitmap((Bitmap) object);
		}

		protected Bitmap loadBitmap(String... objects) {
			imageUrl = objects[0];
			Bitmap bitmap = null;
			bitmap = imageCache.getBitmap(imageUrl);
			if (bitmap == null)
				bitmap = decodeFile(imageUrl);
			return bitmap;
		}

		protected void showBitmap(Bitmap object) {
			if (object != null)
				addImageView(object, imageSize, imageSize);
			// Removed even when decoding gave null, so a failed image does not block later pages.
			runningTasks.remove(ImageLoadTask.this);
		}

		private Bitmap decodeFile(String imagePath) {
			Bitmap bitmap = null;
			File imageFile = new File(imagePath);
			// A path with no file behind it is treated as a URL and downloaded first.
			if (!imageFile.exists()) {
				downloadImage(imagePath);
			}
			if (imagePath != null) {
				// Decodes at tile size, rotates by the degree readPictureDegree reports, and
				// caches the result under the path string that loadBitmap looks up.
				bitmap = imageCache.decodeBitmap(imageFile.getPath(), imageSize, imageSize, false);
				int degree = imageCache.readPictureDegree(imageFile.getPath());
				if (degree > 0) {
					bitmap = imageCache.rotateBitmap(bitmap, degree);
				}
				if (bitmap != null) {
					imageCache.putBitmap(imagePath, bitmap);
					return bitmap;
				}
			}
			return null;
		}

		/**
		 * 将Bitmap作为ImageView添加到LinearLayout中
		 */
		private void addImageView(Bitmap bitmap, int width, int height) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

			if (targetView != null) {
				targetView.setImageBitmap(bitmap);

			} else {
				// New tile starts with its selection flag hidden.
				SquareRelativeLayout view = new SquareRelativeLayout(getContext());
				view.getSelectFlag().setVisibility(View.GONE);
				final ImageView imageView = view.getImageItem();
				view.setLayoutParams(params);
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(5, 5, 5, 5);
				imageView.setTag(R.string.hor_image_url, imageUrl);
				// Left and right edges recorded here drive the visibility test in
				// loadVisibleImages.
				imageView.setTag(R.string.image_border_left, totalWidth);
				totalWidth += imageSize;
				imageView.setTag(R.string.image_border_right, totalWidth);
				imageContainer.addView(view);
				imageViews.add(imageView);
				// Tiles are added to imageContainer only here and together with imageViews, so
				// this index equals the tile's child index in the container.
				int index = imageViews.size() - 1;
				imageView.setTag(R.string.hor_select_ind, index);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						SquareRelativeLayout selectedView = (SquareRelativeLayout) imageContainer
								.getChildAt(selectedIndex);
						if (selectedIndex != -1) {
							selectedView.getSelectFlag().setVisibility(View.GONE);
						}
						selectedImageUrl = (String) imageView.getTag(R.string.hor_image_url);
						int index = (int) imageView.getTag(R.string.hor_select_ind);
						// Tapping another tile moves the flag to it; tapping the selected tile
						// again switches its flag by its current visibility.
						if (index != selectedIndex) {
							selectedView = (SquareRelativeLayout) imageContainer.getChildAt(index);
							selectedView.getSelectFlag().setVisibility(View.VISIBLE);
							selectedIndex = index;
						} else {
							if (selectedView.getSelectFlag().getVisibility() > 0) {
								selectedView.getSelectFlag().setVisibility(View.GONE);
								selectedIndex = -1;
							} else {
								selectedView.getSelectFlag().setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}

		private void downloadImage(String url) {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			HttpURLConnection conn = null;
			File result = null;
			try {
				URL getUrl = new URL(url);
				conn = (HttpURLConnection) getUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				in = new BufferedInputStream(conn.getInputStream());
				// Saved as external storage /image/ plus the last URL segment; connect and read
				// time out after 5s and 15s, and any failure is printed and swallowed.
				result = new File(getCachePath(url));
				out = new BufferedOutputStream(new FileOutputStream(result));
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					out.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
					if (conn != null)
						conn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// result is set once the connection's input stream is opened, so the saved file is
			// decoded, rotated and cached under the URL even if copying stopped partway.
			if (result != null) {
				Bitmap bitmap = imageCache.decodeBitmap(result.getPath(), imageSize, imageSize, false);
				int degree = imageCache.readPictureDegree(result.getPath());
				if (degree > 0) {
					bitmap = imageCache.rotateBitmap(bitmap, degree);
				}
				if (bitmap != null) {
					imageCache.putBitmap(url, bitmap);
				}
			}
		}
	}

	/**
	 * Empties the tile list and the shared ImageCache; tile views stay in imageContainer, and
	 * loadVisibleImages no longer visits them.
	 */
	public void clearImages() {
		if (imageViews != null) {
			imageViews.clear();
		}
		imageCache.clear();
	}

	private String getCachePath(String url) {
		// Uses the text after the last slash as the file name, so ".../photos/b.jpg" becomes
		// "b.jpg", creating the folder if needed.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		String dir = Environment.getExternalStorageDirectory().getPath() + "/image/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		return dir + fileName;
	}

}
