/*
 * Keeps the flat list of shown rows in the adapter's own item list and edits that list directly.
 * Expanding inserts a node's children right after it, collapsing removes them depth first, and
 * each change ends with notifyDataSetChanged. initialize must be called once so row taps reach
 * performItemClick. expandAncestors and getParentIdAtLevel use the full category tree to reopen
 * the path to a selected CategoryModel one level at a time. Every lookup goes through getItems,
 * which is null unless the adapter is a BaseItemListAdapter.
 */
package com.veldania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldania.adapter.BaseItemListAdapter;
import com.veldania.bean.CategoryModel;
import com.veldania.bean.TreeNode;
import com.veldania.helpers.categoryFilterhelper.OnRecyclerItemClickListener;

import java.util.List;

/**
 * A RecyclerView over a tree of TreeNode rows held by a BaseItemListAdapter. Tapping a row with
 * children expands it (its children are inserted below it) or collapses it; tapping a leaf row is
 * handed to the OnRecyclerItemClickListener. In accordion mode, expanding a row first collapses
 * the other expanded rows of its level.
 */
public class MultiLevelRecyclerView extends RecyclerView {

    /**
     * When true, expandItem first collapses every other expanded row whose getId equals the tapped
     * node's getId.
     */
    private boolean accordion = false;
    private OnRecyclerItemClickListener onRecyclerItemClickListener;

    public MultiLevelRecyclerView(Context context) {
        super(context);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiLevelRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAccordion(boolean accordion) {
        this.accordion = accordion;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.onRecyclerItemClickListener = listener;
    }

    /** Makes every row tappable: a tap is passed to performItemClick with the row's node. */
    public void initialize() {
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(v -> {
                    // The adapter position is looked up at tap time, not fixed at attach, because
                    // expanding and collapsing shift rows after a view was attached.
                    int position = getChildAdapterPosition(v);
                    List<TreeNode> items = getItems();
                    if (position != NO_POSITION && items != null && position < items.size()) {
                        performItemClick(v, items.get(position), position);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public void performItemClick(View view, TreeNode node, int position) {
        if (node == null) return;
        if (node.hasChildren()) {
            if (node.isExpanded()) {
                collapseItem(node);
            } else {
                expandItem(view, node, position);
            }
        } else if (onRecyclerItemClickListener != null) {
            onRecyclerItemClickListener.onItemClick(view, node, position);
        }
    }

    public void expandItem(View view, TreeNode node, int position) {
        List<TreeNode> items = getItems();
        // Returns without change for a leaf or a row that is already open, so a repeated call
        // never inserts the children twice.
        if (items == null || node == null || !node.hasChildren() || node.isExpanded()) return;
        if (accordion) {
            // Walks from the end: collapseItem only removes rows after the collapsed node, so the
            // indices still to visit stay valid.
            for (int i = items.size() - 1; i >= 0; i--) {
                TreeNode other = items.get(i);
                if (other != node && other.isExpanded() && other.getId() == node.getId()) {
                    collapseItem(other);
                }
            }
        }
        // The index is found after the accordion pass, because collapsing rows above the node
        // moves it. The position argument is not used for the insert.
        int index = items.indexOf(node);
        if (index < 0) return;
        items.addAll(index + 1, node.getChildren());
        node.setExpanded(true);
        getAdapter().notifyDataSetChanged();
    }

    private void collapseItem(TreeNode node) {
        List<TreeNode> items = getItems();
        // Depth first: an expanded child's own subtree is removed before the child, so no
        // grandchild row is left behind in the list.
        for (TreeNode child : node.getChildren()) {
            if (child.isExpanded()) collapseItem(child);
            items.remove(child);
        }
        node.setExpanded(false);
        getAdapter().notifyDataSetChanged();
    }

    /** The deepest level (node id) among the expanded rows, 0 when none is expanded. */
    public int getMaxExpendedLevel() {
        int max = 0;
        List<TreeNode> items = getItems();
        if (items != null) {
            for (TreeNode item : items) {
                if (item.isExpanded() && item.getId() > max) max = item.getId();
            }
        }
        return max;
    }

    /** The shown row of the category with this id; the "All ..." header rows are skipped. */
    public TreeNode getItemById(String id) {
        int position = getPositionById(id);
        return position < 0 ? null : getItems().get(position);
    }

    public int getPositionById(String id) {
        List<TreeNode> items = getItems();
        if (items == null || id == null) return -1;
        for (int i = 0; i < items.size(); i++) {
            TreeNode item = items.get(i);
            if (item instanceof CategoryModel && !((CategoryModel) item).isHeader
                    && id.equals(((CategoryModel) item).catId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Expands the ancestors of selected from the given level down to selected.level - 1, top-down.
     * Each level waits 100 ms on the main looper, so the expansion before it is laid out first.
     */
    public void expandAncestors(final CategoryModel selected, final List<TreeNode> tree, final int level) {
        // Stops once level reaches selected.level, so the selected node itself is never expanded
        // here.
        if (level >= selected.level) return;
        postDelayed(() -> {
            int position = getPositionById(getParentIdAtLevel(selected, tree, level));
            // expandItem does not use its view argument, so the view taken with getChildAt does
            // not affect which rows are inserted.
            if (position >= 0) expandItem(getChildAt(position), getItems().get(position), position);
            // The next level is scheduled inside this runnable, so its lookup sees the rows this
            // level inserted. Three levels take about 300 ms in all.
            expandAncestors(selected, tree, level + 1);
        }, 100);
    }

    /** The id of the category at the given level on the path from the tree's top to selected. */
    public String getParentIdAtLevel(CategoryModel selected, List<TreeNode> tree, int level) {
        // Indexed by depth starting at 1, so slot 0 stays null. For selected.level 3 the array has
        // 4 slots, and path[1] to path[3] hold the chain from the top category down to selected.
        CategoryModel[] path = new CategoryModel[selected.level + 1];
        return findPath(selected, tree, 1, path) && level < path.length && path[level] != null
                ? path[level].catId : null;
    }

    private boolean findPath(CategoryModel selected, List<TreeNode> nodes, int depth, CategoryModel[] path) {
        if (nodes == null || depth >= path.length) return false;
        for (TreeNode node : nodes) {
            if (!(node instanceof CategoryModel) || ((CategoryModel) node).isHeader) continue;
            CategoryModel category = (CategoryModel) node;
            path[depth] = category;
            // A match counts only at selected's own depth, so a category with the same catId on
            // another level is passed over.
            if (depth == selected.level && category.catId != null && category.catId.equals(selected.catId)) {
                return true;
            }
            if (findPath(selected, node.getChildren(), depth + 1, path)) return true;
        }
        // Clears this depth's slot when no branch matched, so a failed search leaves no stale
        // ancestor in path.
        path[depth] = null;
        return false;
    }

    private List<TreeNode> getItems() {
        return getAdapter() instanceof BaseItemListAdapter ? ((BaseItemListAdapter) getAdapter()).getItems() : null;
    }
}
