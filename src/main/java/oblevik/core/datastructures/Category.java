package oblevik.core.datastructures;

import java.io.Serializable;

public class Category implements Serializable {
	/**
	 * Fixed so edits to the class keep the version checked on deserialization.
	 */
	private static final long serialVersionUID = -8104891536181796552L;
	private Integer accession;
	private String abbreviation;
	private String name;
	
	/** types */
	public enum Type {
		/** name */
		NAME("NAME"),
		/** abbreviation */
		ABBREVIATION("ABBREVIATION");
		
		private String value;
		
		private Type(String value){
			this.value=value;
		}
		/** Returns the value of the type as String. */
		public String getValue(){
			return this.value;
		}
		/** Returns the Type represented by the String. */
		public static Type getType(String s){
			// ABBREVIATION must match case exactly, while NAME ignores case; anything else gives
			// null.
			if(s.equals("ABBREVIATION")) return ABBREVIATION;
			if(s.equalsIgnoreCase("NAME")) return NAME;
			return null;
		}

	};
	
	/** Used for querying for a category by accession.
	 * @param accession
	 */
	public Category(Integer accession){
		this.accession = accession;
	}
	
	/** Used for querying for a category
	 * @param val
	 * @param type Must be either ABBREVIATION or NAME
	 */
	public Category(String val, Type type){
		// Only the field named by type is set; the other stays null, and a null type throws.
		switch (type){
		case NAME:
			this.name = val.trim();
			break;
		case ABBREVIATION:
			this.abbreviation = val.trim();
			break;
		}
	}
	
	/** Used for storing a category
	 * @param name
	 * @param abbreviation
	 */
	public Category(String abbreviation, String name){
		// Both values are trimmed; either being null throws.
		this.name = name.trim();
		this.abbreviation = abbreviation.trim();
	}
	
	/** Used for storing an existing category.
	 * @param accession
	 * @param name
	 * @param abbreviation
	 */
	public Category(Integer accession, String abbreviation, String name){
		// Runs the trimming constructor first, then adds the accession.
		this(abbreviation, name);
		this.accession = accession;
	}
	
	/** Returns the accession.
	 * @return accession
	 */
	public Integer getAccession(){
		return this.accession;
	}
	
	/** Returns the abbreviation.
	 * @return abbreviation
	 */
	public String getAbbreviation(){
		return this.abbreviation;
	}
	
	/** Returns the name.
	 * @return name
	 */
	public String getName(){
		return this.name;
	}
	
	/** Sets an accession.
	 * @param accession
	 */
	public void setAccession(Integer accession){
		this.accession = accession;
	}
	
	/** Sets an abbreviation.
	 * @param abbreviation
	 */
	public void setAbbreviation(String abbreviation){
		this.abbreviation = abbreviation.trim();
	}
	
	/** Sets a name.
	 * @param name
	 */
	public void setName(String name){
		this.name = name.trim();
	}
	
	/** Returns a string reprensentation of a category.
	 * @return s
	 */
	@Override
	public String toString(){
		StringBuffer s = new StringBuffer();
		// Unset fields print as "null".
		s.append(this.accession).append(" - ").append(this.abbreviation).append(" - ").append(this.name);
		return s.toString();
	}
	/** Proves a category for equality.
	 * @param anObject
	 */
	@Override
	public boolean equals(Object anObject){
		if ( this == anObject ) {
			return true;
		}
		if ( anObject instanceof Category ) {
			Category anotherCategory = (Category) anObject;
			// Accessions decide when both sides have one; otherwise abbreviations are compared
			// ignoring case, and a category without one equals no other.
			if (this.accession != null && anotherCategory.getAccession() != null){
				return this.accession.equals(anotherCategory.accession);	
			} else {
				return this.abbreviation != null && this.abbreviation.equalsIgnoreCase(anotherCategory.getAbbreviation());
			}
		}
		return false;
	}

	/** Equal categories may share only an accession or only an abbreviation, so all share one hash code. */
	@Override
	public int hashCode(){
		return 0;
	}

}
