/*
 * Base activity giving subclasses shared UI helpers: toast messages, one alert dialog at a time,
 * an error alert that ends the activity, a loading spinner with a time limit, and access to the
 * default shared preferences. Toasts and alerts are posted through a Handler created in onCreate,
 * so worker threads can call them, and after onDestroy nulls that handler they do nothing. A
 * static flag shared by every instance allows one alert of either kind to be open at a time; OK,
 * cancel on the exit alert, or a 30 s timer clears it. Preferences exist only once onStart has
 * run.
 */
package com.ixdalio.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixdalio.common.utils.AppUtils;

public class BaseActivity extends Activity {

    /** The handler used to popup alerts during "activity" threads */
    protected Handler mHandler;
    /** The loading message (used when showing loading message) */
    protected String mLoadingMessage = "loading";
    /** The Error message (used as title of the error dialog) */
    protected String mErrorMessage = "error";
    /** Activity/application name */
    protected String mAppName = "appname";

    /** resource id of application logo */
    private static int mIconId;

    /** As unique dialog can open at a time, a static member tells us if a dialog has been opened */
    private static boolean mShowDialog;
    /** Shared Preferences variables */
    private SharedPreferences mPrefs;
    /**
     * Null until onStart runs, as is mPrefs; getPreferences and getEditor return null before then.
     */
    private SharedPreferences.Editor mEditor;

    /** Dialog and time out variables */
    private ProgressDialog mProgressDial;
    /**
     * Every showLoading resets this, and every running watchdog reads the same value, so a second
     * call extends the open dialog's lifetime.
     */
    private long mLoadingStartTime;

    /** Toast variable */
    private Toast m_toast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so later posts from background threads run on the UI.
        mHandler = new Handler();

        //toast used to show message on window
        m_toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A new editor is made on each onStart; callers still need to commit or apply their
        // changes.
        mEditor = mPrefs.edit();
    }

    public void setIconAppId(int appIcon){
        // Because the field is static, setting it from one activity also changes the icon of
        // alerts shown by every other instance.
        mIconId = appIcon;
    }

    public SharedPreferences getPreferences() {
        return mPrefs;
    }

    public SharedPreferences.Editor getEditor() {
        return mEditor;
    }

    @Override
    public void onDestroy() {
        // security to clear some activity parameters : clean memory
        mProgressDial = null;
        m_toast = null;
        mHandler = null;

        super.onDestroy();
    }

    public void showMessage(final String mess) {
        if (mHandler != null && m_toast != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because onDestroy may clear the toast
                    // between posting and running.
                    if (m_toast != null) {
                        // ** update message
                        m_toast.setText(mess);
                        // ** show the message
                        m_toast.show();
                    }
                }
            });
        }
    }

    public synchronized void showAlert(final String title, final String mess) {
        // While another alert is open the message is dropped, not queued.
        if(mShowDialog) return;

        if (mHandler != null) {
            // Setting the flag inside the synchronized method, before posting, makes a concurrent
            // caller see it at once.
            mShowDialog = true;
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    final AlertDialog dial;
                    // The two branches differ only in setIcon; both clear the flag when OK is
                    // pressed.
                    if(mIconId>0)
                    dial = new AlertDialog.Builder(BaseActivity.this)
                            .setTitle(AppUtils.URLDecode(title)).setIcon(mIconId).setMessage(AppUtils.URLDecode(mess))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    mShowDialog = false;
                                }
                            }).create();
                    else
                        dial = new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(AppUtils.URLDecode(title)).setMessage(AppUtils.URLDecode(mess))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int i) {
                                        mShowDialog = false;
                                    }
                                }).create();

                    dial.show();

                    //To avoid to lock the box, the dialog will be closed automatically after 30 s
                    new Thread() {
                        public void run() {
                            long start = System.currentTimeMillis();
                            while (mShowDialog && (System.currentTimeMillis() - start) < 30000) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                            }
                            if (mShowDialog) {
                                try {
                                    mShowDialog = false;
                                    dial.dismiss();
                                } catch (Exception ie) {
                                }
                            }
                        }
                    }.start();
                }
            });
        }
    }

    /**
     * Show an alert, does not block the UI, message display is only implemented by the showMessage function
     */
    public synchronized void showAlertNoBlock(final String mess) {
        showMessage(mess);
    }

    public synchronized void showAlertAndExit(final String mess) {
        // Same single-dialog guard as showAlert, shared through the same static flag; the title
        // comes from mErrorMessage instead of an argument.
        if(mShowDialog) return;

        if (mHandler != null) {
            mShowDialog = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog dial;
                    if(mIconId>0)
                    dial = new AlertDialog.Builder(BaseActivity.this).setIcon(mIconId)
                            .setTitle(AppUtils.URLDecode(mErrorMessage)).setMessage(AppUtils.URLDecode(mess))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    mShowDialog = false;
                                    // cleanAndExit calls finish, unless a subclass overrides it.
                                    cleanAndExit();
                                }
                            }).create();
                    else
                        dial = new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(AppUtils.URLDecode(mErrorMessage)).setMessage(AppUtils.URLDecode(mess))
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface di, int i) {
                                        mShowDialog = false;
                                        cleanAndExit();
                                    }
                                }).create();
                    // Back closes the exit alert like OK does.
                    dial.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface di) {
                            mShowDialog = false;
                            cleanAndExit();
                        }
                    });
                    // No timeout thread is started here, so this alert stays until the user
                    // answers it.
                    dial.show();
                }
            });
        }
    }

    public boolean isLoadingVisible(){
        // Becomes true only once the posted runnable has created the dialog, and false after
        // removeLoading has run on the UI thread.
        return (mProgressDial != null);
    }

    public void showLoading() {

        mLoadingStartTime = System.currentTimeMillis();

        runOnUiThread(new Runnable() {

            public void run() {
                try {
                    // An existing dialog is reused and shown again rather than a second one being
                    // created.
                    if (mProgressDial == null) mProgressDial = ProgressDialog.show(BaseActivity.this, "", mLoadingMessage, true);
                    mProgressDial.show();

                } catch (Exception e) {
                }
            }
        });

        //Watchdog thread: while the progress dialog is shown, remove it once the 10 s time out has elapsed
        new Thread() {
            public void run() {
                // Example: showLoading at t = 0 is checked at about 0, 1, 2 s and so on; near 11 s
                // the difference passes 10000 and the dialog is removed.
                while (mProgressDial != null) {
                    try {
                        long now = System.currentTimeMillis();
                        long diff = now - mLoadingStartTime;
                        //security for the progress dialog to don't block the box
                        if (diff > 10000) {
                            // removeLoading only posts the dismissal, so break ends this thread
                            // without waiting for it.
                            removeLoading();
                            break;
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    public void removeLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                // The null check on the UI thread makes a second removeLoading call, from the
                // watchdog or a caller, do nothing.
                if (mProgressDial != null) {
                    try {
                        mProgressDial.dismiss();
                        // Clearing the field stops every watchdog and lets the next showLoading
                        // create a fresh dialog.
                        mProgressDial = null;
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void cleanAndExit() {
        finish();
    }

    /**
     * Empty here; subclasses may override it.
     */
    public void callBackNotifier(String aMessageType, String aData){}
}
