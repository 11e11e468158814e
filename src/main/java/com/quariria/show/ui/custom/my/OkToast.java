package com.quariria.show.ui.custom.my;

import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quariria.show.MainApp;
import com.quariria.ushow.R;

public class OkToast {
    public static void showToast(String text,int duration){
        Toast toast = Toast.makeText(MainApp.getContext(), text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Assumes the default toast view is a LinearLayout; a different view type throws
        // ClassCastException. The image goes in at index 0, so it sits before the text.
        LinearLayout toastView = (LinearLayout) toast.getView();
        // A text toast may come without a view (newer platforms); it is then shown as plain text.
        if (toastView != null) {
            ImageView okImage = new ImageView(MainApp.getContext());
            okImage.setImageResource(R.drawable.ok_log);
            toastView.addView(okImage, 0);
        }
        toast.show();
    }
}
