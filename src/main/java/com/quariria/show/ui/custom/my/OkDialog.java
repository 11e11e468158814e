/*
 * Shows a small dialog with an optional image and title, plus an optional name line and buttons,
 * then closes it on a timer. show displays the dialog and starts a worker thread. That thread
 * sleeps ms milliseconds and sends FLAG_DISMISS through a Handler. Handling the message calls
 * dismiss, which clears running so the loop ends. The button setters reveal the hidden button row
 * and attach callbacks but never dismiss, so closing is left to the timer, an outside touch or the
 * caller.
 */
package com.quariria.show.ui.custom.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quariria.ushow.R;

/**
 * Auto-dismissing dialog: after show, a background thread posts FLAG_DISMISS every ms milliseconds
 * until dismiss clears running.
 */
public class OkDialog {
    /**
     * Value of Message.what that the worker sends and handleMessage checks for.
     */
    public static final int FLAG_DISMISS=1;
    private Activity mContext;
    private Dialog mDialog;
    View mcontentView;
    /**
     * Sleep length in ms for the worker, set in the constructor before show can start the thread.
     */
    private int msecends=0;
    /**
     * Declared volatile so the worker thread sees the false written by dismiss on the handler's
     * thread.
     */
    private volatile boolean running=true;

    public OkDialog(Activity context, String title, int imageid,int ms) {
        this.mContext = context;
        mDialog = new Dialog(context, R.style.dialog_ok);
        msecends=ms;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ok_dialog, null);
        mcontentView=contentView;
        ImageView image = (ImageView) contentView.findViewById(R.id.image);
        // An imageid of 0 hides the image; any other value is used as a drawable resource.
        if(imageid==0){
            image.setVisibility(View.GONE);
        }else
          image.setImageResource(imageid);
        TextView text = (TextView) contentView.findViewById(R.id.title);
        // title must not be null; an empty title hides the title view.
        if (title.isEmpty()) {
            text.setVisibility(View.GONE);
        } else
            text.setText(title);
        mDialog.setContentView(contentView);
        mDialog.setCanceledOnTouchOutside(true);
    }



    public interface onLeftButtonClickListener {
        public void onClick() ;
    }

    public interface onRightButtonClickListener {
        public void onClick() ;
    }
    /**
     * Either listener may be null, in which case the button still shows but a click on it does
     * nothing. The dialog stays open after a click.
     */
    public void setBothButton(String leftText, String RightText, final onLeftButtonClickListener listenerleft,final onRightButtonClickListener listenerright){
        RelativeLayout button_layout=(RelativeLayout)mcontentView.findViewById(R.id.button_layout);
        button_layout.setVisibility(View.VISIBLE);

        Button left_button = (Button) mcontentView.findViewById(R.id.left_button);
        left_button.setVisibility(View.VISIBLE);
        left_button.setText(leftText);

        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(listenerleft!=null){
                    listenerleft.onClick();
                }
            }
        });

        Button right_button = (Button) mcontentView.findViewById(R.id.right_button);
        right_button.setVisibility(View.VISIBLE);
        right_button.setText(RightText);

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listenerright != null) {
                    listenerright.onClick();
                }
            }
        });
    }

    /**
     * Reveals the button row and only the left button; the right one keeps whatever visibility the
     * layout gives it.
     */
    public void setLeftButton(String leftText, String RightText,final onLeftButtonClickListener listenerleft){
        RelativeLayout button_layout=(RelativeLayout)mcontentView.findViewById(R.id.button_layout);
        button_layout.setVisibility(View.VISIBLE);

        Button left_button = (Button) mcontentView.findViewById(R.id.left_button);
        left_button.setVisibility(View.VISIBLE);
        left_button.setText(leftText);

        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(listenerleft!=null){
                    listenerleft.onClick();
                }
            }
        });
    }

    /**
     * Mirrors setLeftButton for the right button: only the right button is revealed and wired.
     */
    public void setRightButton(String leftText, String RightText, final onRightButtonClickListener listenerright){
        RelativeLayout button_layout=(RelativeLayout)mcontentView.findViewById(R.id.button_layout);
        button_layout.setVisibility(View.VISIBLE);

        Button right_button = (Button) mcontentView.findViewById(R.id.right_button);
        right_button.setVisibility(View.VISIBLE);
        right_button.setText(RightText);

        right_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listenerright != null) {
                    listenerright.onClick();
                }
            }
        });
    }
    /**
     * Reveals the name row and sets its text.
     */
    public void setTitleName(String titlename){
        LinearLayout namelayout=(LinearLayout) mcontentView.findViewById(R.id.namelayout);
        namelayout.setVisibility(View.VISIBLE);
        TextView name = (TextView) mcontentView.findViewById(R.id.name);
        name.setText(titlename);


    }
    public void show() {
        if (null != mDialog) {
            mDialog.show();
            // A Thread can be started only once, so calling show twice on the same instance throws
            // IllegalThreadStateException.
            mThread.start();
        }
    }

    public void dismiss() {
        // The dismissal is skipped while the activity is finishing; running is cleared either way, so
        // the thread stops.
        if (null != mDialog&&mContext!=null&&!mContext.isFinishing()) {
            mDialog.dismiss();
        }
        running=false;
    }
    private Thread mThread=new Thread(){
        @Override
        public void run() {
            super.run();
            // running is checked only before each sleep, so the worker may send one more
            // FLAG_DISMISS after the first message has been handled. For example, with ms 2000 the
            // first message arrives about 2 s after show, and the extra one about 2 s later; that
            // one calls dismiss on a dialog already closed.
            while(running){
                try {
                    sleep(msecends);
                    Message msg= mHandler.obtainMessage();
                    msg.what=FLAG_DISMISS;
                    mHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * OkDialog. The OkDialog must therefore be built on a thread that has one, normally the main
     * thread, where dismiss will then run.
     */
    private Handler mHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==FLAG_DISMISS){
                dismiss();
            }
        }
    };

}
