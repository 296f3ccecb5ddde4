/*
 * Counts down a verification-code button on the main thread. A lazily built Handler sends itself
 * message 1 once a second, shows the seconds left, and at zero restores the label and calls the
 * listener. One shared instance is kept, and getInstance swaps in the latest listener on each
 * call.
 */
package com.dy.dysdklib.sdkutil;

import android.os.Looper;
import android.os.Message;
import android.widget.Button;

public class VerifyCodeTimer {
    private Button button;
    private CountDownListener listener;
    private static VerifyCodeTimer instance;
    private android.os.Handler handler;
    private int remainingSeconds = 0;



    public VerifyCodeTimer(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * Later calls keep the first instance, its handler and its button, and only replace the
     * listener.
     */
    public static VerifyCodeTimer getInstance(CountDownListener listener) {
        if (instance == null) {
            instance = new VerifyCodeTimer(listener);
        }
        instance.setListener(listener);
        return instance;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    void initHandler() {
        if (handler == null) {
            handler = new android.os.Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Trace for startCountdown(3): the ticks at 1, 2 and 3 seconds show "2S", "1S"
                    // and "0S"; the tick at 4 seconds finds zero, resets the label and calls
                    // onFinish.
                    if (remainingSeconds <= 0) {
                        removeMessages(1);
                        // The button is optional; without setButton only the listener is told.
                        if (button != null) {
                            button.setText("获取验证码");
                        }
                        listener.onFinish();
                    }
                    if (remainingSeconds > 0) {
                        remainingSeconds--;
                        Message nextMsg = obtainMessage(1);
                        // 更新按钮显示倒计时秒数
                        if (button != null) {
                            button.setText(remainingSeconds + "S");
                        }
                        sendMessageDelayed(nextMsg, 1000);
                    }
                }
            };
        }

    }

    public void startCountdown(int seconds) {
        // The button text does not change until the first tick, one second later.
        remainingSeconds = seconds;
        initHandler();
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }
}
