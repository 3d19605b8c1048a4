/*
 * Contract for DbTask: work that reports success, then a UI-thread follow-up.
 */
package zalvenor.xmaslist;

public interface DbCallback
{
	boolean backgroundCall();
	void postExecuteCall(boolean bResult);
}
