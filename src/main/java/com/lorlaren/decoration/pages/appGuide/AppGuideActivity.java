/*
 * Shows three stage pictures and a skip label. Tapping a picture opens AppGuideStepsPageActivity
 * with "1", "2" or "3" as its selectPos and closes this screen. Skipping stores the skip time and
 * goes straight to MainActivity.
 */
package com.lorlaren.decoration.pages.appGuide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.pages.MainActivity;
import com.lorlaren.decoration.utils.sputil.AppGuiSPUtil;

public class AppGuideActivity extends BaseDecorationActivity implements View.OnClickListener {

    private ImageView stage1View;
    private ImageView stage2View;
    private ImageView stage3View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_guide);
        TextView skipView = (TextView) findViewById(R.id.tv_skip);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip time is saved before leaving, even though this screen sends no guide
                // choices anywhere.
                AppGuiSPUtil.saveSkipTime(AppGuideActivity.this);
                Intent intent = new Intent(AppGuideActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        stage1View = (ImageView) findViewById(R.id.iv_gui_stage1);
        stage2View = (ImageView) findViewById(R.id.iv_gui_stage2);
        stage3View = (ImageView) findViewById(R.id.iv_gui_stage3);
        // All three pictures share the onClick below, which tells them apart by view id.
        stage1View.setOnClickListener(this);
        stage2View.setOnClickListener(this);
        stage3View.setOnClickListener(this);    }

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Of the three values, only "2" makes the steps page add its extra substage page in
            // front of the house-type and style pages.
            case R.id.iv_gui_stage1:
                AppGuideStepsPageActivity.start(this, "1");
                break;
            case R.id.iv_gui_stage2:
                AppGuideStepsPageActivity.start(this, "2");
                break;
            case R.id.iv_gui_stage3:
                AppGuideStepsPageActivity.start(this, "3");
                break;
        }
        // Runs for every click routed here, so this screen closes whichever picture was tapped.
        finish();
    }
}
