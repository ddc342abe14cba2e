/*
 * Shows and hides a modal, dimmed progress dialog kept in one static field, so any caller can
 * close a spinner that another caller opened. Each show calls hide first, then builds a fresh
 * Dialog from the progress layout, so a dialog still showing is dismissed before the reference is
 * replaced. Failures are printed and swallowed rather than thrown.
 */
package com.quanevel.JebKhata.Loader;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.quanevel.JebKhata.R;

public class Loader {

    /**
     * Shared by both show overloads and hide; it is null until the first show and again after hide
     * dismisses a showing dialog.
     */
    static Dialog dialog;

    public static void show(Context context){
        try{
            hide();
            dialog = new Dialog(context, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.progress);
            // A dimAmount of 0.6f darkens the content behind the dialog by 60 percent; it only
            // takes effect together with FLAG_DIM_BEHIND, added on the next line.
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Neither the back button nor a touch outside can close the dialog, so it stays until
            // hide is called.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Below Lollipop the ProgressBar with id progress gets the progress drawable as its
            // indeterminate drawable; on newer versions the layout's own look is kept.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar progressBar = dialog.findViewById(R.id.progress);
                progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
            }
            // show can throw, for example when the context's window is already gone; the error is
            // printed, and dialog stays assigned but not showing.
            try{
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the same dimmed, non-cancelable dialog as the one-argument show.
     */
    public static void show(Context context, String str_title, String str_msg) {
        try {
            hide();
            dialog = new Dialog(context, R.style.Theme_AppCompat_Translucent);
            dialog.setContentView(R.layout.progress);
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ProgressBar progressBar = dialog.findViewById(R.id.progress);
                progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress));
            }
            try{
                dialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hide(){
        try{
            // A dialog that exists but is not showing is left in place and not nulled; the next
            // show overwrites the reference anyway.
            if(dialog!= null){
                if (dialog.isShowing()){
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


}
