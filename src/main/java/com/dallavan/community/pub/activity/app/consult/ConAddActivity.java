/*
 * Builds the screen for writing a new doctor consultation or editing an existing one. The screen
 * has a text field capped at 150 characters and a row of up to four picture tiles, and it posts
 * both to the server. onCreate reads the optional record and doctor from the intent, then
 * findView, setClick and init build the views; getAddPic makes each tile and tracks it in two
 * parallel lists that follow the child order of layPic. Picking a photo goes through showAlert and
 * onActivityResult into DoTask, which writes a 1280-pixel JPEG for upload and keeps a thumbnail on
 * the tile's ImageModel. UpdateTask submits everything, and CountTask fills the unread-reply hint
 * in new mode.
 */
package com.dallavan.community.pub.activity.app.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.tanklib.dialog.AlertDialog;
import com.app.tanklib.dialog.ProgressDialog;
import com.app.tanklib.http.BsoftNameValuePair;
import com.app.tanklib.model.NullModel;
import com.app.tanklib.model.ResultModel;
import com.app.tanklib.util.AsyncTaskUtil;
import com.app.tanklib.util.DensityUtil;
import com.app.tanklib.util.ImageUtil;
import com.app.tanklib.util.StringUtil;
import com.app.tanklib.view.BsoftActionBar;
import com.dallavan.community.pub.AppApplication;
import com.dallavan.community.pub.R;
import com.dallavan.community.pub.activity.base.BaseActivity;
import com.dallavan.community.pub.api.HttpApi;
import com.dallavan.community.pub.model.app.consult.ConDetaiListVo;
import com.dallavan.community.pub.model.app.consult.ConImageVo;
import com.dallavan.community.pub.model.app.familydoc.DoctorVo;
import com.dallavan.community.pub.model.record.ImageModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：添加咨询页面
 */
