package sun.comm.cli.server.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import sun.comm.cli.server.util.ConfigurationSet;
import sun.comm.cli.server.util.ResourceSet;

/*
 * This class takes the Request and Response objects
 * ResourceSet and ConfigurationSet.
 * This object will be passed around while executing tasks like
 * 	createacct, modifyobject etc.
 */

public class TaskData {
	public HttpSession s;
	public HttpServletRequest req;
	public HttpServletResponse res;
	public ConfigurationSet config;
	public SearchTaskData searchTaskData;
	public ResourceSet resource;

	/**
	 * searchTaskData always starts as a new, empty SearchTaskData for each request.
	 */
	public TaskData(HttpSession s, HttpServletRequest req, HttpServletResponse res, 
			ConfigurationSet config, ResourceSet resource) {
		this.s = s;
		this.req = req;
		this.res = res;
		this.config = config;
		this.resource = resource;
		this.searchTaskData = new SearchTaskData();
	}
}
