/*
 * Shows a four-tab grid of photos and videos. Two tabs list files of the Setting.savePath folder
 * on the phone at once. The other two ask PhotoFtpClient or VideoFtpClient for a count, then for
 * pages of thumbnails. showTab resets items, page and total and raises request; each asynchronous
 * listener keeps the request it started under and ignores its answer once another tab was chosen.
 * A tap goes through open: a downloaded photo shows in photoView, a downloaded video starts the
 * player class from Setting, and anything else downloads first. A long tap on a card tab goes
 * through askDelete.
 */
package com.bravetra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.bravetra.ftp.OnDeleteListener;
import com.bravetra.ftp.OnDownloadListener;
import com.bravetra.ftp.OnDownloadThmListener;
import com.bravetra.ftp.OnQuantityListener;
import com.bravetra.ftp.PhotoFtpClient;
import com.bravetra.ftp.VideoFtpClient;
import com.valdelix.baselibrary.activity.VideoPlayFilterActivity;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ViewUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album: the phone's photos and videos in the MEDIA_PATH folder and those on the drone's card
 * (over FTP), one tab each. A tap opens a photo full screen or plays a video in the player that
 * Setting.mp4 names; on the card it first downloads the file to Setting.savePath. A long tap on a
 * card file deletes it from the card. Back returns to RETURN_ACTIVITY when one was given.
 */
public class MediaActivity extends Activity {

    /** Thumbnails loaded from the card per page. */
    private static final int PAGE_SIZE = 12;

    /**
     * These values index the tabs array built in onCreate. The long-tap test tab < CARD_PHOTOS
     * relies on both phone tabs being numbered below both card tabs.
     */
    private static final int PHONE_PHOTOS = 0;
    private static final int PHONE_VIDEOS = 1;
    private static final int CARD_PHOTOS = 2;
    private static final int CARD_VIDEOS = 3;

    /**
     * An activity class name from the intent, or null. onBackPressed resolves it with
     * Class.forName.
     */
    private String returnActivity;
    private Button[] tabs;
    private TextView statusText;
    private Button moreBtn;
    private ImageView photoView;
    /**
     * The beans of the current tab only, in cell order. The adapter, the grid listeners and every
     * callback read or change this one list, and showTab empties it.
     */
    private final List<AlbumBean> items = new ArrayList<>();
    private final AlbumAdapter adapter = new AlbumAdapter();
    /**
     * tab is the chosen tab. page is the last card page appended, 0 until one arrives. total is
     * the list size for phone tabs, or the card's count lowered by one per deletion.
     */
    private int tab;
    private int page;
    private int total;
    /** Raised on every tab change, so answers for an earlier tab are dropped. */
    private int request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        // The MEDIA_PATH extra is required: mkdirs, listPhone and the downloads all read this
        // static, and a null path makes new File throw.
        Setting.savePath = getIntent().getStringExtra("MEDIA_PATH");
        returnActivity = getIntent().getStringExtra("RETURN_ACTIVITY");
        // Creates the folder before the first listing. When the folder already exists, mkdirs just
        // returns false, which is ignored.
        new File(Setting.savePath).mkdirs();

