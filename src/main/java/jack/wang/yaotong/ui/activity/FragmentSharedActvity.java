/*
 * Hosts any fragment named by class in the "fragment_name" extra, titles the action bar with the
 * "title" extra, and passes every intent extra, those two included, as the fragment's arguments.
 */
package jack.wang.yaotong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import jack.wang.yaotong.R;

public class FragmentSharedActvity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_fragment);
        Intent intent=getIntent();
        String title=intent.getStringExtra("title");
        String fragment_name=intent.getStringExtra("fragment_name");
        Bundle bundle=intent.getExtras();
        getSupportActionBar().setTitle(title);
        // This replaces on every create, so after recreation a restored fragment is swapped for a
        // new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.content,Fragment.instantiate(this,fragment_name,bundle)).commit();
    }
}
