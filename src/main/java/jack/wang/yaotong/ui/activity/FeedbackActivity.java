package jack.wang.yaotong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.api.APIs;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Message;
import jack.wang.yaotong.ui.fragment.ListFeedbackFragment;
import jack.wang.yaotong.ui.fragment.RepairRecorderFragment;
import jack.wang.yaotong.util.SimpleIon;
import jack.wang.yaotong.util.Utils;

import java.io.File;

/**
 * 客服中心 / 系统反馈：提交标题、内容和可选的语音留言，下方为我的反馈列表
 */
public class FeedbackActivity extends BaseActivity {

    private static final int REQUEST_RECORD = 100;

    EditText mTitleEdit;
    EditText mContentEdit;
    TextView mVoiceText;
    // 录音界面点"提交"返回后才带上语音文件
    boolean mHasVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getSupportActionBar().setTitle("意见反馈");

        mTitleEdit = (EditText) findViewById(R.id.titleEdit);
        mContentEdit = (EditText) findViewById(R.id.contentEdit);
        mVoiceText = (TextView) findViewById(R.id.voiceText);

        Button voice = (Button) findViewById(R.id.voice);
        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeedbackActivity.this, FragmentSharedActvity.class);
                intent.putExtra("title", "语音留言");
                intent.putExtra("fragment_name", RepairRecorderFragment.class.getName());
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });

        Button send = (Button) findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mTitleEdit.getText().toString();
                String content = mContentEdit.getText().toString();
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                    Toast.makeText(FeedbackActivity.this, "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                send(title, content);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new ListFeedbackFragment()).commit();
        }
    }

    /**
     * 以multipart提交Title、Content，有语音留言时附带文件"file"
     */
    private void send(String title, String content) {
        Builders.Any.M builder = Ion.with(this).load(APIs.apiSuggest)
                .setMultipartContentType("multipart/form-data");
        builder.setMultipartParameter("Title", title);
        builder.setMultipartParameter("Content", content);
        final File voiceFile = new File(Utils.getAudioFileName(this));
        if (mHasVoice && voiceFile.exists()) {
            builder.setMultipartFile("file", "audio/wav", voiceFile);
        }
        SimpleIon.createRequestFuture(this, builder.as(new TypeToken<DataResult<Message>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                Toast.makeText(FeedbackActivity.this, "反馈提交成功", Toast.LENGTH_SHORT).show();
                mTitleEdit.setText("");
                mContentEdit.setText("");
                RepairRecorderFragment.deleteAudioFile(voiceFile.getAbsolutePath());
                setVoice(false);
                //重新载入我的反馈列表
                ((ListFeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
            }
        });
    }

    private void setVoice(boolean hasVoice) {
        mHasVoice = hasVoice;
        mVoiceText.setText(hasVoice ? "已添加语音留言" : "无语音留言");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECORD) {
            // 取消录音时文件已被删除
            setVoice(resultCode == Activity.RESULT_OK && new File(Utils.getAudioFileName(this)).exists());
        }
    }
}
