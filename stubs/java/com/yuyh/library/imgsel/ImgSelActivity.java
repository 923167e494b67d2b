/*
 * Stand-in for the image selector library's ImgSelActivity (com.yuyh.library.imgsel 1.x): lists the pictures in
 * the device's Pictures folder; with multiSelect, taps tick pictures and "完成" returns them, otherwise a tap
 * returns that picture. The chosen paths come back in the "result" string list, as the library gives them.
 */
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImgSelActivity extends Activity {

    public static final String INTENT_RESULT = "result";

    /** The config of the selector being shown; its loader holds the calling screen, so it does not travel in the intent. */
    private static ImgSelConfig config;

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();

    public static void startActivity(Activity activity, ImgSelConfig config, int requestCode) {
        ImgSelActivity.config = config;
        activity.startActivityForResult(new Intent(activity, ImgSelActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In this stub only the image files lying directly in the public Pictures folder are
        // listed, matched by file extension and sorted by path, unlike the library, which gathers
        // the device's pictures through the media store.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.getName().matches("(?i).+\\.(jpe?g|png|gif|bmp|webp)")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishWith(chosen));
        if (config.multiSelect) {
            root.addView(done);
        }
        ListView list = new ListView(this);
        list.setAdapter(new PictureAdapter());
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            if (!config.multiSelect) {
                finishWith(new ArrayList<>(Arrays.asList(path)));
            } else if (!chosen.remove(path)) {
                chosen.add(path);
            }
            list.invalidateViews();
        });
        root.addView(list);
        setContentView(root);
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_RESULT, result));
        finish();
    }

    private class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(ImgSelActivity.this);
            ImageView image = new ImageView(ImgSelActivity.this);
            row.addView(image, new LinearLayout.LayoutParams(160, 160));
            config.loader.displayImage(ImgSelActivity.this, paths.get(position), image);
            TextView name = new TextView(ImgSelActivity.this);
            String path = paths.get(position);
            name.setText((chosen.contains(path) ? "✔ " : "") + new File(path).getName());
            row.addView(name);
            return row;
        }
    }
}
