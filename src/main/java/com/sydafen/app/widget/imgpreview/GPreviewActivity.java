/*
 * Shows a list of images passed in the launch intent as swipeable full-screen pages, one
 * PhotoFragment per image, with a "current/total" counter. launch stores the list and start index
 * as extras; onCreate then runs initData, which builds the fragments, before initViews, which
 * reads thumbs and fragments to bind the pager and counter. After the first layout the starting
 * page runs its enter transform, and back presses run an exit transform before finishing. The save
 * dialog hands the current URL to saveRunnable on a new HandlerThread, and saveImage's result
 * comes back as message 0 or 1.
 */
package com.sydafen.app.widget.imgpreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.sydafen.app.R;
import com.sydafen.app.main.widget.BottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GPreviewActivity extends FragmentActivity {

	/**
	 * Index-aligned with fragments: entry i supplies the URL and bounds for page i.
	 */
	private List<ThumbViewInfo> thumbs;

	/**
	 * Starts from the "position" extra and follows page selections; it drives the counter, the
	 * enter transform and which image is saved.
	 */
	private int currentPosition;
	private TextView counterView;

	private PhotoViewPager viewPager;
	/**
	 * Built once in initData; the adapter returns these same instances rather than creating new
	 * ones.
	 */
	private List<PhotoFragment> fragments = new ArrayList<>();
	/**
	 * Set on the first exit so repeated back presses start only one exit transform.
	 */
	private boolean exiting = false;
	/**
	 * Shared between the dialog callback and saveRunnable; imageUrl is assigned before
	 * saveRunnable is posted.
	 */
	private Handler saveHandler;
	private String imageUrl;
	/**
	 * Runs on the save thread; message 0 is sent when the save succeeded, 1 when it failed.
	 */
	Runnable saveRunnable = new Runnable() {
		public void run() {
			saveHandler.sendEmptyMessage(GPreviewActivity.saveImage(getApplicationContext(), imageUrl) ? 0 : 1);
		}
	};

	/**
	 * Passing the target class lets a subclass be started; the extra keys must match the ones
	 * initData reads.
	 */
	public static void launch(Activity context, Class targetClass, ArrayList<ThumbViewInfo> photos, int currentIndex) {

		Intent mIntent = new Intent(context, targetClass);
		mIntent.putParcelableArrayListExtra("imagePaths", photos);
		mIntent.putExtra("position", currentIndex);
		context.startActivity(mIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imge_preview_photo);

		initData();
		initViews();

	}

	private void initData() {
		thumbs = getIntent().getParcelableArrayListExtra("imagePaths");
		// Defaults to -1 when the extra is absent; launch always supplies it.
		currentPosition = getIntent().getIntExtra("position", -1);

		if (null != thumbs) {
			for (int i = 0; i < thumbs.size(); i++) {
				PhotoFragment fragment = new PhotoFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("key_path", thumbs.get(i).getUrl());
				bundle.putParcelable("startBounds", thumbs.get(i).getBounds());
				// Only the fragment at the start index gets true, e.g. start index 2 of 5 flags
				// only the third fragment.
				bundle.putBoolean("is_trans_photo", currentPosition == i);
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
		}else{ //无源数据，退出！
			finish();
		}
	}

	private void initViews() {

		viewPager = (PhotoViewPager) findViewById(R.id.viewPager);
		counterView = (TextView) findViewById(R.id.ltAddDot);
		// The counter is 1-based, so position 0 of 5 items shows "1/5".
		counterView.setText((currentPosition + 1) +"" + "/" + thumbs.size());

		PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				if (counterView != null) {
					counterView.setText(arg0 + 1 + "" + "/" + thumbs.size());
				}
				currentPosition = arg0;
				viewPager.setCurrentItem(currentPosition, true);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Selects the starting page before layout so the pager opens on it.
		viewPager.setCurrentItem(currentPosition);
		
		ViewTreeObserver observer = viewPager.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				// The listener removes itself first, so enterTransform runs once, after the pager
				// has been measured and laid out.
				viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				fragments.get(currentPosition).enterTransform();
			}
		});

	}

	void exitWithAnimation() {
		if(exiting)
			return;
		exiting = true;
		
		// Falls back to finishing without animation when the pager index has no matching thumb.
		int index = viewPager.getCurrentItem();
		if (index < thumbs.size()) {
			final PhotoFragment image = fragments.get(index);

			// Hides the counter so only the shrinking image is visible during the exit.
			counterView.setVisibility(View.GONE);
			
            image.exitTransform(0);
            // finishActivity is called only when the exit transform reports completion.
            image.setExitListener(new SmoothImageView.OnTransformListener(){
				@Override
				public void onTransformComplete(SmoothImageView.Status status) {
					finishActivity();
				}
            });
		}else{
			finishActivity();
		}
	}

	public void finishActivity() {
		finish();
		// Zero animations suppress the window transition, leaving the image's own exit animation
		// as the only visible effect.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onBackPressed() {
		exitWithAnimation();
	}

	/**
	 * Serves the prebuilt fragments by position; its count equals the number of thumbs.
	 */
	private class PreviewPagerAdapter extends FragmentPagerAdapter {

		PreviewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}

	/**
	 * 弹出对话框，提供保存图像功能
	 */
	public void showSaveDialog() {
        BottomDialog dialog = BottomDialog.newInstance("", new String[]{"保存图片"});
        dialog.show(getSupportFragmentManager(), "dialog");
        dialog.setOnOptionSelectedListener(new BottomDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int selected) {
            	
            	// Index 0 is the dialog's single option.
            	if(0 == selected){
            		// Captured at selection time, so swiping afterwards does not change which
            		// image is saved.
            		imageUrl = thumbs.get(currentPosition).getUrl();
            		//使用多线程保存图片
                    HandlerThread mHandlerThread = new HandlerThread("MyHandlerThread");
                    mHandlerThread.start();
                    // Built on the new thread's looper, so both saveRunnable and the 0/1 result
                    // message are handled on that thread; each save starts its own thread.
                    saveHandler = new Handler(mHandlerThread.getLooper()) {
                      @Override
                      public void handleMessage(Message msg) {
                       super.handleMessage(msg);
                       if (msg.what == 0) {
                    	   Toast.makeText(getApplicationContext(), "照片已成功保存", Toast.LENGTH_SHORT).show();
                       } else {
                    	   Toast.makeText(getApplicationContext(), "照片保存失败", Toast.LENGTH_SHORT).show();
                       }
                      }
                    };
                    saveHandler.post(saveRunnable);
            	}
            }
        });
	}
	
	/**
	 * 保存指定URL地址的图片到本地
	 */
	public static boolean saveImage(Context context, String imgUrl) {
		boolean result = false;
		// Creates only the last directory level, a "preview" folder under the external storage
		// root; the mkdir result is not checked.
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"preview";
		File fileDir = new File(filePath);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		
		// The millisecond timestamp keeps names distinct between saves, e.g. 123_preview.jpg.
		String fileName = System.currentTimeMillis()+"_preview" + ".jpg";

		File file = new File(fileDir, fileName);

		try {
			// A malformed URL or a failed connection throws an IOException, which the catch below
			// turns into false.
			URL url = new URL(imgUrl);
			InputStream instream = url.openStream();
			
			//通过网络URL获取图片数据
		    Bitmap bitmap = BitmapFactory.decodeStream(instream);

		    instream.close();
		    // Data that is no picture saves nothing.
		    if (bitmap == null) {
		    	return false;
		    }
			
		    FileOutputStream out = new FileOutputStream(file);
		    // Re-encodes as JPEG at quality 80 whatever the source format was.
		    boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		    
		    out.flush();
		    out.close();

		    Uri localUri = Uri.fromFile(file);
		    // Asks the media scanner to index the new file so it shows up in gallery apps; this is
		    // sent even when compress returned false.
		    Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
		    context.sendBroadcast(localIntent);
		    
		    // True is returned only when decoding, writing and compression all succeed.
		    if(compress){
		    	result = true;
		    }
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragments.clear();
		fragments = null;
		thumbs = null;
		viewPager.clearOnPageChangeListeners();
		if(saveHandler != null){
			// Drops saveRunnable if it was posted but has not started yet.
			saveHandler.removeCallbacks(saveRunnable);
		}
	}
}
