/*
 * Displays a single notice, received as a parcelable "data" extra, as a title, a subtitle and the
 * full content text.
 */
package com.alriza.bus;

import android.os.Bundle;
import android.widget.TextView;

import com.alriza.bus.rhttp.GongGaoInterface;

public class NoticeDetialActivity extends BaseActivity
{

	TextView tv_title;

	TextView tv_subtitle;

	TextView tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detial);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_subtitle = (TextView) findViewById(R.id.tv_sub_title);
		tv_content = (TextView) findViewById(R.id.tv_content);

		// Required extra; NoticeActivity supplies it only for notices whose content is non-empty.
		GongGaoInterface.Result intentData = getIntent().getParcelableExtra("data");

		tv_title.setText(intentData.getTitle());
		tv_content.setText(intentData.getContent());

		tv_subtitle.setText(getSubtitle(intentData));
	}

	/**
	 * Joins the source type and the publish date into one line, for example "来源：X
	 * 发布日期：2020-01-01" when the type is X.
	 */
	private String getSubtitle(GongGaoInterface.Result notice)
	{
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("来源：").append(notice.getType()).append("   ").append("发布日期：").append(notice.getDateline());
		return stringBuffer.toString();

	}
}