public class ConAddActivity extends BaseActivity {
    LayoutInflater mInflater;
    View mainView;
    LinearLayout layPic;
    EditText etContent;
    Button btnAdd;
    TextView tvHint;
    TextView tvNum1, tvNum2;
    UpdateTask task;
    final int MAX_CONTENT = 150;
    final int MAX_PIC = 4;
    Dialog builder;
    View viewDialog;
    /**
     * Tile whose chooser dialog was last used; onActivityResult and DoTask write the picked
     * picture into this tile, so it must be set before the camera or gallery activity starts.
     */
    ImageView currentImageView;
    /**
     * Side length in pixels of every square tile, computed in init before any tile is built.
     */
    int width;
    int lpmargin_left;
    /**
     * Number of tiles that hold a picture, not counting the trailing "+" tile; it drives the n/4
     * counter and whether a "+" tile must be re-added after a delete.
     */
    int imgCount;
    /**
     * Index i of imageViews, index i of deleteViews and child i of layPic all belong to the same
     * tile, so removing by one index must remove from all three.
     */
    ArrayList<ImageView> imageViews;
    ArrayList<ImageView> deleteViews;
    ProgressDialog progressDialog;
    ConDetaiListVo conDetaiListVo;
    DoctorVo signDoc;
    DoTask doTask;
    CountTask countTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // handleIntent must run before findView, because findView reads conDetaiListVo to pick the
        // title and to decide whether the history action is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_add);
        handleIntent();
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Scratch folder for camera shots and resized upload copies; mkdir creates only this last
        // level, so the store directory itself must already exist.
        File dir = new File(application.getStoreDir() + "record/");
        if (!dir.exists()) {
            dir.mkdir();
        }
        findView();
        setClick();
        init();
    }

    private void handleIntent() {
        conDetaiListVo = (ConDetaiListVo) getIntent().getSerializableExtra("vo");
        signDoc = (DoctorVo) getIntent().getSerializableExtra("doctor");
    }

    void init() {
        // Frees thumbnails from a previous round; this matters when init runs again after a
        // successful new submission, and on first call the list is still null, which
        // recycleBitmaps skips.
        recycleBitmaps(imageViews);
        imageViews = new ArrayList<ImageView>(MAX_PIC);
        deleteViews = new ArrayList<ImageView>(MAX_PIC);
        lpmargin_left = DensityUtil.dip2px(baseContext, 10);
        int dd = DensityUtil.dip2px(baseContext, 40);// 横向两边间距之和
        // Four tiles share the screen width minus 40dp of outer padding and five 10dp gaps; for
        // example on a 1080-pixel screen at density 3 this gives (1080 - 120 - 150) / 4 = 202
        // pixels.
        width = (AppApplication.getWidthPixels() - dd - lpmargin_left * 5) / 4;// 图片宽度
        layPic.removeAllViews();
        imgCount = 0;
        if (null != conDetaiListVo) {
            initData();
        } else {
            etContent.setText("");
            tvNum1.setText("0/" + MAX_CONTENT);
            layPic.addView(getAddPic(""));
            tvNum2.setText("0/" + MAX_PIC);
        }
    }

    /**
     * 有数据的时候需要初始化数据
     */
    private void initData() {
        // Fills the form from the record being edited; the text counter is only set when there is
        // content, so an empty record leaves it as the layout shows it.
        if (!StringUtil.isEmpty(conDetaiListVo.content)) {
            etContent.setText(conDetaiListVo.content);
            tvNum1.setText(conDetaiListVo.content.length() + "/" + MAX_CONTENT);
        }
        if (null != conDetaiListVo.pictures && conDetaiListVo.pictures.size() > 0) {
            // The count is taken before the loop, so every entry in pictures counts as a filled
            // tile, even one without a URL.
            imgCount = conDetaiListVo.pictures.size();
            for (ConImageVo imageVo : conDetaiListVo.pictures) {
                String imgUrl = imageVo.fileurl;
                if (StringUtil.isEmpty(imgUrl)) {
                    // A missing URL becomes the literal "null", which makes getAddPic treat the
                    // tile as a picture (type 2) rather than a "+" tile; getHttpUrls and
                    // getHttpImageUrl later skip or pass that value through as "null".
                    imgUrl = "null";
                }
                layPic.addView(getAddPic(imgUrl));
            }
        }
        // When the record already has four pictures, no "+" tile is shown.
        if (imgCount < MAX_PIC) {
            layPic.addView(getAddPic(null));
        }
        tvNum2.setText(imgCount + "/" + MAX_PIC);
    }

    /**
     * 创建 + 以及 +和删除图标视图
     */
    public RelativeLayout getAddPic(String imgUrl) {
        // Returns a square tile holding the image view plus a corner delete icon, and registers
        // both views in the parallel lists; an empty or null URL yields a "+" tile (type 1),
        // anything else a picture tile (type 2) whose delete icon is visible.
        RelativeLayout layout = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.width = width;
        layoutParams.height = width;
        layoutParams.setMargins(lpmargin_left / 2, lpmargin_left, lpmargin_left / 2, 0);
        layout.setLayoutParams(layoutParams);
        SimpleDraweeView view = (SimpleDraweeView) mInflater.inflate(R.layout.item_consult_image, null);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int dp7 = DensityUtil.dip2px(baseContext, 7);
        lp.width = width;
        lp.height = lp.width;
        view.setLayoutParams(lp);
        view.setPadding(dp7, dp7, dp7, dp7);
        ImageModel model = new ImageModel();
        // Each tile gets fresh file names up front, so the camera output and the resized upload
        // copy already have destinations when the user picks a photo.
        model.storePath = getSDImageUrl();
        model.uploadPath = getUploadImageUrl();
        model.type = 1;
        if (!StringUtil.isEmpty(imgUrl)) {
            view.setImageURI(Uri.parse(imgUrl));
            model.httpUrl = imgUrl;
            model.type = 2;
        } else {
            view.setImageResource(R.drawable.img_add);
        }
        view.setTag(model);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageModel model = (ImageModel) v.getTag();
                // Type 1 ("+" tile) opens the camera-or-gallery chooser; type 2 opens the
                // full-size viewer at this tile's position, and a result code of 110 returns an
                // index to delete.
                switch (model.type) {
                    default:
                        showAlert((ImageView) v);
                        break;
                    case 2:
                        Intent intent = new Intent(baseContext, ImageActivity.class);
                        // indexOf works as a viewer index because the "+" tile is always last and
                        // getUrls lists only picture tiles, so positions in both lists line up.
                        intent.putExtra("index", imageViews.indexOf(v));
                        intent.putExtra("images", (Serializable) getUrls());
                        startActivityForResult(intent, 110);
                        break;
                }
            }
        });
        layout.addView(view);
        imageViews.add(view);
        ImageView delete = new ImageView(this);
        delete.setScaleType(ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The delete icon is pinned to the top right of the image view through R.id.img_add, which
        // must be the id set in item_consult_image for these rules to apply.
        lps.addRule(RelativeLayout.ALIGN_RIGHT, R.id.img_add);
        lps.addRule(RelativeLayout.ALIGN_TOP, R.id.img_add);
        delete.setLayoutParams(lps);
        delete.setImageResource(R.drawable.img_delete);
        delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position is looked up at click time instead of being captured, because
                // earlier deletions shift every later tile down by one.
                deleteByPosition(deleteViews.indexOf(v));
            }
        });
        if (model.type == 1) {
            delete.setVisibility(View.INVISIBLE);
        }
        layout.addView(delete);
        deleteViews.add(delete);
        return layout;
    }

    /**
     * Builds the large-image URL by inserting "_1280x0" before the last dot, e.g. "pic/a.jpg"
     * becomes "pic/a_1280x0.jpg"; the URL must contain a dot, and empty or "null" input gives back
     * "null".
     */
    private String getHttpImageUrl(String url) {
        String s;
        if (!StringUtil.isEmpty(url) && !url.equals("null")) {
            StringBuffer sb = new StringBuffer();
            sb.append(url.substring(0, url.lastIndexOf(".")));
            sb.append("_1280x0");
            sb.append(url.substring(url.lastIndexOf("."), url.length()));
            s = sb.toString();
        } else {
            s = "null";
        }
        return s;
    }

    /**
     * 存储地址
     */
    public String getSDImageUrl() {
        // A random number from 0 to 9999 followed by the current milliseconds keeps names of tiles
        // made in the same session apart.
        return new StringBuffer(application.getStoreDir()).append("record/").append("store")
                .append((int) (Math.random() * 10000)).append(System.currentTimeMillis()).append(".jpg").toString();
    }

    /**
     * 上传地址
     */
    public String getUploadImageUrl() {
        return new StringBuffer(application.getStoreDir()).append("record/").append("upload")
                .append((int) (Math.random() * 10000)).append(System.currentTimeMillis()).append(".jpg").toString();
    }

    void setClick() {
        mainView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Returning false lets the scroll view still handle the touch after the keyboard
                // is hidden.
                hideKeyboard();
                return false;
            }
        });
        btnAdd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String advisory = etContent.getText().toString();
                // Only the text is required; pictures are optional, and an empty text never starts
                // an upload.
                if (StringUtil.isEmpty(advisory)) {
                    Toast.makeText(baseContext, "咨询内容不能为空，请输入", Toast.LENGTH_SHORT).show();
                } else {
                    task = new UpdateTask();
                    task.execute(advisory);
                }
            }
        });
        actionBar.setBackAction(new BsoftActionBar.Action() {

            @Override
            public void performAction(View view) {
                hideKeyboard();
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.btn_back;
            }
        });
        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                // Cutting the text calls setText, which fires this listener again with exactly 150
                // characters and updates the counter in the else branch; for example, pasting 152
                // characters leaves 150 and shows "150/150".
                if (temp.length() > MAX_CONTENT) {
                    temp = temp.substring(0, MAX_CONTENT);
                    etContent.setText(temp);
                } else {
                    tvNum1.setText(temp.length() + "/" + MAX_CONTENT);
                }
            }
        });
    }

    @Override
    public void findView() {
        findActionBar();
        mainView = findViewById(R.id.scrollView);
        layPic = (LinearLayout) findViewById(R.id.lay_pic);
        etContent = (EditText) findViewById(R.id.et_content);
        btnAdd = (Button) findViewById(R.id.btn_add);
        tvNum1 = (TextView) findViewById(R.id.tv_num);
        tvNum2 = (TextView) findViewById(R.id.tv_num2);
        tvHint = (TextView) findViewById(R.id.top_tips);
        String title = "家医咨询";
        // In edit mode the history entry is not offered, and the unread-reply hint gets no click
        // handler.
        if (null != conDetaiListVo) {
            title = "咨询编辑";
            btnAdd.setText("提交");
        } else {
            actionBar.setRefreshTextView("历史", new BsoftActionBar.Action() {

                @Override
                public void performAction(View view) {
                    hideKeyboard();
                    Intent intent = new Intent(baseContext, ConListActivity.class);
                    startActivity(intent);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }
            });
            tvHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    Intent intent = new Intent(baseContext, ConListActivity.class);
                    startActivity(intent);
                }
            });
        }
        actionBar.setTitle(title);
    }

    private void hideKeyboard() {
        // 隐藏软键盘
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the focused view, so the check above avoids a null focus
            // when no field has focus.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    void showAlert(final ImageView v) {
        final ImageModel model = (ImageModel) v.getTag();
        builder = new Dialog(baseContext, R.style.alertDialogTheme);
        builder.show();
        viewDialog = mInflater.inflate(R.layout.camera_chose_alert, null);
        // The chooser dialog is 85 percent of the screen width; the content view is set after
        // show, on the same dialog instance.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppApplication.getWidthPixels() * 85 / 100,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        builder.setContentView(viewDialog, layoutParams);
        viewDialog.findViewById(R.id.photo).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkSDCard()) {
                    // The tile is stored only when an activity is actually started, so cancelling
                    // the dialog leaves the previous target untouched.
                    currentImageView = v;
                    Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera writes its full-size picture to the tile's storePath, so request
                    // code 1 returns no data and DoTask reads that file instead.
                    Uri photoUri = Uri.fromFile(new File(model.storePath));
                    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(getImageByCamera, 1);
                    builder.dismiss();
                } else {
                    Toast.makeText(application, "SD卡不可用!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewDialog.findViewById(R.id.sd).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (checkSDCard()) {
                    currentImageView = v;
                    Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                    getImage.addCategory(Intent.CATEGORY_OPENABLE);
                    getImage.setType("image/*");
                    // Request code 2 returns a content URI in the result data, which DoTask
                    // decodes through the content resolver.
                    startActivityForResult(getImage, 2);
                    builder.dismiss();
                } else {
                    Toast.makeText(application, "SD卡不可用!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewDialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });
    }

    private boolean checkSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    class UpdateTask extends AsyncTask<String, Object, ResultModel<NullModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shared with DoTask and set back to null on completion, so
            // each task builds a fresh one with its own message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext);
                progressDialog.build(false, AppApplication.getWidthPixels() * 80 / 100);
                progressDialog.message("咨询上传中...");
            }
            progressDialog.show();
        }

        @Override
        protected ResultModel<NullModel> doInBackground(String... params) {
            ResultModel<NullModel> result = new ResultModel<>();
            String requestPath = "upload/doctoradvisory/addAdvisory";
            // Editing posts to the update path with the record id and oldurls, the comma-joined
            // server pictures still on screen; a new consultation sends the user id instead. Both
            // paths send the new files from getFiles under the "pictures" field and need signDoc,
            // which comes from the "doctor" extra.
            if (conDetaiListVo != null) {
                requestPath = "upload/doctoradvisory/updateAdvisory";
                result = HttpApi.getInstance().postFiles(result, requestPath, getFiles(), "pictures", new BsoftNameValuePair("id", "" + conDetaiListVo.id)
                        , new BsoftNameValuePair("doctorid", signDoc.code), new BsoftNameValuePair("advisory", params[0])
                        , new BsoftNameValuePair("sn", loginUser.sn), new BsoftNameValuePair("oldurls", getHttpUrls()));
            } else {
                result = HttpApi.getInstance().postFiles(result, requestPath, getFiles(), "pictures", new BsoftNameValuePair("uid", loginUser.id), new BsoftNameValuePair("advisory", params[0])
                        , new BsoftNameValuePair("sn", loginUser.sn), new BsoftNameValuePair("doctorid", signDoc.code));
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResultModel<NullModel> result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                if (result.statue == 1) {
                    Toast.makeText(application, "保存成功！", Toast.LENGTH_SHORT).show();
                    // After a successful save the scratch files are no longer needed, so every
                    // file under the record folder is removed.
                    deleSDFolder(new File(application.getStoreDir() + "record/"));
                    hideKeyboard();
                    // Edit mode returns result code 110 to the caller and closes; new mode clears
                    // the form through init and opens the history list.
                    if (null != conDetaiListVo) {
                        setResult(110);
                        finish();
                    } else {
                        init();
                        Intent intent = new Intent(baseContext, ConListActivity.class);
                        startActivity(intent);
                    }
                } else {
                    result.showToast(application);
                }
            } else {
                Toast.makeText(baseContext, "提交失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 回收图片占用的内存
     */
    void recycleBitmaps(ArrayList<ImageView> imageViews) {
        if (null != imageViews && imageViews.size() > 0) {
            for (ImageView imageView : imageViews) {
                recycleBitmap(imageView);
            }
        }
    }

    void recycleBitmap(ImageView view) {
        // Only thumbnails decoded by DoTask are stored on the model, so tiles showing server
        // images or the "+" icon have nothing to free.
        if (((ImageModel) view.getTag()).bitmap != null) {
            ((ImageModel) view.getTag()).bitmap.recycle();
            ((ImageModel) view.getTag()).bitmap = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks still running would otherwise post results to views of a destroyed screen.
        AsyncTaskUtil.cancelTask(task);
        AsyncTaskUtil.cancelTask(doTask);
        AsyncTaskUtil.cancelTask(countTask);
        recycleBitmaps(imageViews);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 110) {
                // The viewer returns the position of the picture to remove; -1 means nothing was
                // deleted.
                int index = data.getIntExtra("index", -1);
                if (-1 != index) {
                    deleteByPosition(index);
                }
            } else if (requestCode == 1) {
                // A null URI tells DoTask to read the camera file at the tile's storePath.
                doTask = new DoTask(null, (ImageModel) currentImageView.getTag());
                doTask.execute();
            } else if (requestCode == 2) {
                if (data != null) {
                    try {
                        doTask = new DoTask(data.getData(), (ImageModel) currentImageView.getTag());
                        doTask.execute();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    private void deleteByPosition(int index) {
        // The thumbnail is freed before its view leaves layPic, and the same index is then removed
        // from both lists so the three stay aligned.
        recycleBitmap(imageViews.get(index));
        layPic.removeViewAt(index);
        imageViews.remove(index);
        deleteViews.remove(index);
        // With four pictures no "+" tile is on screen, so deleting one must append a new "+" tile;
        // for example, at 4/4 a delete gives three pictures plus "+" and the counter reads 3/4.
        if (imgCount == MAX_PIC) {
            layPic.addView(getAddPic(null));
        }
        imgCount -= 1;
        tvNum2.setText(imgCount + "/" + MAX_PIC);
    }

    public void saveBitmap(Bitmap bmp, String filename) {
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(filename);
            // Writes at JPEG quality 90; the full-size bitmap is recycled in finally whether or
            // not the write succeeded, since only the file is kept.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bmp.recycle();
        }
    }

    /**
     * 获取最终生产的文件路径
     */
    public String[] getFiles() {
        // The array has one slot per tile; slots for tiles without a freshly decoded thumbnail
        // (server pictures and the "+" tile) stay null, so only new local pictures get a file
        // path.
        String[] s = new String[imageViews.size()];
        for (int i = 0; i < imageViews.size(); i++) {
            ImageModel model = (ImageModel) imageViews.get(i).getTag();
            if (null != model && null != model.bitmap) {
                s[i] = model.uploadPath;
            }
        }
        return s;
    }

    private String getHttpUrls() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < imageViews.size(); i++) {
            ImageModel model = (ImageModel) imageViews.get(i).getTag();
            // Only server pictures still on screen are listed, joined with commas; the trailing
            // comma is removed, and no pictures gives an empty string.
            if (null != model && null == model.bitmap) {
                if (!StringUtil.isEmpty(model.httpUrl) && !model.httpUrl.equals("null")) {
                    sb.append(model.httpUrl + ",");
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 获取浏览大图需要用到的网址
     */
    private List<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < imageViews.size(); i++) {
            ImageModel model = (ImageModel) imageViews.get(i).getTag();
            if (null != model) {
                // Local pictures are shown from their 1280-pixel upload copy, and server pictures
                // from the enlarged URL; "+" tiles add nothing, which keeps the list in tile
                // order.
                if (model.bitmap != null) {
                    urls.add(model.uploadPath);
                } else if (model.type == 2) {
                    urls.add(getHttpImageUrl(model.httpUrl));
                }
            }
        }
        return urls;
    }

    class DoTask extends AsyncTask<Void, Object, Bitmap> {
        Uri uripath;
        ImageModel imageModel;

        public DoTask(Uri uripath, ImageModel imageModel) {
            super();
            this.uripath = uripath;
            this.imageModel = imageModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(baseContext);
                progressDialog.build(false, AppApplication.getWidthPixels() * 80 / 100);
                progressDialog.message(" 处理中...");
            }
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap;
            try {
                // Two decodes are made: a thumbnail a quarter of the screen width for the tile,
                // and a 1280-pixel version saved to uploadPath for sending.
                if (uripath != null) {
                    bitmap = ImageUtil.resampleImage(getContentResolver(), uripath,
                            AppApplication.getWidthPixels() / 4, true);
                    Bitmap tmpBit = ImageUtil.resampleImage(getContentResolver(), uripath, 1280, false);
                    saveBitmap(tmpBit, imageModel.uploadPath);
                } else {
                    bitmap = ImageUtil.resampleImage(imageModel.storePath,
                            AppApplication.getWidthPixels() / 4, true);
                    Bitmap tmpBit = ImageUtil.resampleImage(imageModel.storePath, 1280, false);
                    saveBitmap(tmpBit, imageModel.uploadPath);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (result != null) {
                // The filled tile becomes type 2, so a later tap opens the viewer instead of the
                // chooser.
                currentImageView.setImageBitmap(result);
                ImageModel model = (ImageModel) currentImageView.getTag();
                model.bitmap = result;
                model.type = 2;
                imgCount += 1;
                // The filled tile is always the last one, because only the trailing "+" tile can
                // start a pick; size therefore equals the new picture count, and size - 1 is its
                // delete icon.
                int size = imageViews.size();
                tvNum2.setText(size + "/" + MAX_PIC);
                deleteViews.get(size - 1).setVisibility(View.VISIBLE);
                // A new "+" tile is appended only while fewer than four tiles exist; for example,
                // filling the fourth tile shows 4/4 and adds nothing.
                if (imageViews.size() != MAX_PIC) {
                    layPic.addView(getAddPic(null));
                }
            } else {
                AlertDialog builder = new AlertDialog(baseContext)
                        .build(false, AppApplication.getWidthPixels() * 80 / 100).title("处理失败")
                        .message("图片处理失败")
                        .color(getResources().getColor(R.color.actionbar_bg))
                        .setButton("确定");
                builder.show();
            }
        }
    }

    /**
     * 记录文件夹用
     */
    public static void deleSDFolder(File file) {
        // Deletes files recursively but leaves every folder, including the record folder itself,
        // in place for later pictures.
        if (file.exists() && file.listFiles().length > 0) {
            for (File temp : file.listFiles()) {
                if (temp.isDirectory()) {
                    deleSDFolder(temp);
                } else {
                    temp.delete();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reply count is only needed in new mode, where the hint is clickable; any earlier
        // count request is cancelled so only one runs at a time.
        if (null == conDetaiListVo) {
            AsyncTaskUtil.cancelTask(countTask);
            countTask = new CountTask();
            countTask.execute();
        }
    }

    /**
     * 家医咨询回复数量
     */
    class CountTask extends AsyncTask<String, Object, ResultModel<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResultModel<String> doInBackground(String... params) {
            return HttpApi.getInstance()
                            .parserData(String.class, "auth/doctoradvisory/countNewAdvisory",
                                    new BsoftNameValuePair("sn", loginUser.sn));
        }

        @Override
        protected void onPostExecute(ResultModel<String> result) {
            if (result != null) {
                if (result.statue == 1) {
                    // The server returns the count as text; a positive value shows it in the hint,
                    // and zero, an error status or no result hides the hint.
                    int count = Integer.parseInt(result.data.toString());
                    if (count > 0) {
                        tvHint.setText("您有" + count + "条新的咨询回复");
                        tvHint.setVisibility(View.VISIBLE);
                    } else {
                        tvHint.setVisibility(View.GONE);
                    }
                } else {
                    tvHint.setVisibility(View.GONE);
                }

            } else {
                tvHint.setVisibility(View.GONE);
            }
        }
    }
}
