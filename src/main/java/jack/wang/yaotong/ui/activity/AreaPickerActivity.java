/*
 * Lets the user pick a province and city from a dialog and saves the pick as the address of the
 * User passed in the intent. The picker opens on creation, and cancelling it just finishes the
 * activity with no result set. A pick rewrites Addr, posts every user field to the update API, and
 * on completion shows a toast, stores the city in the "city" cache, returns RESULT_OK and closes.
 */
package jack.wang.yaotong.ui.activity;

import jack.wang.yaotong.data.api.APIs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.chenenyu.areapicker.AreaPicker;
import com.chenenyu.areapicker.PickLevel;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.controller.DataCache;
import jack.wang.yaotong.data.model.User;
import jack.wang.yaotong.util.SimpleIon;

public class AreaPickerActivity extends BaseActivity implements AreaPicker.OnAreaPickListener {
    private AreaPicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_fragment);

        showAreaPicker();
    }

    private void showAreaPicker() {
        // Any earlier "dialog" fragment is removed first so only one picker is shown; adding to
        // the back stack lets back pop the dialog.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        picker = new AreaPicker();
        // Province and city level, so area holds two entries: province at index 0 and city at
        // index 1.
        picker.setLevel(PickLevel.PROVINCE_CITY);
        picker.show(ft, "dialog");
        picker.setOnCancelListener(new AreaPicker.OnCancelListener() {
            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    @Override
    public void onAreaPick(String[] area) {
        // Requires a Serializable "user" extra.
        User user = (User) getIntent().getSerializableExtra("user");
        // Joined with no separator, e.g. {"ProvinceA","CityB"} gives "ProvinceACityB"; only the
        // city part is passed on for caching.
        user.Addr = area[0] + area[1];

        update(user, area[1]);


    }

    private void update(final User user, final String city) {

        // Every field of the user is sent, not just Addr, so the request carries the whole record
        // with the new address.
        SimpleIon.createRequestFuture(this,
                Ion.with(this).load(APIs.apiUpdateUserInfo)
                        .setBodyParameter("InfoId", user.InfoId)
                        .setBodyParameter("UserId", user.UserId)
                        .setBodyParameter("Addr", user.Addr)
                        .setBodyParameter("Zip", user.Zip)
                        .setBodyParameter("Tel", user.Tel)
                        .setBodyParameter("Mob", user.Mob)
                        .setBodyParameter("TrueName", user.TrueName)
                        .setBodyParameter("Mark", user.Mark)
                        .setBodyParameter("Photo", user.Photo)
                        .setBodyParameter("Addr2", user.Addr2)
                        .setBodyParameter("QQ", user.QQ)
                        .setBodyParameter("Email", user.Email)
                        .setBodyParameter("Reference", user.Reference)
                        .asString(), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                Toast.makeText(AreaPickerActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                Log.d("EditInfoACtivity", (String) object);
                cacheCity(city);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void cacheCity(String city) {
        DataCache<String> dataCache = new DataCache<>(this, "city");
        // A return of 1 from isExist takes the update path; any other value adds the city as a new
        // entry.
        if (dataCache.isExist(city) == 1) {
            dataCache.update(city);
        } else {
            dataCache.add(city);
        }
    }


}
