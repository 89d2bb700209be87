/*
 * Links one arbitrary object to the workspace that holds it; the id stays null until setId is
 * called.
 */
package com.galmetro.ia.workspace;

/**
 * A single item held in a workspace.
 */
public class WorkspaceItemHDO {

	private Long id;
	private WorkspaceHDO owner;
	/**
	 * Typed as Object, so any item kind fits and readers must cast it.
	 */
	private Object item;
	
	public WorkspaceItemHDO(){
		
	}
	
	/**
	 * Only sets both fields; it does not add this item to the owner's contents list.
	 */
	public WorkspaceItemHDO(WorkspaceHDO owner, Object item){
		this.owner = owner;
		this.item = item;
	}
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public WorkspaceHDO getOwner() {
		return owner;
	}
	
	public void setOwner(WorkspaceHDO owner) {
		this.owner = owner;
	}

	public Object getItem() {
		return item;
	}
	
	public void setItem(Object o) {
		this.item = o;
	}
}
