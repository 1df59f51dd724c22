/*
 * Opens the mall's search results for a typed keyword. The button's click runs search, which trims
 * the input, and shows a toast and stops if nothing is left. Otherwise it puts the encoded keyword
 * into the search URL format and opens that URL in MicMallWebViewActivity.
 */
package jack.wang.yaotong.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;

/**
 * 商城搜索：输入关键字，打开商城的搜索结果页
 */
public class SearchActivity extends BaseActivity {

    EditText mKeywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getSupportActionBar().setTitle("搜索");
        mKeywordEdit = (EditText) findViewById(R.id.keyword);
        Button search = (Button) findViewById(R.id.searchButton);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // Trims so that input made only of spaces counts as empty and is rejected by the check
        // below.
        String keyword = mKeywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, MicMallWebViewActivity.class);
        // Uri.encode escapes characters that would break the query string; for example "solar
        // panel" becomes "solar%20panel" before it is substituted into APIs.apiSearch.
        intent.putExtra("url", String.format(APIs.apiSearch, Uri.encode(keyword)));
        startActivity(intent);
    }
}
