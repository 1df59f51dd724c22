/*
 * Hosts a camera barcode scanner and routes each decoded result. The camera starts in onResume,
 * after this fragment is registered as the result handler, and stops in onPause, so it is held
 * only while the fragment is resumed. A network URL opens a web-view fragment through
 * FragmentSharedActvity, any other text is shown in a dialog, and an empty result only shows a
 * toast.
 */
package jack.wang.yaotong.ui.activity.qrcode;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.google.zxing.Result;

import jack.wang.yaotong.ui.activity.FragmentSharedActvity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class SimpleScannerFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The scanner view is the entire layout; it is created here, before onResume calls into
        // it.
        mScannerView = new ZXingScannerView(getActivity());
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(SimpleScannerFragment.this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {

        if (!TextUtils.isEmpty(rawResult.getText())) {
            String resultString = rawResult.getText();
            if (URLUtil.isNetworkUrl(resultString)) {

                Intent intent = new Intent(getActivity(), FragmentSharedActvity.class);
                intent.putExtra("title", "二维码详情");
                intent.putExtra("fragment_name", "jack.wang.yaotong.ui.fragment.CommonWebViewFragment");
                Bundle bundle = new Bundle();
                bundle.putString("url", resultString);
                intent.putExtras(bundle);
                startActivity(intent);
                // The scanning activity is finished, so going back from the web view does not
                // return to the scanner.
                getActivity().finish();
            }

            else {

                new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(resultString)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).show();
            }
        }

        else {

            // Nothing is started or finished here, so the user stays on the scanner screen.
            Toast.makeText(getActivity(), "未获取到数据", Toast.LENGTH_LONG).show();
        }
    }
}
