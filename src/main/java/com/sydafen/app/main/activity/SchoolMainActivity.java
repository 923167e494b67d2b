/*
 * Builds the school home screen: it shows the stored kindergarten name as the title, wires each
 * tile button either to another screen or to a centered toast, then fetches the carousel images
 * and the class list. onCreate reads the kindergarten id from the default shared preferences and
 * passes it to loadMarquee. That callback fills the RollPagerView through ImagePagerAdapter and
 * then calls loadClasses, which hands each returned class to KClassManager. UI changes made from
 * the network callbacks are posted to the main thread with runOnUiThread.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.sydafen.app.R;
import com.sydafen.app.main.image.ApiClient;
import com.sydafen.app.main.image.ImageLoader2;
import com.sydafen.app.main.session.KClassManager;
import com.sydafen.app.main.session.TokenManager;
import com.sydafen.app.main.model.KClass;
import com.sydafen.app.main.model.Marquee;
import com.sydafen.app.widget.ScaleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SchoolMainActivity extends KDevBaseActivity {
    private RollPagerView rollPagerView;
    private TextView titleTextView;
    /**
     * Read from preferences with a default of 1, so id 1 is requested when no id has been stored.
     */
    private int kindergartenId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_school_main);
        titleTextView = (TextView) findViewById(R.id.main_fragment_title_tv);
        // The title and the id both come from the app's default SharedPreferences under the keys
        // "kindergartenname" and "kindergartenid"; with the empty default, the title is blank when
        // no name is stored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String kindergartenName = preferences.getString("kindergartenname", "");
        if (kindergartenName != null) {
            titleTextView.setText(kindergartenName);
        }
        rollPagerView = (RollPagerView) findViewById(R.id.school_roll_view_pager);

        // This tile gets an empty listener here; the same view id is looked up again further down
        // and given the listener that opens the school website.
        ScaleImageView placeholderSchoolButton = (ScaleImageView) findViewById(R.id.main_button_yuanshou);
        placeholderSchoolButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
            }
        });
        ScaleImageView attendanceButton = (ScaleImageView) findViewById(R.id.main_button_kaoqin);
        attendanceButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                // The attendance, notice and payment tiles only show this same centered toast and
                // open no screen.
                Toast toast = Toast.makeText(getApplicationContext(), "功能正在测试中，稍后开放，敬请期待！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        ScaleImageView classMsgButton = (ScaleImageView) findViewById(R.id.main_button_tongzi);
        classMsgButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Toast toast = Toast.makeText(getApplicationContext(), "功能正在测试中，稍后开放，敬请期待！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        ScaleImageView teacherButton = (ScaleImageView) findViewById(R.id.main_button_teacher);
        teacherButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                // The teacher, cookbook, class and activity tiles each start their screen with a
                // bare Intent carrying no extras.
                Intent intent = new Intent(SchoolMainActivity.this, TeacherManagerActiviy.class);
                startActivity(intent);
            }
        });

        ScaleImageView cookbookButton = (ScaleImageView) findViewById(R.id.main_button_shipu);
        cookbookButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SchoolMainActivity.this, ShiPuActivity.class);
                startActivity(intent);
            }
        });

        ScaleImageView paymentButton = (ScaleImageView) findViewById(R.id.main_button_jiaofei);
        paymentButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Toast toast = Toast.makeText(getApplicationContext(), "功能正在测试中，稍后开放，敬请期待！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        ScaleImageView schoolButton = (ScaleImageView) findViewById(R.id.main_button_yuanshou);
        schoolButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                // The web screen receives its page title and address through a Bundle under the
                // keys "title" and "schoolUrl".
                Intent intent = new Intent(SchoolMainActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "学校官网");
                bundle.putString("schoolUrl", "http://www.school.example");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        ScaleImageView classesButton = (ScaleImageView) findViewById(R.id.main_button_banji);
        classesButton.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SchoolMainActivity.this, ClassManagerActivity.class);
                startActivity(intent);

            }
        });
        ScaleImageView actvyMsgBtn = (ScaleImageView) findViewById(R.id.main_button_actvy);
        actvyMsgBtn.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SchoolMainActivity.this, KdActvyActivity.class);
                startActivity(intent);
            }
        });
        //设置跑马灯
        ScaleImageView marqueeBtn = (ScaleImageView) findViewById(R.id.main_button_jiankang);
        marqueeBtn.setClickListener(new ScaleImageView.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SchoolMainActivity.this, MarqueeActivity.class);
                startActivity(intent);
            }
        });

        // Loading starts last, after every listener is attached, and the id is passed in
        // explicitly rather than read from the field inside loadMarquee.
        kindergartenId = preferences.getInt("kindergartenid", 1);
        loadMarquee(kindergartenId);
    }

    /**
     * Asks ApiClient for the marquee of the given kindergarten and turns the three image paths of
     * the first array element into carousel pages. The class list is requested after this settles,
     * both on failure and on a response whose body holds an array.
     */
    public void loadMarquee(int kindergartenId) {
        ApiClient.getInstance().getMarquees(getApplicationContext(), kindergartenId, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String jsonStream) {
                Gson gson = new GsonBuilder().create();
                JsonParser parser = new JsonParser();
                // The body is treated as a JSON array only if it contains a bracket; otherwise no
                // carousel is set and loadClasses is not called from here.
                if (jsonStream.contains("[")) {
                    JsonArray array = parser.parse(jsonStream).getAsJsonArray();
                    Iterator<JsonElement> iterator = array.iterator();
                    if (iterator.hasNext()) {
                        JsonElement jsonElement = iterator.next();
                        Marquee marquee = gson.fromJson(jsonElement, Marquee.class);
                        final String firstImg = "http://" + marquee.getFirstImg();
                        final String centerImg = "http://" + marquee.getCenterImg();
                        final String lastImg = "http://" + marquee.getLastImg();

                        // Adapter and view changes are posted to the main thread, because they
                        // touch views from inside the response callback.
                        SchoolMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The pages turn automatically every 6000 ms, and each slide
                                // animation lasts 1000 ms.
                                rollPagerView.setPlayDelay(6000);//设置自动播放间隔时间
                                rollPagerView.setAnimationDurtion(1000);//设置动画时长
                                // The URLs are added in the order first, center, last, which
                                // become positions 0, 1 and 2 in getView.
                                ImagePagerAdapter adapter = new ImagePagerAdapter();
                                adapter.imageUrls.add(firstImg);
                                adapter.imageUrls.add(centerImg);
                                adapter.imageUrls.add(lastImg);
                                rollPagerView.setAdapter(adapter);
                                //设置圆点指示器颜色
                                rollPagerView.setHintView(new ColorPointHintView(getApplicationContext(), 0xFF67D2FE, Color.WHITE));
                            }
                        });
                    }
                    // Runs whenever the body held an array, even an empty one that gives no
                    // carousel.
                    loadClasses();
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure the toast is shown and the class list is still requested, here on the
                // main thread; loadClasses only enqueues its request, so it does not block.
                SchoolMainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "获取数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        loadClasses();
                    }
                });
            }
        });
    }

    /**
     * Fetches the class list from "/management/klasses", sending the session token as the
     * Authorization header, and upserts each class into KClassManager. Nothing is shown on
     * success.
     */
    public void loadClasses() {
        // A new OkHttpClient is created for each call; enqueue runs the request asynchronously and
        // calls back on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient();
        String managerToken = TokenManager.getInstance().getToken();
        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .addHeader("Authorization", managerToken)
                .url(ApiClient.getBaseUrl() + "/management/klasses")
                .get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport errors such as a lost connection are only logged with no toast, unlike
                // the non-2xx response handled below.
                Log.e("register exception", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // isSuccessful means an HTTP 2xx code. The body must then be a JSON array, because
                // getAsJsonArray throws on any other top-level value.
                if (response.isSuccessful()) {
                    Gson gson = new GsonBuilder().create();
                    JsonParser parser = new JsonParser();
                    JsonArray array = parser.parse(response.body().string()).getAsJsonArray();

                    for (JsonElement element : array) {
                        // Each element is mapped to a KClass and handed to
                        // KClassManager.upsertClass one at a time, in response order.
                        KClass kClass = gson.fromJson(element, KClass.class);
                        KClassManager.getInstance().upsertClass(kClass);
                    }
                } else {
                    // The toast must be shown on the main thread, since this callback runs on an
                    // OkHttp thread.
                    SchoolMainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(getApplicationContext(), "更新数据失败，请检查网络连接是否正常!", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                }
            }
        });
    }


    // 滚动图适配器
    private class ImagePagerAdapter extends StaticPagerAdapter {
        /**
         * Filled with the three carousel URLs before the adapter is set on the pager; each list
         * index equals its page position.
         */
        private List<String> imageUrls = new ArrayList<>();
        /**
         * Created once per adapter, so every getView call shares the same loader and its cache.
         */
        private ImageLoader2 imageLoader = new ImageLoader2(getApplicationContext());

        @Override
        public int getCount() {
            // The page count is fixed at 3 to match the three URLs taken from one marquee,
            // whatever the size of imageUrls.
            return 3;
        }

        @Override
        public View getView(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            // The bounds check leaves a page with no URL as an empty ImageView instead of
            // throwing.
            if (position < imageUrls.size()) {
                // A cached bitmap is shown at once; otherwise the image is requested at 720 by 380
                // and set when the callback delivers a non-null bitmap.
                Bitmap bitmap = imageLoader.getCachedBitmap(imageUrls.get(position));
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageLoader.loadBitmap(imageUrls.get(position), 720, 380,
                            new ImageLoader2.ImageLoadCallback() {
                                @Override
                                public void onImageLoader(Bitmap imageBitmap) {
                                    if (imageView != null && imageBitmap != null) {
                                        imageView.setImageBitmap(imageBitmap);
                                    }
                                }
                            });
                }
            }
            // Center-crop fills the page and trims the image edges when its aspect ratio differs
            // from the pager's.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            return imageView;
        }
    }
}
