/*
 * Lists the JPEG photos and MP4 videos found in two app folders in a plain ListView, newest first,
 * and opens a details dialog for the tapped file. onCreate fills files through collect, sorts it,
 * then builds a names list in the same order for the adapter. The click handler looks up files by
 * the list position, so files and names must keep the same order and length.
 */
package com.cysavan.android.gpulumera.gallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.b360.android.engine.video.record.VideoConfig;
import com.cysavan.android.gpulumera.config.AppConfig;
import com.cysavan.android.gpulumera.ui.MediaInfoDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album: the photos and videos this app saved (the photo folder and the video folder),
 * newest first. A tap shows the file's details; back returns to the camera.
 */
public class ActivityAlbum extends Activity {

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(new File(AppConfig.photoDirPath), ".jpg");
        // Videos are read from the parent folder of VideoConfig.collageDir, not from collageDir
        // itself.
        collect(new File(VideoConfig.collageDir).getParentFile(), ".mp4");
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a gives descending order, so the most recently modified file
                // comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                new MediaInfoDialog(ActivityAlbum.this, file.getAbsolutePath(), file.getName().endsWith(".mp4")).show();
            }
        });
        setContentView(list);
    }

    private void collect(File dir, String suffix) {
        // getParentFile can return null, and listFiles returns null for a missing or unreadable
        // folder; either way nothing is added.
        File[] found = dir != null ? dir.listFiles() : null;
        if (found != null) {
            for (File file : found) {
                // Subfolders are skipped, and the name is lowercased first, so a name ending in
                // ".JPG" still matches ".jpg".
                if (file.isFile() && file.getName().toLowerCase().endsWith(suffix)) {
                    files.add(file);
                }
            }
        }
    }
}
