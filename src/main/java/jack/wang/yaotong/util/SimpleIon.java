/*
 * Wraps an Ion request so callers receive only the useful payload. Each request gets its own
 * instance, which shows an optional indeterminate progress dialog and registers itself as the
 * response callback. In onCompleted it closes the dialog and turns failures into toasts. A
 * DataResult body is unwrapped to its result field before it reaches RequestCallback; other bodies
 * are passed through unchanged.
 */
package jack.wang.yaotong.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.data.model.DataResult;

/**
 * Ion的简单封装 提供简便的方法Ion请求<br>
 * {@link #createRequestFuture(Context, ResponseFuture)} <br>
 * 需要显示等待框，所以需要Context
 */
public class SimpleIon implements FutureCallback<Object> {
	ProgressDialog mProgress;
	RequestCallback<Object> mRequestCallback;
	Context mContext;

	/**
	 * The shorter overloads default to no callback and a visible loading dialog.
	 */
	public static void createRequestFuture(Context context, ResponseFuture responseFuture) {
		createRequestFuture(context, responseFuture, null);
	}

	public static void createRequestFuture(Context context,
			ResponseFuture responseFuture, RequestCallback requestCallback) {
		createRequestFuture(context, responseFuture, requestCallback, true);
	}

	public static void createRequestFuture(Context context,
			ResponseFuture responseFuture, RequestCallback requestCallback, boolean isShowLoading) {
		SimpleIon simpleIon = new SimpleIon(context, requestCallback);
		simpleIon.createRequestFuture(responseFuture, isShowLoading);
	}

	private SimpleIon() {

	}

	public SimpleIon(Context context, RequestCallback requestCallback) {
		this.mContext = context;
		mRequestCallback = requestCallback;
	}

	/**
	 * 显示等待框并为ResponseFuture添加回调
	 * 
	 * @param responseFuture
	 */
	public void createRequestFuture(
			ResponseFuture responseFuture, boolean isShowLoading) {
		// With a null context neither the dialog nor the callback is set up, so the result is
		// never delivered to RequestCallback.
		if (mContext != null) {
			if (mProgress == null) {
				mProgress = new ProgressDialog(mContext);
			}
			if (!mProgress.isShowing() && isShowLoading) {
				mProgress.setIndeterminate(true);
				mProgress.show();
			}
			// withResponse makes Ion pass a Response wrapper, which onCompleted needs in order to
			// read the HTTP status code.
			responseFuture.withResponse().setCallback(this);
		}
	}

	@Override
	public void onCompleted(Exception e, Object result) {
		if (mContext != null) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.cancel();
			}

			if (e != null) {
				Toast.makeText(mContext, "请检查网络连接..." + e.toString(), Toast.LENGTH_SHORT).show();
			} else if (result instanceof Response) {
				Response<Object> response = (Response<Object>) result;
				if (response == null) {
					Toast.makeText(mContext, "请检查网络连接...", Toast.LENGTH_SHORT).show();
				} else {
					// 返回401提示未登录
					if (response.getHeaders().code() == 401) {
						CommonDialog.showUnautorized(mContext);
					} else {
						Object data = response.getResult();
						if (data == null) {
							Toast.makeText(mContext,
									"出错啦...", Toast.LENGTH_SHORT).show();
						} else {
							// DataResult code 1 means success, and any other code shows its
							// message. A successful body whose result field is null ends silently,
							// so the callback only ever receives non-null payloads.
							if (data instanceof DataResult) {
								DataResult dr = (DataResult) data;
								// 返回错误
								if (dr.code != 1) {
									Toast.makeText(mContext, dr.message, Toast.LENGTH_SHORT).show();
									return;
								}
								// 返回值是null,不处理
								if (dr.result == null) {
									return;
								}

								// NOTE:返回result对象
								if (mRequestCallback != null) {
									mRequestCallback.onRequestComplete(dr.result);
								}
								return;
							}
							if (mRequestCallback != null) {
								mRequestCallback.onRequestComplete(data);
							}
						}
					}

				}
			} else {
				Toast.makeText(mContext, "出错啦...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static interface RequestCallback<T> {
		public void onRequestComplete(T result);
	}

}
