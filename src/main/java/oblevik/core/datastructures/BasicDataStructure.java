package oblevik.core.datastructures;

import java.sql.SQLException;

import oblevik.core.Core;

/** This class is the abstract prototype of all handled datastructures, like mature microRNAs, pre-microRNAs, miracles, or targeting
 * relations.
 * 
 * Objects in this calss can be stored in a database channel using a known accession.
 *
 */

abstract class BasicDataStructure {

	/**
	 * Stays null until set; store() chooses the insert path by it.
	 */
	Integer accession = null;
	String name       = null;
	
	boolean inDB      = false;
	boolean isModified = false;
	
	/** Sets the accession (if possible).
	 * @return true if the accession could be set.
	 */
	public boolean setAccession( Integer accession ) {
		boolean returnValue = false;
		// Once stored, the accession is fixed and the call returns false.
		if ( !inDB ) {
			this.accession = accession;
			isModified     = true;
			returnValue    = true;
		}
		return returnValue;
	}
	
	/** Sets the name of the object.
	 */
	public void setName(String name) {
		// Trimmed before storing; a null name throws.
		this.name      = name.trim();
		isModified = true;
	}
	
	/** Sets the flag that the object is stored in the database and initialises a new modification cycle.
	 */
	public void setInDB(  )  {
		inDB      = true;
		isModified = false;
	}
	
	public Integer getAccession( ) {
		return accession;
	}
	
	public String getName( ) {
		return name;
	}
	
	/** Returns true if the object is already in the database.
	 */
	public boolean inDB( ) {
		return inDB;
	}
	
	/** Returns true if the object was modified after claring the inDB flag.
	 */
	public boolean isModified( ) {
		return isModified;
	}
	
	/**
	 * Subclasses override these three hooks; the defaults write nothing.
	 */
	protected void storeUpdate( ) throws SQLException {
		return;
	}
	
	protected void storeWithoutAcc( ) throws SQLException {
		return;
	}
	
	protected void storeWithAcc( ) throws SQLException {
		return;
	}
	
	/** Stores an object in the database. If it is already in the database it will be updated. At it is new it will be
	 * inserted.
	 * @return true if something was stored. If it fails or nothing had to be stored, false will be returned.
	 */
	public boolean store( ) {
		try {
			boolean returnValue = false;
			// A stored object is written again only when modified; a new one is inserted with or
			// without its accession.
			if ( inDB && isModified )  {
				storeUpdate();
				// Flags change only after the hook returns, so a failed write leaves the state as
				// it was for a retry.
				isModified = false;
				returnValue = true;
			} else {
			     if ( !inDB ) {
					if ( accession == null ) {
						storeWithoutAcc( );
						inDB = true;
						isModified = false;
						returnValue = true;
					} else {
						storeWithAcc( );
						inDB = true;
						isModified = false;
						returnValue = true;
					}
			     }
			}
			return returnValue;
		} catch ( SQLException e ) {
			// The failure is only logged; the caller sees false, as when nothing needed storing.
			Core.Logger().write( e.getMessage() );
		}
		return false;
	}
}
