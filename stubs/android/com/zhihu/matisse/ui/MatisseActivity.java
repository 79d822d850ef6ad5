// Stand-in for the Matisse album picker page: lists the image files in the device's pictures
// folder, newest first, lets the user check up to the maximum asked, and returns their paths.
// "预览" shows the first checked image, "完成" returns; both post the fork's album events.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.zhihu.matisse.event.Event;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MatisseActivity extends Activity {
    public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    private final List<File> mImages = new ArrayList<>();
    private ListView mListView;
    private Button mPreviewButton;
    private Button mApplyButton;
    private int mMaxSelectable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaxSelectable = getIntent().getIntExtra(EXTRA_MAX_SELECTABLE, 1);
        loadImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

        List<String> names = new ArrayList<>();
        for (File image : mImages) {
            names.add(image.getName());
        }
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListView.isItemChecked(position) && mListView.getCheckedItemCount() > mMaxSelectable) {
                    mListView.setItemChecked(position, false);
                    Toast.makeText(MatisseActivity.this, "最多只能选择" + mMaxSelectable + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateButtons();
            }
        });

        mPreviewButton = new Button(this);
        mPreviewButton.setText("预览");
        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event.PreviewAlbumPreviewClickEvent());
                showPreview();
            }
        });
        mApplyButton = new Button(this);
        mApplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event.PreviewAlbumFinishClickEvent());
                Intent result = new Intent();
                result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, checkedPaths());
                setResult(RESULT_OK, result);
                finish();
            }
        });

        LinearLayout bar = new LinearLayout(this);
        bar.addView(mPreviewButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mApplyButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateButtons();
    }

    private void loadImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".bmp"))) {
                mImages.add(file);
            }
        }
        File[] sorted = mImages.toArray(new File[0]);
        Arrays.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        mImages.clear();
        mImages.addAll(Arrays.asList(sorted));
    }

    private ArrayList<String> checkedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mImages.size(); i++) {
            if (checked.get(i)) {
                paths.add(mImages.get(i).getAbsolutePath());
            }
        }
        return paths;
    }

    private void updateButtons() {
        int count = mListView.getCheckedItemCount();
        mApplyButton.setText("完成(" + count + "/" + mMaxSelectable + ")");
        mApplyButton.setEnabled(count > 0);
        mPreviewButton.setEnabled(count > 0);
    }

    private void showPreview() {
        List<String> paths = checkedPaths();
        if (paths.isEmpty()) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(paths.get(0), options));
        new AlertDialog.Builder(this).setView(image).show();
    }
}
