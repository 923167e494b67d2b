/*
 * Shows the signed-in user's details as a QR code: the JSON of DemoApplication's user info,
 * prefixed with "userInfo:", is encoded by ZXing into a 500 by 500 BitMatrix and drawn into the
 * code image as black and white pixels.
 */
package com.sydafen.app.main.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydafen.app.DemoApplication;
import com.sydafen.app.R;
import com.sydafen.app.ui.BaseActivity;

import java.util.Collections;

public class MyQrActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_activity_qrcode_generate);


        String data = "userInfo:"+ DemoApplication.getInstance().getUserInfo().toJSONString();
        Bitmap qrBitmap = createQrBitmap(data);
        ImageView codeImage = this.findViewById(R.id.code_image);

        codeImage.setImageBitmap(qrBitmap);

    }

    private Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Pixels are stored row by row, so with width 500 the module at x 3, y 2 lands at index
        // 1003.
        int[] pixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                boolean isSet = matrix.get(x, y);
                pixels[y * width + x] = isSet ? Color.BLACK : Color.WHITE;
            }
        }
        // RGB_565 is enough for pure black and white and has no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private Bitmap createQrBitmap(String content) {
        Bitmap qrCodeBitmap = null;
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The UTF-8 character set hint lets non-ASCII text in the user info be encoded.
            BitMatrix matrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, 500, 500,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            qrCodeBitmap = toBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return qrCodeBitmap;
    }


}
