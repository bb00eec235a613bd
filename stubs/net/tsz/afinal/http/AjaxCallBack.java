// Stand-in for afinal's AjaxCallBack: the hooks FinalHttp calls on the main thread; all no-ops here.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
