/*
 * Loads help entries from the server and shows their TITLE values in a plain one-line list, in the
 * order the server returns them.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Help;
import jack.wang.yaotong.util.SimpleIon;

import java.util.ArrayList;
import java.util.List;

public class HelpChapterActivity extends BaseActivity {

    ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_chapter);
        initData();
    }

    private void initData(){
        mListView=(ListView)findViewById(R.id.list);
        // The help URL template is filled with 10 and 0; SimpleIon parses the body as
        // DataResult<Help> and passes the callback the result list.
        SimpleIon.createRequestFuture(this,Ion.with(this).load(String.format(APIs.apiGetHelp, 10, 0)).as(new TypeToken<DataResult<Help>>() {
                }),
                new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        // The cast relies on SimpleIon handing over a List<Help>; each title
                        // becomes one row, so a row's position equals its index in helps.
                        List<Help> helps=(List<Help>)object;
                        List<String> data=new ArrayList<String>();
                        for(int i=0;i<helps.size();i++){
                            data.add(helps.get(i).TITLE);
                        }
                        ArrayAdapter<String> adapter=new ArrayAdapter<String>(HelpChapterActivity.this,android.R.layout.simple_list_item_1,data);
                        // The adapter is built only after the data arrives, so the list stays
                        // empty until the request completes.
                        mListView.setAdapter(adapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            }
                        });
                    }
                });
    }
}
