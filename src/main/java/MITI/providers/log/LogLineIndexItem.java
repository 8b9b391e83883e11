package MITI.providers.log;

/**
 * One indexed log line: its byte range in the file and its event level.
 */
public class LogLineIndexItem
{
	private long startOffset;
	private long endOffset;
	private int type;

	/**
	 * Start, end and type are kept as given; nothing here checks that the start comes before the
	 * end.
	 */
	public LogLineIndexItem(long startOffset, long endOffset, int type)
	{
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.type = type;
	}

	public long getStartOffset()
	{
		return startOffset;
	}

	public long getEndOffset()
	{
		return endOffset;
	}

	public int getType()
	{
		return type;
	}
}
