/*
 * Keeps access rights as an integer bitmask with a decimal string copy kept in step. Each instance
 * builds a fixed table of named rights, each with a numeric value. Names passed to the add and
 * delete methods are looked up in that table, and their values are OR-ed into or cleared from the
 * current mask. setAccessRights replaces the whole mask and is the only path that marks the rights
 * as set. The string form is what getRightsAsSet hands back.
 */
package sun.comm.cli.server.servlet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import sun.comm.cli.server.util.Debug;

/**
 * This class represents Access Rights bitset
 */

public class commAccessRights 
{
    /**
     * Lookup table of commRight entries, rebuilt by setupRightInfo for each instance.
     */
    Set sRightsSet           		= null;
    int sCurrentRightInt     		= 0;
    /**
     * Stays null until setAccessRights or a change that actually alters the mask, so a fresh
     * instance reports a null string.
     */
    String sCurrentRightString      = null;
    /**
     * Only setAccessRights turns this on; adding or deleting rights leaves it false.
     */
    boolean sHasBeenSet             = false;
    
    /**
     * Leaves the mask at 0, the string null and hasBeenSet false.
     */
    public commAccessRights()
            throws Exception
    {
        Debug.trace(8, "commAccessRights : constructing (0)");
        
            // Create commRight objects
        setupRightInfo();
    }

    public commAccessRights( int theRightInt)
            throws Exception
    {
        Debug.trace(8, "commAccessRights : constructing (1)");
        
            // Create commRight objects
        setupRightInfo();
        
        // The table must exist before any rights are applied, so setupRightInfo runs first.
        setAccessRights(theRightInt);
    }
    
    protected void setupRightInfo()
            throws Exception
    {
        int            aIdx = 0;
        boolean        aMore = true;
        commRight    aCommRight = null;
        
            // Create object
        sRightsSet = new HashSet();
        
            // Create All commRights and put in a set
        aIdx = 1;
        aMore = true;
            
        // Indexes 1 to 12 each create one entry, and the default case at 13 ends the loop. A new
        // right needs the next unused index, because a gap would stop the loop before later cases
        // are reached.
        while( aMore )
        {
            switch( aIdx )
            {
                case 1:
                    aCommRight = new commRight( "allowuserdoublebook", 8);
                    break;
                case 2:
                    aCommRight = new commRight( "allowresourcedoublebook", 9);
                    break;
                case 3:
                    aCommRight = new commRight( "allowmodifyuserpreferences", 4);
                    break;
                case 4:
                    aCommRight = new commRight( "allowmodifypassword", 5);
                    break;
                case 5:
                    aCommRight = new commRight( "allowcalendarcreation", 0);
                    break;
                case 6:
                    aCommRight = new commRight( "allowcalendardeletion", 1);
                    break;
                case 7:
                    aCommRight = new commRight( "allowpublicwritablecalendars", 2);
                    break;
                case 8:
                    aCommRight = new commRight( "allowsetcn", 10);
                    break;
                case 9:
                    aCommRight = new commRight( "allowsetgivenname", 11);
                    break;
                case 10:
                    aCommRight = new commRight( "allowsetgivenmail", 12);
                    break;
                case 11:
                    aCommRight = new commRight( "allowsetpreflang", 13);
                    break;
                case 12:
                    aCommRight = new commRight( "allowsetsn", 14);
                    break;
                default: aCommRight = null; aMore = false;
            }
            // The default case yields null, which must not go into the set.
            if( aCommRight != null ) sRightsSet.add( aCommRight);
            aIdx += 1;
        }
    }

    /**
     * A null string becomes mask 0. Non-numeric text makes Integer.parseInt throw before the mask
     * changes.
     */
    public void setAccessRights( String theStringRights)
            throws Exception
    {
        int aRightInt = 0;
        
        if( theStringRights != null)
            aRightInt = Integer.parseInt(theStringRights);

        setAccessRights(aRightInt);
    }
    
    public void setAccessRights( int theIntAccessRights)
            throws Exception
    {
        
        // Overwrites rather than merges, so any rights added earlier are dropped.
        sCurrentRightString = Integer.toString(theIntAccessRights);
        sCurrentRightInt = theIntAccessRights;
        sHasBeenSet = true;
    }

