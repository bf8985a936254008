// Stand-in for PictureSelector's picker screen: lists the jpg/png files in the device's Pictures and
// DCIM folders with the selection handed in checked; taps toggle, OK returns the checked ones as
// LocalMedia, with a copy in the app's cache as the compressed file when compression is asked for.
// Fewer files than the minimum on the device cancels at once.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.luck.picture.lib.entity.LocalMedia;
import com.sollabex.hxr.ps.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_MAX = "maxSelectNum";
    static final String EXTRA_MIN = "minSelectNum";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_RESULT = "selectList";
    static final String EXTRA_SELECTED = "selectedList";

    private final List<File> files = new ArrayList<>();
    private ListView listView;
    private int max, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        max = getIntent().getIntExtra(EXTRA_MAX, 9);
        min = getIntent().getIntExtra(EXTRA_MIN, 0);
        // No storage permission is asked for, unlike PictureSelector. A folder that can't be read
        // lists as null and adds nothing, so with min 1 and both folders unreadable the picker
        // cancels at once.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        if (files.size() < min) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.picture_selector);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        listView = (ListView) findViewById(R.id.picture_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        List<?> selected = (List<?>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        if (selected != null) {
            for (Object media : selected) {
                int i = files.indexOf(new File(((LocalMedia) media).getPath()));
                if (i >= 0) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Going past max silently unchecks the tapped row, where PictureSelector refuses
                // the tap with a toast.
                if (listView.getCheckedItemCount() > max) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        findViewById(R.id.picture_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnChecked();
            }
        });
    }

    private void returnChecked() {
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        ArrayList<LocalMedia> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < files.size(); i++) {
            if (checked.get(i)) {
                String path = files.get(i).getAbsolutePath();
                String type = path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                try {
                    selected.add(new LocalMedia(path, compress ? copyToCache(files.get(i)) : null, type));
                } catch (IOException e) {
                    Toast.makeText(this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        if (selected.size() < min) {
            Toast.makeText(this, "请至少选择" + min + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, selected));
        finish();
    }

    /** The "compressed" file: a copy of the bytes in the cache, which the app may delete once it is sent. */
    private String copyToCache(File file) throws IOException {
        File copy = File.createTempFile("compress", "_" + file.getName(), getCacheDir());
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getAbsolutePath();
    }

    private void collect(File dir) {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        Arrays.sort(list);
        for (File file : list) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                files.add(file);
            }
        }
    }
}
