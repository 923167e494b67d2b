/*
 * Renders a checkable tree in a ListView, on top of TreeListViewAdapter, which supplies the
 * inflater, node handling and setChecked. Each row shows a checkbox, an optional icon and a label,
 * and a ViewHolder stored as the view's tag lets recycled rows skip the view lookups. A checkbox
 * click first notifies the listener and then records the new state on the node through setChecked.
 * The listener is held only weakly, so the adapter does not keep it alive.
 */
package com.sydafen.app.main.tree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydafen.app.R;
import com.tree.view.Node;
import com.tree.view.TreeListViewAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Description: 树列表适配器
 */
public class TreeListAdapter extends TreeListViewAdapter {

  private WeakReference<OnCheckChangeListener> callbackRef;


  /**
   * Only the callback is kept here, wrapped in a WeakReference; all other arguments go to the base
   * constructor.
   */
  public TreeListAdapter(ListView tree, Context context, OnCheckChangeListener callback,
                         List<Node> nodes, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
    super(tree, context, nodes, defaultExpandLevel, iconExpand, iconNoExpand);
    callbackRef = new WeakReference<>(callback);
  }

  /**
   * 选择变化回调接口
   */
  public interface OnCheckChangeListener {
    void onSelectionChanged();
  }

  @Override
  public View getConvertView(final Node node, final int position, View convertView,
                     ViewGroup parent) {
    final ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.listitem_tree_list, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.checkBox = (CheckBox) convertView
          .findViewById(R.id.cb_select_tree);
      viewHolder.label = (TextView) convertView
          .findViewById(R.id.id_treenode_label);
      viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }
    // checkbox监听
    viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        callbackRef.get().onSelectionChanged();  // 通知选择变化
        setChecked(node, viewHolder.checkBox.isChecked());  // 设置选中
      }
    });
    // 设置chechbox情况
    if (node.isChecked()) {
      viewHolder.checkBox.setChecked(true);
    } else {
      viewHolder.checkBox.setChecked(false);
    }
    // 设置图片
    if (node.getIcon() == -1) {
      viewHolder.iconView.setVisibility(View.INVISIBLE);
    } else {
      viewHolder.iconView.setVisibility(View.VISIBLE);
      viewHolder.iconView.setImageResource(node.getIcon());
    }

    viewHolder.label.setText(node.getName());
    return convertView;
  }

  /**
   * Holds the three views found once at inflate time, so rebinding a recycled row needs no
   * findViewById calls.
   */
  private final class ViewHolder {
    ImageView iconView;
    CheckBox checkBox;
    TextView label;
  }
}
