/*
 * Shows the phone number from the "phone" extra together with a QR code that encodes it.
 * createQRCode has ZXing encode the text into a 400 by 400 BitMatrix, then copies each module into
 * an ARGB bitmap, black where set and white where unset. A WriterException is printed and leaves
 * the image view empty.
 */
package com.lorletro.steel.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yyhl1.yxhlwhw.R;

/**
 * @description :我的二维码，内容为本人手机号（注册时填写的推荐人手机号）
 */
public class QRCodeActivity extends BaseActivity {
    /**
     * Requested width and height of the code in pixels.
     */
    private static final int QR_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        String phone = getIntent().getStringExtra("phone");
        ImageView img_qrcode = (ImageView) findViewById(R.id.img_qrcode);
        TextView tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setText(phone);
        try {
            img_qrcode.setImageBitmap(createQRCode(phone));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createQRCode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Filled row by row at index y * width + x, so with width 400 the pixel (3, 2) lands at
        // 803.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array holds the rows back to back with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public void back(View v) {
        closeCurrActivity();
    }

    @Override
    public void onBackPressed() {
        closeCurrActivity();
    }

    public void closeCurrActivity() {
        finish();
        overridePendingTransition(R.anim.anim_activity_left_in, R.anim.anim_activity_right_out);
    }
}