    /**
     * Scans the table linearly with commRight.matches. A null or unmatched name throws an
     * Exception naming the bad value.
     */
    protected int getRightIntValue( String theRightString)
            throws Exception
    {
        commRight aCommRight = null;
        Iterator aIterator = null;
        
        aIterator = sRightsSet.iterator();
        
        if( theRightString != null)
        {
            while(aIterator.hasNext())
            {
                aCommRight = (commRight) aIterator.next();
                // The stored value is used directly as a bit mask by the add and delete methods.
                // For example, a value of 9 sets bits 8 and 1.
                if( aCommRight.matches(theRightString)) return aCommRight.getValue();
            }
        }
        
        throw new Exception( theRightString + " => is not a valid right");
    }


    /**
     * Names are applied one at a time, so an unknown name throws after the names before it have
     * already been added.
     */
    public void addRightValue( Set theRightSet)
            throws Exception
    {
        Iterator aIterator = theRightSet.iterator();
        String aRightString = null;
        
        SearchTask.DebugPrintSet( theRightSet, "commAccessRights :: Rights to Set => ");
        
        while( aIterator.hasNext() )
        {
            aRightString = (String) aIterator.next();
            Debug.trace(8, "commAccessRights.addRightValue(Set) :: rightString => " + aRightString);
            addRightValue( aRightString);
        }
    }

    public void addRightValue( String theRightString)
            throws Exception
    {
        int aIntRightValue = 0;
            
        aIntRightValue = getRightIntValue( theRightString);
        
        Debug.trace(8, "commAccessRights.addRightValue(String) :: rightInt => " + aIntRightValue);
        addRightValue( aIntRightValue);
    }

    /**
     * A value whose bits are all present already, including 0, returns without touching the
     * string.
     */
    protected void addRightValue( int theRightInt)
            throws Exception
    {
            // Check that the bits are not all set already
        if((sCurrentRightInt & theRightInt) == theRightInt)
            return;
        
        // Sets the bits that are missing, e.g. current 1 and adding 3 gives 3.
        sCurrentRightInt |= theRightInt;
        // The string is refreshed only when the mask changes, e.g. mask 3 gives "3".
        sCurrentRightString = Integer.toString(sCurrentRightInt);
        
        return;
    }

    /**
     * As with adding, a bad name aborts midway and keeps the deletions made so far.
     */
    public void deleteRightValue( Set theRightSet)
            throws Exception
    {
        Iterator aIterator = theRightSet.iterator();
        String aRightString = null;
        
        while( aIterator.hasNext())
        {
            aRightString = (String) aIterator.next();
            
            deleteRightValue( aRightString);
        }
    }

    public void deleteRightValue( String theRightString)
            throws Exception
    {
        int aIntRightValue = 0;
            
        aIntRightValue = getRightIntValue( theRightString);
        
        deleteRightValue( aIntRightValue);
    }

    /**
     * Returns early when none of the given bits are present.
     */
    protected void deleteRightValue( int theRightInt)
            throws Exception
    {
            // Check that Bit is set
        if(!((sCurrentRightInt & theRightInt) > 0))
            return;
        
        // Clears only the bits that are set, e.g. current 5 and deleting 6 gives 1.
        sCurrentRightInt &= ~theRightInt;
        // Keeps the string form matching the mask after clearing.
        sCurrentRightString = Integer.toString(sCurrentRightInt);
        
        return;
    }

    /**
     * Builds a one-element set holding the decimal string, e.g. mask 5 gives {"5"}. Before any
     * change the element is null.
     */
    public Set getRightsAsSet()
            throws Exception
    {
        Set aRightsSet = new HashSet();
        
        aRightsSet.add(sCurrentRightString);
        
        return aRightsSet;
    }

    public int getRightsInt()
    {
        return sCurrentRightInt;
    }
    
    public boolean hasBeenSet()
    {
        return sHasBeenSet;
    }
 
    /**
     * Traces at level 8 the mask, its string and every table entry.
     */
    public void DebugPrint()
    {
        commRight aCommRight = null;
        Iterator aIterator = null;
         
        Debug.trace(8, "Printing commAccessRights =>");
        Debug.trace(8, " sCurrentRightInt    => " + Integer.toString(sCurrentRightInt));
        Debug.trace(8, " sCurrentRightString => " + sCurrentRightString);
        
        aIterator = sRightsSet.iterator();
           
        while( aIterator.hasNext())
        {
            aCommRight = (commRight) aIterator.next();
            aCommRight.DebugPrint();
        }
    }
}
