/*
 * Shows one notice passed in the serializable "notice" extra, filling four TextViews with its
 * title, author, time and content. A null author or time shows as an empty value after its label.
 * Without the extra the views keep whatever text the layout gives them.
 */
package jack.wang.yaotong.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.Notice;

/**
 * 公告详情：标题、发布人、时间、内容
 */
public class NoticeContentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_content);
        getSupportActionBar().setTitle("公告详情");
        Notice notice = (Notice) getIntent().getSerializableExtra("notice");
        if (notice != null) {
            ((TextView) findViewById(R.id.title)).setText(notice.TITLE);
            ((TextView) findViewById(R.id.author)).setText("发布人：" + (notice.AUTHOR == null ? "" : notice.AUTHOR));
            ((TextView) findViewById(R.id.time)).setText("时间：" + (notice.MODTIME == null ? "" : notice.MODTIME));
            ((TextView) findViewById(R.id.content)).setText(notice.CONTENT);
        }
    }
}
