/*
 * Offers three tappable entries, each opening one screen: one-click execution, intelligent linkage
 * or timed task.
 */
package app.home.fragment;

import android.view.View;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.AddTimeTaskActivity;
import com.welnetra.common.ui.activity.IntelligentLinkageActivity;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

public class RecommendFragment extends BaseAlarmFragment implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Each of the three ids registered in initView opens one screen; any other id does
        // nothing.
        int viewId = v.getId();
        if (viewId == R.id.rl_one_click) {
            viewHelper.startActivity(getActivity(), OneClickExecutionActivity.class);
        } else if (viewId == R.id.rl_intelligent) {
            viewHelper.startActivity(getActivity(), IntelligentLinkageActivity.class);
        } else if (viewId == R.id.rl_timed_task) {
            viewHelper.startActivity(getActivity(), AddTimeTaskActivity.class);
        }
    }

    @Override
    public void initView() {
        viewHelper.setOnClickListener(R.id.rl_one_click, this);
        viewHelper.setOnClickListener(R.id.rl_intelligent, this);
        viewHelper.setOnClickListener(R.id.rl_timed_task, this);
    }
}
