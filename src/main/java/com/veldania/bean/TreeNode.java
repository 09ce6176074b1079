/*
 * Abstract base for nodes of an expandable tree. It holds an id, a list position, an expanded flag
 * and a child list, and subclasses add the content.
 */
package com.veldania.bean;

import java.util.List;

@SuppressWarnings("unused")
public abstract class TreeNode {
	private int id;
	private int position;
	private boolean expanded = false;
	private List<TreeNode> children;

	protected TreeNode(int id) {
		this.id = id;
	}

	/**
	 * Leaves the id at 0.
	 */
	protected TreeNode() {

	}

	/**
	 * Keeps the given list itself, so later changes to that list show up through getChildren.
	 */
	public void setChildren(List<TreeNode> children) {
		this.children = children;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public int getId() {
		return id;
	}

	public int getPosition() {
		return position;
	}

	public boolean hasChildren() {
		// Treats a null child list and an empty one the same way.
		return children != null && !children.isEmpty();
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
