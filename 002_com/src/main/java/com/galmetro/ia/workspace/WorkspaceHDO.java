package com.galmetro.ia.workspace;

import com.galmetro.ia.identity.PartyHDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * User workspaces are lists of items to which the user currently wants to add items, or 
 * manipulate the entire set. Items can be added to different workspaces to determine what applies, 
 * what does not, what should be available for export or downstream processing.
 */
public class WorkspaceHDO {

	private Long id;
	private PartyHDO owner;
	private Date date_created;
	private String workspace_name;
	/**
	 * Starts as an empty list, so a new workspace has no contents rather than null; only
	 * setWorkspaceContents(null) makes it null.
	 */
	private List workspace_contents = new ArrayList();
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}
	
	public PartyHDO getOwner() {
		return owner;
	}
	
	public void setOwner(PartyHDO owner) {
		this.owner = owner;
	}
	
	public Date getDateCreated() {
		return date_created;
	}
	
	public void setDateCreated(Date date_created) {
		this.date_created = date_created;
	}
	
	public String getWorkspaceName() {
		return workspace_name;
	}

	public void setWorkspaceName(String workspace_name) {
		this.workspace_name = workspace_name;
	}

	/**
	 * Returns the held list itself, so changes made by the caller change this workspace.
	 */
	public List getWorkspaceContents() {
		return workspace_contents;
	}
	
	public void setWorkspaceContents(List workspace_contents) {
		this.workspace_contents = workspace_contents;
	}

}
