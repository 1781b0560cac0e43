package org.Branelin.quiwse.editer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one vertical line per pixel for the level of the frame under it, the part between the
 * markers in its own colour, and the playback position. Positions are pixels from the sound's
 * start at the current scale (pixels per frame); offset is the first pixel shown.
 */
public class WaveformView extends View {
    private final Paint paint = new Paint();
    private int[] levels = new int[0];
    private int maxLevel = 1;
    private float scale = 1f;
    private int position = -1;
    private int start;
    private int end;
    private int offset;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevels(int[] levels) {
        this.levels = levels;
        maxLevel = 1;
        for (int level : levels) {
            maxLevel = Math.max(maxLevel, level);
        }
        invalidate();
    }

    /** Sets the playback position in pixels; -1 hides it. */
    public void setPlaybackPosition(int position) {
        this.position = position;
        invalidate();
    }

    /** Sets the zoom as pixels per frame. */
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setSelection(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        for (int x = 0; x < getWidth(); x++) {
            int frame = (int) ((x + offset) / scale);
            if (frame >= levels.length) {
                break;
            }
            paint.setColor(x + offset >= start && x + offset < end ? Color.rgb(80, 160, 255) : Color.GRAY);
            int height = levels[frame] * middle / maxLevel;
            canvas.drawLine(x, middle - height, x, middle + height + 1, paint);
        }
        if (position >= offset) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(position - offset, 0, position - offset, getHeight(), paint);
        }
    }
}
