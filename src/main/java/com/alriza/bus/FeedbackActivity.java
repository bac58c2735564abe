/*
 * Lets the user send feedback, made of a contact field and a message, to the server along with a
 * device identifier and model string. Text watchers on both fields keep the send button enabled
 * only while both are non-empty. Pressing it shows a cancellable progress dialog and posts the
 * form on an IO thread, with results handled on the main thread. The request is kept in the
 * inherited subscriber field, so cancelling the dialog or stopping the activity unsubscribes it.
 * On a zero error code the activity closes; otherwise the server's message is shown.
 */
package com.alriza.bus;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.bus.rhttp.FeedbackInterface;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity
        implements TextWatcher{

    private EditText et_mail, et_content;
    private ImageView iv_send;
    private TextView tv_os, tv_platform;

    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading));
        // Cancelling the dialog, for example with back, abandons the request so none of its
        // callbacks run afterwards.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.unsubscribe();
                }
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        et_mail = (EditText) findViewById(R.id.et_mail);
        et_content = (EditText) findViewById(R.id.et_content);
        et_mail.addTextChangedListener(this);
        et_content.addTextChangedListener(this);

        iv_send = (ImageView) findViewById(R.id.iv_send);
        iv_send.setOnClickListener(this);
        // Starts disabled because both fields begin empty; afterTextChanged turns it on.
        iv_send.setEnabled(false);

        tv_os = (TextView) findViewById(R.id.tv_os);
        tv_os.setText("Android OS");
        tv_platform = (TextView) findViewById(R.id.tv_platform);
        tv_platform.setText(getPlatformInfo());
    }

    /**
     * For model "M" and release "9" this gives "M (9)"; the same string is shown on screen and
     * sent as mobileid.
     */
    private String getPlatformInfo(){
        return Build.MODEL + " (" + Build.VERSION.RELEASE + ")";
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.iv_send:
                commit();
                break;
        }
    }

    private void commit(){
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("a", "save");
        params.put("chatid", DeviceInfo.getChatId(this));
        params.put("mobileid", getPlatformInfo());
        params.put("typeid", "2");
        // The mail field's text is sent under the "tel" key.
        params.put("tel", et_mail.getText().toString());
        params.put("content", et_content.getText().toString());
        // Assigning to subscriber lets BaseActivity.onStop and the dialog's cancel listener
        // unsubscribe this request.
        subscriber = HttpService.call(FeedbackInterface.class)
                .commit(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FeedbackInterface.Result>() {
                    @Override
                    public void onCompleted() {
                        if (pd.isShowing()){
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure reported by the stream shows a fixed retry-later toast and
                        // closes the dialog.
                        Toast.makeText(FeedbackActivity.this, "提交失败请稍后再试", Toast.LENGTH_LONG).show();
                        if (pd.isShowing()){
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void onNext(FeedbackInterface.Result result) {
                        // Error code 0 means success and closes the screen. Any other code shows
                        // the server's data text as the message and leaves the form open for
                        // another try.
                        if (result.getError() == 0){
                            Toast.makeText(FeedbackActivity.this, "提交成功！", Toast.LENGTH_LONG).show();
                            finish();
                        }else{
                            Toast.makeText(FeedbackActivity.this, result.getData(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after edits to either field and checks both, so clearing one of them disables
        // sending again.
        iv_send.setEnabled(!TextUtils.isEmpty(et_mail.getText())
                && !TextUtils.isEmpty(et_content.getText()));
    }
}
