package sun.comm.cli.server.servlet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Base for modify tasks. It provides merge and delete helpers over a snapshot of the current
 * attributes, plus icsallowrights handling through one shared rights object.
 */
public class ModifyTask
    extends Task {

    commAccessRights sCommAccessRights = null;

    public ModifyTask() throws Exception {
        super();

        sCommAccessRights = new commAccessRights();
    }

    public void doTask(TaskData td) throws Exception {
        super.doTask(td);
    }
    
  
    protected void modify(TaskData td, Map addServicesAndAttributes,
                          Map modServicesAndAttributes, Map addAttributes, Map deleteAttributes,
                          Map replaceAttributes)
        throws Exception {
    }

    /**
     * Returns the union of the existing and new values, or the new values alone if the attribute
     * is absent. icsallowrights is merged by the rights object instead. Fails if currentAttributes
     * is null, or if all the new values already exist.
     */
    protected Set addToExistingValues(Map currentAttributes, String attrName,
                                    Set values)
        throws Exception {

        if (currentAttributes == null) {
            throw (new Exception(td.resource.getString("error",
                                                       "noAttributes")));
        }
        if (attrName.equalsIgnoreCase("icsallowrights")) {
            return (addRightsValue(values, currentAttributes));
        } 
        
        Set oldValues = null, newValues = null;
        if (currentAttributes.containsKey(attrName)) {
            // already exist. So, check if values to be added already exist
            oldValues = (Set) currentAttributes.get(attrName);
            // A request where only some values already exist still succeeds; only a request where
            // every value exists is refused.
            if (!oldValues.containsAll(values)) { // add value to existing
                newValues = new HashSet();
                newValues.addAll(oldValues);
                newValues.addAll(values);
            } else {
                throw (new Exception(td.resource.getString("error",
                                        "attributeValueAlreadyExist") + ": " +
                                        attrName));
            }
        }    
        if (newValues != null) {
            return (newValues);
        }
        return (values);
    }

    /**
     * Returns the existing values minus the given ones. Fails if the attribute is absent or if any
     * given value is not present. Removing every value leaves an empty set.
     */
    protected Set deleteFromExistingValues(Map currentAttributes,
                                           String attrName, Set values)
        throws Exception {

        if (currentAttributes == null) {
            throw (new Exception(td.resource.getString("error",
                                                       "noAttributes")));
        }
        if (attrName.equalsIgnoreCase("icsallowrights")) {
            return (deleteRightsValue(values, currentAttributes));
        } 
        
        Set oldValues = null, newValues = null;
        if (currentAttributes.containsKey(attrName)) {
            // already exist. So, check if values to delete exist
            newValues = new HashSet();
            oldValues = (Set) currentAttributes.get(attrName);
            if (oldValues.containsAll(values)) {
                newValues.addAll(oldValues);
                newValues.removeAll(values);
            } else {
                throw (new Exception(td.resource.getString("error",
                                        "attributeValueNotExist") + ": " +
                                        attrName));
            }
        }    
        if (newValues != null) {
            return (newValues);
        }
        throw (new Exception(td.resource.getString("error",
                                "attributeNotExist") + ": " + attrName));
    }

    /**
     * True only for exactly one value that is the empty string. An all-blank multi-value set does
     * not count.
     */
    protected boolean valueIsEmpty(Set values) {
        if ((values.size() == 1) && (values.contains(""))) {
            return (true);
        }
        return (false);
    }

    /**
     * addRightsValue - add a right value to the icsallowrights attribute
     * set.
     * @param theRightsValue - The rights value.
     * @param theCurrentAttributes - The current attributes.
     * @return The new set of rights values.
     * @exception Exception
     */
    protected Set addRightsValue(Set theRightsValue, Map theCurrentAttributes)
        throws Exception {

        Set aNewRightsValuesSet = null;
        String aCurrentRightString = null;

        aCurrentRightString = getRightsString(theCurrentAttributes);
        // The rights object is seeded from the stored value only the first time. Later calls on
        // this task build on its accumulated state, so several rights changes in one request add
        // up.
        if (! sCommAccessRights.hasBeenSet()) {
            sCommAccessRights.setAccessRights(aCurrentRightString);
        }
        sCommAccessRights.addRightValue(theRightsValue);
        aNewRightsValuesSet = sCommAccessRights.getRightsAsSet();
        return (aNewRightsValuesSet);
    }

    /**
     * deleteRightValue - delete a right value from the icsallowrights
     * attribute set.
     * @param theRightsValue - The rights value.
     * @param theCurrentAttributes - The current attributes.
     * @return The new set of rights values.
     * @exception Exception
     */
    protected Set deleteRightsValue(Set theRightsValue,
        Map theCurrentAttributes)
        throws Exception {

        Set aNewRightsValuesSet = null;

        String aCurrentRightString = null;
        aCurrentRightString = getRightsString(theCurrentAttributes);
        if (! sCommAccessRights.hasBeenSet()) {
            sCommAccessRights.setAccessRights(aCurrentRightString);
        }
        sCommAccessRights.deleteRightValue(theRightsValue);
        aNewRightsValuesSet = sCommAccessRights.getRightsAsSet();
        return (aNewRightsValuesSet);
    }

    /**
     * getRightsString - get the the access rights string
     * attribute set.
     * @param theCurrentAttributes - The current attributes.
     * @return The access rights string.
     * @exception Exception
     */
    protected String getRightsString(Map theCurrentAttributes)
        throws Exception {

        Iterator aIterator = null;
        Set aCurrentValueSet = null;
        String aCurrentRightString = null;

        aCurrentValueSet =
            (Set) theCurrentAttributes.get("icsallowrights");
        if (aCurrentValueSet != null) {
            aIterator = aCurrentValueSet.iterator();
            if (aIterator.hasNext()) {
                aCurrentRightString =
                    (String)aIterator.next();
            }
        }
        return (aCurrentRightString);
    }

    /**
     * getRightsString - get the the access rights string
     * attribute set.
     * @param theRightsValue - The rights value.
     * @exception Exception
     */
    protected String getRightsString(Set theRightsValue)
        throws Exception {

        Iterator aIterator = null;
        String aRightString = null;

        aIterator = theRightsValue.iterator();
        if (aIterator.hasNext()) {
            aRightString = (String)aIterator.next();
        }
        return (aRightString);        
    }
}
