package m2soft.rdsystem.manager4.menu.submenu.stats.comp;

import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node that carries a date beside its user object; constructors without a date take the
 * creation time.
 */
public class ReportTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = -6168347284375256696L;
	
	private Date date = null; //date

	/**
	 * 레포트 트리 노드를 생성합니다. 
	 */
	public ReportTreeNode()
	{
		// No user object; the date is the moment this node is created.
		this(null, new Date());
	}

	/**
	 * 레포트 트리 노드를 생성합니다. 
	 * 
	 * @param date 날짜 정보
	 */
	public ReportTreeNode(Date date)
	{
		this(null, date);
	}

	/**
	 * 레포트 트리 노드를 생성합니다. 
	 * 
	 * @param userObject 사용자 object
	 */
	public ReportTreeNode(Object userObject)
	{
		this(userObject, new Date());
	}

	/**
	 * 레포트 트리 노드를 생성합니다. 
	 * 
	 * @param userObject 사용자 object
	 * @param date 날짜 정보
	 */
	public ReportTreeNode(Object userObject, Date date)
	{
		super(userObject);
		this.date = date;
	}

	/**
	 * 현재 날짜 정보를 반환합니다. 
	 * 
	 * @return 현재 날짜 정보
	 */
	public Date getDate()
	{
		return date;
	}

	/**
	 * 현재 날짜 정보를 설정합니다. 
	 * 
	 * @param date 날짜 정보
	 */
	public void setDate(Date date)
	{
		this.date = date;
	}
}
