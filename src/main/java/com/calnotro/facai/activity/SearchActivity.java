/*
 * Product search screen that searches by keyword or by photo and keeps a short keyword history.
 * onCreate loads the history from the disk cache, wires the editor's search action and fetches hot
 * words. Typing, the search button, a history tag and a hot-word tag all lead to searchWord, which
 * moves the term to the front of the history and swaps GoodListFragment into fl_searchinfo. For a
 * photo search, the parent's image picker or camera calls takeSuccess, which compresses the image
 * into file; reqPhotoApi uploads it and searchPhoto shows the returned goods. The history list
 * goes back to the cache in onPause.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HotWordResp;
import com.calnotro.facai.bean.SearchImageData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.HotWordParams;
import com.calnotro.facai.http.SearchImageParams;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.utils.ViewUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.LinkedList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends AbsTakePhotoActivity {

    private static final String SEARCH_HISTORY = "search_history";

    // 拍照调用的选择对话框内容
    public static final String[] PHOTO = {"手机相册", "照相机"};


    @ViewInject(R.id.search_flowlayout)
    private TagFlowLayout tagLayout;

    @ViewInject(R.id.search_hotword)
    private TagFlowLayout search_hotword;
    @ViewInject(R.id.re_search)
    private RelativeLayout re_search;
    @ViewInject(R.id.ed_searchavalue)
    private EditText ed_searchavalue;

    /**
     * The same list instance backs the history TagAdapter, so changing it and calling
     * notifyDataChanged redraws the tags.
     */
    private LinkedList<String> words;
    private TagAdapter<String> adapter;

    /**
     * Empties the history only in memory; the cache is overwritten with the empty list at the next
     * onPause.
     */
    @Event(R.id.tv_modify)
    private void clear(View view) {
        words.clear();
        adapter.notifyDataChanged();
    }

    /**
     * A missing or empty cache entry becomes "[]", so Gson returns an empty list rather than null.
     */
    private LinkedList<String> getHistory() {
        String his = CacheDiskStaticUtils.getString(SEARCH_HISTORY);
        if (TextUtils.isEmpty(his)) {
            his = "[]";
        }
        return GsonUtils.fromJson(his, new TypeToken<LinkedList<String>>() {
        }.getType());
    }

    @Event(R.id.im_goBack)
    private void goBack(View view) {
        finish();
    }

    /**
     * Must run before any search, because searchWord relies on words and adapter created here.
     */
    private void initHistoryWord() {
        words = getHistory();
        adapter = new TagAdapter<String>(words) {

            @Override
            public View getView(FlowLayout parent, int position, String t) {
                View tag = getLayoutInflater().inflate(R.layout.item_searchtag, null);
                TextView tv = tag.findViewById(R.id.tv_tag);
                tv.setText(t);
                return tag;
            }
        };
        tagLayout.setAdapter(adapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Puts the tag text into the edit box so searchWord reads it from there and moves
                // it to the front.
                ed_searchavalue.setText(words.get(position));
                searchWord();
                return false;
            }
        });
    }


    /**
     * Tags are set only on a correct response; otherwise the hot-word area stays as it is.
     */
    private void initHotWord() {
        HotWordParams hotWordParams = new HotWordParams();
        x.http().get(hotWordParams, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                HotWordResp resp = GsonUtils.fromJson(result, HotWordResp.class);
                if (resp.isCorrect()) {
                    search_hotword.setAdapter(new TagAdapter<String>(resp.items) {

                        @Override
                        public View getView(FlowLayout parent, int position, String t) {
                            View tag = getLayoutInflater().inflate(R.layout.item_searchtag, null);
                            TextView tv = tag.findViewById(R.id.tv_tag);
                            tv.setText(t);
                            return tag;
                        }
                    });
                    search_hotword.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            ed_searchavalue.setText(resp.items.get(position));
                            searchWord();
                            return false;
                        }
                    });
                }
            }
        });
    }

    private void initView() {
        // -1 is used when the activity is started without the "foot" extra that toThis supplies.
        int foot = getIntent().getIntExtra("foot", -1);
        setFoot(foot);

        ViewUtils.setRoundedBackground(re_search, Color.parseColor("#eeeeee"));

        ed_searchavalue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a search; returning false leaves the
                // key event to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchWord();
                }
                return false;
            }
        });
    }

    @Event(R.id.bt_photo)
    private void photo(View view) {
        // 隐藏软键盘
        KeyboardUtils.hideSoftInput(ed_searchavalue, ctx);
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
        builder.setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 选择本地照片
                if (which == 0) {
                    selectImage();
                } else if (1 == which) { // 照相
                    selectCam();
                }
            }
        }).show();
    }

    /**
     * Uploads only when a compressed file exists, and shows results only when the server reports
     * num above 0; otherwise nothing changes on screen.
     */
    private void reqPhotoApi() {
        if (file != null && file.exists()) {
            x.http().post(new SearchImageParams(file), new EmptyCallback() {
                @Override
                public void onSuccess(String result) {
                    DataResp<SearchImageData> rep = GsonUtils.fromJson(result, new TypeToken<DataResp<SearchImageData>>() {
                    }.getType());
                    if (rep.data != null && rep.data.num > 0) {
                        searchPhoto(rep.data.goods_id);
                    }
                }
            });
        }
    }

    private void saveHistory(LinkedList<String> history) {
        CacheDiskStaticUtils.put(SEARCH_HISTORY, GsonUtils.toJson(history));
    }

    @Event(R.id.tv_search)
    private void search(View view) {
        searchWord();
    }

    /**
     * Wraps the returned id in square brackets (123 becomes "[123]") and passes it to the same
     * factory used for keyword results.
     */
    private void searchPhoto(String goodsid) {
        String age = "[" + goodsid + "]";
        GoodListFragment goodListFragment = GoodListFragment.newInstance(age);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_searchinfo, goodListFragment).commit();
    }

    /**
     * The history is kept unique, newest first and capped at 10. For example, with [a, b, c],
     * searching "b" yields [b, a, c]; an 11th distinct term drops the oldest entry.
     */
    private void searchWord() {
        String key = ed_searchavalue.getText().toString();
        if (TextUtils.isEmpty(key)) {
            ToastUtils.showShortToast("请输入关键字！");
            return;
        }
        words.remove(key);
        words.add(0, key);
        if (words.size() > 10) {
            words.removeLast();
        }
        adapter.notifyDataChanged();

        GoodListFragment goodListFragment = GoodListFragment.newInstance(key);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_searchinfo, goodListFragment).commit();
    }

    public static void toThis(Context ctx, int foot) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        intent.putExtra("foot", foot);
        ctx.startActivity(intent);
    }

    /**
     * History must be set up before initView and initHotWord, since their listeners call
     * searchWord.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHistoryWord();
        initView();
        initHotWord();
    }

    /**
     * Saving on every pause keeps the cached history in step with in-memory changes, including
     * clear().
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveHistory(words);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KeyboardUtils.showSoftInput(ed_searchavalue, ctx);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KeyboardUtils.hideSoftInput(ed_searchavalue, ctx);
    }

    /**
     * Compressed photo written by takeSuccess and read by reqPhotoApi.
     */
    private File file;

    @Override
    public void takeSuccess() {
        file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(getOutFile()), 960.0f, 960.0f, Bitmap.CompressFormat.JPEG,
                92, MediaFileUtils.createCacheFilePath());
        reqPhotoApi();
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }
}
