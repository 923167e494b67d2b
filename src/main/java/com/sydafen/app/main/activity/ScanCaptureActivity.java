/*
 * Decodes a QR code from a picture the user chooses. selectImage receives the file path, reads the
 * pixels into a ZXing luminance source and decodes them. A userInfo: payload is parsed as JSON,
 * and its mobile value opens AddFriendsNextActivity, which searches for it at once; any other text
 * is shown as is.
 */
package com.sydafen.app.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sydafen.app.R;

/**
 * 扫一扫：识别选来的图片中的二维码；"userInfo:" 开头的名片打开加好友，其他内容显示出来
 */
public class ScanCaptureActivity extends KDevBaseActivity {

    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_capture);
        resultText = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.btn_album).setOnClickListener(v -> selectPhotos());
    }

    @Override
    public void selectImage(String filePath) {
        Bitmap picture = BitmapFactory.decodeFile(filePath);
        // One ARGB int per pixel, row by row, with the bitmap width as the stride.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            if (text.startsWith("userInfo:")) {
                // The text after the prefix must be a JSON object; a parse failure lands in the
                // catch below and shows the no-code message.
                JSONObject userInfo = JSONObject.parseObject(text.substring("userInfo:".length()));
                startActivity(new Intent(this, AddFriendsNextActivity.class).putExtra("mobile", userInfo.getString("mobile")));
            } else {
                resultText.setText(text);
            }
        } catch (Exception e) {
            resultText.setText("未发现二维码");
        }
    }
}
