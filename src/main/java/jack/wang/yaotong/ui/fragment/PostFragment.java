/*
 * Lets the user write a post with a title, a body and an optional photo, and sends it to
 * APIs.apiPost as a multipart form. initView wires three clicks: publish checks both fields, the
 * add-image icon asks PhotoSelectedInFragmentHelper to pick or capture a photo, and the X clears
 * it. onActivityResult sets the chosen file path in mPhotoPath, which publish and the add-image
 * click read; a non-empty path means a photo is attached. After the server replies, the hosting
 * activity gets RESULT_OK and finishes.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.SendResult;
import jack.wang.yaotong.util.PhotoSelectedInFragmentHelper;
import jack.wang.yaotong.util.SimpleIon;

import java.io.File;
import java.util.List;

public class PostFragment extends BaseFragment {

    EditText mTitleEdit;
    EditText mContentEdit;
    Button mPublish;
    ImageView mImageView; //点击图标  加图片
    ImageView mDeleteImage;// 点击帖子图片上方的  X  删除图片
    PhotoSelectedInFragmentHelper mPhotoSelectedHelper;
    /**
     * Path of the attached photo, or null or empty when none is attached; the delete click sets it
     * back to null.
     */
    String mPhotoPath;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        mPhotoSelectedHelper = new PhotoSelectedInFragmentHelper(this);

    }

    private void initView() {
        mTitleEdit = (EditText) getView().findViewById(R.id.titleEdit);
        mContentEdit = (EditText) getView().findViewById(R.id.contentEdit);
        mImageView = (ImageView) getView().findViewById(R.id.addImage);
        mDeleteImage = (ImageView) getView().findViewById(R.id.delete);

        mPublish = (Button) getView().findViewById(R.id.publish);
        mPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = mTitleEdit.getText().toString();
                String content = mContentEdit.getText().toString();
                // Both fields must be non-empty; whitespace-only text passes because
                // TextUtils.isEmpty checks only for null or zero length.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(title)) {
                    Toast.makeText(getActivity(), "标题或者内容不能为空...", Toast.LENGTH_SHORT).show();
                    return;
                }
                publish(title, content);
            }
        });

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a photo is attached the icon ignores taps, so the X must be used before
                // choosing another photo.
                if (TextUtils.isEmpty(mPhotoPath)) {
                    mPhotoSelectedHelper.imageSelection();
                }
            }
        });

        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoPath = null;
                mImageView.setImageResource(R.drawable.ic_plus_camera);
                mDeleteImage.setVisibility(View.GONE);
            }
        });

    }

    private void publish(String title, String content) {
        // Title and Content are always sent; the image part is added only when mPhotoPath is
        // non-empty.
        Builders.Any.M builder = Ion.with(this).load(APIs.apiPost)
                .setMultipartContentType("multipart/form-data");

        builder.setMultipartParameter("Title", title);

        builder.setMultipartParameter("Content", content);
        if (!TextUtils.isEmpty(mPhotoPath))
            builder.setMultipartFile("image", "multipart/form-data", new File(mPhotoPath));

        // The reply is parsed as DataResult<SendResult>. The callback casts what SimpleIon passes
        // it to List<SendResult> and toasts the first errmsg if there is one. It then reports
        // RESULT_OK and finishes the activity whenever it runs.
        SimpleIon.createRequestFuture(getActivity(), builder.as(new TypeToken<DataResult<SendResult>>() {
        }), new SimpleIon.RequestCallback() {
            @Override
            public void onRequestComplete(Object object) {
                List<SendResult> sendResults = (List<SendResult>) object;
                if (!sendResults.isEmpty()) {
                    final SendResult sendResult = sendResults.get(0);
                    Toast.makeText(getActivity(), sendResult.errmsg + "...", Toast.LENGTH_SHORT).show();
                }
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves mPhotoPath and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 2000: photo captured with the camera
            if (requestCode == PhotoSelectedInFragmentHelper.REQUEST_CAPTURE) {
                // The capture path is stored before the bitmap loads, so publish attaches it even
                // if the preview load fails.
                mPhotoPath = mPhotoSelectedHelper.getCapturePath();
                if (!TextUtils.isEmpty(mPhotoPath)) {
                    Ion.with(this)
                            .load(mPhotoPath)
                            .asBitmap()
                            .setCallback(new FutureCallback<Bitmap>() {
                                @Override
                                public void onCompleted(Exception e, Bitmap result) {
                                    // The X appears only once the preview bitmap is set.
                                    if (e == null) {
                                        mImageView.setImageBitmap(result);
                                        mDeleteImage.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                }
            // 3000: photo picked from the gallery
            } else if (requestCode == PhotoSelectedInFragmentHelper.REQUEST_PICK) {
                // A null Intent changes nothing; otherwise the helper turns the returned Uri into
                // a file path.
                if (data != null) {
                    mPhotoPath = mPhotoSelectedHelper.getPickPath(getActivity(), data.getData());
                    if (!TextUtils.isEmpty(mPhotoPath))
                        Ion.with(this)
                                .load(mPhotoPath)
                                .asBitmap()
                                .setCallback(new FutureCallback<Bitmap>() {
                                    @Override
                                    public void onCompleted(Exception e, Bitmap result) {
                                        if (e == null) {
                                            mImageView.setImageBitmap(result);
                                            mDeleteImage.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                }
            }
        }
    }
}
