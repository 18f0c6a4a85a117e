/*
 * Feeds a list of expandable question rows in which each position pairs titles[i] with
 * contents[i], and the row's expand callback flips its arrow icon. Five built-in question and
 * answer texts are used unless a constructor replaces the first answer or supplies both arrays.
 * Layouts, views and drawables are resolved by name through MResource.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sy277.sdk.ui.expand.ExpandableLayoutItem;
import com.sy277.sdk.ui.expand.OnExpandListener;
import com.sy277.sdk.utils.MResource;

public class RowAdapter extends BaseAdapter {
    private Context mContext;
    private String[] titles = {
            "如何联系客服妹纸？", "忘记账号怎么办？", "忘记密码怎么办？", "什么是账号登录保护？", "网络加载异常，可能出现的原因？"};
    /**
     * Answers are matched to titles by index; each instance gets its own array, so the
     * single-message constructor edits only this adapter's copy.
     */
    private String[] contents = {
            "客服-小安：100000001\n官方玩家群：100000002\n客服电话：000-00000000",
            "【充值过】提供任意一笔充值订单号给客服为您查询，快速查找到\n【未充值过】提供｛游戏、区服、帐号、角色名｝信息到客服查询，需要一定时间",
            "【绑定手机】通过验证绑定手机号修改找回\n【未绑手机】联系客服申诉找回",
            "长时间未有登录操作的帐号，将进入帐号保护期，此期间无法登录，联系客服解除保护即可",
            "(1)网络信号波动导致加载异常，可点击加载图片重新加载\n(2)网络联机异常，请断开网络重新连接/切换4g或wifi网络后再登录游戏\n(3)重启手机/重启路由/重启猫，再重新登录游戏进行加载\n(4)以上尝试还不行？联系客服为您处理"};
    private boolean isShowDetail = false;

    public RowAdapter(Context context) {
        mContext = context;
    }

    public RowAdapter(Context context, String message) {
        mContext = context;
        // An empty or null message keeps the built-in first answer.
        if (!TextUtils.isEmpty(message)) {
            contents[0] = message;
        }
    }

    /**
     * contents must hold at least titles.length entries, because getCount uses titles alone and
     * getView indexes both arrays by the same position.
     */
    public RowAdapter(Context context, String[] titles, String[] contents) {
        mContext = context;
        this.titles = titles;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so inflation and view lookups
        // run once per row view.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(MResource.getResourceId(mContext, "layout", "yqsdk_item_message_row"), null);
            holder.tv_title = view.findViewById(MResource.getResourceId(mContext, "id", "tv_title"));
            holder.tv_content = view.findViewById(MResource.getResourceId(mContext, "id", "tv_content"));
            holder.iv_arrow = view.findViewById(MResource.getResourceId(mContext, "id", "iv_arrow"));
            holder.row = view.findViewById(MResource.getResourceId(mContext, "id", "row"));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_title.setText(titles[i]);
        holder.tv_content.setText(contents[i]);
        // The listener is replaced on each bind, so a recycled row updates the arrow in this
        // holder: the up drawable when expanded, the down drawable when collapsed.
        holder.row.setOnExpandListener(new OnExpandListener() {
            @Override
            public void onExpand(boolean expanded) {
                if (expanded) {
                    holder.iv_arrow.setImageResource(MResource.getResourceId(mContext, "drawable", "yqsdk_sdk_up"));
                } else {
                    holder.iv_arrow.setImageResource(MResource.getResourceId(mContext, "drawable", "yqsdk_sdk_down"));
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        public TextView tv_title;
        public TextView tv_content;
        public ImageView iv_arrow;
        public ExpandableLayoutItem row;
    }
}
