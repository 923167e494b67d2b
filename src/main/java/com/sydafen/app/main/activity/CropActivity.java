/*
 * Takes UCrop's intent extras and decodes the input uri. It cuts the largest centred region with
 * the requested aspect ratio, scales it to the max-size extras and previews it. Tapping done
 * writes a JPEG to the output path and returns RESULT_OK with the output uri. A failure while
 * decoding or saving returns UCrop.RESULT_ERROR with the exception.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.kevin.crop.UCrop;
import com.sydafen.app.R;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 剪切图片：按要求的宽高比从原图中间取一块，缩放到要求的大小，确定后写入目标文件。
 */
public class CropActivity extends KDevBaseActivity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent intent = getIntent();
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI))) {
            Bitmap source = BitmapFactory.decodeStream(in);
            float ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1) / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1);
            // Width is capped by the height times the ratio, and height then follows from the
            // width. For example, 4000x3000 with ratio 1 gives 3000x3000, offset 500 from the left
            // and 0 from the top.
            int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int height = Math.min(source.getHeight(), Math.round(width / ratio));
            Bitmap region = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            // Without the max-size extras, the region keeps its own size.
            cropped = Bitmap.createScaledBitmap(region, intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height), true);
            ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropped);
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
            finish();
            return;
        }
        findViewById(R.id.crop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.crop_done).setOnClickListener(v -> save());
    }

    private void save() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output uri is written through its file path, so it has to name a file.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
