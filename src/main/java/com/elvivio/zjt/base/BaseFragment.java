/*
 * Base for fragments hosted by BaseActivity. The fragment inflates the layout id from setLayoutId,
 * passes the new view to findViewById for binding, and runs initData once the host activity is
 * created. It can optionally register with EventBus and shows toasts on the host's UI thread.
 */
package com.elvivio.zjt.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elvivio.zjt.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
	private boolean isFirst = true;
	private BaseActivity activity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host is not a BaseActivity; showToast depends
		// on this reference.
		activity = (BaseActivity) context;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The isRegistered check prevents registering the same instance twice.
		if (isSupportEventBus() && !EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		View view = LayoutInflater.from(activity).inflate(setLayoutId(), container, false);
		findViewById(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so views bound in findViewById are ready for initData.
		initData();
	}
	public abstract void findViewById(View view);
	protected abstract void initData();
	public abstract int setLayoutId();
	public boolean isSupportEventBus() {
		return false;
	}
	public void showToast(final String msg) {

		try {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					ToastUtils.showNormalToast(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback prepares a looper on the calling thread so the toast can be built
			// there. Looper.loop then keeps that thread running its message loop.
			Looper.prepare();//创建looper，才可以使用toast
			ToastUtils.showNormalToast(msg);
			Looper.loop();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the onCreate check, so isSupportEventBus must stay constant for the fragment's
		// lifetime.
		if (isSupportEventBus()) {
			EventBus.getDefault().unregister(this);
		}

	}
}
