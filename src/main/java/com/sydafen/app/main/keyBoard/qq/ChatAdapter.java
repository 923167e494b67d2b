/*
 * Keeps its own list of messages and shows each one as a single TextView with its content. setData
 * replaces the whole list and refreshes. addItem inserts one message at the head or the tail and
 * refreshes only when asked.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydafen.app.main.keyBoard.common.data.MessageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表
 */
public class ChatAdapter extends BaseAdapter {

    private final Context context;
    private final List<MessageEntity> messages = new ArrayList<>();

    public ChatAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MessageEntity> data) {
        messages.clear();
        // The items are copied into the adapter's own list, so later changes to data are not seen;
        // a null data throws NullPointerException.
        messages.addAll(data);
        notifyDataSetChanged();
    }

    public void addItem(MessageEntity message, boolean isNotifyDataSetChanged, boolean isFromHead) {
        // Inserting at the head shifts every existing position up by one.
        messages.add(isFromHead ? 0 : messages.size(), message);
        // Callers that pass false must call notifyDataSetChanged themselves before the list next
        // reads the adapter.
        if (isNotifyDataSetChanged) {
            notifyDataSetChanged();
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled TextViews are reused, and only their text is replaced.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(messages.get(position).getContent());
        return view;
    }
}
