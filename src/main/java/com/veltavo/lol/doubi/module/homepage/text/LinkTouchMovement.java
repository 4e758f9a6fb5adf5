/*
 * A movement method for TextViews that counts a touch as a tap when down and up land within 10
 * pixels on both axes. On a tap it converts the up point to a character offset and looks for spans
 * of the configured class there. A hit selects the first span and posts message 200 carrying a
 * ClickPayload with all hit spans and the view, then consumes the event; a miss posts message 100
 * with no object. Every other case falls through to LinkMovementMethod.
 */
package com.veltavo.lol.doubi.module.homepage.text;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovement extends LinkMovementMethod {
/**
 * Receives the tap messages; it is set by getInstance and must be non-null before a tap arrives.
 */
private Handler handler = null;
/**
 * Span type looked up under the tap; only spans of this class count as hits.
 */
private Class spanClass = null;

/**
 * 返回一个实例
 */
public static MovementMethod getInstance(Handler callBackHandler , Class spanClass) {
    // one per caller: each row's text keeps its own handler
    LinkTouchMovement instance = new LinkTouchMovement();
    instance.handler = callBackHandler;
    instance.spanClass = spanClass;
    return instance;
}

/**
 * 按下与抬起的屏幕坐标
 */
int downX;
/**
 * Kept in fields because the down and up points arrive in separate onTouchEvent calls.
 */
int downY;
int upX;
int upY;

@Override
public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    int eventAction = event.getAction();
    if (eventAction == MotionEvent.ACTION_DOWN) {
        downX = (int) event.getX();
        downY = (int) event.getY();
    }

    if (eventAction == MotionEvent.ACTION_UP) {
        upX = (int) event.getX();
        upY = (int) event.getY();

        // 判断抬起与按下的屏幕坐标是否在一定的阀值之类
        if (Math.abs(downX - upX) < 10 && Math.abs(downY - upY) < 10) {
            // 是否可以点击
            upX -= widget.getTotalPaddingLeft();
            // Together with the line above, moves the point from view coordinates into layout
            // coordinates. Example: x 50 with total left padding 20 and scrollX 0 gives 30.
            upY -= widget.getTotalPaddingTop();

            upX += widget.getScrollX();
            upY += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(upY);
            int off = layout.getOffsetForHorizontal(line, upX);
            // A zero-length range returns the spans that touch the tapped offset.
            Object[] spans = buffer.getSpans(off, off, spanClass);

            if (spans.length != 0) {
                // Only the first span is highlighted, but the payload below carries the whole
                // array.
                Selection.setSelection(buffer, buffer.getSpanStart(spans[0]),
                        buffer.getSpanEnd(spans[0]));
                ClickPayload clickPayload = new ClickPayload();

                // The handler receives an Object[] here, not a single span.
                clickPayload.setPayload(spans);
                clickPayload.setView(widget);

                Message message = handler.obtainMessage();
                message.obj = clickPayload;
                message.what = 200;
                message.sendToTarget();

                // Returning true keeps LinkMovementMethod from handling this tap as well.
                return true;
            }else{
                //是text
                Message message = handler.obtainMessage();
                // A tap on plain text sends 100 with no obj and still passes the event to the
                // superclass below.
                message.what = 100;
                message.sendToTarget();
            }
        }
    }
    return super.onTouchEvent(widget, buffer, event);
}

@Override
public boolean canSelectArbitrarily() {
    // Lets the selection be placed anywhere in the text.
    return true;
}

@Override
public boolean onKeyUp(TextView widget, Spannable buffer, int keyCode, KeyEvent event) {
    // Key releases are reported as not handled.
    return false;
}
}
