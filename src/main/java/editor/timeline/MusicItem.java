package editor.timeline;

import com.video.editor.effect.cut.play.MusicMedia;

/**
 * A music track on the music lane. Its start is the music's timeline start, so moving the item
 * moves where the music plays and is exported.
 */
public class MusicItem extends EffectItem {
    public MusicMedia music;

    public MusicItem(MusicMedia music, long start, long end, float x, float y) {
        super(start, end, x, y);
        this.music = music;
    }

    @Override
    public void setStart(long start) {
        super.setStart(start);
        if (music != null) {
            music.startTime = start;
        }
    }
}
