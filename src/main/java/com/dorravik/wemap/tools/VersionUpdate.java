/*
 * Checks the server for a newer app build, offers it, then downloads, verifies and installs it.
 * versionUpdate sends the account id and current build code with FinalHttp, and its callback
 * stores the reply and posts code 4884, 4885 or 272 to mHandler. Code 4884 calls onSuccess, which
 * shows the update dialog. downloadApp fetches app_url on a worker thread into
 * AppUtils.getFilePath()/map/. downloadHandler updates mypDialog and, at 100 percent, installs the
 * file only if its package and signatures match the running app. showProgressDialog must run
 * before downloadApp, because both handlers use mypDialog.
 */
package com.dorravik.wemap.tools;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dorravik.wemap.activity.BaseActivity;
import com.dorravik.wemap.callback.Callback;
import com.dorravik.wemap.http.Downloader;
import com.dorravik.wemapnew.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class VersionUpdate {

    /**
     * Holds "1" only after a reply reports a new build. app_url, release_log and is_force are
     * overwritten only then, and otherwise keep earlier values.
     */
    private String hasNewVersion = "0";
    private String app_url = "";
    private String release_log = "";
    private String is_force = "";

    private final String fileName = "mapapp.apk";
    BaseActivity mActivity;

    public VersionUpdate(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Stays null until showProgressDialog creates it.
     */
    public ProgressDialog mypDialog = null;

    public void onSuccess() {
        // Nothing is shown unless a new build was reported. The dialog text embeds release_log
        // through the version_hint resource.
        if ("1".equals(hasNewVersion)) {
            String hint = "";
            hint = mActivity.getString(R.string.version_hint, release_log);
            mActivity.showVersionDialog(R.string.verion_update_prompt,
                    hint, 3);
        }
    }

    public void showProgressDialog() {
        //生成一个进度对话框
        mypDialog = new ProgressDialog(mActivity);

        //设置进度条风格，风格为水平进度条
        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        //设置ProgressDialog 标题
        mypDialog.setTitle(R.string.warm_prompt);

        //设置ProgressDialog 提示信息
        mypDialog.setMessage("downing...");

        mypDialog.setProgress(0);

        mypDialog.setMax(100);//设置最大值
        mypDialog.show();
        mypDialog.setProgress(1);
    }

    /**
     * A Handler built with no argument binds to the looper of the thread that creates this object.
     * VersionUpdate must therefore be built on a looper thread, such as the main thread, for
     * worker messages to reach the UI.
     */
    Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int percentage = 0;
            percentage = msg.arg1;
            mypDialog.setProgress(percentage);
            // Only an exact 100 starts the install step.
            if (percentage == 100) {
                mypDialog.dismiss();
                String apkPath = AppUtils.getFilePath() + "/map/" + fileName;
                // A file that fails the check is deleted instead of installed.
                if (isSignedLikeInstalledApp(apkPath)) {
                    AppUtils.install(mActivity, apkPath);
                } else {
                    new File(apkPath).delete();
                }
            }
        }
    };

    /**
     * Returns true only when the archive parses, names the running app's package, and has a
     * signature set equal to the installed one. Comparing as sets ignores order, so {A,B} matches
     * {B,A}. Missing data or an unknown package gives false.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        try {
            PackageManager pm = mActivity.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            if (!mActivity.getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * synchronized only guards starting the thread. Each call starts a new download that writes to
     * the same file.
     */
    synchronized public void downloadApp() {
        new Thread() {
            public void run() {
                super.run();
                File dir = new File(AppUtils.getFilePath() + "/map/");
                // The folder is created first so Downloader has somewhere to write the file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File apkFile = new File(AppUtils.getFilePath() + "/map/" + fileName);
                Downloader dl = new Downloader(app_url, apkFile, new Downloader.ProgressListener(
                        2) {
                    @Override
                    public void onProgressChanged(int percentage) {
                        LogUtil.e("download", "progress:" + percentage + "%");
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = percentage;
                        // Progress goes through downloadHandler so the dialog is updated on that
                        // handler's looper thread rather than on this worker.
                        downloadHandler.sendMessage(msg);
                    }
                });
                try {
                    dl.download();
                } catch (Exception e) {
                    e.printStackTrace();
                    mypDialog.dismiss();
                    // A failure posts the network-error code 272, which shows the retry toast.
                    mHandler.sendEmptyMessage(272);
                }
            }
        }.start();
    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Codes: 4884 is success, 4885 is a failure reported by the server with its text in
            // obj, 272 is a network failure, and -1 shows obj as a toast.
            switch (msg.what) {
                case 4884://成功
                    onSuccess();
                    break;
                case 4885://失败
                    if (msg.obj != null)
                        mActivity.showToast(msg.obj.toString());
                    break;
                case 272://网络请求失败
                    mActivity.showToast("网络异常,请重试！");
                    break;
                case -1:
                    Toast.makeText(mActivity, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public void versionUpdate(final String loginId) {
        AjaxParams params = new AjaxParams();
        params.put("account_id", loginId);
        // app_build carries the running build code from AppUtils.
        params.put("app_build", AppUtils.getInstanceUtils(mActivity)
                .getAppVersionCode());
        Callback callback = new Callback("versionUpdate") {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                mHandler.sendEmptyMessage(272);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                LogUtil.v("versionUpdate", "json : " + t);
                // isSuccess, root and message are Callback fields, read after super.onSuccess(t)
                // has handled the reply.
                if (isSuccess) {// 接口执行成功
                    hasNewVersion = root.get("has_new").getAsString();
                    // The download fields are read only when has_new is "1".
                    if ("1".equals(hasNewVersion)) {
                        app_url = root.get("app_url").getAsString();
                        release_log = root.get("release_log").getAsString();
                        is_force = root.get("is_force").getAsString();
                    }
                    mHandler.sendEmptyMessage(4884);
                } else {// 接口执行失败
                    Message msg = new Message();
                    msg.what = 4885;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        };

        FinalHttp fh = new FinalHttp();
        // The request is a GET to the base URL plus the version path.
        fh.get(Server.URL + Server.VERSION_UPDATE_URL, params, callback);
    }
}
