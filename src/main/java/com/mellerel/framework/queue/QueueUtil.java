/*
 * A dialog telling the player that login is full and they are queued. It is built in code with a
 * message and a confirm button.
 */
package com.mellerel.framework.queue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录排队提示框
 */
public class QueueUtil extends Dialog {

    public QueueUtil(Context context) {
        super(context);
    }

    /**
     * The layout is built on each call and then shown. Calling it again on the same instance
     * replaces the content view with a new copy.
     */
    public void shows() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so the visible margin depends on the screen density.
        layout.setPadding(48, 48, 48, 48);
        TextView message = new TextView(getContext());
        message.setText("当前登录人数已满，正在排队，请稍后再试");
        layout.addView(message);
        Button close = new Button(getContext());
        close.setText("确定");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only closes the dialog. Dialogs are cancelable by default, so the
                // back key closes it too.
                dismiss();
            }
        });
        layout.addView(close);
        setContentView(layout);
        show();
    }
}
