/*
 * Pager of images with a row of indicator dots, which leaves loading and click handling to an
 * ImageClickListener. The two-argument constructor inflates the layout and wires up the ViewPager
 * and the dot container. setImageResources then builds one dot per image, installs an
 * ImagePagerAdapter and jumps to the start page. The adapter recycles ImageViews between
 * destroyItem and instantiateItem and passes clicks and loading on to the listener, while
 * PageChangeListener moves the focused dot to the selected page.
 */
package com.sydafen.app.main.moments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sydafen.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义View 图片轮播控件，其使用核心为ViewPager 另外页面指示器的效果为ImageView
 * 该View只提供接口，内部不写具体网络请求
 */

public class ImageCycleView extends LinearLayout {

    private Context context;

    /**
     * 轮播图片集合
     */
    private List<String> imageUrls = new ArrayList<>();

    /**
     * 滚动图片控件
     */
    private ViewPager viewPager = null;
    /**
     * 指示点图片控件
     */
    private ImageView dotImage = null;
    /**
     * 指示点图片集合
     */
    private ImageView[] dotImages = null;
    /**
     * 点父容器
     */
    private ViewGroup dotContainer;
    /**
     * 图片适配器
     */
    private ImagePagerAdapter pagerAdapter;
    private float density;
    private int screenWidth;

    /**
     * Leaves context, viewPager and dotContainer null, so setImageResources works only on a view
     * built with the two-argument constructor, the one layout inflation uses.
     */
    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Density is kept to scale the dot size in setImageResources.
        DisplayMetrics dm=context.getResources().getDisplayMetrics();
        this.screenWidth=dm.widthPixels;
        this.density=dm.density;
        LayoutInflater.from(context).inflate(R.layout.fx_layout_imagecycle, this);
        viewPager = (ViewPager) findViewById(R.id.adv_pager);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Returns false for every event, so touches are never consumed here: the pager can still
        // swipe and the pages still receive clicks.
        viewPager.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    default:
                        break;
                }
                return false;
            }
        });
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);
    }

    /**
     * 设置imageCycleView的一些必要参数
     *
     * @param images 图片
     * @param currentImageRes 开始播放位
     * @param imageCycleListener
     * imageCycleListener接口，包括滚动点击事件和加载图片的接口
     */
    public void setImageResources(String [] images,int currentImageRes, final ImageCycleView.ImageClickListener imageCycleListener) {
        // Old dots are removed first, so calling this again does not pile up indicators.
        dotContainer.removeAllViews();
        int i = images.length;
        // 创建指示点
        dotImages=new ImageView[i];
        for(int j = 0; j < i; ++j){
            dotImage = new ImageView(context);
            // Sizes convert dp to pixels with rounding: at density 2.0 the dot is (int)(20.5) = 20
            // px square with 10 px padding, while the 30 px left margin is not scaled.
            int width = (int)(10 * density + 0.5f);
            int padding = (int)(5 * density + 0.5f);
            LayoutParams lp = new LayoutParams(width, width);
            lp.leftMargin = 30;
            dotImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            dotImage.setLayoutParams(lp);
            dotImage.setPadding(padding, padding, padding, padding);
            dotImages[j]=dotImage;
            // Dot 0 starts focused. When the start page is not 0, setCurrentItem below fires
            // onPageSelected, which moves the focus; e.g. start page 2 focuses dot 2.
            if(j==0){
                dotImages[j].setBackgroundResource(R.drawable.fx_banner_dian_focus);
            }else{
                dotImages[j].setBackgroundResource(R.drawable.fx_banner_dian_blur);
            }
            dotContainer.addView(dotImages[j]);
        }
        // 设置配置类，用于显示图片
        pagerAdapter = new ImagePagerAdapter(context, images,currentImageRes,imageCycleListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentImageRes);
    }

    /**
     * 轮播适配器，主要是做图片上点击事件的监听
     *
     */
    private class ImagePagerAdapter extends PagerAdapter{
        /**
         * Pool of ImageViews taken out of the pager, used before any new view is created.
         */
        private ArrayList<ImageView> recycledViews;
        String [] images;
        private Context context;
        private ImageClickListener listener;

        public ImagePagerAdapter(Context context, String[] images, int currentImageRes, ImageClickListener imageCycleListener){
            this.context =context;
            this.images = images;
            this.listener = imageCycleListener;
            recycledViews = new ArrayList<ImageView>();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, since instantiateItem returns the view
            // itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // getCount equals images.length, so position is already in range and the modulo leaves
            // it unchanged; e.g. 3 images give positions 0 to 2.
            String imgUrl = images[position%images.length];
            ImageView iv;
            if (recycledViews.isEmpty()) {
                iv = new ImageView(context);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                iv.setLayoutParams(layoutParams);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A reused view still shows its old picture until loadImage replaces it.
                iv = recycledViews.remove(0);
            }
            // Bound anew on every use, so a recycled view reports its new position.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position%images.length, v);
                }
            });

            iv.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(position%images.length, v);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }

            });
            container.addView(iv);
            // Loading happens after the view is in the container and goes through the listener's
            // own loader.
            listener.loadImage(imgUrl,iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            // The view is removed from the pager, which is the container passed in, and kept in
            // the pool for the next instantiateItem.
            viewPager.removeView(view);
            recycledViews.add(view);
        }
    }

    /**
     * 轮播控件的监听事件
     * 时间监听 包括点击事件和长按事件
     * 图片资源绑定
     */
    public static interface ImageClickListener{
        public void onItemClick(int position, View imageView);
        public void onItemLongClick(int position, View imageView);
        public void loadImage(String imageURL, ImageView imageView);
    }

    /**
     * 页面切换时更新指示点
     */

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }


        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // With one dot per page the modulo keeps the index as it is; the chosen dot gets the
            // focus drawable and every other dot the blur drawable.
            int newPosition = position % dotImages.length;
            dotImages[newPosition].setBackgroundResource(R.drawable.fx_banner_dian_focus);
            for(int i=0;i<dotImages.length;i++){
                if(newPosition!=i){
                    dotImages[i].setBackgroundResource(R.drawable.fx_banner_dian_blur);
                }
            }
        }
    }


}
