package com.alriza.bus;

import android.Manifest;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.alriza.bus.entity.ImageEntry;
import com.alriza.bus.rhttp.HttpService;
import com.alriza.bus.rhttp.PublishInterface;
import com.alriza.bus.rhttp.ShiWuInterface;
import com.alriza.bus.util.Constants;
import com.alriza.bus.util.DeviceInfo;
import com.alriza.bus.util.ImageCompresser;
import com.alriza.bus.util.S;
import com.alriza.bus.view.AutoHeightLayout;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click, text, keyboard-height and loader callback, so all view events and the
 * gallery query route back through the methods below.
 */
public class PublishActivity extends BaseActivity implements AutoHeightLayout.AutoHeightLayoutListener, TextWatcher, LoaderManager.LoaderCallbacks<Cursor> {

    private AutoHeightLayout autoHeightLayout;
    private RelativeLayout rlvContainer;
    private TextView tv_send;
    private ImageView iv_send;
    private ImageView iv_photo;
    private EditText et_contact_name;
    private EditText et_contact;
    private EditText et_content;
    private ViewAnimator va_send;
    private RecyclerView rlvPhotos;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private TabLayout tabLayout;
    private LinearLayout image_container;
    /**
     * Request codes that tie the permission prompt, the camera capture and the photo viewer to
     * their results in onRequestPermissionsResult and onActivityResult.
     */
    final int PERMISSION_REQUEST_CODE = 0X111;
    final int REQUEST_CODE_TAKE_IMG = 1;
    final int VIEW_PHOTO_REQUEST = 2;
    /**
     * Columns read from the media store for each gallery image; the cursor built with them is
     * turned into entries by ImageEntry.from.
     */
    private final String[] projectionPhotos = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.ImageColumns.ORIENTATION
    };
    private PickImageAdapter adapter;
    /**
     * Gallery rows for the adapter; index 0 is always a null placeholder that the adapter renders
     * as the camera tile, so real images start at index 1.
     */
    private ArrayList<ImageEntry> lvData = new ArrayList<>();
    /**
     * Selected photos in display order; picking and capturing evict the oldest once a third is
     * added, while edit mode loads every stored path without trimming.
     */
    private ArrayList<ImageEntry> pickedImgs = new ArrayList<>();
    /**
     * Target file of the running camera capture, set just before the camera intent starts and read
     * back when REQUEST_CODE_TAKE_IMG returns.
     */
    private String temImgPath = null;
    /**
     * Edit mode is on when the launching intent carries a "data" parcelable; editId then names the
     * record that publishMsg saves with "editsave".
     */
    private boolean isEdit = false;
    private String editId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isEdit = getIntent().getParcelableExtra("data") != null;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rlvContainer = (RelativeLayout) findViewById(R.id.container);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Cancelling the dialog unsubscribes the publish chain, so a pending upload or commit
        // result no longer reaches the success or failure handling.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    subscriber.unsubscribe();
                }
            }
        });
        autoHeightLayout = (AutoHeightLayout) findViewById(R.id.autolayout);
        va_send = (ViewAnimator) findViewById(R.id.va_send);
        et_contact_name = (EditText) findViewById(R.id.et_contact_name);
        et_contact = (EditText) findViewById(R.id.et_contact);
        et_content = (EditText) findViewById(R.id.et_content);
        et_contact.addTextChangedListener(this);
        et_contact_name.addTextChangedListener(this);
        et_content.addTextChangedListener(this);
        image_container = (LinearLayout) findViewById(R.id.image_container);
        iv_send = (ImageView) findViewById(R.id.iv_ok);
        iv_send.setOnClickListener(this);
        iv_photo = (ImageView) findViewById(R.id.iv_phtoto);
        // Gives iv_photo its initial Integer tag before a click can arrive, because
        // handlePhotoViewClick and onKeyboardClose unbox that tag.
        disactivePhotoTag();
        iv_photo.setOnClickListener(this);
        tv_send = (TextView) findViewById(R.id.tv_ok);
        tv_send.setOnClickListener(this);
        rlvPhotos = (RecyclerView) findViewById(R.id.rlv);
        rlvPhotos.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(android.R.color.white)
                .size((int) getResources().getDimension(R.dimen.dp_8))
                .build());
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rlvPhotos.setLayoutManager(gridLayoutManager);
        adapter = new PickImageAdapter();
        rlvPhotos.setAdapter(adapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlvContainer.getLayoutParams();
        // Sizes the picker panel to the keyboard height stored under this preference key, falling
        // back to 250dp when none is stored (0), so showing the panel instead of the keyboard does
        // not shift the layout.
        int height = PreferenceManager.getDefaultSharedPreferences(this).getInt("EXTRA_DEF_KEYBOARD_HEIGHT", 0);
        if (height == 0) {
            height = (int) getResources().getDimension(R.dimen.dp_250);
        }
        params.height = height;
        rlvContainer.setLayoutParams(params);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // The selected tab index plus one is sent as the notice type, so the first tab posts type
        // 1 and the second type 2.
        tabLayout.addTab(tabLayout.newTab().setText("我要找东西"));
        tabLayout.addTab(tabLayout.newTab().setText("我要找失主"));
        if (isEdit) {
            ShiWuInterface.Result intentData = getIntent().getParcelableExtra("data");
            editId = intentData.getId();
            et_contact_name.setText(intentData.getUnit());
            et_contact.setText(intentData.getPhone());
            et_content.setText(intentData.getContent());
            // Stored pictures arrive as one comma-separated string; empty pieces and the literal
            // "null" are skipped, so "a.jpg,,b.jpg," gives two entries.
            String pics = intentData.getPic();
            pickedImgs.clear();
            if (!TextUtils.isEmpty(pics) && !TextUtils.equals(pics, "null")) {
                String[] imgPaths = pics.split(",");
                for (int i = 0; i < imgPaths.length; i++) {
                    if (!TextUtils.isEmpty(imgPaths[i])) {
                        pickedImgs.add(new ImageEntry.Builder(imgPaths[i]).build());
                    }
                }
                updateImgContainerView();
            }
        }
    }


    /**
     * Loads the gallery only when READ_EXTERNAL_STORAGE is granted; otherwise it asks for it, or
     * shows the rationale snackbar when the system says one is due. initLoader with id 0 reuses an
     * existing loader, so repeated calls do not query again.
     */
    private void checkPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            } else {
                String message = getString(R.string.permission_tost_string, "存储空间权限");
                showPermissionSnackbar(R.id.coor, message, Snackbar.LENGTH_LONG);
            }
        } else {
            if (permissionSnackbar != null && permissionSnackbar.isShown()) {
                permissionSnackbar.dismiss();
            }
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked, since exactly one permission is requested under
        // this code.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_ok:
                // Paths are read from the thumbnails' tags in on-screen order; with no thumbnails
                // publishMsg gets an empty array and posts with no new uploads.
                if (image_container.getChildCount() > 0) {
                    String[] paths = new String[image_container.getChildCount()];
                    for (int i = 0; i < image_container.getChildCount(); i++) {
                        ImageEntry imageEntry = (ImageEntry) image_container.getChildAt(i).getTag();
                        paths[i] = imageEntry.path;
                    }
                    publishMsg(paths);
                } else {
                    publishMsg();
                }
                break;
            case R.id.iv_phtoto:
                handlePhotoViewClick(v);
                break;
            case R.id.tv_ok:
                // The text button brings the keyboard back over the picker panel and refreshes the
                // send button.
                openSoftKeyboard();
                syncSendBtnStatue();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Permission is checked again on every result, so a grant given while away, for example in
        // the camera app, starts the gallery load.
        checkPermissions();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_IMG:
                    // A captured photo goes straight into the selection; with two already picked,
                    // the oldest is dropped so that at most two remain.
                    pickedImgs.add(new ImageEntry.Builder(temImgPath).build());
                    if (pickedImgs.size() > 2) {
                        pickedImgs.remove(0);
                    }
                    updateImgContainerView();
                    break;
                case VIEW_PHOTO_REQUEST:
                    // The photo viewer returns the path of the image to remove; the matching
                    // thumbnail tag is the same object held in pickedImgs, so both are removed
                    // together and the grid's check mark is cleared.
                    String imgPath = data.getStringExtra("data");
                    for (int i = 0; i < image_container.getChildCount(); i++) {
                        ImageEntry imageEntry = (ImageEntry) image_container.getChildAt(i).getTag();
                        if (TextUtils.equals(imgPath, imageEntry.path)) {
                            image_container.removeViewAt(i);
                            pickedImgs.remove(imageEntry);
                            imageEntry.isPicked = false;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds every thumbnail from pickedImgs. Each entry is stored as the tag of the image's
     * parent view, which the send button and the viewer result later read back.
     */
    private void updateImgContainerView() {
        image_container.removeAllViews();//每次删除全部重来！！！！！
        for (int i = 0; i < pickedImgs.size(); i++) {
            ImageEntry imageEntry = pickedImgs.get(i);
            View itemView = getLayoutInflater().inflate(R.layout.public_img_container_item, null);
            ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
            ((View) iv.getParent()).setTag(imageEntry);
            Glide.with(this).load(imageEntry.path).crossFade().into(iv);
            // Opens the tapped photo in PhotoActivity with a shared-element transition named
            // "detail:image" and waits for VIEW_PHOTO_REQUEST, which may ask for the photo to be
            // removed.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageEntry e = (ImageEntry) ((View) v.getParent()).getTag();
                    Intent intent = new Intent(PublishActivity.this, PhotoActivity.class);
                    intent.putExtra("data", e);
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(PublishActivity.this, new Pair<View, String>(v, "detail:image"));
                    ActivityCompat.startActivityForResult(PublishActivity.this, intent, VIEW_PHOTO_REQUEST, activityOptionsCompat.toBundle());
                }
            });
            image_container.addView(itemView);
        }
    }

    /**
     * Sending is enabled only when all three fields are non-empty; a field holding only spaces
     * still counts as filled.
     */
    private void syncSendBtnStatue() {
        boolean allFilled = !TextUtils.isEmpty(et_contact_name.getText()) &&
                !TextUtils.isEmpty(et_contact.getText())
                && !TextUtils.isEmpty(et_content.getText());
        iv_send.setEnabled(allFilled);
        iv_send.setImageResource(allFilled ? R.mipmap.ic_send_presd : R.mipmap.ic_send);
    }

    private void publishMsg(@NonNull final String... imgPaths) {
        if (getNetWorkState() == BaseActivity.NetWorkState.STATE_DISABLE) {
            showNetWorkSnackbar(R.id.coor, Snackbar.LENGTH_LONG);
        } else {
            progressDialog.show();
            subscriber = Observable.create(new Observable.OnSubscribe<String[]>() {
                @Override
                public void call(Subscriber<? super String[]> subscriber) {
                    String[] compressedFilePath = new String[imgPaths.length];
                    ImageCompresser compresser = new ImageCompresser(PublishActivity.this);
                    for (int i = 0; i < imgPaths.length; i++) {
                        S.i(imgPaths[i]);
                        // Compression happens on the io scheduler set just below, keeping file
                        // work away from the UI; the output array keeps the input order.
                        if (!imgPaths[i].startsWith("http://")) {
                            compressedFilePath[i] = compresser.compressImage(imgPaths[i]);
                        } else {
                            compressedFilePath[i] = imgPaths[i];
                        }
                    }
                    subscriber.onNext(compressedFilePath);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .delay(1, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .map(new Func1<String[], String>() {
                        @Override
                        public String call(String[] imgs) {
                            // Local files become multipart parts named upload0, upload1, and so
                            // on, numbered in their order among the local files only.
                            RequestBody action = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
                            List<String> uploadFilePaths = new ArrayList<>();
                            for (int i = 0; i < imgs.length; i++) {
                                if (!imgs[i].startsWith("http://")) {
                                    uploadFilePaths.add(imgs[i]);
                                }
                            }
                            MultipartBody.Part[] partFileArr = new MultipartBody.Part[uploadFilePaths.size()];
                            for (int i = 0; i < uploadFilePaths.size(); i++) {
                                File imgFile = new File(uploadFilePaths.get(i));
                                RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
                                MultipartBody.Part imgBody = MultipartBody.Part.createFormData("upload" + i, imgFile.getName(), body);
                                partFileArr[i] = imgBody;
                            }
                            String pics = "";
                            // Existing remote URLs are rebuilt from the original paths, each
                            // followed by a comma, so the uploaded picture value appended after
                            // them completes the list.
                            for (String tem : imgPaths) {
                                if (tem.startsWith("http://")) {
                                    pics = pics + tem + ",";
                                }
                            }
                            try {
                                PublishInterface.ResultUpload resultUpload = HttpService.call(PublishInterface.class).uploadImg(action, partFileArr).execute().body();
                                if (resultUpload.getPic() != null) pics = pics + resultUpload.getPic();
                            } catch (IOException e) {
                                S.i(e);
                                // Without its pictures the notice is not saved; the failure ends
                                // in onErrorReturn and is told as one.
                                throw Exceptions.propagate(e);
                            }
                            return pics;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<PublishInterface.ResultCommit>>() {
                        @Override
                        public Observable<PublishInterface.ResultCommit> call(String pics) {
                            // Edit mode sends "editsave" with the record id, otherwise "save"; the
                            // form fields are read when this step runs, and only the content is
                            // trimmed.
                            Map<String, String> params = new HashMap<>();
                            String unit = et_contact_name.getText().toString();
                            String phone = et_contact.getText().toString();
                            String content = et_content.getText().toString();
                            String chatid = String.valueOf(DeviceInfo.getChatId(PublishActivity.this));
                            int type = tabLayout.getSelectedTabPosition() + 1;
                            if (isEdit) {
                                params.put("a", "editsave");
                                params.put("id", editId);
                            } else {
                                params.put("a", "save");
                            }
                            params.put("unit", unit);
                            params.put("phone", phone);
                            params.put("content", content.trim());
                            params.put("pic_ios", pics);
                            params.put("chatid", chatid);
                            params.put("type", String.valueOf(type));
                            return HttpService.call(PublishInterface.class).publishMsg(params);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturn(new Func1<Throwable, PublishInterface.ResultCommit>() {
                        @Override
                        public PublishInterface.ResultCommit call(Throwable throwable) {
                            S.i(throwable);
                            return new PublishInterface.ResultCommit();
                        }
                    })
                    .subscribe(new Action1<PublishInterface.ResultCommit>() {
                        @Override
                        public void call(PublishInterface.ResultCommit resultCommit) {
                            // An error code of 0 means the notice was stored: the "published"
                            // toast shows, RESULT_OK goes back to the caller, and the activity
                            // closes; any other code shows the failure toast and keeps the form.
                            if (resultCommit.getError() == 0) {
                                showResult("发布成功");
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showResult("发布失败");
                            }
                        }
                    });
        }
    }

    /**
     * Shows the outcome and closes the progress dialog that publishMsg opened.
     */
    private void showResult(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The tag holds the inactive gallery icon when the panel is off. Activating it hides a visible
     * keyboard, which leads onKeyboardClose to show the panel, or else shows a hidden panel, or
     * opens the keyboard when the panel is already showing. A second tap deactivates the panel and
     * returns to the keyboard.
     */
    private void handlePhotoViewClick(View v) {
        if ((Integer) v.getTag() == R.mipmap.ic_post_gallery) {
            activePhotoTag();
            if (autoHeightLayout.isSoftKeyboardPop()) {
                closeSoftKeyboard(v);
            } else {
                if (rlvContainer.getVisibility() == View.GONE) {
                    rlvContainer.setVisibility(View.VISIBLE);
                } else {
                    openSoftKeyboard();
                }
            }
        } else {
            disactivePhotoTag();
            openSoftKeyboard();
        }
    }

    /**
     * Matches the panel height to the keyboard that just opened. A gone panel becomes invisible so
     * that it keeps its space behind the keyboard, and the photo button returns to inactive
     * because the keyboard now covers the panel.
     */
    @Override
    public void onKeyboardPop(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlvContainer.getLayoutParams();
        if (params.height != height) {
            params.height = height;
        }
        rlvContainer.setLayoutParams(params);
        if (View.GONE == rlvContainer.getVisibility()) {
            rlvContainer.setVisibility(View.INVISIBLE);
        } else {
            rlvContainer.setVisibility(View.VISIBLE);
        }
        disactivePhotoTag();
    }

    /**
     * When the keyboard closes, the panel stays visible only if the photo button is active,
     * leaving the grid in that space instead of a blank gap.
     */
    @Override
    public void onKeyboardClose() {
        if ((Integer) iv_photo.getTag() == R.mipmap.ic_post_gallery) {
            rlvContainer.setVisibility(View.GONE);
        } else {
            rlvContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing unless an EditText currently has focus, so the keyboard always opens for the
     * field last in use.
     */
    private void openSoftKeyboard() {
        View focusedView = getCurrentFocus();
        if (focusedView != null && focusedView instanceof EditText) {
            focusedView.setFocusableInTouchMode(true);
            focusedView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusedView, 0);
        }
    }

    private void closeSoftKeyboard(View view) {
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Switches va_send to its second child and checks permission, which starts the gallery query
     * the first time the panel is used.
     */
    private void activePhotoTag() {
        iv_photo.setImageResource(R.mipmap.ic_post_gallery_active);
        iv_photo.setTag(R.mipmap.ic_post_gallery_active);
        va_send.setDisplayedChild(1);
        checkPermissions();
    }

    private void disactivePhotoTag() {
        iv_photo.setImageResource(R.mipmap.ic_post_gallery);
        iv_photo.setTag(R.mipmap.ic_post_gallery);
        va_send.setDisplayedChild(0);
    }

    /**
     * With the keyboard hidden and the panel showing, Back closes the panel first; otherwise the
     * default handling applies.
     */
    @Override
    public void onBackPressed() {
        if (autoHeightLayout.isSoftKeyboardPop()) {
            super.onBackPressed();
        } else {
            if (rlvContainer.getVisibility() == View.VISIBLE) {
                rlvContainer.setVisibility(View.GONE);
                disactivePhotoTag();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Refreshes the send button after every edit in any of the three fields, which all share this
     * watcher.
     */
    @Override
    public void afterTextChanged(Editable s) {
        syncSendBtnStatue();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        progressBar.setVisibility(View.VISIBLE);
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionPhotos, null, null, MediaStore.Images.Media.DATA + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // The list is filled only when it is still empty, because this activity uses loader id 0
        // alone; later cursor deliveries are ignored, which keeps the entry objects and their
        // isPicked flags stable.
        if (loader.getId() != 0 || lvData.size() <= 0) {
            lvData.clear();
            lvData.add(null);
            while (cursor.moveToNext()) {
                ImageEntry imageEntry = ImageEntry.from(cursor);
                lvData.add(imageEntry);
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Three-column grid over lvData, with position 0 as the camera tile and every other position
     * as a selectable gallery image.
     */
    class PickImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int TYPE_CAMERA = 1;
        private final int TYPE_ITEM = 0;
        private float margin;
        private float size;

        public PickImageAdapter() {
            // Tiles are square, with room for four 8dp gaps across the screen. On a 1080px-wide
            // screen at density 3, margin is 24px and size is (1080 - 96) / 3 = 328px.
            margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
            size = (getResources().getDisplayMetrics().widthPixels - margin * 4) / 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams((int) size, (int) size);
            if (TYPE_CAMERA == viewType) {
                View cameraView = LayoutInflater.from(parent.getContext()).inflate(R.layout.take_photo_item_layout, parent, false);
                cameraView.setLayoutParams(layoutParams);
                holder = new CameraHolder(cameraView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pick_up_img_item_layout, parent, false);
                itemView.setLayoutParams(layoutParams);
                holder = new MyViewHolder(itemView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == TYPE_CAMERA) {
                dataCameraItem((CameraHolder) holder);
            } else {
                ImageEntry imageEntry = lvData.get(position);
                dataItem((MyViewHolder) holder, imageEntry);
            }
        }

        private void dataCameraItem(final CameraHolder holder) {
            holder.take.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    temImgPath = Constants.getCachePath(holder.itemView.getContext()) + "temPic" + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(PublishActivity.this, "com.alriza.bus.fileProvider", new File(temImgPath));
                    } else {
                        uri = Uri.fromFile(new File(temImgPath));
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, REQUEST_CODE_TAKE_IMG);
                }
            });
        }

        /**
         * Picked images get a check mark and a tint overlay, and a filter of 0 clears the tint on
         * reused views. The entry is kept in the clickable view's tag so the listener toggles the
         * entry for this position.
         */
        private void dataItem(MyViewHolder holder, final ImageEntry imageEntry) {
            holder.click.setTag(imageEntry);
            holder.iv_check.setVisibility(imageEntry.isPicked ? View.VISIBLE : View.GONE);
            holder.iv.setColorFilter(imageEntry.isPicked ? getResources().getColor(R.color.alter_checked_image_overlay) : 0);
            Glide.with(PublishActivity.this).load(imageEntry.path).crossFade().into(holder.iv);
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageEntry e = (ImageEntry) v.getTag();
                    // Selecting a third image unmarks and drops the oldest, so at most two stay
                    // picked; the grid and the thumbnail row are then both refreshed to match.
                    e.isPicked = !e.isPicked;
                    if (e.isPicked) {
                        pickedImgs.add(e);
                        if (pickedImgs.size() > 2) {
                            pickedImgs.get(0).isPicked = false;
                            pickedImgs.remove(0);
                        }
                    } else {
                        pickedImgs.remove(e);
                    }
                    adapter.notifyDataSetChanged();
                    updateImgContainerView();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_CAMERA : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // The count includes the camera placeholder, so an empty gallery still shows the
            // camera tile once loading has finished.
            return lvData.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ViewGroup click;
            ImageView iv_check;
            ImageView iv;

            public MyViewHolder(View itemView) {
                super(itemView);
                iv = (ImageView) itemView.findViewById(R.id.iv);
                iv_check = (ImageView) itemView.findViewById(R.id.iv_check);
                click = (ViewGroup) itemView.findViewById(R.id.click);
            }
        }

        public class CameraHolder extends RecyclerView.ViewHolder {
            View take;

            public CameraHolder(View itemView) {
                super(itemView);
                take = itemView.findViewById(R.id.take);
            }
        }
    }
}
