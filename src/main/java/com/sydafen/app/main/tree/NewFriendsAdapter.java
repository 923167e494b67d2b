/*
 * Adapter for the new-friends list over a list of invite messages. It reuses row views and fills
 * the name and reason fields from each message.
 */
package com.sydafen.app.main.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydafen.app.R;
import com.sydafen.app.domain.InviteMessage;

import java.util.List;

/**
 * 新朋友列表：好友邀请显示对方，群邀请显示群名，下面是附言
 */
public class NewFriendsAdapter extends BaseAdapter {

    private final Context context;
    private final List<InviteMessage> messages;

    public NewFriendsAdapter(Context context, List<InviteMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id, so a row keeps its id when rows before it move.
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; both text fields are set on every
        // call, so recycled rows never show old text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fx_item_new_friends, parent, false);
        }
        InviteMessage message = messages.get(position);
        // A null groupId means a friend invite, shown as the sender alone; otherwise the title
        // joins the sender and the group name with the invite wording.
        String title = message.getGroupId() == null ? message.getFrom() : message.getFrom() + " 邀请你加入群 " + message.getGroupName();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(title);
        ((TextView) convertView.findViewById(R.id.tv_reason)).setText(message.getReason());
        return convertView;
    }
}
