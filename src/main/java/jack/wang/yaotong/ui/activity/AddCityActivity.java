/*
 * Shows a scrollable city list with a search box. Typing filters the list on a background task,
 * and tapping a city opens EnvironmentActivity with that city's name and closes this screen. Each
 * text change cancels any running search and starts a new SearchListTask, which collects matches
 * off the main thread and then, on the main thread, swaps filterList and inSearchMode and installs
 * a fresh adapter. inSearchMode decides whether a tapped position is looked up in filterList or
 * contactList, so the two must always change together. Every exit goes through finish(), which
 * plays the closing animation.
 */
package jack.wang.yaotong.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import jack.wang.yaotong.R;
import jack.wang.yaotong.util.citylist.widget.CityAdapter;
import jack.wang.yaotong.util.citylist.widget.CityData;
import jack.wang.yaotong.util.citylist.widget.CityItem;
import jack.wang.yaotong.util.citylist.widget.ContactItemInterface;
import jack.wang.yaotong.util.citylist.widget.ContactListViewImpl;

import java.util.ArrayList;
import java.util.List;

public class AddCityActivity extends Activity implements TextWatcher {

    private final static String TAG = "AddCityActivity";
    LinearLayout back_environment;
    /**
     * Results of the last finished search; the whole list is replaced, never edited in place.
     */
    List<ContactItemInterface> filterList;
    /**
     * Full list from CityData; background searches read it and taps index into it outside search
     * mode.
     */
    List<ContactItemInterface> contactList;


    private EditText searchBox;
    private ContactListViewImpl listview;
    /**
     * Lets the inner task build adapters without an outer-class reference expression.
     */
    private Context context_ = this;
    private String searchString;

    /**
     * Taken only around the swap in onPostExecute.
     */
    private Object searchLock = new Object();
    boolean inSearchMode = false;
    /**
     * Most recently started search, kept so the next keystroke can cancel it.
     */
    private SearchListTask curSearchTask = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.citylist);
        overridePendingTransition(R.anim.in, R.anim.out);

        back_environment = (LinearLayout) findViewById(R.id.back_environment);
        back_environment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // initialise the city list
        filterList = new ArrayList<ContactItemInterface>();

        contactList = CityData.getSampleContactList();


        CityAdapter adapter = new CityAdapter(this, R.layout.city_item, contactList);

        listview = (ContactListViewImpl) findViewById(R.id.listview);
        // Set Fast Scroll to true if you want to jump to certain
        // section of the city list
        listview.setFastScrollEnabled(true);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                List<ContactItemInterface> listUsed;
                // position refers to whichever adapter was last installed, so the list behind that
                // adapter must be used here.
                if (inSearchMode)
                    listUsed = filterList;
                else
                    listUsed = contactList;

                String city = listUsed.get(position).getDisplayInfo();
                Intent intent = new Intent();
                intent.setClass(AddCityActivity.this, EnvironmentActivity.class);
                intent.putExtra("city", city.trim());
                intent.putExtra("activity", "AddCityActivity");
                startActivity(intent);
                // Closing here removes this screen from the back stack, so pressing back in
                // EnvironmentActivity does not return to the list.
                finish();

            }
        });

        searchBox = (EditText) findViewById(R.id.input_search_query);
        searchBox.addTextChangedListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Overridden so back-key, header and item-tap exits all play the in1/out1 animation.
        overridePendingTransition(R.anim.in1, R.anim.out1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(R.anim.in1, R.anim.out1);

    }

    @Override
    public void afterTextChanged(Editable s) {


        // Upper-cased once so it can be compared with upper-cased full names; "bei" becomes "BEI"
        // and matches a full name "Beijing".
        searchString = searchBox.getText().toString().trim().toUpperCase();

        if (curSearchTask != null
                && curSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
            try {
                // A cancelled AsyncTask skips onPostExecute, so a stale search cannot overwrite
                // newer results even if its loop runs to the end.
                curSearchTask.cancel(true);
            } catch (Exception e) {
                Log.i(TAG, "Fail to cancel running search task");
            }

        }
        // An empty query still runs a task; it finds nothing and restores the full list.
        curSearchTask = new SearchListTask();
        curSearchTask.execute(searchString);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private class SearchListTask extends AsyncTask<String, Void, String> {
        // 在后台线程里只填自己的列表，显示中的列表在主线程里换掉
        private final List<ContactItemInterface> found = new ArrayList<ContactItemInterface>();
        /**
         * Whether the query was non-empty; written in the background and read in onPostExecute.
         */
        private boolean searching;

        @Override
        protected String doInBackground(String... params) {
            String search = params[0];
            searching = (search.length() > 0);

            if (searching) {
                // get the search list of Contact

                for (ContactItemInterface item : contactList) {
                    // include the city if its pinyin name or its nick name
                    // contains the search key

                    CityItem contact = (CityItem) item;

                    // Substring match anywhere in the name, so "JING" matches "BEIJING" as well as
                    // a prefix does.
                    boolean isPinyinFound = (contact.getFullName().toUpperCase()
                            .indexOf(search) > -1);
                    // The nickname is not upper-cased, so this comparison is case-sensitive
                    // against the upper-cased query.
                    boolean isNickNameFound = (contact.getNickName().indexOf(
                            search) > -1);

                    if (isPinyinFound || isNickNameFound) {
                        found.add(item);
                    }
                }
            }

            // The result is unused; the matches travel through the found and searching fields
            // instead.
            return null;
        }

        protected void onPostExecute(String result) {

            synchronized (searchLock) {
                filterList = found;
                inSearchMode = searching;
                if (inSearchMode) {

                    // A new adapter over filterList, with both adapter and list view told they are
                    // in search mode.
                    CityAdapter adapter = new CityAdapter(context_,
                            R.layout.city_item, filterList);
                    adapter.setInSearchMode(true);
                    listview.setInSearchMode(true);

                    listview.setAdapter(adapter);

                } else {


                    // Empty query: back to the full contactList with search mode off.
                    CityAdapter adapter = new CityAdapter(context_,
                            R.layout.city_item, contactList);
                    adapter.setInSearchMode(false);
                    listview.setInSearchMode(false);

                    listview.setAdapter(adapter);
                }

            }

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Sent through finish() so the back key also gets the closing animation; returning
                // true consumes the event.
                finish();
                return true;
        }
        return false;
    }


}
