// Stand-in for the host's request exception; each request it passes wraps it.
package org.dorvitor.layer0.nkf;

public class NKFException extends Exception
	{
	private final String mId;

	public NKFException(String aId)
		{
		this(aId, aId, null);
		}

	public NKFException(String aId, String aMessage, Throwable aCause)
		{
		super(aMessage, aCause);
		mId = aId;
		}

	public String getDeepestId()
		{
		Throwable deepest = getDeepest();
		return deepest instanceof NKFException ? ((NKFException) deepest).mId : deepest.getClass().getName();
		}

	public String getDeepestMessage()
		{
		return getDeepest().getMessage();
		}

	private Throwable getDeepest()
		{
		Throwable t = this;
		while (t.getCause() != null)
			t = t.getCause();
		return t;
		}
	}
