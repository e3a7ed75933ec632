/*
 * Pairs a work order code with data for a unit of work that a subclass carries out in performWork.
 * Equality uses only the order and the data, so two atoms with the same code and equal data count
 * as the same.
 */
package javax.commerce.gui;

public abstract class WorkAtom
{
	public static final int WORK_DRAWBACKGROUND = 1;
	public static final int WORK_PAINTCOMPONENT = 2;
	public static final int WORK_UPDATEBACKGROUND = 3;
	public static final int WORK_VALIDATEALL = 4;
	public static final int WORK_REPAINT = 5;
	public static final int WORK_CUSTOM_ID = 10;
	
	protected int workorder;
	protected Object workdata;
	
	public WorkAtom(int workorder, Object workdata)
	{
		this.workorder = workorder;
		this.workdata = workdata;
	}
	
	public boolean equals(final Object object)
	{
		if(!(object instanceof WorkAtom))
			return false;
		final WorkAtom o = (WorkAtom)object;
		if(workorder != o.workorder)
			return false;
		// Null data matches only null data: order 5 with null equals order 5 with null, but not
		// order 5 with "a".
		if(workdata == null && o.workdata == null)
			return true;
		if(workdata == null || o.workdata == null)
			return false;
		if(!workdata.equals(o.workdata))
			return false;
		return true;
	}
	
	
	public int getWorkOrder()
	{
		return workorder;
	}
	
	public Object getWorkData()
	{
		return workdata;
	}
	
	protected abstract void performWork();
	
	public String toString()
	{ 
		return "WorkAtom [" + workorder + "," + workdata + "]";
	}
	
}
