/*
 * Shows the current user's feedback entries as a paged list, fetched as JSON through Ion and drawn
 * into rows by a view-holder adapter. The base CommonListFragment calls createResponseFuture for
 * each Action. The refreshDone and loadMoreDone overrides keep pageIndex in step with what has
 * been loaded. Tapping a row passes that Feedback to FeedbackDetailActivity under the "feedback"
 * key.
 */
package jack.wang.yaotong.ui.fragment;

import jack.wang.yaotong.data.api.APIs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import jack.wang.yaotong.R;
import jack.wang.yaotong.data.model.DataResult;
import jack.wang.yaotong.data.model.Feedback;
import jack.wang.yaotong.ui.activity.FeedbackDetailActivity;

import java.util.List;

/**
 * This is user's feedbacks in suggestionList style
 */

public class ListFeedbackFragment extends CommonListFragment<Feedback> {
    /**
     * Value used as the last format argument of the next LoadMore request. It starts at 1 because
     * Init and Refresh fetch with 0, so the first LoadMore after them asks for 1.
     */
    private int pageIndex = 1;

    @Override
    protected ArrayAdapter<Feedback> createAdapter(List<Feedback> dataList) {
        return new ListFeedbackAdapter(getActivity(), dataList);
    }

    /**
     * Init and Refresh both format apiFeedbackList with 10 and 0, and only Init adds verbose
     * logging under the tag ListFeedbackFragment. LoadMore passes pageIndex in place of the 0. The
     * anonymous TypeToken lets Gson decode the generic DataResult<Feedback>. An action matching no
     * case returns null.
     */
    @Override
    protected ResponseFuture<DataResult<Feedback>> createResponseFuture(Action action) {
        ResponseFuture<DataResult<Feedback>> future = null;
        switch (action) {
            case Init:
                future = Ion.with(this)
                        .load(String.format(APIs.apiFeedbackList, 10, 0))
                        .setLogging("ListFeedbackFragment", Log.VERBOSE)
                        .as(new TypeToken<DataResult<Feedback>>() {
                        });
                break;
            case Refresh:
                future = Ion.with(this)
                        .load(String.format(APIs.apiFeedbackList, 10, 0))
                        .as(new TypeToken<DataResult<Feedback>>() {
                        });
                break;
            case LoadMore:
                future = Ion.with(this)
                        .load(String.format(APIs.apiFeedbackList, 10, pageIndex))
                        .as(new TypeToken<DataResult<Feedback>>() {
                        });
                break;
        }
        return future;
    }

    @Override
    public boolean isEnableLoadMore() {
        return true;
    }

    /**
     * pageIndex advances only after the base class has handled the appended page. With pages 0 and
     * 1 loaded it goes from 1 to 2, so the next LoadMore asks for 2.
     */
    @Override
    void loadMoreDone(List<Feedback> dataList) {
        super.loadMoreDone(dataList);
        pageIndex++;
    }

    /**
     * A refresh reloads with 0, so paging must start again from 1.
     */
    @Override
    void refreshDone(List<Feedback> dataList) {
        super.refreshDone(dataList);
        pageIndex = 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads mDataList by the clicked row position, so that list must stay in the same order as
        // the rows shown.
        Feedback item = mDataList.get(position);
        Intent intent = new Intent(getActivity(), FeedbackDetailActivity.class);
        intent.putExtra("feedback", item);
        startActivity(intent);
    }

    /**
     * Caches the five text views of one item_feedback row, so each inflated row is searched by id
     * only once rather than on every bind.
     */
    class ListFeedbackHolder {
        public TextView title;
        public TextView content;
        public TextView status;
        public TextView replyContent;
        public TextView replyDt;

        public ListFeedbackHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            content = (TextView) convertView.findViewById(R.id.content);
            status = (TextView) convertView.findViewById(R.id.status);
            replyContent = (TextView) convertView.findViewById(R.id.replyContent);
            replyDt = (TextView) convertView.findViewById(R.id.replyDt);
        }
    }

    class ListFeedbackAdapter extends ArrayAdapter<Feedback> {
        public ListFeedbackAdapter(Context context, List<Feedback> data) {
            // A resource id of 0 is enough because getView inflates item_feedback itself and never
            // uses ArrayAdapter's own row view.
            super(context, 0, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListFeedbackHolder holder;
            // Inflate only when no recycled row is offered; a recycled row carries its holder in
            // the tag set below.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_feedback, parent, false);
                holder = new ListFeedbackHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ListFeedbackHolder) convertView.getTag();
            }
            Feedback item = getItem(position);
            holder.title.setText("标题：" + item.Title);
            holder.content.setText("内容：" + item.Content);
            // State 0 reads "not replied" in red, 1 "replied" in the primary color, and 2 "read"
            // in the primary text color. Any other value leaves the status view with whatever text
            // and color it already had.
            switch (item.State) {
                case 0:
                    holder.status.setText("当前状态：未回复");
                    holder.status.setTextColor(getActivity().getResources().getColor(R.color.red));
                    break;
                case 1:
                    holder.status.setText("当前状态：已回复");
                    holder.status.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    break;
                case 2:
                    holder.status.setText("当前状态：已读过");
                    holder.status.setTextColor(getActivity().getResources().getColor(R.color.textColorPrimary));
                    break;
            }
            // With no reply text the row shows a "no reply yet" placeholder and clears replyDt,
            // which would otherwise keep a recycled row's old manager and date. Otherwise replyDt
            // shows reManager and reDt separated by two tabs.
            if (TextUtils.isEmpty(item.reContent)) {
                holder.replyContent.setText("暂无回复内容");
                holder.replyDt.setText("");
            } else {
                holder.replyContent.setText(item.reContent);
                holder.replyDt.setText(item.reManager + "\t\t" + item.reDt);
            }
            return convertView;
        }
    }
}
