/*
 * Fetches one picture group from the server, builds a progress dialog with a custom layout, and
 * maps subject type codes to statistics events. A single lazily created instance is shared through
 * getInstance. The fetch follows the same GsonRequest and mNetEngine pattern as the other
 * controllers and passes the parsed PicGroupEntity, or null on error, to the callback.
 */
package com.quariria.show.controller.lookpic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.userpage.PicGroupEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.util.StringUtil;

import java.util.Map;

public class PictureController extends BaseController {
  protected static final String TAG = "PictureController";
  /**
   * volatile makes sure a thread that sees a non-null instance also sees it fully constructed,
   * which the unlocked first check in getInstance relies on.
   */
  private static volatile PictureController instance;

  /**
   * Double-checked locking: the lock is taken only while instance is still null, and the second
   * check stops two racing threads from each creating one.
   */
  public static PictureController getInstance() {
    if (instance == null) {
      synchronized (PictureController.class) {
        if (instance == null) {
          instance = new PictureController();
        }
      }
    }
    return instance;
  }

  /**
   * Private, so getInstance is the only way to obtain a PictureController.
   */
  private PictureController() {
    super();
  }

	/**
	 * photogroup/getphotogroup?pgid=
	 */
	public void getphotogroup(String pgid, long uid, final SimpleCallback callback) {
		// The uid is appended only when it is positive. For example, pgid "12" with uid 0 gives
		// "...getphotogroup?pgid=12", and with uid 5 it gives "...?pgid=12&uid=5"; pgid is
		// concatenated without URL encoding.
		String url = getUrl("photogroup/getphotogroup?pgid=") + pgid + (uid > 0 ? ("&uid=" + uid) : "");
		Log.d("NetManager", "getphotogroup pid=" + pgid + "  url=" + url);
		GsonRequest<PicGroupEntity> req = new GsonRequest<PicGroupEntity>(url, new Response.Listener<PicGroupEntity>() {
			@Override
			public void onResponse(PicGroupEntity response) {
				Log.d("NetManager", "getphotogroup onResponse  response=" + response);
				onCallback(callback, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("NetManager", "getphotogroup onErrorResponse  error=" + error);
				onCallback(callback, null);
			}
		}) {
			// No form parameters are sent, because everything the server needs is already in the
			// query string.
			public Map<String, String> getParams() throws AuthFailureError {
				return null;
			};
		};
		req.setTypeOfT(new TypeToken<PicGroupEntity>(){}.getType());
		mNetEngine.addToRequestQueue(req, TAG);
	}
	
    /**
     * Returns a dialog that is already shown, with the given layout resource as its whole content.
     */
    public AlertDialog showRoundProcessDialog(Context context, int layout)
    {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // HOME and SEARCH are consumed while the dialog is up; every other key, BACK
                // included, returns false and gets the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_HOME  || keyCode == KeyEvent.KEYCODE_SEARCH)
                {
                    return true;
                }
                return false;
            }
        };

        // The dialog is created bare, shown, and only then given its layout, because AlertDialog
        // installs its own content when first shown and would replace a layout set any earlier.
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setOnKeyListener(keyListener);
        // 先builder
        dialog.show();
        //在下一句再setContentView()
        dialog.setContentView(layout);
        return dialog;
    }

  public void enterScrollView(final Activity context, WorkEntity workEntity, String subjectType) {
  }

  /**
   * Maps a three-letter subject code to a statistics event name and sends it through StatWrapper;
   * an empty code or one not in the list sends nothing.
   */
  private void repostSubject(Context context, String mType) {
    if(StringUtil.isEmpty(mType)) {
      return ;
    }
    if("gam".equals(mType)) {
      StatWrapper.onEvent(context,"browse_game");
    } else if("mei".equals(mType)) {
      StatWrapper.onEvent(context,"browse_kawai");
    } else if("man".equals(mType)) {
      StatWrapper.onEvent(context,"browse_anime");
    } else if("dou".equals(mType)) {
      StatWrapper.onEvent(context,"browse_funny");
    } else if("fuv".equals(mType)) {
      StatWrapper.onEvent(context,"browse_fujoshi");
    } else if("wjc".equals(mType)) {
      StatWrapper.onEvent(context,"browse_benefit");
    } else if("zhi".equals(mType)) {
      StatWrapper.onEvent(context,"browse_uniform");
    }
  }

}
