/*
 * Shared base for the app's screens. It registers each activity with the App object for its
 * lifetime, logs lifecycle calls when lifecycle logging is on, and reports resume and pause to the
 * analytics agent. Network work goes through addParams, which stamps and signs the request
 * parameters, and then sendCode, whose callback posts result codes to mHandler. The handler closes
 * the loading dialog and turns those codes into toasts or into calls to onSuccess and onAbnormal.
 * The dialog helpers likewise hand user choices back through empty overridable hooks
 * (doOperationDialog, doArrayDialog, doArrayDialog1, selectDevice), so subclasses react by
 * overriding them rather than by passing listeners.
 */
package com.dorravik.wemap.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravik.wemap.App;
import com.dorravik.wemap.adapter.ArrayDialogAdapter;
import com.dorravik.wemap.adapter.ArrayDialogAdapter1;
import com.dorravik.wemap.adapter.PopupDeviceListAdapter;
import com.dorravik.wemap.bean.DeviceBean;
import com.dorravik.wemap.db.SQLDeviceImpl;
import com.dorravik.wemap.tools.AppUtils;
import com.dorravik.wemap.tools.DialogFactory;
import com.dorravik.wemap.tools.LogUtil;
import com.dorravik.wemap.tools.MyGeoCoder;
import com.dorravik.wemap.tools.MyGoogleCoder;
import com.dorravik.wemap.tools.StringUtil;
import com.dorravik.wemap.tools.Server;
import com.dorravik.wemapnew.R;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {

    /**
     * Created in onCreate, so it is null until a subclass's call to super.onCreate has run.
     */
    public LayoutInflater mInflater;

    /**
     * Reused by the showTipsDialogs overloads that take no title. It is separate from the
     * DialogFactory progress dialog, so closeTipsDialogs does not close the dialog opened by
     * showTipsDialogs(title, msg).
     */
    protected Dialog mProgressDialog;

    /**
     * Set in onCreate to the runtime subclass's simple name, for example "BindActivity", and used
     * as the log tag.
     */
    public String tag;

    private DialogFactory mDialogFactory;

    public AppUtils mAppUtils = null;

    SQLDeviceImpl sqlDeviceImpl = null;
    protected MyGeoCoder geoCoder = null;
    protected MyGoogleCoder googleCoder = null;
    /**
     * Built by the first showDeviceList call that finds a device list, then reused by later calls.
     */
    protected PopupWindow mPopupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is computed first so that the onCreate log line already carries the subclass
        // name.
        tag = getClass().getSimpleName();
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onCreate() invoked.");
        }
        // A window feature must be requested before any content is set. Subclasses call
        // setContentView only after super.onCreate, so requesting it here keeps that order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The activity is also registered with the App object on the next line. onDestroy removes
        // it again, so each registration is matched by a removal.
        mDialogFactory = DialogFactory.getInstance();
        ((App) getApplication()).addActivityToList(this);
        mAppUtils = AppUtils.getInstanceUtils(this);
        sqlDeviceImpl = SQLDeviceImpl.getInstance(this);
        mInflater = LayoutInflater.from(this);


    }

    public void dismissTipsDialogs() {
        mDialogFactory.dissmissProgressDialog();
    }

    public void showTipsDialogs(String title, String msg) {
        mDialogFactory.showProgressDialog(this, title, msg);
    }

    /**
     * Shows a one-button notice. A titleResId of -1 keeps the layout's own title, the summary is
     * set as plain text, and the button only cancels the dialog, so nothing is reported back.
     */
    public void showRemindUnchoiceDialog(int titleResId, String summary) {
        View view = LayoutInflater.from(this).inflate(R.layout.remind_unchoice_dialog, null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        if (titleResId != -1) {
            TextView titleView = ((TextView) view.findViewById(R.id.title));
            titleView.setText(titleResId);
        }
        TextView summaryView = ((TextView) view.findViewById(R.id.summary));
        summaryView.setText(summary);
        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }


    /**
     * Resolves the string resource and delegates to the String overload.
     */
    public void showOperationRemindDialog(int titleResId, int summary, final int dialogType) {
        showOperationRemindDialog(titleResId, getString(summary), dialogType);
    }

    /**
     * 显示操作提醒Dialog
     * <p>显示操作提醒Dialog</p>
     *
     * @param titleResId
     * @param summary
     */
    public void showOperationRemindDialog(int titleResId, String summary, final int dialogType) {

        // Two-button confirm dialog. The summary is parsed as HTML, so markup such as <b> renders.
        // Cancel only closes the dialog; confirm calls doOperationDialog(dialogType) and then
        // closes it, which lets a subclass tell several dialogs apart by dialogType.
        View view = LayoutInflater.from(this).inflate(R.layout.remind_dialog, null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        if (titleResId != -1) {
            TextView titleView = ((TextView) view.findViewById(R.id.title));
            titleView.setText(titleResId);
        }
        TextView summaryView = ((TextView) view.findViewById(R.id.summary));
        summaryView.setText(Html.fromHtml(summary));
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOperationDialog(dialogType);
                dialog.cancel();
            }
        });
    }

    /**
     * Uses the same layout as the operation dialog, but with the button roles swapped. The
     * cancel_btn view is relabelled as the update action and triggers
     * doOperationDialog(dialogType), while confirm_btn becomes the decline button and only closes
     * the dialog.
     */
    public void showVersionDialog(int titleResId, String summary, final int dialogType) {
        View view = LayoutInflater.from(this).inflate(R.layout.remind_dialog, null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        if (titleResId != -1) {
            TextView titleView = ((TextView) view.findViewById(R.id.title));
            titleView.setText(titleResId);
        }
        TextView summaryView = ((TextView) view.findViewById(R.id.summary));
        summaryView.setText(Html.fromHtml(summary));
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        cancel_btn.setText(R.string.update_version);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOperationDialog(dialogType);
                dialog.cancel();
            }
        });

        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        confirm_btn.setText(R.string.update_version_no);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Empty hook for the confirm path of showOperationRemindDialog and the update path of
     * showVersionDialog, so the base class ignores the choice.
     */
    public void doOperationDialog(int dialogType) {

    }

    @Override
    protected void onStart() {
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onStart() invoked.");
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onRestart() invoked.");
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onResume() invoked.");
        }
        super.onResume();
        // The analytics resume is reported after super.onResume and is paired with the pause
        // report in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onPause() invoked.");
        }
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onStop() invoked.");
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onDestroy() invoked.");
        }

        ((App) getApplication()).removeActivity(this);
        // The framework teardown runs only after the activity has been removed from the App list
        // on the line above.
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (LogUtil.lifeCycle) {
            LogUtil.d(tag, tag + " onLowMemory() invoked.");
        }
        super.onLowMemory();
    }

    /**
     * Resolves the string on the calling thread, then goes through the posting path below.
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        // Toasts are shown through the handler so this can be called from any thread
        Message message = new Message();
        // -1 is the handler's toast code, and the text travels in obj.
        message.what = -1;
        message.obj = msg;
        mHandler.sendMessage(message);
    }


    /**
     * Puts a millisecond timestamp t, then a signature that AppUtils computes from that same t,
     * then AppUtils's default parameters. Both values come from one local t, so the signature
     * always matches the timestamp that is sent, and each call takes a new time.
     */
    public void addParams(AjaxParams params) {
        long t = System.currentTimeMillis();
        params.put("t", t + "");
        params.put("signature", mAppUtils.getSignature(t));
        mAppUtils.putDefaultParams(params);
    }


    /**
     * Shows the shared loading dialog with a spinning image. Each call inflates a new view into
     * the same Dialog, so repeated calls replace its content rather than stacking dialogs. The 260
     * by 260 size is in pixels, and a touch outside cancels the dialog.
     */
    public void showTipsDialogs() {
        if (mProgressDialog == null)
            mProgressDialog = new Dialog(this, R.style.loading_dialog);
        View v = mInflater.inflate(R.layout.dialog_progress, null);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_loading);
        img.startAnimation(animation);
        mProgressDialog.setContentView(v, new ViewGroup.LayoutParams(260, 260));
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    /**
     * Works like the no-argument version but also fills tipTextView when tip is non-empty. For a
     * null or empty tip the layout's default text stays.
     */
    public void showTipsDialogs(String tip) {
        if (mProgressDialog == null)
            mProgressDialog = new Dialog(this, R.style.loading_dialog);
        View v = mInflater.inflate(R.layout.dialog_progress, null);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        TextView tv = (TextView) v.findViewById(R.id.tipTextView);
        if (!StringUtil.isEmpty(tip)) {
            tv.setText(tip);
        }

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_loading);
        img.startAnimation(animation);
        mProgressDialog.setContentView(v, new ViewGroup.LayoutParams(260, 260));
        mProgressDialog.setCanceledOnTouchOutside(true);
        mProgressDialog.show();
    }

    /**
     * Does nothing when no loading dialog has been created yet.
     */
    public void closeTipsDialogs() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Created with the no-argument Handler constructor during field initialisation, so it is bound
     * to the thread that builds the activity, normally the main thread. That binding lets network
     * callbacks and showToast hand UI work over from other threads.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, so any result code, even a plain
            // toast, ends a pending progress indicator.
            closeTipsDialogs();
            switch (msg.what) {
                case -1: // show toast
                    Toast.makeText(BaseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 272: // request failed
                    // showToast posts a second message with code -1, so a failure passes through
                    // this handler twice: once here, and again to display the text.
                    showToast("网络异常,请重试！");
                    break;
                case 4884: // request succeeded
                    onSuccess();
                    break;
                case 4885: // server reported an error
                    // The server's text is optional, and onAbnormal runs whether or not there is
                    // text to show.
                    if (msg.obj != null) {
                        showToast(msg.obj.toString());
                    }
                    onAbnormal();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Posts params to Server.URL plus the given path. Each call uses a new FinalHttp client with a
     * 5000 ms timeout, the UTF-8 charset and up to 3 retries. The callback then posts 272, 4884 or
     * 4885 to mHandler, as BindActivity's callback does.
     */
    protected void sendCode(String url, AjaxParams params, com.dorravik.wemap.callback.Callback callback) {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(5000); // 设置超时时间
        finalHttp.addHeader("Accept-Charset", "UTF-8");
        finalHttp.configCharset("UTF-8");// Sets default charset
        // Sets retry count
        finalHttp.configRequestExecutionRetryCount(3);
        finalHttp.post(Server.URL + url, params, callback);
    }


    /**
     * Hooks reached from mHandler on codes 4884 and 4885 respectively; the base versions do
     * nothing.
     */
    public void onSuccess() {
    }

    public void onAbnormal() {
    }


    /**
     * Shows an anchored drop-down listing App.deviceList. The popup is built only once. If
     * App.deviceList is still null on a call, no popup is built and nothing is shown, and a later
     * call tries again.
     */
    public void showDeviceList(View v) {
        if (mPopupMenu == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.list_popup, null);
            ListView lv = (ListView) view.findViewById(R.id.lv_list_popup);
            if (App.deviceList != null) {
                lv.setAdapter(new PopupDeviceListAdapter(this, App.deviceList));
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Guards against a position outside the current list, for example position
                        // 3 when the list holds 2 devices. In that case the popup is only
                        // dismissed.
                        if (!App.deviceList.isEmpty() && App.deviceList.size() > position) {
                            // The choice is stored in App.curDevice before the selectDevice hook
                            // is called, so the hook and the rest of the app see the same device.
                            App.curDevice = App.deviceList.get(position);
                            selectDevice(App.curDevice);
                        }
                        mPopupMenu.dismiss();
                    }
                });
                // 200 pixels wide. Being focusable and outside-touchable with a background
                // drawable lets a touch outside the popup dismiss it.
                mPopupMenu = new PopupWindow(view, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupMenu.setTouchable(true);
                mPopupMenu.setFocusable(true);
                mPopupMenu.setOutsideTouchable(true);
                Drawable drawable = getResources().getDrawable(R.drawable.device_window_bg);
                mPopupMenu.setBackgroundDrawable(drawable);
            }
        }
        // no popup exists while the device list has not been loaded yet
        if (mPopupMenu != null) {
            mPopupMenu.showAsDropDown(v, 1000, 0);
        }
    }

    /**
     * Empty hook called after a device is picked from the popup.
     */
    protected void selectDevice(DeviceBean bean) {

    }

    /**
     * 显示alertDialog
     *
     * @param title 标题
     * @param args  条目内容
     */
    protected void showArrayChooseDialog(String title, String[] args, final int checkIndex,
                                         final int type) {
        // Single-choice dialog. Confirm reads adapter.checkIndex at click time, so it passes
        // doArrayDialog the index the adapter holds then, which starts as checkIndex. Cancel
        // closes the dialog without calling the hook, and a null or empty title leaves the
        // layout's title.
        View view = mInflater.inflate(R.layout.dialog_array, null);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();
        TextView title_tv = (TextView) view.findViewById(R.id.title);
        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        ListView listView = (ListView) view.findViewById(R.id.list);
        final ArrayDialogAdapter adapter = new ArrayDialogAdapter(this, args, checkIndex);
        listView.setAdapter(adapter);
        if (title != null && !"".equals(title)) {
            title_tv.setText(title);
        }

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.this.doArrayDialog(type, adapter.checkIndex);
                dialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Empty hook that receives the dialog type and the chosen index from showArrayChooseDialog.
     */
    public void doArrayDialog(int type, int checkIndex) {

    }


    /**
     * Variant without a confirm step. Tapping a row immediately passes its position to
     * doArrayDialog1 and closes the dialog, while cancel closes it without calling the hook.
     */
    protected void showArrayChooseDialog1(String title, String[] args, final int type) {
        View view = mInflater.inflate(R.layout.dialog_array1, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(view);
        dialog.show();

        TextView title_tv = (TextView) view.findViewById(R.id.title);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        ListView listView = (ListView) view.findViewById(R.id.list);
        final ArrayDialogAdapter1 adapter = new ArrayDialogAdapter1(this, args);
        listView.setAdapter(adapter);
        if (title != null && !"".equals(title)) {
            title_tv.setText(title);
        }

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseActivity.this.doArrayDialog1(type, position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Empty hook for showArrayChooseDialog1; here checkIndex is the position of the tapped row.
     */
    public void doArrayDialog1(int type, int checkIndex) {

    }
}
