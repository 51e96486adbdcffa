/*
 * Holds the parameters and accumulated results of one search task. Search subclasses read and
 * write its package-visible fields, such as avPairs, templateName and returnValues, directly.
 * clear resets every field so that one instance can be reused, and the getters return the current
 * references.
 */
package sun.comm.cli.server.servlet;

import com.iplanet.am.sdk.AMSearchControl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SearchTaskData {

  /**
   * Null means no attribute filter; SearchDomain treats null as matching every organization.
   */
  Map avPairs;
  String wildCardValue;
  String templateName;
  String domain;
  AMSearchControl searchControl;
  int level;
  Set services;
  Map returnValues;
  Set organizationSet;

  public SearchTaskData() {
    clear();
  }

  public void clear() {
    avPairs = null;
    wildCardValue = null;
    templateName = null;
    domain = null;
    // Each reset creates a new search control, results map and organization set rather than
    // emptying the old ones, so references taken earlier keep their contents.
    searchControl = new AMSearchControl();
	// The default level is 2.
	level = 2;
    services = null;
	returnValues = new HashMap();
	organizationSet = new HashSet();
  }

  public Map getAvPairs() {
    return avPairs;
  }

  public String getWildCard() {
    return wildCardValue;
  }

  public String getTemplate() {
    return templateName;
  }

  public String getDomain() {
    return domain;
  }

  public AMSearchControl getSearchControl() {
    return searchControl;
  }

  public int getLevel() {
    return level;
  }

  public Set getServices() {
    return services;
  }

  public Map getReturnValues() {
    return returnValues;
  }

  public Set getOrganizations() {
    return organizationSet;
  }

}
