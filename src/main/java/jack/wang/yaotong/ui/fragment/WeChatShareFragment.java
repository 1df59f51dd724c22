/*
 * Shows a three-row list of icon-and-text actions and routes each tap by row position: row 0
 * shares a registration link carrying the logged-in user's id, row 1 opens the points screen and
 * row 2 opens the mall web view. onActivityCreated builds the rows and the inner adapter renders
 * them. onListItemClick relies on that fixed order, so reordering the list changes which action
 * each row runs.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.AccountData;
import jack.wang.yaotong.data.model.ShareInfo;
import jack.wang.yaotong.ui.activity.MicMallWebViewActivity;
import jack.wang.yaotong.ui.activity.UserPointsActivity;

import java.util.ArrayList;
import java.util.List;

public class WeChatShareFragment extends ListFragment {

	/**
	 * Row model holding the label and the drawable resource drawn to the left of it.
	 */
	class WeIcon {
		public String text;
		public int iconResId;

		public WeIcon(String text, int iconResId) {
			this.text = text;
			this.iconResId = iconResId;
		}
	}

	class YaoTongSunAdapter extends ArrayAdapter<WeIcon> {

		public YaoTongSunAdapter(Context context, List<WeIcon> data) {
			super(context, R.layout.item_yaotong_sun, data);
		}

		/**
		 * Reuses convertView when the list recycles a row and inflates the item layout only when
		 * it is null. Each call rebinds both the label and the left drawable, so a recycled row
		 * never keeps a previous item's icon.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_yaotong_sun, parent, false);
			}
			WeIcon item = getItem(position);
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			textView.setText(item.text);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(item.iconResId), null, null,
					null);
			return convertView;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<WeIcon> weIcons = new ArrayList<WeIcon>();
		weIcons.add(new WeIcon("分享APP获得红包", R.drawable.wx_06));
		weIcons.add(new WeIcon("红包查询", R.drawable.wx_03));
		weIcons.add(new WeIcon("红包兑换产品", R.drawable.wx_02));
		setListAdapter(new YaoTongSunAdapter(getActivity(), weIcons));
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView() is null before the view is created or after it is destroyed, so the toggle is
		// skipped then. Here menu visibility hides or shows the whole root view, not only menu
		// items.
		if (this.getView() != null) {
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (position == 0) {
			// Sharing needs an account because the link embeds the stored UserId as the r
			// parameter. Without a login the tap only shows a toast.
			if (!AccountData.isLogin(getActivity())) {
				Toast.makeText(getActivity(), "当前未登录...", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.description = "注册有礼，赢取红包啦";
			shareInfo.shareTitle = "耀通App注册";
			shareInfo.shareImage = "";
			MicMallWebViewActivity.getShortUrl(
					getActivity(),
					APIs.HOST + "mall/Account/Register?r="
							+ AccountData.loadAccount(getActivity()).UserId,
					shareInfo);
		} else if (position == 1) {
			// 查询红包详情
			Intent intent = new Intent(getActivity(), UserPointsActivity.class);
			startActivity(intent);
		} else if (position == 2) {
			// 跳转商城兑换产品
			startActivity(new Intent(getActivity(),
					MicMallWebViewActivity.class));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
