/*
 * Lets the user write a comment on a Post and sends it as a multipart request to APIs.apiPost.
 * newInstance packs the Post into the arguments. When a Post is present, onActivityCreated hides
 * the title and image inputs and puts the poster's name into the content hint. The publish button
 * rejects empty text and otherwise calls comment. comment posts the content with the post's bbsId
 * as replyToId, then shows the first result's errmsg and finishes the activity with RESULT_OK.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Post;
import jack.wang.yaotong.data.model.SendResult;
import jack.wang.yaotong.util.SimpleIon;

import java.util.List;

public class ReplyPostFragment extends BaseFragment {

    EditText mTitleEdit;
    EditText mContentEdit;
    Button mPublish;
    View mImageLayout;
    /**
     * Null unless the arguments carry a Post; comment reads post.bbsId, so publishing depends on
     * the fragment having been built by newInstance.
     */
    Post post;

    /**
     * The Post is stored under the key "post", which onActivityCreated reads back; putSerializable
     * requires Post to be Serializable.
     */
    public static ReplyPostFragment newInstance(Post post){
        ReplyPostFragment fragment = new ReplyPostFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("post", post);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because setupComment changes the views it looks up.
        initView();
        if (getArguments() != null){
            post = (Post) getArguments().getSerializable("post");
            if (post != null){
                setupComment(post);
            }
        }
    }

    private void setupComment(Post post){
        mTitleEdit.setVisibility(View.GONE);
        mImageLayout.setVisibility(View.GONE);
        mContentEdit.setHint("请输入要给" + post.TrueName + "评论的内容");
    }

    private void initView(){
        mTitleEdit = (EditText) getView().findViewById(R.id.titleEdit);
        mContentEdit = (EditText) getView().findViewById(R.id.contentEdit);
        mImageLayout = getView().findViewById(R.id.imageLayout);

        mPublish = (Button) getView().findViewById(R.id.publish);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContentEdit.getText().toString();
                // Only zero-length text is rejected; text made only of spaces is still sent.
                if (TextUtils.isEmpty(content)) { // 评论不能为空
                    Toast.makeText(getActivity(), "内容不能为空...", Toast.LENGTH_SHORT).show();
                }else{
                    comment(content);
                }
            }
        });
    }

    private void comment(String content) {
        Builders.Any.M builder = Ion.with(this) // Post方式
                .load(APIs.apiPost)
                .setMultipartParameter("Content", content) // 内容
                .setMultipartParameter("replyToId", post.bbsId) // 挂贴ID
                .setMultipartContentType("multipart/form-data");

        Log.d("ReplyPostFragment","replyToId=" + post.replyToId);
        SimpleIon.createRequestFuture(getActivity(), builder
                .as(new TypeToken<DataResult<SendResult>>(){}),
                new SimpleIon.RequestCallback() {
                    @Override
                    public void onRequestComplete(Object object) {
                        // The callback's object is taken as the list of SendResult values; an
                        // empty list skips the toast but still finishes the activity.
                        List<SendResult> sendResults = (List<SendResult>) object;
                        if (!sendResults.isEmpty()) {
                            SendResult sendResult = sendResults.get(0);
                            Toast.makeText(getActivity(), sendResult.errmsg + "...", Toast.LENGTH_SHORT).show();
                        }
                        // RESULT_OK is set whenever the request completes, whatever errmsg said.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });
    }
}
