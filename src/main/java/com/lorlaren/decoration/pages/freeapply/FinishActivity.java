/*
 * Shows an appointment-success screen whose message is HTML passed in by start() under the "des"
 * extra. The header back button and the bottom back text both simply finish the screen.
 */
package com.lorlaren.decoration.pages.freeapply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raltetor.base.common.widget.HeadView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.BaseDecorationActivity;

public class FinishActivity extends BaseDecorationActivity {

    @Override
    public String getPageId() {
        // No page id is supplied for this screen.
        return null;
    }


    private HeadView headView;
    private TextView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);
        initViews();
    }

    private void initViews() {
        initHead();
        TextView desView = (TextView) findViewById(R.id.tv_message);
        // getExtras() is read without a null check, so the screen expects to be launched through
        // start(), which always puts "des". A null or empty description leaves the layout's own
        // message text in place.
        String desString = getIntent().getExtras().getString("des");
        if(!TextUtils.isEmpty(desString)){
            // The description is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            desView.setText(Html.fromHtml(desString));
        }
        backView = (TextView) findViewById(R.id.tv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initHead() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setTitleColor(R.color.color_white);
        headView.setTitle("预约成功");
    }

    /**
     * 启动当前Activity.
     *
     * @param context   上下文
     * @param des 描述信息
     */
    public static void start(Context context, String des) {
        Intent intent = new Intent(context, FinishActivity.class);
        intent.putExtra("des", des);
        context.startActivity(intent);
    }
}
