/*
 * Shows a paged list of entries fetched from a server through ShiWuInterface, twenty per page, in
 * a RecyclerView with pull-to-refresh and a loading footer. loadData fills lvData, and the inner
 * adapter reads that list directly. The ALL_LOADED flag, set by each response, decides whether the
 * footer row exists, and the scroll listener asks for the next page once that footer is fully in
 * view. Entries posted from this device show edit and delete buttons; edit and the floating button
 * open PublishActivity for a result, and a RESULT_OK return reloads page 1. Loads and deletes
 * share the subscriber field, which cancelling the progress dialog unsubscribes and the scroll
 * listener checks so that requests do not overlap.
 */
package com.alriza.bus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.ShiWuInterface;
import com.alriza.bus.util.DeviceInfo;
import com.alriza.bus.util.S;
import com.alriza.bus.view.ProgressLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShiWuActivity extends BaseActivity {

    MyAdapter adapter;

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rlv;
    FloatingActionButton fab;

    ProgressLayout progressLayout;
    ProgressDialog progressDialog;

    /**
     * Request codes passed to PublishActivity; onActivityResult reloads page 1 for either one, but
     * only when the result is RESULT_OK.
     */
    private final int REQUEST_CODE_EDIT = 0;
    private final int REQUEST_CODE_ADD = 1;

    /**
     * Entries shown, in the order the server sends them; the adapter reads this list directly, so
     * every change here must be followed by a notify call on adapter.
     */
    ArrayList<ShiWuInterface.Result> lvData = new ArrayList<>();

    /**
     * Chat id of this device, read once in onCreate; rows whose chatid matches it show the edit
     * and delete buttons.
     */
    String mChatId = null;

    /**
     * Set by each page response: true when that page came back null or with fewer than 20 entries.
     * While it is false and at least 20 entries are loaded, the adapter adds a footer row after
     * the last entry.
     */
    boolean ALL_LOADED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_wu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Cancelling this dialog, which del shows while a delete runs, unsubscribes the shared
        // subscriber so that its callbacks no longer run.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.unsubscribe();
                }
            }
        });

        mChatId = DeviceInfo.getChatId(this);
        rlv = (RecyclerView) findViewById(R.id.rlv);

        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        // The progress view starts in its loading state and stays so until the first load
        // completes, fails or finds the device offline.
        progressLayout.init();
        progressLayout.showProgress(true);
        adapter = new MyAdapter();
        rlv.setLayoutManager(new LinearLayoutManager(this));
        rlv.setAdapter(adapter);

        rlv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                S.i(subscriber + "-" + lvData.size() + "-" + lm.findLastCompletelyVisibleItemPosition());
                // load the next page of 20 once the footer is fully visible and no request is running
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lvData.size() % 20 == 0 && lm.findLastCompletelyVisibleItemPosition() == lvData.size() && subscriber.isUnsubscribed()) {
                    // Next page number from the count already loaded: 40 entries means pages 1 and
                    // 2 are in, so page 3 is requested. A size that is not a multiple of 20 means
                    // the last page was short, so no request is made.
                    int index = lvData.size() / 20 + 1;
                    loadData(index);
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary_ShiWu);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override

            public void onRefresh() {
                // A pull always restarts from page 1, which onNext treats as a replacement of the
                // whole list.
                loadData(1);
            }
        });


        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the publish screen with no extra data, unlike edit, which passes the entry
                // under "data".
                Intent intent = new Intent(ShiWuActivity.this, PublishActivity.class);
                ShiWuActivity.this.startActivityForResult(intent, REQUEST_CODE_ADD);
            }
        });
        // lvData is still empty here, so this requests page 1.
        loadData((lvData.size()) / 20 + 1);

    }

    @Override
    protected void onNetWorkStateChanged(NetWorkState state) {
        super.onNetWorkStateChanged(state);
        if (state == NetWorkState.STATE_DISABLE) {
        } else {

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics: this start is paired with onPageEnd in onPause under the same page
        // name.
        StatService.onPageStart(this, "失物招领");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "失物招领");
    }

    /**
     * Requests one page of 20 entries; page 1 replaces the list and later pages append. When
     * offline it shows the snackbar, stops both indicators and sends no request.
     */
    private void loadData(final int pageIndex) {
        if (getNetWorkState() == NetWorkState.STATE_DISABLE) {
            showNetWorkSnackbar(R.id.coor, Snackbar.LENGTH_LONG);
            progressLayout.showProgress(false);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // Request parameters: p is the page number, a is a fixed literal, and chatid is read
            // again from DeviceInfo rather than taken from mChatId.
            Map<String, String> params = new HashMap<>();
            params.put("p", String.valueOf(pageIndex));
            params.put("a", "datapost");
            params.put("chatid", String.valueOf(DeviceInfo.getChatId(this)));
            S.i(params);
            // The call runs on the IO scheduler and delivers on the main thread, so the callbacks
            // below may touch views and lvData. Storing the subscription in subscriber lets the
            // scroll listener see whether a request is still running.
            subscriber = HttpService.call(ShiWuInterface.class).load(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<ShiWuInterface.Result>>() {
                        @Override
                        public void onCompleted() {
                            progressLayout.showProgress(false);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load keeps the entries shown and the paging state, so a
                            // refresh or the footer can try again; only an empty list gives way
                            // to the error view.
                            swipeRefreshLayout.setRefreshing(false);
                            if (lvData.isEmpty()) progressLayout.showError();
                            else progressLayout.showProgress(false);
                        }

                        @Override
                        public void onNext(List<ShiWuInterface.Result> results) {
                            // The list is cleared only when page 1 arrives, not when the request
                            // starts, so the old entries stay visible during a refresh.
                            if (pageIndex == 1) lvData.clear();
                            // Example: a page of 20 leaves ALL_LOADED false and keeps the footer;
                            // a page of 7 sets it true, and the footer row goes away with the
                            // notify below.
                            ALL_LOADED = results == null || results.size() < 20;
                            if (results != null && !results.isEmpty()) {
                                lvData.addAll(results);
                            }
                            // A full notify is used because one page may both clear and append
                            // rows.
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD:
                    loadData(1);
                    break;
                case REQUEST_CODE_EDIT:
                    loadData(1);
                    break;
            }
        }

    }

    /**
     * Binds lvData to cards and adds one footer row when more pages may exist; footer holders get
     * no binding.
     */
    class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_ITEM = 0;
        private final int TYPE_FOOTER = 1;

        /**
         * Text colors for claimed and unclaimed entries, resolved once in the constructor.
         */
        int color54 = 0;
        int color87 = 0;

        /**
         * Parses each entry's dateline, which is expected in year-month-day hour:minute form.
         */
        SimpleDateFormat sdf;

        public MyAdapter() {

            color54 = getResources().getColor(R.color.text_color_54);
            color87 = getResources().getColor(R.color.text_color_87);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        @Override
        public int getItemCount() {
            // Example: 20 entries with ALL_LOADED false give 21 rows, the last being the footer;
            // 15 entries give 15 rows whatever the flag says.
            return lvData.size() >= 20 && !ALL_LOADED ? lvData.size() + 1 : lvData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The footer position is exactly lvData.size(), one past the last entry, which matches
            // the extra row counted by getItemCount.
            return (position == lvData.size() && !ALL_LOADED) ? TYPE_FOOTER : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TYPE_FOOTER ? new FooterHolder(getLayoutInflater().inflate(R.layout.progress_footer, parent, false)) : new MyViewHolder(getLayoutInflater().inflate(R.layout.zhaoling_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder) {
                dataItem((MyViewHolder) holder, position);
            }
        }

        private void dataItem(final MyViewHolder holder, int position) {
            final ShiWuInterface.Result data = lvData.get(position);
            // A chatid that is empty or the literal text null counts as absent, and the logo shows
            // only when one is present.
            final String chatid = data.getChatid();
            holder.iv_logo.setVisibility(!TextUtils.isEmpty(chatid) && !TextUtils.equals(chatid, "null") ? View.VISIBLE : View.GONE);
            // tv_shenhe shows only when status is the string 0.
            holder.tv_shenhe.setVisibility(TextUtils.equals("0", data.getStatus()) ? View.VISIBLE : View.GONE);
            // An entry whose istoreceive is 1 is drawn as claimed: grey icons, the app background
            // color, a disabled tag and the 54 text color. Each of these views is set in both
            // states because holders are recycled.
            boolean is_lingqu = TextUtils.equals(data.getIstoreceive(), "1");
            holder.iv_call.setImageResource(is_lingqu ? R.mipmap.ic_convenience_call_grey : R.mipmap.ic_convenience_call);
            holder.iv_bus.setImageResource(is_lingqu ? R.mipmap.ic_convenience_bus_grey : R.mipmap.ic_convenience_bus);
            holder.iv_contact.setImageResource(is_lingqu ? R.mipmap.ic_convenience_contact_grey : R.mipmap.ic_convenience_contact);
            holder.card_view.setCardBackgroundColor(is_lingqu ? getResources().getColor(R.color.app_bg_color) : 0xffffffff);
            holder.tv_lingqu_tag.setEnabled(!is_lingqu);

            final String type = data.getType();
            // Entries of this type literal show the name, a claimed or unclaimed tag and the extra
            // layout. Every other type shows its content, with a tag chosen by comparing type with
            // a second literal.
            if (TextUtils.equals("公交", type)) {
                holder.tv_lingqu_tag.setText(is_lingqu ? "已领取" : "未领取");
                holder.tv_content.setText(data.getName());
                holder.gongjiao_layout.setVisibility(View.VISIBLE);
            } else {
                holder.gongjiao_layout.setVisibility(View.GONE);
                holder.tv_lingqu_tag.setText(TextUtils.equals(type, "我要找东西") ? "寻物启事" : "失物招领");
                holder.tv_content.setText(data.getContent());
            }
            String timeStr = "";

            // With no deadline, the dateline is reformatted to its date part only; if it cannot be
            // parsed, the error is logged and the time text stays empty. With a deadline, the raw
            // dateline is followed by the day count and a fixed suffix.
            if (TextUtils.isEmpty(data.getDeadline())) {
                try {
                    timeStr = new SimpleDateFormat("yyyy-MM-dd").format(sdf.parse(data.getDateline()));
                } catch (Exception e) {
                    S.i(e);
                }
            } else {
                timeStr = data.getDateline() + " " + data.getDeadline() + "天后失效";
            }
            holder.tv_time.setText(timeStr);
            holder.tv_content.setTextColor(is_lingqu ? color54 : color87);

            String danwei = data.getSysnameid();
            // A space, sysnameid and a fixed suffix follow the unit only when sysnameid is
            // non-empty; otherwise the unit stands alone.
            holder.tv_danwei.setText(data.getUnit() + (TextUtils.isEmpty(danwei) ? "" : " " + danwei + "路队"));
            holder.tv_danwei.setTextColor(is_lingqu ? color54 : color87);

            holder.tv_address.setText(data.getAddress());
            holder.tv_address.setTextColor(is_lingqu ? color54 : color87);

            holder.tv_contact.setText(data.getPhone());
            holder.tv_contact.setTextColor(is_lingqu ? color54 : color87);


            String pics = data.getPic();
            // An empty pic string or the literal null hides the photo strip.
            if (TextUtils.isEmpty(pics) | TextUtils.equals(pics, "null")) {
                holder.photos.setVisibility(View.GONE);
            } else {
                holder.photos.setVisibility(View.VISIBLE);
                // Both images are hidden first, so a recycled holder does not keep photos from an
                // earlier entry when this one has fewer.
                holder.iv1.setVisibility(View.GONE);
                holder.iv2.setVisibility(View.GONE);
                // pic is a comma-separated list, and path i goes into child i of photos. Paths
                // beyond the number of children are skipped, because getChildAt returns null for
                // them.
                String[] paths = pics.trim().split(",");
                for (int i = 0; i < paths.length; i++) {
                    final String imgPath = paths[i];
                    View view = holder.photos.getChildAt(i);
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                        Glide.with(ShiWuActivity.this).load(imgPath).into((ImageView) holder.photos.getChildAt(i));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                launchViewAct(v, imgPath);
                            }
                        });
                    }
                }
            }


            // Edit and delete are offered only for entries whose chatid equals this device's
            // mChatId.
            holder.edit_parent.setVisibility(TextUtils.equals(mChatId, chatid) ? View.VISIBLE : View.GONE);
            // The entry rides on the buttons as a tag, so the listeners act on whichever entry the
            // holder was last bound to.
            holder.btn_edit.setTag(data);
            holder.btn_del.setTag(data);
            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    del((ShiWuInterface.Result) v.getTag());
                }
            });
            holder.btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShiWuActivity.this, PublishActivity.class);
                    intent.putExtra("data", (ShiWuInterface.Result) v.getTag());
                    ShiWuActivity.this.startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });


        }

        /**
         * Asks for confirmation first; only the positive button sends the delete, and the progress
         * dialog stays up until the call completes or fails.
         */
        private void del(final ShiWuInterface.Result entry) {
            new AlertDialog.Builder(ShiWuActivity.this).setMessage("确定删除？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            progressDialog.show();
                            // The delete reuses the shared subscriber, so cancelling the progress
                            // dialog stops it too.
                            subscriber = HttpService.call(ShiWuInterface.class).del(entry.getId())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<ShiWuInterface.Result1>() {
                                        @Override
                                        public void onCompleted() {
                                            if (progressDialog.isShowing()) progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (progressDialog.isShowing()) progressDialog.dismiss();
                                            Toast.makeText(ShiWuActivity.this, "删除失败", Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onNext(ShiWuInterface.Result1 result1) {
                                            // An error field of 0 counts as success; otherwise the
                                            // server's data text is shown as the message.
                                            if (TextUtils.equals(result1.getError(), "0")) {
                                                Toast.makeText(ShiWuActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(ShiWuActivity.this, result1.getData(), Toast.LENGTH_LONG).show();
                                            }

                                            // The position is looked up before removal, so
                                            // notifyItemRemoved gets the row the entry occupied;
                                            // an entry no longer in the list is skipped.
                                            int index = lvData.indexOf(entry);
                                            if (index != -1) {
                                                lvData.remove(entry);
                                                adapter.notifyItemRemoved(index);
                                            }
                                            // The server's pages move up with the delete, so
                                            // while more pages remain the list loads again from
                                            // page 1 instead of paging by its own size.
                                            if (!ALL_LOADED) loadData(1);
                                        }
                                    });
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show();


            // Logged as soon as the dialog is shown, before the user answers.
            S.i(entry.toString());
        }

        /**
         * Opens the photo viewer with the image path and animates the tapped view as a shared
         * element whose name is the path's hash code as a decimal string.
         */
        private void launchViewAct(View v, String path) {
            Intent intent = new Intent(v.getContext(), PhotoViewerActivity.class);
            intent.putExtra("data", path);
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(ShiWuActivity.this, new Pair<View, String>(v, "" + path.hashCode()));
            ActivityCompat.startActivity(ShiWuActivity.this, intent, activityOptionsCompat.toBundle());
        }

        /**
         * Holds the views of one card, looked up once when the holder is created.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            CardView card_view;
            View edit_parent;
            Button btn_del, btn_edit;
            View gongjiao_layout;
            ImageView iv_logo;
            LinearLayout photos;
            ImageView iv1, iv2;
            TextView tv_lingqu_tag, tv_time, tv_content, tv_address, tv_danwei, tv_contact;
            ImageView iv_call, iv_bus, iv_contact;
            TextView tv_shenhe;

            public MyViewHolder(View itemView) {
                super(itemView);

                card_view = (CardView) itemView.findViewById(R.id.card_view);
                edit_parent = itemView.findViewById(R.id.edit_parent);
                btn_del = (Button) itemView.findViewById(R.id.btn_del);
                btn_edit = (Button) itemView.findViewById(R.id.btn_edit);
                gongjiao_layout = itemView.findViewById(R.id.gongjiao_layout);
                iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
                photos = (LinearLayout) itemView.findViewById(R.id.photos);
                iv1 = (ImageView) itemView.findViewById(R.id.iv_1);
                iv2 = (ImageView) itemView.findViewById(R.id.iv_2);
                tv_lingqu_tag = (TextView) itemView.findViewById(R.id.tv_lingqu_tag);
                tv_time = (TextView) itemView.findViewById(R.id.tv_time);
                tv_content = (TextView) itemView.findViewById(R.id.tv_content);
                tv_address = (TextView) itemView.findViewById(R.id.tv_address);
                tv_danwei = (TextView) itemView.findViewById(R.id.tv_danwei);
                tv_contact = (TextView) itemView.findViewById(R.id.tv_contact);
                iv_call = (ImageView) itemView.findViewById(R.id.iv_call);
                iv_bus = (ImageView) itemView.findViewById(R.id.iv_bus);
                iv_contact = (ImageView) itemView.findViewById(R.id.iv_contact);
                tv_shenhe = (TextView) itemView.findViewById(R.id.tv_shenhe);
            }
        }

        /**
         * Footer row inflated from progress_footer; it carries no data and onBindViewHolder leaves
         * it untouched.
         */
        public class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }

    }
}
