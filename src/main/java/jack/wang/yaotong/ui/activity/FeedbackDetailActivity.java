/*
 * Shows one feedback entry passed in the intent under "feedback". It fills the title, content, a
 * coloured status and the reply text from that object, then fetches the entry's detail from the
 * server by its suggesId. The fetched record supplies only the upload folder. The attachment name
 * still comes from the intent object, and the two are joined with the host to load the first
 * attachment into the image view. Nothing is shown or requested when the extra is absent.
 */
package jack.wang.yaotong.ui.activity;

import jack.wang.yaotong.data.api.APIs;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Feedback;
import jack.wang.yaotong.util.SimpleIon;

import java.util.List;

public class FeedbackDetailActivity extends BaseActivity {

    /**
     * Bound in init and read later by the async image callback, so it must be set before fillData
     * runs.
     */
    ImageView image;

    /**
     * The feedback passed by the caller; its suggesId keys the detail request and its
     * AttachmentsArray names the image.
     */
    Feedback item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
        init();
    }

    private void init() {
        item = (Feedback) getIntent().getSerializableExtra("feedback");
        if (item != null) {
            TextView title = (TextView) findViewById(R.id.title);
            TextView content = (TextView) findViewById(R.id.content);
            TextView status = (TextView) findViewById(R.id.status);
            TextView replyContent = (TextView) findViewById(R.id.replyContent);
            TextView replyDt = (TextView) findViewById(R.id.replyDt);
            image = (ImageView) findViewById(R.id.image);
            title.setText("标题：" + item.Title);
            content.setText("内容：" + item.Content);

            // Only states 0, 1 and 2 set a text and colour; any other value leaves the status view
            // as the layout defines it.
            switch (item.State) {
                case 0: {//未回复
                    status.setText("当前状态：未回复");
                    status.setTextColor(getResources().getColor(R.color.red));
                }
                break;
                case 1: {//已回复
                    status.setText("当前状态：已回复");
                    status.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                break;
                case 2: {//已读过
                    status.setText("当前状态：已读过");
                    status.setTextColor(getResources().getColor(R.color.textColorPrimary));
                }
                break;
            }
            // A null or empty reply shows the placeholder and clears the date line; otherwise the
            // manager and reply date are joined by two tab characters.
            if (TextUtils.isEmpty(item.reContent)) {
                replyContent.setText("暂无回复内容");
                replyDt.setText("");
            } else {
                replyContent.setText(item.reContent);
                replyDt.setText(item.reManager + "\t\t" + item.reDt);
            }

            fillData();
        }
    }

    void fillData(){
        Log.d("FeedbackDetailActivity", "url=" + String.format(APIs.apiFeedbackDetail, item.suggesId));
        // This first request to the detail URL only logs the raw response when it succeeds; its
        // result is not used for display.
        Ion.with(this).load(String.format(APIs.apiFeedbackDetail, item.suggesId)).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {
                    Log.d("FeedbackDetailActivity", "res=" + result);
                }
            }
        });
        // The second request to the same URL is parsed as DataResult<Feedback> by SimpleIon, which
        // hands the callback the result list.
        SimpleIon.createRequestFuture(this
                , Ion.with(this).load(String.format(APIs.apiFeedbackDetail, item.suggesId))
                        .as(new TypeToken<DataResult<Feedback>>() {
                        })
                , new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object obj) {
                        List<Feedback> feedbacks=(List<Feedback>) obj;
                        if(feedbacks!=null&&!feedbacks.isEmpty()){
                            Feedback feedback=feedbacks.get(0);
                            // only the first attachment is shown, and only if it is an image
                            if(feedback!=null&&item.AttachmentsArray!=null&&item.AttachmentsArray.length>0){
                                String photoName=item.AttachmentsArray[0];
                                // This is a substring match: a name with ".png" or ".jpg" anywhere
                                // in it passes, and any other name shows no image.
                                if(photoName.contains(".png")||photoName.contains(".jpg")){
                                    // Example: HOST + UploadFolder "upload/" + "a.jpg" gives HOST
                                    // + "upload/a.jpg"; no separator is inserted, so the folder
                                    // value must carry its own.
                                    String url= APIs.HOST +feedback.UploadFolder+item.AttachmentsArray[0];
                                    Glide.with(FeedbackDetailActivity.this).load(url).crossFade().into(image);
                                }

                            }
                        }
                    }
                });
    }
}
