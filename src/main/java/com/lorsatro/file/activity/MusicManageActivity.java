/*
 * Lists the audio files found directly inside the folder given by the "path" intent extra, shows
 * them in a five-column grid, and lets the user play one or select files to delete. A background
 * thread scans the folder into listFile and posts an empty message. The handler, on the main
 * thread, then builds the grid and dismisses the wait dialog. Selection state lives in the static
 * Constants.gouMap, keyed by page; each Gou entry pairs a checkmark view with a checked flag and a
 * path. The tag, isGouShow and isBack flags switch between normal mode, where a click plays a
 * file, and selection mode, where a click toggles its checkmark.
 */
package com.lorsatro.file.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatro.file.controller.MusicAdapter;
import com.lorsatro.file.controller.StatusUtil;
import com.lorsatro.file.entity.Gou;
import com.lorsatro.file.model.Constants;
import com.lorsatro.file.view.ScrollLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicManageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, View.OnFocusChangeListener {

    /**
     * True outside selection mode, where back finishes the activity; setDou clears it on entering
     * selection, so back leaves that mode instead.
     */
    private boolean isBack = true;
    private LinearLayout ll_delete = null;
    private TextView music_title = null;
    final boolean DEBUG = false;
    private MusicAdapter adapterMusic;
    Context context;
    ProgressBar gda_loading_pb;
    // 标签
    int tag = 1;
    Map<String, Object> mapGou;
    // 是否显示勾
    private boolean isGouShow = false;

    private ScrollLayout mScrollLayout;
    /**
     * Highest row group reached by the grid selection, handed to the adapter's setItem; it only
     * grows until deleteChecked resets it to 0.
     */
    private int pages;

    private int pageNo;
    private List<File> listFile;
    /**
     * Files per page for the pageNo count, e.g. 23 files give ceil(23 / 10.0) = 3.
     */
    private float APP_PAGE_SIZE = 10.0F;
    /**
     * Every grid built by initData is appended here, including after each rescan.
     */
    private List<GridView> gvs;
    private GridView appPage;
    /**
     * Passed to the MusicAdapter constructor; this class never changes it from false.
     */
    private boolean isRefresh = false;
    private RelativeLayout lumpMUSIC;
    private Dialog waitDialog;
    private AnimationDrawable anim_wait;
    private LayoutInflater mInflater;
    /*
     * 声明页面控件
     */
    private TextView num_tv;
    private Button music_cancel;
    private Button music_delete;
    private Button music_select_all;
    private Button music_delete_ok;

    // 文件扫描完成后刷新界面
    private Handler handler = new Handler() {
        // Runs on the main thread, because the Handler is bound to the looper of the thread that
        // creates the activity, so it can touch views once the worker has filled listFile.
        // waitDialog must already exist, which is why showWait runs before threadData starts the
        // scan.
        public void handleMessage(Message msg) {
            num_tv.setText("\t" + String.valueOf(listFile.size()) + "\t");
            Log.i("apkha", "apkha--------->" + listFile.size());
            initData(listFile);
            waitDialog.dismiss();
        };
    };

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_manage);

        // May be null; threadData then scans nothing and the empty-state layout is shown.
        path = this.getIntent().getStringExtra("path");
        // Clears the shared static selection list so nothing left in it carries into this screen.
        if (Constants.gouList != null) {
            Constants.gouList.clear();
        }
        mapGou = new HashMap<String, Object>();
        mInflater = LayoutInflater.from(this);
        // initView ends by showing the wait dialog and starting the scan, so it must run after
        // mInflater is set, since showWait inflates with it.
        initView();
    }

    private void showWait() {
        // 显示等待的进度条
        LinearLayout ll = (LinearLayout) mInflater.inflate(
                R.layout.wait_layout, null);
        ImageView iv = (ImageView) ll.findViewById(R.id.wait);
        iv.setBackgroundResource(R.anim.anim_wait);
        anim_wait = (AnimationDrawable) iv.getBackground();
        anim_wait.start();
        // Kept in a field so the handler can dismiss it when the scan ends.
        waitDialog = new Dialog(this, R.style.FullScreenDialog);
        // 设置主Activity背景变暗
        WindowManager.LayoutParams lp = waitDialog.getWindow().getAttributes();
        // 0.55 dims the activity behind the dialog by just over half; FLAG_DIM_BEHIND below turns
        // the dimming on.
        lp.dimAmount = 0.55f;
        waitDialog.getWindow().setAttributes(lp);
        waitDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        waitDialog.setContentView(ll);
        // Not cancelable, so back cannot close it before the scan finishes.
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    private void initView() {
        gda_loading_pb = (ProgressBar) findViewById(R.id.gda_loading_pb);
        music_title = (TextView) findViewById(R.id.music_title);
        music_title.setText("< 音乐	|");

        music_delete = (Button) findViewById(R.id.music_delete);
        music_delete.setClickable(false);
        music_delete.setOnClickListener(this);
        music_delete.setOnFocusChangeListener(this);

        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);

        music_cancel = (Button) findViewById(R.id.music_cancel);
        music_cancel.setOnClickListener(this);
        music_cancel.setOnFocusChangeListener(this);

        music_select_all = (Button) findViewById(R.id.music_select_all);
        music_select_all.setOnClickListener(this);
        music_select_all.setOnFocusChangeListener(this);

        music_delete_ok = (Button) findViewById(R.id.music_delete_ok);
        music_delete_ok.setOnClickListener(this);
        music_delete_ok.setOnFocusChangeListener(this);

        num_tv = (TextView) findViewById(R.id.image_num);

        mScrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayoutTest);
        lumpMUSIC = (RelativeLayout) findViewById(R.id.lumpMUSIC);

        gvs = new ArrayList<GridView>();
        // Order matters: showWait creates waitDialog before threadData starts the thread whose
        // message dismisses it.
        showWait();
        threadData();
    }

    private void threadData() {
        // A new list is assigned before the thread starts, so a rescan after deletion begins empty
        // instead of adding duplicates to the old results.
        listFile = new ArrayList<File>();
        new Thread() {
            public void run() {
                // With no path the worker still posts the message, so the dialog is dismissed and
                // an empty grid is shown.
                if (path != null) {
                    File f = new File(path);
                    getFileList(f);
                }
                // The message carries no data; the handler reads listFile directly, and the worker
                // no longer touches it after this point.
                Message msg = new Message();
                handler.sendMessage(msg);
            };
        }.start();
    }

    // 加载音乐列表
    private void initData(List<File> list) {
        if (Constants.gouList != null) {
            Constants.gouList.clear();
        }
        // Old grids are removed from the scroll layout so a rescan shows a single page.
        mScrollLayout.removeAllViews();
        // With files, the list block appears and the delete button is made clickable; with none,
        // the spinner is hidden and the block stays gone.
        if (list != null && list.size() > 0) {
            gda_loading_pb.setVisibility(View.GONE);
            lumpMUSIC.setVisibility(View.VISIBLE);
            music_delete.setClickable(true);
        } else {
            gda_loading_pb.setVisibility(View.GONE);
            lumpMUSIC.setVisibility(View.GONE);
        }
        Log.i("mData.size()", "-------------" + list.size());
        // Rounds up so a partial page counts: 0 files give 0, 10 give 1, 11 give 2.
        pageNo = (int) Math.ceil(list.size() / APP_PAGE_SIZE);
        Log.i("pageNo", "pageNo------>" + pageNo);
        // A fresh map replaces any earlier one, with only page 0 registered. setDou, setAllDou,
        // deleteChecked and the click listener all read checkmark entries from it, and the click
        // listener matches the page number in the view tag against its keys.
        Constants.gouMap = new HashMap<Integer, List<Gou>>();
        appPage = new GridView(this);
        List<Gou> gouList = new ArrayList<Gou>();
        Constants.gouMap.put(0, gouList);
        appPage.setNumColumns(5);
        appPage.setVerticalScrollBarEnabled(false);
        appPage.setOnItemClickListener(listener);
        appPage.setOnItemSelectedListener(listenerSelected);
        appPage.setOnItemLongClickListener(this);
        appPage.setFocusable(true);
        appPage.setFocusableInTouchMode(true);
        appPage.setVerticalScrollBarEnabled(false);
        appPage.setVerticalSpacing(10);
        appPage.setHorizontalSpacing(10);
        appPage.setPadding(20, 0, 20, 0);
        appPage.setSelector(R.drawable.myapp_item_bg);
        // Page index 0 matches the single key registered in gouMap above.
        adapterMusic = new MusicAdapter(list, this, 0, isRefresh);
        appPage.setAdapter(adapterMusic);
        adapterMusic.notifyDataSetChanged();
        mScrollLayout.addView(appPage);
        gvs.add(appPage);
        mScrollLayout.requestFocus();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // A long press toggles selection mode, as the delete and cancel buttons do; returning
        // false does not report the event as consumed.
        setDou();
        return false;
    }

    public AdapterView.OnItemSelectedListener listenerSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapter, View view, int position,
                long id) {
            // Only tracked outside selection mode. Positions are counted in groups of 15, and
            // highPosition becomes the group number once the selection reaches the last 5 slots of
            // a group or its end. E.g. position 11 gives 12 % 15 = 12 > 10, so 1; position 14
            // gives 15 / 15 = 1; position 26 gives 27 % 15 = 12, so 2; position 5 gives 0.
            if (!isGouShow) {
                int highPosition = 0;
                int positionto = position + 1;
                int yu = positionto % 15;
                int chu = positionto / 15;
                if (yu == 0) {
                    highPosition = chu;
                } else if (yu > 10) {
                    highPosition = chu + 1;
                }
                // pages only rises, so moving back up the grid does not call the adapter again.
                if (pages < highPosition) {
                    pages = highPosition;
                    adapterMusic.setItem(pages);
                    adapterMusic.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void getFileList(File file) {
        // listFiles returns null when the file is not a readable directory; the loop guard then
        // adds nothing.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i];
            // Only direct children are scanned; subfolders and empty files are skipped.
            if (f.isFile() && isMusicFile(f.getPath()) && f.length() > 0) {
                listFile.add(f);
            }
        }
    }

    /**
     * Recursive form of getFileList: it descends into each subfolder and adds matching non-empty
     * files at any depth to the same listFile.
     */
    private void getFileList2(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File f = files[i];
            // 判断是否继续递归查找
            if (f.isFile()) {
                if (isMusicFile(f.getPath()) && f.length() > 0) {
                    listFile.add(f);
                }
            } else if (f.isDirectory()) {
                getFileList2(f);
            }
        }
    }

    /* 判断是否为音频文件 */
    public static boolean isMusicFile(String path) {
        // Case-insensitive suffix test against twelve extensions. E.g. "Song.MP3" matches, but
        // "clip.mid" does not, since only ".midi" is listed. path must not be null.
        return path.toLowerCase().endsWith(".mp3") || path.toLowerCase().endsWith(".wma")
                || path.toLowerCase().endsWith(".wav") || path.toLowerCase().endsWith(".ogg")
                || path.toLowerCase().endsWith(".wave")
                || path.toLowerCase().endsWith(".midi")
                || path.toLowerCase().endsWith(".mp2") || path.toLowerCase().endsWith(".aac")
                || path.toLowerCase().endsWith(".amr") || path.toLowerCase().endsWith(".ape")
                || path.toLowerCase().endsWith(".flac") || path.toLowerCase().endsWith(".m4a");
    }

    /**
     * Folder to scan, read from the intent's "path" extra in onCreate.
     */
    private String path = null;

    boolean curTag = false;

    // 监听
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back outside selection mode clears the checkmark map, releases the adapter and finishes.
        // Inside selection mode, it only leaves that mode and restores the delete button, so the
        // next back press exits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBack) {
                if (Constants.gouMap != null) {
                    Constants.gouMap.clear();
                }
                adapterMusic.clean();
                finish();
                return super.onKeyDown(keyCode, event);
            }
            setDou();
            isBack = true;
            ll_delete.setVisibility(View.GONE);
            music_delete.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusChange(View view, boolean has) {
        // Each button swaps to its focused background on gaining focus and back to its normal one
        // on losing it, so the focused button stands out.
        switch (view.getId()) {
        case R.id.music_delete:
            if (has) {
                StatusUtil.btnChangeBackground(music_delete, R.drawable.btn_delete_f);
            } else {
                StatusUtil.btnChangeBackground(music_delete, R.drawable.btn_delete_bg);
            }
            break;
        case R.id.music_cancel:
            if (has) {
                StatusUtil.btnChangeBackground(music_cancel, R.drawable.cancel_f);
            } else {
                StatusUtil.btnChangeBackground(music_cancel, R.drawable.cancel_bg);
            }
            break;
        case R.id.music_select_all:
            if (has) {
                StatusUtil.btnChangeBackground(music_select_all, R.drawable.select_all_f);
            } else {
                StatusUtil.btnChangeBackground(music_select_all, R.drawable.select_all_bg);
            }
            break;
        case R.id.music_delete_ok:
            if (has) {
                StatusUtil.btnChangeBackground(music_delete_ok, R.drawable.delete_ok_f);
            } else {
                StatusUtil.btnChangeBackground(music_delete_ok, R.drawable.delete_ok_bg);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Delete and cancel both toggle through setDou. Delete is visible only outside selection
        // mode, so it enters that mode; cancel sits in ll_delete, shown only in selection mode, so
        // it leaves it.
        case R.id.music_delete:
            setDou();
            break;
        case R.id.music_cancel:
            setDou();
            break;
        case R.id.music_select_all:
            setAllDou();
            break;
        case R.id.music_delete_ok:
            deleteChecked();
            break;
        default:
            break;
        }
    }

    /**
     * True means the next select-all press checks every file; false means it unchecks them. setDou
     * resets it to true when leaving selection mode.
     */
    private boolean isAll = true;

    /**
     * 删除文件
     */
    private void deleteChecked() {
        // Removes from storage each file whose Gou entry is checked, across every page in the map.
        Set<Integer> keySet = Constants.gouMap.keySet();
        for (Integer key : keySet) {
            List<Gou> list2 = Constants.gouMap.get(key);
            for (int i = 0; i < list2.size(); i++) {
                if (list2.get(i).tagGou) {
                    File file = new File(list2.get(i).path);
                    file.delete();
                }
            }
        }
        // setDou must run before threadData, because it leaves selection mode using the current
        // gouMap entries, which initData later replaces. The rescan then rebuilds the grid without
        // the deleted files.
        setDou();
        adapterMusic.clean();
        threadData();
        // Resets the row-group tracking so onItemSelected starts raising it from 0 for the new
        // grid.
        pages = 0;
        tag = 1;
    }

    /**
     * 全选
     */
    private void setAllDou() {
        if (isAll) {
            Set<Integer> keySet = Constants.gouMap.keySet();
            for (Integer key : keySet) {
                List<Gou> list2 = Constants.gouMap.get(key);
                for (int i = 0; i < list2.size(); i++) {
                    list2.get(i).tagGou = true;
                    list2.get(i).gou.setBackgroundResource(R.drawable.gou_se);
                    // i is the position within its page's list; with the single page 0 it equals
                    // the grid position.
                    adapterMusic.setPosition(i);
                }
            }
            isAll = false;
        } else {
            Set<Integer> keySet = Constants.gouMap.keySet();
            for (Integer key : keySet) {
                List<Gou> list2 = Constants.gouMap.get(key);
                for (int i = 0; i < list2.size(); i++) {
                    list2.get(i).tagGou = false;
                    list2.get(i).gou.setBackgroundResource(R.drawable.gou);
                }
            }
            adapterMusic.clearPosition();
            isAll = true;
        }
    }

    /**
     * 设置是否显示勾
     */
    private void setDou() {
        // Entering selection mode: shows ll_delete in place of the delete button, reveals every
        // checkmark unchecked, and sets tag to 2 so grid clicks toggle.
        if (!isGouShow) {
            isBack = false;
            ll_delete.setVisibility(View.VISIBLE);
            music_delete.setVisibility(View.GONE);
            // 循环所以的grid
            Set<Integer> keySet = Constants.gouMap.keySet();
            for (Integer key : keySet) {
                List<Gou> list = Constants.gouMap.get(key);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).gou.setVisibility(View.VISIBLE);
                    list.get(i).gou.setBackgroundResource(R.drawable.gou);
                }
            }
            isGouShow = true;
            tag = 2;
        } else {
            // Leaving selection mode: restores the buttons, hides and unchecks every checkmark,
            // and resets isAll and tag so clicks play files again.
            isBack = true;
            isAll = true;
            ll_delete.setVisibility(View.GONE);
            music_delete.setVisibility(View.VISIBLE);
            Set<Integer> keySet = Constants.gouMap.keySet();
            for (Integer key : keySet) {
                List<Gou> list = Constants.gouMap.get(key);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).gou.setVisibility(View.GONE);
                    list.get(i).tagGou = false;
                }
            }
            isGouShow = false;
            tag = 1;
            adapterMusic.clearPosition();
        }
    }

    // 监听
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Expects the item view's tag to be a list holding the page's file list at index 1 and
            // its page number at index 2.
            List<Object> listObj = (List<Object>) view.getTag();
            int page = (Integer) listObj.get(2);
            List<File> files = (List<File>) listObj.get(1); // 获取list
            File file = new File(files.get(position).getAbsolutePath());
            if (tag == 1) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                startActivity(intent);
            } else if (tag == 2) {
                Set<Integer> keySet = Constants.gouMap.keySet();
                for (Integer key : keySet) {
                    // Only the map entry for the clicked view's page is changed; position indexes
                    // that page's list.
                    if (key.intValue() == page) {
                        List<Gou> list = Constants.gouMap.get(key);
                        // Flips the checked flag and its image; setPosition is called with the
                        // position in both cases.
                        if (!list.get(position).tagGou) {
                            list.get(position).tagGou = true;
                            list.get(position).gou.setBackgroundResource(R.drawable.gou_se);
                            adapterMusic.setPosition(position);
                        } else {
                            list.get(position).tagGou = false;
                            list.get(position).gou.setBackgroundResource(R.drawable.gou);
                            adapterMusic.setPosition(position);
                        }
                    }
                }
            }
        }
    };

}
