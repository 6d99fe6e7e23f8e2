package editor.timeline;

/**
 * One item on an EffectLayout lane: its box at x (px) and row y (px; negative means "the bottom
 * row" until the lane places it), covering the timeline from start to end (ms).
 */
public class EffectItem {
    public float x;
    public float y;
    public long start;
    public long end;

    public EffectItem(long start, long end, float x, float y) {
        this.start = start;
        this.end = end;
        this.x = x;
        this.y = y;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStartTime() {
        return start;
    }

    public void setEndTime(long end) {
        setEnd(end);
    }
}
