/*
 * Shows each album of an AlbumManager as a row with a cover thumbnail, a name and a media count,
 * and switches the picker to an album when its row is tapped. getItemCount and onBindViewHolder
 * read dirData.albumList, so dirData has to be set before rows are bound. Each DirItemHolder
 * remembers the Album it was last bound to. Its click handler casts the listener to
 * DirPickerCallback to reach the MediaPickerActivity. It then fills a tab adapter, moves the
 * pager, updates the tab placeholders, sets the title and hides the directory list. bind stores
 * the cover Uri and count text it computes on the Album, so later binds reuse them.
 */
package com.video.editor.effect.cut.picker.utils;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.gallery.folder.Album;
import app.gallery.folder.AlbumManager;
import app.gallery.folder.MediaItem;

import app.picker.listener.DirPickerCallback;

import com.bumptech.glide.Glide;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.picker.GalleryPagerAdapter;
import com.video.editor.effect.cut.picker.MediaPickerActivity;

import java.util.List;

public class MediaPickerDirAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Only checked for null before the click handler casts it to DirPickerCallback, so any
     * non-null value set here must be of that type.
     */
    public DirActionListener listener;

    public interface DirActionListener{

    }

    /**
     * While null, getItemCount reports 0 rows.
     */
    public AlbumManager dirData;

    public MediaPickerDirAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dirData != null ? dirData.albumList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DirItemHolder itemHolder = (DirItemHolder) holder;
        // A position outside albumList binds null, which blanks the row's thumbnail, name and
        // count.
        itemHolder.bind(position >= 0 && position < dirData.albumList.size() ? dirData.albumList.get(position) : null);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载资源
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.ly_media_picker_dir_item, parent, false);
        return new DirItemHolder(view);
    }

    public class DirItemHolder extends RecyclerView.ViewHolder{
        public Album dir;
        public ImageView thumbView;
        public TextView nameView;
        public TextView countView;

        public DirItemHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.imgView);
            nameView = itemView.findViewById(R.id.dirNameTxtView);
            countView = itemView.findViewById(R.id.countTxtView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one assigned after the holders were
                    // created still takes effect.
                    DirActionListener l = getOuter().listener;
                    if(l != null) {
                        // dir is whatever bind last stored. A null album takes the else branch,
                        // which empties every tab.
                        Album album = dir;
                        MediaPickerActivity activity = ((DirPickerCallback) l).activity;
                        activity.currentAlbum = album;
                        String title;
                        if (album != null) {
                            // show the first page that has content
                            if (album.videos.size() > 0) {
                                // Videos go to pager page 0 and images to page 1. When the album
                                // has videos the image tab is not refilled.
                                activity.videoAdapter.setItems(activity.currentAlbum.videos);
                                ViewPager pager = activity.galleryPager;
                                if (pager != null) {
                                    pager.setCurrentItem(0);
                                }
                            } else if (activity.currentAlbum.images.size() > 0) {
                                activity.imageAdapter.setItems(activity.currentAlbum.images);
                                ViewPager pager = activity.galleryPager;
                                if (pager != null) {
                                    pager.setCurrentItem(1);
                                }
                            }
                            title = album.name;
                            // Page 1's placeholder is hidden when the album has images and page
                            // 0's when it has videos. Each step is guarded because galleryAdapter
                            // or the lists may be null.
                            GalleryPagerAdapter pagerAdapter = activity.galleryAdapter;
                            if (pagerAdapter != null) {
                                List<MediaItem> images = activity.currentAlbum.images;
                                if (images != null) {
                                    pagerAdapter.setPlaceholderHidden(1, images.size() > 0);
                                }
                            }
                            pagerAdapter = activity.galleryAdapter;
                            if (pagerAdapter != null) {
                                List<MediaItem> videos = activity.currentAlbum.videos;
                                if (videos != null) {
                                    pagerAdapter.setPlaceholderHidden(0, videos.size() > 0);
                                }
                            }
                        } else {
                            // With no album, all three tab lists are emptied and the placeholders
                            // on pages 0, 1 and 2 are all shown.
                            activity.imageAdapter.setItems(null);
                            activity.videoAdapter.setItems(null);
                            activity.allAdapter.setItems(null);
                            GalleryPagerAdapter pagerAdapter = activity.galleryAdapter;
                            if (pagerAdapter != null) {
                                pagerAdapter.setPlaceholderHidden(1, false);
                                activity.galleryAdapter.setPlaceholderHidden(0, false);
                                activity.galleryAdapter.setPlaceholderHidden(2, false);
                            }
                            title = "Select Directory";
                        }
                        // The title is either the album name or the fixed prompt. The directory
                        // list is then hidden and the arrow's rotation is set back to 0.
                        activity.topDirText.setText(title);
                        activity.dirRecyclerView.setVisibility(View.INVISIBLE);
                        ImageView arrow = activity.downArrow;
                        if (arrow != null) {
                            arrow.setRotation(0.0F);
                        }
                    }
                }
            });
        }

        /**
         * Gives the anonymous click listener access to the adapter's current listener field.
         */
        final MediaPickerDirAdapter getOuter() {
            return MediaPickerDirAdapter.this;
        }

        void bind(Album dir){
            this.dir = dir;
            if(dir != null) {
                // Clearing first keeps a recycled row from showing the previous album's picture
                // while Glide loads the new one.
                thumbView.setImageBitmap(null);
                // The cover is picked once: the first image, otherwise the first video, and it is
                // kept on the Album. With neither, cover stays null and Glide is given a null Uri.
                if (dir.cover == null) {
                    if (dir.images.size() > 0) {
                        dir.cover = dir.images.get(0).uri;
                    } else if (dir.videos.size() > 0) {
                        dir.cover = dir.videos.get(0).uri;
                    }
                }
                Uri uri = dir.cover;
                Glide.with(context).load(uri).into(thumbView);

                nameView.setText(dir.name);
                // The count text is built once and cached on the Album. For example, 3 videos and
                // 5 images give "Video 3 Image 5", 5 images alone give "Image 5", and none of
                // either leaves " ".
                if (dir.countText == null) {
                    int imgCount = dir.images.size();
                    int videoCount = dir.videos.size();
                    dir.countText = " ";
                    if (imgCount > 0 && videoCount > 0) {
                        dir.countText = String.format("Video %d Image %d", videoCount, imgCount);
                    } else if (imgCount > 0) {
                        dir.countText = String.format("Image %d", imgCount);
                    } else if (videoCount > 0) {
                        dir.countText = String.format("Video %d", videoCount);
                    }
                }
                countView.setText(dir.countText);
            }else{
                // A null album clears the thumbnail and both texts so no stale values remain on a
                // recycled row.
                thumbView.setImageBitmap(null);
                nameView.setText("");
                countView.setText("");
            }
        }
    }
}
