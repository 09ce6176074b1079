/*
 * Holds a list of TreeNode items for a tree-shaped RecyclerView list and reports its size. Each
 * node's id serves as the view type. A node counts as enabled only when it has children.
 */
package com.veldania.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.bean.TreeNode;

import java.util.List;

public abstract class BaseItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TreeNode> items;

    protected BaseItemListAdapter(List<?> items) {
        // Only the first element is type-checked. A null or empty list passes, and getItemCount
        // then reports zero for a null list.
        if (items != null && !items.isEmpty() && items.get(0) != null && !(items.get(0) instanceof TreeNode)){
            throw new IllegalArgumentException("Please Add Items Of Class extending RecyclerViewItem");
        }
        this.items = (List<TreeNode>) items;
    }

    public List<TreeNode> getItems() {
        return items;
    }

    protected boolean isItemEnabled(int position) {
        try{
            // An index out of range or a null node is caught and logged, and the method returns
            // false.
            return (items.get(position).hasChildren()) ? true : false;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setItems(List<TreeNode> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        try{
            return items.get(position).getId();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
