/*
 * Stand-in for the tree-list helper's TreeListViewAdapter (com.tree.view, a copied helper that is not published):
 * shows the nodes whose parents are expanded, indented by level; a tap on a node with children expands or
 * collapses it. Checking a node checks its children, and a checked node's parents are checked too.
 */
package com.tree.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class TreeListViewAdapter extends BaseAdapter {

    protected LayoutInflater inflater;
    private final List<Node> allNodes = new ArrayList<>();
    private final List<Node> visibleNodes = new ArrayList<>();
    private final int defaultExpandLevel;
    private final int iconExpand;
    private final int iconNoExpand;

    public TreeListViewAdapter(ListView tree, Context context, List<Node> nodes, int defaultExpandLevel,
                               int iconExpand, int iconNoExpand) {
        this.inflater = LayoutInflater.from(context);
        this.defaultExpandLevel = defaultExpandLevel;
        this.iconExpand = iconExpand;
        this.iconNoExpand = iconNoExpand;
        addData(0, nodes);
        tree.setOnItemClickListener((parent, view, position, id) -> {
            Node node = visibleNodes.get(position);
            if (!node.children.isEmpty()) {
                node.setExpand(!node.isExpand());
                refresh();
            }
        });
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

    public List<Node> getAllNodes() {
        return allNodes;
    }

    /** Adds nodes at the index and links every node to its parent. */
    public void addData(int index, List<Node> nodes) {
        allNodes.addAll(index, new ArrayList<>(nodes));
        for (Node node : allNodes) {
            node.children.clear();
            node.setParent(null);
        }
        for (Node node : allNodes) {
            for (Node parent : allNodes) {
                if (parent.getId().equals(node.getpId())) {
                    node.setParent(parent);
                    parent.children.add(node);
                }
            }
        }
        for (Node node : allNodes) {
            if (node.getLevel() < defaultExpandLevel) {
                node.setExpand(true);
            }
        }
        refresh();
    }

    public void setChecked(Node node, boolean checked) {
        checkDown(node, checked);
        for (Node parent = node.getParent(); checked && parent != null; parent = parent.getParent()) {
            parent.setChecked(true);
        }
        notifyDataSetChanged();
    }

    private void checkDown(Node node, boolean checked) {
        node.setChecked(checked);
        for (Node child : node.children) {
            checkDown(child, checked);
        }
    }

    private void refresh() {
        visibleNodes.clear();
        for (Node node : allNodes) {
            boolean shown = true;
            for (Node parent = node.getParent(); parent != null; parent = parent.getParent()) {
                shown &= parent.isExpand();
            }
            if (shown) {
                node.setIcon(node.children.isEmpty() ? -1 : node.isExpand() ? iconExpand : iconNoExpand);
                visibleNodes.add(node);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Node node = visibleNodes.get(position);
        View view = getConvertView(node, position, convertView, parent);
        view.setPadding(node.getLevel() * 40, 3, 3, 3);
        return view;
    }
}
