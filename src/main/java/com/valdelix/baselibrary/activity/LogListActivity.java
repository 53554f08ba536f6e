/*
 * Lists the files of LogRecordUtils' log folder in a ListView, sorted by name in descending order.
 * A tap shows that file's text in a scroll view above the list. The files list and the adapter's
 * names share one order, so a tap's position picks the right file. showList rebuilds both and
 * hides the text. Back first hides the text, and only then leaves.
 */
package com.valdelix.baselibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The log record's files, newest first; tapping one shows its text, back returns to the list.
 */
public class LogListActivity extends BaseActivity {

    private ListView logList;
    private ScrollView logScroll;
    private TextView logText;
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        setContentView(R.layout.activity_log_list);
        logList = findViewById(R.id.log_list);
        logScroll = findViewById(R.id.log_scroll);
        logText = findViewById(R.id.log_text);
        // The log_empty view shows in place of the list when there are no files.
        logList.setEmptyView(findViewById(R.id.log_empty));
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showLog(files.get(position));
            }
        });
        Button deleteAll = findViewById(R.id.log_delete_all_btn);
        // The ConfigureInfo flag only hides the button; its listener is still set.
        deleteAll.setVisibility(ConfigureInfo.LOG_SHOW_DELETE_ALL ? View.VISIBLE : View.GONE);
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete result is ignored. showList then reads the folder again, so any file
                // that could not be deleted stays listed.
                for (File f : files) {
                    f.delete();
                }
                showList();
            }
        });
        showList();
    }

    private void showList() {
        files.clear();
        // listFiles gives null when the log folder is missing, which leaves the list empty.
        File[] found = LogRecordUtils.getLogDir().listFiles();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        // Files are named by day (yyyy-MM-dd), so the name orders them.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so names sort in descending order.
                return b.getName().compareTo(a.getName());
            }
        });
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        // A new adapter is built on each call, so the rows always match the files order.
        logList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        logScroll.setVisibility(View.GONE);
    }

    private void showLog(File file) {
        try {
            // Reads the whole file as UTF-8. On any error, the exception's text is shown in its
            // place.
            logText.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            logText.setText(e.toString());
        }
        logScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open log is closed first; with no log open, back leaves the screen.
        if (logScroll.getVisibility() == View.VISIBLE) {
            logScroll.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
