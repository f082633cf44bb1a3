// Stand-in for the camera QR scanner screen; the registry does not serve it.
// There is no camera here: it returns no scan and offers the manual code entry.
package com.zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletro.steel.activity.BaseActivity;
import com.lorletro.steel.activity.HandPointexchangdeActivity;

public class MipcaActivityCapture extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("没有可用的摄像头，无法扫码");
        Button handInput = new Button(this);
        handInput.setText("手动输入");
        // The manual entry screen closes this one when a code is entered.
        handInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MipcaActivityCapture.this, HandPointexchangdeActivity.class));
            }
        });
        layout.addView(text);
        layout.addView(handInput);
        setContentView(layout);
    }
}
