// Plain stand-in for the outside library com.chenenyu.areapicker (province/city picker), written from this app's calls.
package com.chenenyu.areapicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 省市选择对话框：先列出省份，选中后列出该省的城市；选中城市后把 {省, 市} 交给宿主 Activity
 * （它实现 OnAreaPickListener）。取消时通知 OnCancelListener。
 */
public class AreaPicker extends DialogFragment {

    public interface OnAreaPickListener {
        /** area[0] 是省，area[1] 是市 */
        void onAreaPick(String[] area);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    /** 内置的省市表：每行第一个是省，后面是它的城市 */
    private static final String[][] AREAS = {
            {"广东省", "广州市", "深圳市", "珠海市", "佛山市", "东莞市"},
            {"江苏省", "南京市", "苏州市", "无锡市", "常州市", "南通市"},
            {"浙江省", "杭州市", "宁波市", "温州市", "绍兴市", "嘉兴市"},
            {"山东省", "济南市", "青岛市", "烟台市", "潍坊市", "临沂市"},
            {"河南省", "郑州市", "洛阳市", "开封市", "南阳市", "新乡市"},
            {"湖北省", "武汉市", "宜昌市", "襄阳市", "荆州市", "十堰市"},
            {"四川省", "成都市", "绵阳市", "宜宾市", "德阳市", "南充市"},
            {"福建省", "福州市", "厦门市", "泉州市", "漳州市", "莆田市"},
    };

    private PickLevel mLevel = PickLevel.PROVINCE_CITY;
    private OnAreaPickListener mOnAreaPickListener;
    private OnCancelListener mOnCancelListener;
    /** 已选省份在 AREAS 中的行号，-1 表示还在选省 */
    private int mProvinceIndex = -1;
    private ListView mListView;

    public void setLevel(PickLevel level) {
        mLevel = level;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAreaPickListener) {
            mOnAreaPickListener = (OnAreaPickListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemPicked(position);
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择省份")
                .setView(mListView)
                .create();
        showProvinces();
        return dialog;
    }

    private void showProvinces() {
        mProvinceIndex = -1;
        String[] provinces = new String[AREAS.length];
        for (int i = 0; i < AREAS.length; i++) {
            provinces[i] = AREAS[i][0];
        }
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, provinces));
    }

    private void showCities(int provinceIndex) {
        mProvinceIndex = provinceIndex;
        String[] row = AREAS[provinceIndex];
        String[] cities = new String[row.length - 1];
        System.arraycopy(row, 1, cities, 0, cities.length);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, cities));
        if (getDialog() != null) {
            getDialog().setTitle("选择城市（" + row[0] + "）");
        }
    }

    private void onItemPicked(int position) {
        if (mProvinceIndex < 0) {
            showCities(position);
            return;
        }
        String[] area = {AREAS[mProvinceIndex][0], AREAS[mProvinceIndex][position + 1]};
        dismiss();
        if (mOnAreaPickListener != null) {
            mOnAreaPickListener.onAreaPick(area);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel();
        }
    }
}