        statusText = findViewById(R.id.media_status);
        moreBtn = findViewById(R.id.media_more);
        photoView = findViewById(R.id.media_photo);
        // The array order matches the tab constants, so an index is a tab number.
        tabs = new Button[]{findViewById(R.id.media_phone_photos), findViewById(R.id.media_phone_videos),
                findViewById(R.id.media_card_photos), findViewById(R.id.media_card_videos)};
        for (int i = 0; i < tabs.length; i++) {
            // Copies i into t so the anonymous listener sees that one tab's number.
            final int t = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(t);
                }
            });
        }
        findViewById(R.id.media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages count from 1, because showTab asks for page 1 first. With page at 2, this
                // asks for page 3.
                loadPage(page + 1);
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.gone(photoView);
            }
        });

        GridView grid = findViewById(R.id.media_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, because the adapter's count is
                // items.size().
                open(items.get(position));
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Phone files cannot be deleted here. Returning false leaves the long press
                // unhandled.
                if (tab < CARD_PHOTOS) {
                    return false;
                }
                askDelete(items.get(position));
                return true;
            }
        });
        showTab(PHONE_PHOTOS);
    }

    private void showTab(int t) {
        tab = t;
        // Any answer captured under an earlier value is now ignored.
        request++;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(getResources().getColor(i == t ? R.color.album_tab_on : R.color.album_tab_off, null));
        }
        items.clear();
        page = 0;
        total = 0;
        // The More button stays hidden until a card page shows that files remain.
        ViewUtils.gone(moreBtn);
        if (t == PHONE_PHOTOS || t == PHONE_VIDEOS) {
            // Phone listings are synchronous. Videos match both .mp4 and .avi.
            items.addAll(t == PHONE_PHOTOS ? listPhone(".jpg") : listPhone(".mp4", ".avi"));
            total = items.size();
            showCount();
        } else {
            statusText.setText(R.string.album_loading);
            final int r = request;
            OnQuantityListener listener = new OnQuantityListener() {
                @Override
                public void onSuccess(int count) {
                    // The answer belongs to a tab the user has left, so it is dropped.
                    if (r != request) {
                        return;
                    }
                    total = count;
                    showCount();
                    // With count 0, no page is requested and More stays hidden. With count 30,
                    // page 1 brings 12 items, and 12 < 30 shows More.
                    if (count > 0) {
                        loadPage(1);
                    }
                }

                @Override
                public void onFail() {
                    if (r == request) {
                        statusText.setText(R.string.album_card_fail);
                    }
                }
            };
            if (t == CARD_PHOTOS) {
                PhotoFtpClient.getAllQuantity(listener);
            } else {
                VideoFtpClient.getAllQuantity(listener);
            }
        }
        // Refreshes the grid at once, so the cleared list or the phone files appear. Card items
        // arrive later through loadPage.
        adapter.notifyDataSetChanged();
    }

    /** The phone files ending in one of the suffixes, lower or upper case, newest first. */
    private List<AlbumBean> listPhone(String... suffixes) {
        // listFiles gives null when the folder is missing or unreadable, and the loop then runs
        // over an empty array.
        File[] files = new File(Setting.savePath).listFiles();
        List<File> found = new ArrayList<>();
        for (File f : files == null ? new File[0] : files) {
            for (String suffix : suffixes) {
                // Matches the suffix as given or fully upper case. ".jpg" matches a.jpg and a.JPG,
                // but not a.Jpg.
                if (f.getName().endsWith(suffix) || f.getName().endsWith(suffix.toUpperCase())) {
                    found.add(f);
                }
            }
        }
        // Newest first: b is compared before a, so larger lastModified times sort earlier.
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<AlbumBean> beans = new ArrayList<>();
        for (File f : found) {
            AlbumBean bean = new AlbumBean();
            bean.setFile(f);
            // Phone files count as downloaded, so open shows them without any FTP call.
            bean.setDownload(true);
            // Only the photo listing uses the file as its own thumbnail. Video cells get no image.
            if (suffixes[0].equals(".jpg")) {
                bean.setThumbnail(f);
            }
            beans.add(bean);
        }
        return beans;
    }

    private void loadPage(final int p) {
        final int r = request;
        OnDownloadThmListener listener = new OnDownloadThmListener() {
            @Override
            public void onSuccess(List<AlbumBean> albumBeans) {
                if (r != request) {
                    return;
                }
                // page advances only on success, so after a failed More the next tap asks for the
                // same page again.
                page = p;
                items.addAll(albumBeans);
                adapter.notifyDataSetChanged();
                // Example: with total 30, page 2 leaves 24 items and More visible; page 3 brings
                // items to 30 and hides it.
                moreBtn.setVisibility(items.size() < total ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail() {
                if (r == request) {
                    statusText.setText(R.string.album_card_fail);
                }
            }
        };
        // Only card tabs call loadPage, so any tab other than CARD_PHOTOS here means card videos.
        if (tab == CARD_PHOTOS) {
            PhotoFtpClient.downloadThmByPage(p, PAGE_SIZE, listener);
        } else {
            VideoFtpClient.downloadThmByPage(p, PAGE_SIZE, listener);
        }
    }

    private void showCount() {
        // Formats the count with the album locale from Setting.
        statusText.setText(String.format(Setting.getInstance().getLocale(), getString(R.string.album_count), total));
    }

    private boolean isPhoto() {
        return tab == PHONE_PHOTOS || tab == CARD_PHOTOS;
    }

    private void open(final AlbumBean bean) {
        if (bean.isDownload()) {
            if (isPhoto()) {
                // A sample of 1 decodes at full size. If decode returns null after an IOException,
                // the view shows no picture.
                photoView.setImageBitmap(decode(bean.getFile(), 1));
                ViewUtils.visible(photoView);
            } else {
                // The player class comes from Setting.mp4, and the path travels in the VIDEO_PATH
                // extra.
                Intent intent = new Intent(this, Setting.getInstance().getMp4());
                intent.putExtra(VideoPlayFilterActivity.VIDEO_PATH, bean.getFile().getAbsolutePath());
                startActivity(intent);
            }
            return;
        }
        final int r = request;
        // The card file name is used both for the download and for every status text.
        final String name = bean.getFtpName();
        OnDownloadListener listener = new OnDownloadListener() {
            @Override
            public void onProgress(int progress) {
                if (r == request) {
                    // Progress is shown only while the user stays on the tab that started the
                    // download.
                    statusText.setText(getString(R.string.album_downloading, name, progress));
                }
            }

            @Override
            public void onSuccess(File file) {
                // The bean is marked even if the tab changed. The file is not opened here; a
                // second tap opens the phone copy through the isDownload branch.
                bean.setDownload(true);
                bean.setFile(file);
                adapter.notifyDataSetChanged();
                if (r == request) {
                    statusText.setText(getString(R.string.album_downloaded) + ": " + name);
                }
            }

            @Override
            public void onFail() {
                if (r == request) {
                    statusText.setText(R.string.album_download_fail);
                }
            }
        };
        // The tab at the time of the tap picks the client. A photo tab uses PhotoFtpClient, a
        // video tab VideoFtpClient.
        if (isPhoto()) {
            PhotoFtpClient.downloadSourceFile(name, listener);
        } else {
            VideoFtpClient.downloadSourceFile(name, listener);
        }
    }

    private void askDelete(final AlbumBean bean) {
        // Captured so a deletion that finishes after a tab change does not touch the new tab's
        // list.
        final int r = request;
        final OnDeleteListener listener = new OnDeleteListener() {
            @Override
            public void onSuccess() {
                if (r != request) {
                    return;
                }
                // AlbumBean does not override equals, so this removes this exact bean. Lowering
                // total keeps the shown count in step with the card.
                items.remove(bean);
                total--;
                showCount();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail() {
                if (r == request) {
                    statusText.setText(R.string.album_delete_fail);
                }
            }
        };
        // The dialog names the card file. OK starts the deletion, and Cancel does nothing.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.album_delete_ask, bean.getFtpName()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tab is read when OK is pressed. The r check in the listener drops
                        // the result if the tab has changed since.
                        if (tab == CARD_PHOTOS) {
                            PhotoFtpClient.deleteFile(bean.getFtpName(), listener);
                        } else {
                            VideoFtpClient.deleteFile(bean.getFtpName(), listener);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes a full-screen photo and stays on the album.
        if (ViewUtils.isVisible(photoView)) {
            ViewUtils.gone(photoView);
            return;
        }
        // If the class name does not resolve, the error is logged and the album still finishes.
        if (returnActivity != null) {
            try {
                startActivity(new Intent(this, Class.forName(returnActivity)));
            } catch (ClassNotFoundException e) {
                LogUtils.e(e);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both clients' clean-up calls run on every destroy, whichever tab was used.
        PhotoFtpClient.deleteTempPicture();
        VideoFtpClient.deleteVideoTempPicture();
    }

    /** The picture in the file, every sample-th pixel each way; null when it holds none. */
    private static Bitmap decode(File file, int sample) {
        // With a sample of 4, the bitmap is a quarter as wide and as high, which is 1/16 of the
        // pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // try-with-resources closes the stream. A missing file throws FileNotFoundException, which
        // is an IOException, so decode returns null.
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Offers the subject and text to an email app, to the given addresses. Screens built on the
     * album that offer an email (MyMediaActivity) override it.
     */
    public void composeEmail(String[] addresses, String subject, String text) {
    }

    /** One cell per file: its thumbnail over its name and, for the card, whether it is on the phone. */
    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when there is one. New cells are built with the thumbnail as
            // child 0 and the name as child 1, and the lines below read them by those indexes.
            LinearLayout cell = (LinearLayout) convertView;
            if (cell == null) {
                cell = new LinearLayout(MediaActivity.this);
                cell.setOrientation(LinearLayout.VERTICAL);
                ImageView thumb = new ImageView(MediaActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setBackgroundColor(getResources().getColor(R.color.album_thumb, null));
                // The thumbnail is full width and 80 dp high.
                cell.addView(thumb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(MediaActivity.this, 80)));
                TextView name = new TextView(MediaActivity.this);
                name.setTextColor(getResources().getColor(R.color.album_text, null));
                cell.addView(name);
            }
            AlbumBean bean = items.get(position);
            File thumbnail = bean.getThumbnail();
            ((ImageView) cell.getChildAt(0)).setImageBitmap(thumbnail == null ? null : decode(thumbnail, 4));
            // Phone beans have no ftpName, so they show the file name. Card beans show the ftpName
            // with a second line, downloaded or on card.
            String label = bean.getFtpName() == null ? bean.getFile().getName() : bean.getFtpName() + "\n"
                    + getString(bean.isDownload() ? R.string.album_downloaded : R.string.album_on_card);
            ((TextView) cell.getChildAt(1)).setText(label);
            return cell;
        }
    }
}
