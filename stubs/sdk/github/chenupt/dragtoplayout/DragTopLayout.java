// Stand-in for the DragTopLayout library: a top panel (first child) above the content (second child), collapsed and opened by a vertical drag.
package github.chenupt.dragtoplayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The panel starts open. A drag is taken over only while touch mode is on (the hosts turn it on
 * when their list is at its top); on release the panel settles open or closed in the drag's
 * direction. With over-drag on, the open panel can be pulled a little further and springs back.
 */
public class DragTopLayout extends FrameLayout {

    public enum PanelState {
        COLLAPSED, EXPANDED, SLIDING
    }

    public interface PanelListener {
        void onPanelStateChanged(PanelState panelState);

        void onSliding(float ratio);

        /**
         * Nothing in this stub ever calls onRefresh. The library calls it when the open panel is
         * over-dragged past its refresh ratio.
         */
        void onRefresh();
    }

    private PanelListener panelListener;
    private PanelState state = PanelState.EXPANDED;
    private boolean touchMode = true;
    private boolean overDrag = true;
    private final int touchSlop;
    private int panelHeight;
    // How far the content sits below the top: 0 when collapsed, panelHeight when open.
    private int offset;
    private int dragStartOffset;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    private ValueAnimator settle;

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragTopLayout listener(PanelListener listener) {
        panelListener = listener;
        return this;
    }

    public DragTopLayout setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
        return this;
    }

    public DragTopLayout setOverDrag(boolean overDrag) {
        this.overDrag = overDrag;
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 2) {
            return;
        }
        panelHeight = getChildAt(0).getMeasuredHeight();
        if (!dragging && settle == null) {
            offset = state == PanelState.COLLAPSED ? 0 : panelHeight;
        }
        View content = getChildAt(1);
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                - Math.min(offset, panelHeight));
        content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int x = getPaddingLeft();
        int y = getPaddingTop() + offset;
        View panel = getChildAt(0);
        View content = getChildAt(1);
        panel.layout(x, y - panelHeight, x + panel.getMeasuredWidth(), y);
        content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchMode || settle != null || getChildCount() < 2) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging && (!touchMode || settle != null || getChildCount() < 2)) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    moveTo(offset + Math.round(ev.getY() - lastY));
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settleTo(offset < dragStartOffset ? 0 : panelHeight);
                }
                break;
        }
        return true;
    }

    /**
     * A vertical move past the slop starts a drag when the panel can still go that way.
     */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX)
                && (dy > 0 ? offset < maxOffset() : offset > 0)) {
            dragging = true;
            dragStartOffset = offset;
            lastY = ev.getY();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setState(PanelState.SLIDING);
        }
        return dragging;
    }

    private int maxOffset() {
        return overDrag ? panelHeight + panelHeight / 3 : panelHeight;
    }

    private void moveTo(int newOffset) {
        offset = Math.max(0, Math.min(newOffset, maxOffset()));
        requestLayout();
        if (panelListener != null) {
            panelListener.onSliding(panelHeight == 0 ? 0f : (float) offset / panelHeight);
        }
    }

    private void settleTo(final int target) {
        settle = ValueAnimator.ofInt(offset, target);
        settle.setDuration(200);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle = null;
                setState(target == 0 ? PanelState.COLLAPSED : PanelState.EXPANDED);
            }
        });
        settle.start();
    }

    private void setState(PanelState newState) {
        if (state != newState) {
            state = newState;
            if (panelListener != null) {
                panelListener.onPanelStateChanged(newState);
            }
        }
    }
}
