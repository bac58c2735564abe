/*
 * Shows the app's version and whether an update is available, copies contact handles to the
 * clipboard, and opens either the update dialog or a share screen. The caller signals an available
 * update by putting a ContentValues under the "data" extra. onCreate uses the presence of that
 * extra to choose which tag to show, and the check button reads the same extra to fill the update
 * dialog. The version line comes from the package manager at creation time.
 */
package com.alriza.bus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alriza.bus.fragment.tab4.UpdateAppFragment;
import com.alriza.bus.wxapi.WXEntryActivity;

public class AboutActivity extends BaseActivity
        implements UpdateAppFragment.OnFragmentInteractionListener{

    /**
     * Clipboard service fetched once in onCreate; the copy branches of onClick rely on it being
     * set before any click.
     */
    ClipboardManager cm;
    TextView tv_new_version_tag, tv_version_info, tv_version, tv_al_new;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        tv_version_info = (TextView) findViewById(R.id.iv_version_info);
        tv_new_version_tag = (TextView) findViewById(R.id.tv_newversion);
        tv_al_new = (TextView) findViewById(R.id.tv_al_new);
        // A non-null "data" extra means an update exists, so the new-version tag is shown and the
        // up-to-date tag is hidden; when the extra is absent it is the reverse.
        if (getIntent().getParcelableExtra("data") != null){
            tv_new_version_tag.setVisibility(View.VISIBLE);
            tv_al_new.setVisibility(View.GONE);
        }else {
            tv_new_version_tag.setVisibility(View.GONE);
            tv_al_new.setVisibility(View.VISIBLE);
        }
        tv_version = ((TextView) findViewById(R.id.tv_version));
        tv_version.setText(getAppVersion());
    }

    /**
     * Appends the installed versionName to a fixed label prefix, so "3.2" gives the prefix
     * followed by "3.2"; if the package lookup throws, only the prefix is returned.
     */
    private String getAppVersion(){
        String version = "版本：v";
        try {
            PackageInfo info = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            version += info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.qq:
                cm.setPrimaryClip(ClipData.newPlainText("qq","123456789"));
                Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                break;
            case R.id.wexin:
                cm.setPrimaryClip(ClipData.newPlainText("weixin","example_account"));
                Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                break;
            // Reads the same extra that onCreate checked; its "alert" entry becomes the dialog
            // text, paired with a fixed download address.
            case R.id.check:
                final ContentValues values = getIntent().getParcelableExtra("data");
                if (values != null) {
                    UpdateAppFragment updateAppFragment = UpdateAppFragment.newInstance("https://app.example/download/android.php", values.getAsString("alert"));
                    updateAppFragment.show(getSupportFragmentManager(), "update_app_fragment");
                    // RESULT_OK tells the starting activity that the update dialog was shown.
                    setResult(RESULT_OK);
                }else {
                    Toast.makeText(this, "暂无版本更新！", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.sina:
                cm.setPrimaryClip(ClipData.newPlainText("sina","@示例账号"));
                Toast.makeText(this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    public void shareToWeiXin(View v) {
        startActivity(new Intent(this, WXEntryActivity.class));
    }

}
