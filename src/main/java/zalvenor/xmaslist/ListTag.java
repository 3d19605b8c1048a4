/*
 * Immutable group and child position pair for an expandable list; the one-argument form marks a
 * group alone, with child set to EMPTY_VALUE.
 */
package zalvenor.xmaslist;

public class ListTag 
{
	private final int group;
	private final int child;
	
	public static final int EMPTY_VALUE = -1;
	
	public ListTag(int group, int child) 
	{
		this.group = group;
		this.child = child;
	}
	
	public ListTag( int group )
	{
		this( group, EMPTY_VALUE );
	}
	
	public int getGroup() 
	{
		return group;
	}
	public int getChild() 
	{
		return child;
	}
}
