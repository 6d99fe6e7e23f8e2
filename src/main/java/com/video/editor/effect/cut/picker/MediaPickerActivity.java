/*
 * Runs the media picker screen: three tabbed grids of videos, images and all media, a folder list
 * that drops down from the top bar, and a horizontal strip of chosen items that can be reordered
 * by drag. onCreate wires every adapter to its listener object. It then restarts the shared
 * MediaPickerLoader singleton on a new single-thread executor and submits a MediaQueryTask, with
 * ScanResultCallback set as the loader's listener; onDestroy drops that singleton only if its
 * callback still belongs to this screen. Items passed to addSelectedItem or addSelectedUri are
 * appended to selectAdapter.items under selectAdapter.lock. After that, updateSelectionUi recounts
 * videos and images and enables Next only while the list is non-empty. Next shows a
 * non-cancellable loading dialog and hands the work to LoadMediaTask on an IO thread.
 */
package com.video.editor.effect.cut.picker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.filter.util.FilterUtils;
import app.filter.util.LoadingDialog;
import app.gallery.folder.Album;
import app.gallery.folder.CounterHolder;
import app.gallery.folder.MediaItem;
import app.gallery.folder.MediaPickerLoader;
import app.gallery.folder.MediaQueryTask;
import app.gallery.folder.AlbumManager;
import app.picker.listener.DirPickerCallback;
import app.picker.listener.GalleryPageChangeListener;
import app.picker.listener.ImageAdapterCallback;
import app.picker.listener.ImageAdapterHandler;
import app.picker.listener.ImageAdapterListener;
import app.picker.listener.LoadMediaTask;
import app.picker.listener.ScanResultCallback;
import app.picker.listener.SelectPickerCallback;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.android.material.tabs.TabLayout;
import com.video.editor.effect.cut.VideoApplication;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.picker.utils.MediaPickerDirAdapter;
import com.video.editor.effect.cut.picker.utils.MediaPickerImageAdapter;
import com.video.editor.effect.cut.picker.utils.MediaPickerImageDecoration;
import com.video.editor.effect.cut.picker.utils.MediaPickerSelectAdapter;
import com.video.editor.effect.cut.picker.utils.SelectItemTouchHelperCallback;
import com.video.editor.effect.cut.play.BaseMedia;
import com.video.editor.effect.cut.utils.base.BaseActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaPickerActivity extends BaseActivity implements View.OnClickListener {

    public TextView selectedText;
    public RecyclerView selectRecyclerView;
    public RecyclerView dirRecyclerView;

    public AlbumManager albumManager;
    public MediaPickerSelectAdapter selectAdapter;
    public MediaPickerImageAdapter videoAdapter, imageAdapter, allAdapter;

    public TextView topDirText;
    /**
     * Set when the camera button is tapped and read back when request 513 returns; if preparing
     * the capture file fails, it keeps its earlier value, which starts as null.
     */
    public Uri cameraUri;
    public String videoDataPath;
    public int videoType = -1;
    public View nextButton;
    public Album currentAlbum = null;
    public MediaPickerDirAdapter dirAdapter;

    public ViewPager galleryPager;
    public GalleryPagerAdapter galleryAdapter;
    public ImageView downArrow;

    public static List<BaseMedia> selectedMedia = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_media_picker);

        FilterUtils.setTransparentStatusBar(this);
        FilterUtils.setLightStatusBar(this, true);
        FilterUtils.addStatusBarOffset(findViewById(R.id.top_bar));

        videoDataPath = getIntent().getStringExtra("video_data");
        // videoType is -1 when the launching intent has no "video_type" extra.
        videoType = getIntent().getIntExtra("video_type", -1);
        nextButton = findViewById(R.id.media_picker_next_btn);
        nextButton.setOnClickListener(this);

        selectedText = findViewById(R.id.media_picker_sel_textView);
        topDirText = findViewById(R.id.topDirTextView);
        selectRecyclerView = findViewById(R.id.selectRecyclerView);
        dirRecyclerView = findViewById(R.id.dirRecyclerView);

        findViewById(R.id.media_picker_delete_all).setOnClickListener(this);
        findViewById(R.id.topDirContainer).setOnClickListener(this);
        findViewById(R.id.topGalleryBtn).setOnClickListener(this);
        findViewById(R.id.topCameraBtn).setOnClickListener(this);
        findViewById(R.id.topBackBtn).setOnClickListener(this);

        getResources().getColor(R.color.mediao_picker_main_color);
        ContextCompat.getColorStateList(getApplicationContext(), R.color.mediao_picker_gray_color);
        // Next starts disabled because the selection strip is empty until something is added.
        nextButton.setEnabled(false);
        final LinearLayoutManager dirLinear = new LinearLayoutManager(this);
        dirLinear.setOrientation(RecyclerView.VERTICAL);
        dirRecyclerView.setLayoutManager(dirLinear);
        dirAdapter = new MediaPickerDirAdapter(this);
        dirRecyclerView.setAdapter(dirAdapter);
        dirAdapter.listener = new DirPickerCallback(this);

        final LinearLayoutManager selLinear = new LinearLayoutManager(this);
        selLinear.setOrientation(RecyclerView.HORIZONTAL);
        selectRecyclerView.setLayoutManager(selLinear);

        selectAdapter = new MediaPickerSelectAdapter(this);
        selectRecyclerView.setAdapter(selectAdapter);
        ItemTouchHelper.Callback callback = new SelectItemTouchHelperCallback(selectAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(selectRecyclerView);
        // The touch helper's callback wraps the same selectAdapter, so drags in the strip act on
        // the list that updateSelectionUi counts.
        selectAdapter.listener = new SelectPickerCallback(this);

        final int gap = FilterUtils.dpToPx(this, 8f);
        // Three columns share the screen width minus two gaps, and the pixels left over from
        // integer division are split around the grid. For example, with a width of 1081 px and a
        // gap of 24 px, imageWidth = (1081 - 48) / 3 = 344, leftOver = 1081 - 1032 = 49, and left
        // = 24.
        final int imageWidth = (getResources().getDisplayMetrics().widthPixels-(2*gap)) / 3;
        final int leftOver = getResources().getDisplayMetrics().widthPixels-(imageWidth*3);
        int left = leftOver/2;
        // Rounds the half up when leftOver is odd, so 49 gives left = 25 rather than 24.
        if (leftOver > left * 2){ left++; }
        final int bottom = FilterUtils.dpToPx(this, 140f);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        final MediaPickerImageDecoration decoration = new MediaPickerImageDecoration(bottom);
        imageAdapter = new MediaPickerImageAdapter(this, imageWidth, left);
        videoAdapter = new MediaPickerImageAdapter(this, imageWidth, left);
        allAdapter = new MediaPickerImageAdapter(this, imageWidth, left);
        imageAdapter.listener = new ImageAdapterListener(this);
        videoAdapter.listener = new ImageAdapterHandler(this);
        allAdapter.listener = new ImageAdapterCallback(this);

        downArrow = findViewById(R.id.down_arrow);
        galleryPager = findViewById(R.id.gallery_pager);
        // With exactly three pages, a limit of 3 keeps every page built, so the placeholders
        // stored by GalleryPagerAdapter stay on live pages.
        galleryPager.setOffscreenPageLimit(3);
        // The argument order matches the constructor's image, video, all parameters.
        galleryAdapter = new GalleryPagerAdapter(imageAdapter, videoAdapter, allAdapter);
        galleryPager.setAdapter(galleryAdapter);

        TabLayout tabLayout = findViewById(R.id.gallery_tab);
        // Tab labels come from GalleryPagerAdapter.getPageTitle, in page order Video, Image, All.
        tabLayout.setupWithViewPager(galleryPager);
        galleryPager.addOnPageChangeListener(new GalleryPageChangeListener(this));

        FrameLayout adContainerFl = findViewById(R.id.banner_container);
        CounterHolder holder = new CounterHolder(0);
        // The loader is a static singleton reused by later picker screens until onDestroy clears
        // it; the counter holder is only used when it is first created.
        if (MediaPickerLoader.instance == null) {
            MediaPickerLoader.instance = new MediaPickerLoader(this, holder);
        }
        MediaPickerLoader mpl = MediaPickerLoader.instance;
        // Restart the loader on a fresh single-thread executor
        ExecutorService executor = mpl.executor;
        if (executor != null) {
            // shutdown lets an already running scan finish but accepts no new tasks, so only the
            // new executor receives this screen's scan.
            executor.shutdown();
        }
        mpl.executor = Executors.newFixedThreadPool(1);
        MediaPickerLoader loader = MediaPickerLoader.instance;
        // The listener is installed before the task is submitted, so the scan reports to this
        // screen rather than to an earlier one.
        loader.listener = new ScanResultCallback(this);
        loader.executor.submit(new MediaQueryTask(loader));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A scan still running for this screen is dropped with the shared loader, so its thread
        // ends and no result reaches this destroyed screen.
        MediaPickerLoader loader = MediaPickerLoader.instance;
        // The identity check skips cleanup when a newer picker screen has already installed its
        // own callback, so destroying an old screen does not stop the new screen's scan.
        if (loader != null && loader.listener instanceof ScanResultCallback
                && ((ScanResultCallback) loader.listener).activity == this) {
            loader.executor.shutdown();
            loader.listener = null;
            MediaPickerLoader.instance = null;
        }
    }

    public static void checkItemSelected(MediaPickerActivity activity, MediaItem item) {
        boolean isVideo = item.isVideo;
    }

    /**
     * Static wrapper so code holding only an activity reference can refresh the counter text and
     * the Next button.
     */
    public static void refreshSelectionUi(MediaPickerActivity activity) {
        activity.updateSelectionUi();
    }

    /**
     * Static wrapper around addSelectedItem that returns the same true or false result.
     */
    public static boolean addItemFrom(MediaPickerActivity activity, MediaItem item) {
        return activity.addSelectedItem(item);
    }

    /**
     * Gallery and camera results arrive here as plain images. Unlike addSelectedItem, this does not
     * bump selectCount; it refreshes the counter text and the Next button.
     */
    public final void addSelectedUri(Uri uri) {
        MediaItem mi = new MediaItem();
        mi.uri = uri;
        // isVideo is forced false, so an item picked from the gallery or captured by the camera is
        // always counted as an image.
        mi.isVideo = false;
        // Uses selectAdapter.lock, the same lock that delete-all holds while clearing the list.
        synchronized (selectAdapter.lock) {
            selectAdapter.items.add(mi);
        }
        selectAdapter.notifyDataSetChanged();
        updateSelectionUi();
    }

    /**
     * A null item leaves the selection unchanged and returns false. selectCount goes up on every
     * add, so picking the same item twice gives 2. Delete-all resets it to 0.
     */
    public final boolean addSelectedItem(MediaItem mi) {
        if (mi != null) {
            mi.selectCount++;
            synchronized (selectAdapter.lock) {
                selectAdapter.items.add(mi);
            }
            selectAdapter.notifyDataSetChanged();
            // Scrolls the strip to its last position, where the new item was appended.
            if (selectAdapter.getItemCount() > 0)
                selectRecyclerView.smoothScrollToPosition(selectAdapter.getItemCount() - 1);
            updateSelectionUi();
            return true;
        }
        return false;
    }

    /**
     * Counts by walking selectAdapter.items twice, once for videos and once for images. For
     * example, [video, image, image] gives "Select 1 video / 2 image" and enables Next; a null or
     * empty adapter gives the zero text and disables Next.
     */
    public final void updateSelectionUi() {
        if (selectAdapter != null && selectAdapter.getItemCount() > 0) {
            int videos = 0, images = 0;
            for (int i = 0; i < selectAdapter.items.size(); i++) {
                if (selectAdapter.items.get(i).isVideo) { videos++; }
            }
            for (int i = 0; i < selectAdapter.items.size(); i++) {
                if (!selectAdapter.items.get(i).isVideo) { images++; }
            }
            String s = String.format("Select %d video / %d image", videos, images);
            selectedText.setText(s);

            ContextCompat.getColorStateList(getApplicationContext(), R.color.mediao_picker_main_color);
            nextButton.setEnabled(true);
        } else {
            String s = "Select 0 video / 0 image";
            selectedText.setText(s);
            ContextCompat.getColorStateList(getApplicationContext(), R.color.mediao_picker_gray_color);
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 512 and 513 are the request codes that onClick passes when it launches the gallery and
        // the camera.
        if (requestCode == 512) { // Gallery
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                try {
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        // media
                        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            String id = docId.split(":")[1];
                            String selection = MediaStore.Images.Media._ID + "=" + id;
                            String filePath = queryFilePath(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                            uri = Uri.fromFile(new File(filePath));
                        }
                        // downloads
                        else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            String filePath = queryFilePath(this, contentUri, null);
                            uri = Uri.fromFile(new File(filePath));
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        String filePath = queryFilePath(this, uri, null);
                        uri = Uri.fromFile(new File(filePath));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                addSelectedUri(uri);
            }
        } else if (requestCode == 513) { // camera
            if (resultCode == Activity.RESULT_OK) {
                // cameraUri points at the capture file that was prepared before the camera was
                // launched.
                addSelectedUri(cameraUri);
            }
        }
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
     * the finally block closes the cursor on every path.
     */
    public static String queryFilePath(Context context, Uri uri, String where) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // selectCount is reset before the list is cleared. All three grids are then refreshed so
        // their items show as unselected.
        if (id == R.id.media_picker_delete_all) {
            synchronized (selectAdapter.lock) {
                for (int i = 0; i < selectAdapter.items.size(); i++) {
                    selectAdapter.items.get(i).selectCount = 0;
                }
                selectAdapter.items.clear();
            }
            selectAdapter.notifyDataSetChanged();
            updateSelectionUi();

            if (imageAdapter != null) { imageAdapter.notifyDataSetChanged(); }
            if (videoAdapter != null) { videoAdapter.notifyDataSetChanged(); }
            if (allAdapter != null) { allAdapter.notifyDataSetChanged(); }
        } else if (id == R.id.media_picker_next_btn) {
            // Back and outside touches cannot dismiss the dialog; LoadMediaTask receives it
            // together with this activity and runs on ThreadUtils' IO pool.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            LoadingDialog dialog = new LoadingDialog(this, R.style.cn_hs_RdInfqtlXydqj);
            TextView textView = dialogView.findViewById(R.id.tipTextView);
            textView.setText("Loading...");
            dialog.setContentView(dialogView);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            LoadMediaTask mediaTask = new LoadMediaTask(this, dialog);
            ThreadUtils.executeByIo(mediaTask);
        } else if (id == R.id.topDirContainer) {
            // The folder list is toggled with INVISIBLE rather than GONE, and the arrow rotation
            // tracks its state: 180 while open, 0 while closed.
            if (dirRecyclerView.getVisibility() == View.VISIBLE) {
                dirRecyclerView.setVisibility(View.INVISIBLE);
                downArrow.setRotation(0);
            } else {
                dirRecyclerView.setVisibility(View.VISIBLE);
                downArrow.setRotation(180);
            }
        }
        else if (id == R.id.topGalleryBtn) {
            try {
                // If no app can handle ACTION_PICK on the Images URI, startActivityForResult
                // throws; the exception is caught and the tap has no effect.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, 512);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (id == R.id.topCameraBtn) {
            try {
                // The capture file lives under a fixed name in the app cache and is deleted and
                // recreated empty on each tap, so each photo replaces the previous one.
                final File dir = new File(VideoApplication.context.getCacheDir().getPath() + "/.tmpb/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "Capture_image.jpg");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                }else{
                    cameraUri = Uri.fromFile(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // take a photo
                Intent intentToTakePhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intentToTakePhoto.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                // These flags give the camera app read and write access to the content URI it
                // saves into.
                intentToTakePhoto.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intentToTakePhoto, 513);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (id == R.id.topBackBtn) {
            // Back closes the folder list first when it is open, and finishes the screen only when
            // the list is already closed.
            if (dirRecyclerView != null) {
                if (dirRecyclerView.getVisibility() == View.VISIBLE) {
                    dirRecyclerView.setVisibility(View.INVISIBLE);
                    downArrow.setRotation(0);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key works like the top back button: an open folder list is closed and
        // the event consumed, otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dirRecyclerView != null) {
                if (dirRecyclerView.getVisibility() == View.VISIBLE) {
                    dirRecyclerView.setVisibility(View.INVISIBLE);
                    downArrow.setRotation(0);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
