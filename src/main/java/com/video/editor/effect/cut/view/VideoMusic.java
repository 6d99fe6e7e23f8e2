/*
 * Draws music items on a timeline effect layer and completes drops of a dragged music item.
 * drawItem renders each item as a line in collapsed mode, or as a rounded block with a thumbnail
 * and title in expanded mode, with a length derived from its start and end times. getMusics
 * collects the music media of all items with a vertical offset taken from the expanded layout.
 * onItemTouch either opens the music view for a tapped item or finishes a drag: it rejects a drop
 * that overlaps another item in the target area, moves the item between area lists, re-sorts them
 * and re-seeks the player. The listener is cast to VideoMainActivity wherever it is used.
 */
package com.video.editor.effect.cut.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import app.music.player.VideoPlayer;
import editor.timeline.MusicItem;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.adapter.VPAdapter;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.MusicMedia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoMusic extends EffectLayout<MusicItem> {

    public Drawable thumbnail;
    public float lineHeight, areaHeight, cornerRadius, padding, textSize;
    public Paint paint;
    public boolean showHint = false;
    public MusicItem selectedItem = null, dragItem = null;
    /**
     * savedX, savedY, startTime and endTime hold the item's place before a drag and are restored
     * when a drop is rejected.
     */
    public float savedX = -1;
    public float savedY = -1;
    public float touchX = -1;
    public long startTime = -1, endTime = -1;
    /**
     * False while a dragged item has not yet been dropped.
     */
    public boolean dropped = true;
    public MusicListener listener;

    public VideoMusic(Context context) {
        super(context);
    }

    public VideoMusic(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoMusic(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void drawItem(Canvas canvas, MusicItem data) {
        if (data == null || canvas == null) {
            return;
        }
        paint.setColor(0xFF2B2B2B);
        // setColor also sets alpha, so a selected item still being dragged draws opaque in the
        // highlight colour instead of half transparent.
        if (data == selectedItem) {
            paint.setAlpha(0x80);
            if (!dropped) {
                paint.setColor(Color.parseColor("#740EFE"));
            }
        } else {
            paint.setAlpha(0xFF);
        }

        // Each 3000 time units of duration take one unitWidth. With end minus start 6000 and
        // unitWidth 100, the item is 200 px long; zero or negative lengths draw nothing.
        float durationLen = (data.end - data.start) / 3000f * VPAdapter.unitWidth;
        if (durationLen <= 0) {
            return;
        }
        if (!expanded) {
            // Collapsed rows draw the item as a line through the middle of lineHeight.
            canvas.drawLine(data.x, data.y + lineHeight / 2f, data.x + durationLen, data.y + lineHeight / 2f, paint);
        } else {
            RectF r = new RectF(data.x, data.y, data.x + durationLen, data.y + areaHeight);
            canvas.drawRoundRect(r, cornerRadius, cornerRadius, paint);
            // A square thumbnail inset by padding on the left and top, with side areaHeight minus
            // twice the padding; areaHeight 60 and padding 6 give 48 px.
            Rect tb = new Rect((int) (r.left + padding), (int) (r.top + padding),
                (int) (r.left + padding + r.height() - padding * 2),
                (int) (r.top + padding + r.height() - padding * 2));
            thumbnail.setBounds(tb);
            thumbnail.draw(canvas);

            String content = data.music != null ? data.music.name : null;
            if (!TextUtils.isEmpty(content)) {
                paint.setColor(Color.WHITE);
                paint.setTextSize(textSize);
                // The title baseline sits at the thumbnail's bottom edge.
                canvas.drawText(content, tb.right + padding, tb.bottom, paint);
                if (showHint) {
                    paint.setColor(Color.LTGRAY);
                    TextPaint tp = new TextPaint();
                    tp.setTextSize(textSize);
                    float startX = tb.right + padding * 2;
                    // The hint starts after the measured title width plus a second padding.
                    startX += Layout.getDesiredWidth(content, 0, content.length(), tp);
                    canvas.drawText("(Long Press To Drag)", startX, tb.bottom, paint);
                }
            }
        }
    }

    public List<MusicMedia> getMusics() {
        // No items yields null rather than an empty list; items without music are skipped.
        if (items.size() > 0) {
            List<MusicMedia> musics = new ArrayList<>();
            for (MusicItem item : items) {
                if (item.music != null) {
                    item.music.locked = true;
                    item.music.offsetY = 0;
                    Context context = getContext();
                    // offsetY always uses the expanded layout's vertical offset, whichever mode is
                    // shown.
                    if (expanded) {
                        item.music.offsetY = item.y;
                    } else {
                        if (context != null) {
                            float lineHeight = context.getResources().getDimension(R.dimen.effect_view_line_height);
                            float areaHeight = context.getResources().getDimension(R.dimen.effect_view_area_height);
                            float lineSpace = context.getResources().getDimension(R.dimen.effect_view_line_space);
                            float totalHeight = lineHeight * 3 + lineSpace * 2;
                            float totalHeightArea = areaHeight * 3 + lineSpace * 2;

                            // Collapsed y is mapped to an expanded row: 0 stays 0, y at or below
                            // half the collapsed height goes to the second row, and y above it to
                            // the third. With lineHeight 10, lineSpace 4 and areaHeight 40, half
                            // is 19, so y 14 gives 44 and y 28 gives 128 minus 40, which is 88.
                            float pos = 0;
                            if (item.y != 0) {
                                if (item.y > totalHeight / 2f) {
                                    pos = totalHeightArea - areaHeight;
                                } else {
                                    pos = areaHeight + lineSpace;
                                }
                            }
                            item.music.offsetY = pos;
                        }
                    }
                    musics.add(item.music);
                }

            }
            return musics;
        }
        return null;
    }

    @Override
    public void onItemTouch(MusicItem musicItem, MotionEvent event) {
        // A plain tap, with no drag in progress, opens the music view for the touched item.
        if (listener != null && musicItem != null && selectedItem == null) {
            ((VideoMainActivity) listener).showMusicView(musicItem);
        }
        if (selectedItem != null) {
            if (!dropped) {
                // The duration is kept while the item is rebased to start 0.
                long duration = selectedItem.end - selectedItem.start;
                List<MusicItem> items;
                // Area index 2 uses topItems, 1 uses middleItems, and anything else uses
                // bottomItems.
                int idx = getAreaIndex(selectedItem.y);
                if (idx == 2) {
                    items = topItems;
                } else if (idx == 1) {
                    items = middleItems;
                } else {
                    items = bottomItems;
                }
                selectedItem.x = savedX - VPAdapter.durationToWidth(startTime);
                selectedItem.setStart(0L);
                selectedItem.setEnd(duration);

                // The dragged item may only stay where it overlaps no other item of the area
                boolean fits = true;
                for (int i = 0; i < items.size(); i++) {
                    MusicItem tempItem = items.get(i);
                    if (tempItem == selectedItem) {
                        continue;
                    }
                    // The four inclusive checks catch any overlap, including items that only share
                    // an endpoint: 0 to 5000 against 5000 to 8000 is rejected.
                    if (selectedItem.start >= tempItem.start && selectedItem.start <= tempItem.end) {
                        fits = false;
                        break;
                    }
                    if (tempItem.start >= selectedItem.start && tempItem.start <= selectedItem.end) {
                        fits = false;
                        break;
                    }
                    if (selectedItem.end >= tempItem.start && selectedItem.end <= tempItem.end) {
                        fits = false;
                        break;
                    }
                    if (tempItem.end >= selectedItem.start && tempItem.end <= selectedItem.end) {
                        fits = false;
                        break;
                    }
                }
                if (!fits) {
                    // A rejected drop restores the position and times from before the drag.
                    selectedItem.x = savedX;
                    selectedItem.y = savedY;
                    selectedItem.setStart(startTime);
                    selectedItem.setEnd(endTime);
                }
                // Set after either outcome, so the next draw uses the normal colours.
                dropped = true;
            }
            // When the area under savedY differs from the item's own area, the item moves between
            // the area lists. It is added to its own area's list only if it was removed from the
            // other list.
            int idx = getAreaIndex(savedY);
            int startIndex = getAreaIndex(selectedItem.y);
            if (idx != startIndex) {
                boolean removed = false;
                if (idx == 0) {
                    removed = bottomItems.remove(selectedItem);
                } else if (idx == 1) {
                    removed = middleItems.remove(selectedItem);
                } else if (idx == 2) {
                    removed = topItems.remove(selectedItem);
                }
                if (removed) {
                    if (startIndex == 0) {
                        bottomItems.add(selectedItem);
                    } else if (startIndex == 1) {
                        middleItems.add(selectedItem);
                    } else if (startIndex == 2) {
                        topItems.add(selectedItem);
                    }
                }
            }
            // placeItem's gap scan needs every row sorted by x again after the move.
            Collections.sort(topItems, xComparator);
            Collections.sort(middleItems, xComparator);
            Collections.sort(bottomItems, xComparator);


            if (listener != null) {
                VideoPlayer mediaPlayer = ((VideoMainActivity) listener).editor;
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(mediaPlayer.position);
                }
            }
        }
        // The selection is cleared on every touch, so each drag ends here and the next tap can
        // open the music view.
        selectedItem = null;
        invalidate();
    }

    public void setListener(MusicListener listener) {
        this.listener = listener;
    }

    public interface MusicListener {

    }
}
