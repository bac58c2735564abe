/*
 * Activity that reads a card over NFC and shows its balance and up to three recent log entries.
 * findResource obtains the NFC adapter and a pending intent that routes tag intents back to this
 * single-top activity. onResume enables foreground dispatch with CardManager's filters, and
 * onPause disables it. Each tag arrives in onNewIntent. There CardManager.load turns it into a
 * comma-separated string, which is parsed into fields that fill a list and the balance view. The
 * activity also serves Html image and tag callbacks.
 */
package com.alriza.nfc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alriza.activity.BaseSherlockActivity;
import com.alriza.bus.R;
import com.alriza.nfc.nfc_card.CardManager;
import com.alriza.utils.commonUtils.logUtils.Logs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public final class NFCard extends BaseSherlockActivity implements View.OnClickListener,
		Html.ImageGetter, Html.TagHandler {
	private static enum ContentType {
		HINT, DATA, MSG
	};

	private SimpleAdapter simpleAdapter;
	/**
	 * Two newline-joined columns built in onNewIntent: index 0 gathers the part before the sign of
	 * each log entry and index 1 the amount after it.
	 */
	String[] nfc_detailStrings ={"",""};
	
	private Resources res;
	private Drawable spliter;// 分隔符
	private TextView  nfc_state_textview1,nfc_num_textview1;
	private ListView detailListView;
	private RelativeLayout  nfc_nav_layout;
	private RelativeLayout nfcCashRelativeLayout;
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	/**
	 * Filled from the parsed card string and kept across scans, so a key missing from a later
	 * result leaves the earlier value in place.
	 */
	private String cardName,cardId,cardDate,cardCash;
	/**
	 * Holds at most three log entries of the card scanned last; each scan starts from empty slots.
	 */
	private String[] cardLog=new String[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfcardlistview);
		setActionBar();
		findResource();
		showHint();
	}

	/**
	 * Picks one of three states. A null adapter (no NFC, or SDK 10 or lower) shows red. An enabled
	 * adapter shows green. A disabled one shows grey, and tapping it opens wireless settings;
	 * returning from there reaches onActivityResult.
	 */
	private void showHint(){
		String hintStr = "";
		if (nfcAdapter == null) {
			hintStr = res.getString(R.string.msg_nonfc);
			nfc_state_textview1.setBackgroundColor(getResources().getColor(R.color.nfcRed));
		} else if (nfcAdapter.isEnabled()) {
			hintStr = res.getString(R.string.msg_nocard);
			nfc_state_textview1.setBackgroundColor(0);
			nfc_state_textview1.setBackgroundColor(getResources().getColor(R.color.nfcGreen));
		} else {
			hintStr = res.getString(R.string.msg_nfcdisabled);
			nfc_state_textview1.setBackgroundColor(getResources().getColor(R.color.nfcGrey));
			nfc_state_textview1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
				}
			});
		}
		nfc_state_textview1.setText(hintStr);
	}
	  /**
	   * Logs model and release, then returns the numeric SDK level used to gate NFC setup.
	   */
	  private static int judgeVerionOfSdk() {
		 int sdkInt = Build.VERSION.SDK_INT;
		 String SDK = Build.VERSION.RELEASE;
		 String Model = Build.MODEL;
		 Logs.d("Product Model: " + Model + "," + sdkInt + "," + SDK);
		 return sdkInt;
		 }

	private void findResource() {
		final Resources res = getResources();
		this.res = res;
		nfc_num_textview1 = (TextView) this.findViewById(R.id.nfc_num_textview1);
		nfc_state_textview1 = (TextView) this.findViewById(R.id.nfc_state_textview1);
		detailListView = (ListView) this.findViewById(R.id.nfcDetailListview);
		nfc_nav_layout = (RelativeLayout) this.findViewById(R.id.nfc_nav_bg);
		
		try {
			 // Only above SDK 10 is the adapter fetched. Otherwise nfcAdapter stays null, and
			 // every NFC step elsewhere is skipped through its null checks.
			 if (judgeVerionOfSdk()>10) {
			 nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			 // SINGLE_TOP lets an instance already on top receive tags through onNewIntent instead
			 // of stacking a new one. FLAG_MUTABLE lets the system add the tag extras to the
			 // intent.
			 pendingIntent = PendingIntent.getActivity(
			 this,
			0,
			new Intent(this, NFCard.class)
			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
			 PendingIntent.FLAG_MUTABLE
			 );
		// Runs the launch intent through the same parsing, so a card that started the activity is
		// shown immediately.
		onNewIntent(getIntent());
		 }	
		} catch (Exception e) {
		e.printStackTrace();
		Logs.traceStack();
		}
		
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		nfcCashRelativeLayout= (RelativeLayout)findViewById(R.id.nfcCashRelativeLayout);
		
	}
	private void setActionBar() {
		getSupportActionBar().setTitle("琴岛通");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Clears the up flag set just before, leaving the back icon set below as the home control;
		// onOptionsItemSelected handles it as android.R.id.home.
		getSupportActionBar().setDisplayOptions(0,
				ActionBar.DISPLAY_HOME_AS_UP);
		getSupportActionBar()
				.setBackgroundDrawable(
						getResources().getDrawable(
								R.color.nav_bg));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.nav_btn_back);
	}   

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();// 返回上一个activity
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dispatch must be disabled while paused, matching the enable in onResume; a null adapter
		// means there is nothing to disable.
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
		StatService.onPageEnd(this, "NFC页面");
	}
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "NFC页面");
		if (nfcAdapter != null) {
			// While in front, tags matching CardManager's filters and tech lists go to
			// pendingIntent instead of other apps.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
		}
		refreshStatus();
	}
	/**
	 * 指定采集后要做的页面显示调整
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Expects the loaded string as a name followed by key/value pairs. For example,
		// "N,serl,7,cash,12.5" gives cardName "N", cardId "7" and cardCash "12.5". A null result
		// leaves the screen unchanged.
		Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		String cardStrings;
		try {			
		if (CardManager.load(p, res) != null ) {
			cardStrings = CardManager.load(p, res);
			Logs.d(cardStrings);
			String[] splitStr =cardStrings.split(",");
			for (int i = 0; i < splitStr.length; i++) {
			}
			if (splitStr[0] != null && splitStr[0] != "") {
				cardName= splitStr[0];
			}
			// Fresh slots on each scan, so entries from an earlier card never show up for this
			// one.
			cardLog = new String[3];
			// Steps by two, reading the key at i and its value at i+1. An odd number of tokens
			// throws, is caught below, and stops the screen update.
			for (int i = 1; i < splitStr.length; i= i+2) {
				if (splitStr[i].equals("serl")) {
					cardId= splitStr[i+1];
				}else if (splitStr[i].equals("date")) {
					cardDate= splitStr[i+1];
				}else if (splitStr[i].equals("log")) {
					// Splits the log on ']' and keeps at most the first three entries, stopping at
					// the first empty one.
					String[] detail= splitStr[i+1].split("\\]");
					for (int j=0;j<3&&j<detail.length;j++) {
						if (detail[j]!=null && detail[j]!="") {
							cardLog[j] = detail[j];
							Log.d("Chen", detail[j] + "  detail[j];" + j);
						}else {
							break;
						}
					}
				}else if (splitStr[i].equals("cash")) {
					cardCash=splitStr[i+1];
				}else if (splitStr[i].equals("cash")) {
					cardCash=splitStr[i+1];
				}else if (splitStr[i].equals("cash")) {
					cardCash=splitStr[i+1];
				}			
			}
			
			
	        // Text before '[' is split at '-' for a debit or '+' for a credit. For example,
	        // "0312-2.00[x" gives data "0312" and cash "-2.00". Entries with neither sign are left
	        // out of the list.
	        ArrayList<HashMap<String, String>> cashInfos = new ArrayList<HashMap<String,String>>();
	        for (int i = 0; i < cardLog.length; i++) {
	        	if (cardLog[i]!=null&&cardLog[i]!="") {
	        		if (cardLog[i].contains("-")) {
		        		nfc_detailStrings[0]= nfc_detailStrings[0]+ cardLog[i].split("\\[")[0].split("-")[0] +"\n";
		        		nfc_detailStrings[1]= nfc_detailStrings[1]+cardLog[i].split("\\[")[0].split("-")[1]+ "\n";
		        		Log.d("Chen", "nfc_detailStrings[0]   "+nfc_detailStrings[0] );
		        		Log.d("Chen", "nfc_detailStrings[1]   "+nfc_detailStrings[1] );
		        		HashMap<String, String> item=new HashMap<String, String>();
		        		item.put("data", cardLog[i].split("\\[")[0].split("-")[0]);
		        		item.put("cash", "-"+cardLog[i].split("\\[")[0].split("-")[1]);
		        		cashInfos.add(item);
					}else if (cardLog[i].contains("+")) {
						nfc_detailStrings[0]= nfc_detailStrings[0]+ cardLog[i].split("\\[")[0].split("\\+")[0] +"\n";
		        		nfc_detailStrings[1]= nfc_detailStrings[1]+cardLog[i].split("\\[")[0].split("\\+")[1]+ "\n";
		        		Log.d("Chen", "nfc_detailStrings[0]   "+nfc_detailStrings[0] );
		        		Log.d("Chen", "nfc_detailStrings[1]   "+nfc_detailStrings[1] );
		        		HashMap<String, String> item=new HashMap<String, String>();
		        		item.put("data", cardLog[i].split("\\[")[0].split("\\+")[0]);
		        		item.put("cash", "+"+cardLog[i].split("\\[")[0].split("\\+")[1]);
		        		cashInfos.add(item);
					}
				} 
			}
	        // Maps the data and cash keys of each entry onto the two text views of a list row.
	        simpleAdapter=new SimpleAdapter 
	        (this, cashInfos, R.layout.nfcarditem,
        		new String[] {"data","cash"}, 
        		new int[] {R.id.nfc_detail_textview1_item, R.id.nfc_detail_textview2_item});
	        detailListView.setAdapter(simpleAdapter);
			Logs.d("cardCash"+cardCash);
			Logs.d("cardCash"+cashInfos.size());
			
			nfc_state_textview1.setVisibility(View.GONE);
			// A null or non-numeric cardCash throws here, after the hint has already been hidden.
			// Above 100 the pattern is "000.00" (150 gives "150.00"); otherwise it is "00.00" (5
			// gives "05.00", 12.5 gives "12.50").
			Double cardCashDouble = Double.parseDouble(cardCash);
			nfc_num_textview1.setText(Double.parseDouble(cardCash)>100?new DecimalFormat("000.00").format(cardCashDouble):new DecimalFormat("00.00").format(cardCashDouble));
			nfc_nav_layout.setVisibility(View.VISIBLE);
			StatService.onEvent(this, "nfc_scan", "nfc查询");
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on return from wireless settings, so the title reflects whether NFC was turned on.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		refreshStatus();
	}

	/**
	 * Sets the title to the app name, "  --  " and one of three adapter states, chosen the same
	 * way as in showHint.
	 */
	private void refreshStatus() {
		final Resources r = res;
		final String statusStr = (nfcAdapter == null) ? r
				.getString(R.string.tip_nfc_notfound)
				: (nfcAdapter.isEnabled()) ? r
						.getString(R.string.tip_nfc_enabled) : r
						.getString(R.string.tip_nfc_disabled);
		final StringBuilder s = new StringBuilder(r.getString(R.string.app_name));
		s.append("  --  ").append(statusStr);
		setTitle(s);
	}

	@Override
	public void handleTag(final boolean opening, final String tag, final Editable output,
			final XMLReader xmlReader) {
		// On each closing version tag, appends the app's version name; if the package lookup
		// fails, nothing is appended.
		if (!opening && "version".equals(tag)) {
			try {
				output.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (final PackageManager.NameNotFoundException e) {}
		}
	}

	/**
	 * Html中图片加载的回调
	 */
	@Override
	public Drawable getDrawable(final String source) {
		// Returns null for any source that starts with neither spliter nor icon_main.
		final Resources res = this.res;
		Drawable ret = null;
		if (source.startsWith("spliter")) {// 分隔符
			if (spliter == null) {// 第一次用到时构建实例
				// The divider is built once and cached in spliter. It spans the screen width and
				// is densityDpi/72 rounded high: at 480 dpi, 6.67 + 0.5 gives 7 pixels.
				final int w = res.getDisplayMetrics().widthPixels;// 屏幕宽度，像素
				final int h = (int) ((res.getDisplayMetrics().densityDpi / 72f)// 分隔符高度，像素dp
						+0.5f);
				final int[] pix = new int[w * h];// 按的缺省颜色填充的长方形像素数组
				Arrays.fill(pix, res.getColor(R.color.bg_default));
				spliter = new BitmapDrawable(Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888));// 转换为像素矩阵
				// Draws the divider from 3h to 4h down, for example 21 to 28 at a height of 7,
				// leaving a gap above it.
				spliter.setBounds(0, h * 3, w, h * 4);// 左，上，右，下
			}
			ret = spliter;
		} else if (source.startsWith("icon_main")) {// 主页Activity的图标
			ret = res.getDrawable(R.drawable.ic_launcher);
			// The source is read as "icon_main,w,h". Both numbers are parsed by Util.parseInt,
			// then scaled by densityDpi/72 and rounded to set the icon bounds.
			final String[] params = source.split(",");
			final float f = res.getDisplayMetrics().densityDpi / 72f;
			final float w = Util.parseInt(params[1], 10, 16) * f + 0.5f;
			final float h = Util.parseInt(params[2], 10, 16) * f + 0.5f;
			ret.setBounds(0, 0, (int) w, (int) h);
		}
		return ret;
	}

	/**
	 * No clicks are handled here; the hint view in showHint uses its own listener.
	 */
	@Override
	public void onClick(    View v) {
	}
}
