/*
 * Lets a record expose its fields by name or index as strings, and write itself as XML.
 */
package zalvenor.xmaslegacy;

public interface DataMapping {
	
	public int getFieldCount();
	public int getFieldIndex(String fieldname);
	public String getFieldName(int fieldindex);
	public String getFieldValue(int fieldindex); 
	public void setFieldValue(String fieldname, String value);
	public void addXML(StringBuilder sb);
}
