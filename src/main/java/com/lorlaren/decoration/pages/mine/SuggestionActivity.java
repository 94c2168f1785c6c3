/*
 * Collects a feedback message and an optional phone number and submits them through MineBiz.
 * onCreate builds the header and views, then attaches the submit listener. A WordLimitWatcher on
 * the message field caps its length by a weighted count, trimming the text and showing a toast
 * when an edit goes over. submitSuggestion validates the inputs, disables the button and shows a
 * loading dialog for the request, and closes the screen when the server reports success. Resume
 * and pause start and end analytics page timing.
 */
package com.lorlaren.decoration.pages.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.ProgressDialogUtil;
import com.raltetor.base.common.widget.HeadView;
import com.raltetor.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.net.MineBiz;
import com.lorlaren.decoration.pages.BaseDecorationActivity;
import com.lorlaren.decoration.utils.Constants;
import com.lorlaren.decoration.utils.LoginUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class SuggestionActivity extends BaseDecorationActivity {

    private EditText suggestionEdit;
    private EditText phoneEdit;
    private Button submitButton;
    private HeadView headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        setStatusBar(R.color.color_theme);
        initData();
        initViews();
        bindListeners();
    }

    @Override
    public String getPageId() {
        // Page id used when ending analytics timing in onPause.
        return "page_feedback";
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SuggestionActivity.class);
        context.startActivity(intent);
    }

    private void initData() {

    }

    private void initHead(){
        JLog.v(TAG, "initHead");
        headView = (HeadView)findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitleColor(R.color.color_white);
        headView.setTitle("意见反馈");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    private void initViews() {
        initHead();
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        suggestionEdit = (EditText) findViewById(R.id.et_suggestion);
        // The watcher is attached once here; it reads and rewrites suggestionEdit directly.
        suggestionEdit.addTextChangedListener(new WordLimitWatcher());
        submitButton = (Button) findViewById(R.id.btn_submit_suggestion);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSuggestion();
            }
        });
    }

    /**
     * 提交意见
     */
    private void submitSuggestion() {
        String phone = phoneEdit.getText().toString();
        // The phone is optional: an empty field passes, and only a non-empty one must satisfy
        // LoginUtil.isPhoneNumberValid.
        if (!TextUtils.isEmpty(phone) && !LoginUtil.isPhoneNumberValid(phoneEdit.getText().toString())) {
            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_phone_format_invalid));
        } else {
            String suggestion = suggestionEdit.getText().toString();
            // The message is required; an empty one only shows a hint toast.
            if (TextUtils.isEmpty(suggestion)) {
                ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_input_suggestion_tip));
            } else {
                // The button stays disabled and the dialog stays up until onCompleted or onError
                // runs, which blocks repeated submissions while the request is pending.
                submitButton.setEnabled(false);
                ProgressDialogUtil.showLoadingDialog(this, R.string.text_suggestion_submitting);
                Map<String, String> param = new HashMap<>();
                param.put("message", suggestion);
                // contact is an empty string when no phone was entered.
                param.put("contact", phone);
                param.put("resource", "1");
                MineBiz.getInstance(getApplicationContext()).submitSuggestion(param, new Subscriber() {
                    @Override
                    public void onCompleted() {
                        submitButton.setEnabled(true);
                        ProgressDialogUtil.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitButton.setEnabled(true);
                        ProgressDialogUtil.dismissLoadingDialog();
                        // Network failures get a toast built from the exception.
                        ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse response) {
                        // Success closes the screen; otherwise the server's description is shown
                        // and the form stays open for another try.
                        if (response.getCode().equals(Constants.RESPONE_SUCCESS)) {
                            finish();
                        } else {
                            ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing each time the screen comes to the front; onPause ends it.
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), null);
    }

    class WordLimitWatcher implements TextWatcher {
        /**
         * Set in onTextChanged and read in afterTextChanged for the same edit.
         */
        private String lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Captures the text as it is after each edit, so the edit itself is weighed.
            lastText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // There is nothing to limit when the field is empty, for example after everything is
            // deleted.
            if (TextUtils.isEmpty(lastText)) {
                return;
            }

            // Truncation works on lastText, the text after this edit.
            String tmp = truncateToLimit(lastText);
            // Unchanged text means the weight is within the limit. The setText below fires this
            // watcher again with the trimmed text, which then passes unchanged, so the loop stops
            // after one extra pass.
            if (TextUtils.isEmpty(tmp) || tmp.equals(lastText)) {
                return;
            }

            ToastView.showAutoDismiss(getApplicationContext(), getString(R.string.text_suggest_word_number_too_large));

            suggestionEdit.setText(tmp);
            // Puts the cursor at the end of the trimmed text rather than where setText leaves it.
            suggestionEdit.setSelection(tmp.length());
        }

        // 三字节的UTF-8字符计2，其余计1，超过上限时截断
        private String truncateToLimit(String val) {
            int len = val.length();
            int weight = 0;
            // The limit applies to the weighted count, not to characters: 300 one-weight
            // characters fit, or 150 two-weight ones.
            int maxWeight = 300;
            // Each char is weighed on its own: "a" is 1 UTF-8 byte and weighs 1, while a typical
            // CJK ideograph is 3 bytes and weighs 2.
            for (int i = 0; i < len; i++) {
                String ch = val.substring(i, i + 1);
                try {
                    if (ch.getBytes("utf-8").length == 3) {
                        weight += 2;
                    } else {
                        weight += 1;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The first character that pushes the total past 300 is cut, along with everything
                // after it. Example: 150 two-weight characters reach exactly 300 and pass; a 151st
                // raises the total to 302, so val becomes its first 150 characters.
                if (weight > maxWeight) {
                    val = val.substring(0, i);
                    break;
                }
            }
            return val;
        }
    }
}
