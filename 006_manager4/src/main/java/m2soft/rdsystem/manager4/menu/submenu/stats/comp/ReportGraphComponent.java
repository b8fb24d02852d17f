package m2soft.rdsystem.manager4.menu.submenu.stats.comp;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import m2soft.rdsystem.manager4.menu.action.LogManagerActionListener;
import m2soft.rdsystem.manager4.menu.submenu.stats.ReportGraphListener;
import m2soft.rdsystem.manager4.menu.submenu.stats.analyzer.ReportAnalyzer;
import m2soft.rdsystem.manager4.menu.submenu.stats.analyzer.StatisticalAnalyzer;
import m2soft.rdsystem.manager4.menu.submenu.stats.graph.ReportGraph;
import m2soft.rdsystem.manager4.menu.submenu.stats.graph.StatisticalGraph;
import m2soft.rdsystem.manager4.menu.submenu.stats.graph.UserGraph;

/**
 * Shows one statistics graph in a scroll pane; dragging pans, a single click marks a value, and a
 * double-click refits the graph and notifies graphListener.
 */
public class ReportGraphComponent extends JPanel implements MouseMotionListener, MouseListener
{
	private static final long serialVersionUID = -7816986389609917838L;

	public boolean debug = false;

	private String name = null;
	private boolean userOn = false; //사용자가 on되었는지 아닌지, false이면 ReportOn 상태임 
	private String query = null; //selected query
	private int yUnits = 0; //y axis units
	private StatisticalAnalyzer analyzer = null; //analyzer
	private boolean showBar = true; //show bar in graph
	private boolean showLine = true; //show line in graph
	private boolean showLabel = true; //show label in graph

	private StatisticalGraph graph = null; //graph
	private JScrollPane pane = null; //scroll pane
	private JViewport view = null; //view

	/*
	 * 스크롤 위치 값은 스크롤 바의 위치를 말한다.
	 */
	private int topX = 0; //left scroll bar position x value
	private int topY = 0; //left scroll bar position y value

	/*
	 * 현재 데이터 값은 mouse motion event의 결과로 얻어진다.
	 */
	private int posX = 0; //current data position x
	private int posY = 0; //current data position y

	private ReportGraphListener graphListener = null;
	private LogManagerActionListener logListener = null;

	/**
	 * initComponents runs here, so every field must be assigned before it; when userOn is false
	 * the analyzer must be a ReportAnalyzer.
	 */
	public ReportGraphComponent(ReportGraphListener graphListener, LogManagerActionListener logListener, String name, 
			boolean userOn, String queryString, StatisticalAnalyzer analyzer, 
			int yUnits, boolean showBar, boolean showLine, boolean showLabel)
	{
		this.graphListener = graphListener;
		this.logListener = logListener;
		this.name = name;
		this.userOn = userOn;
		this.query = queryString;
		this.yUnits = yUnits;
		this.analyzer = analyzer;
		this.showBar = showBar;
		this.showLine = showLine;
		this.showLabel = showLabel;

		initComponents();
	}

	public void initComponents()
	{
		this.setLayout(new BorderLayout());

		if (userOn)
		{
			graph = new UserGraph(logListener, name, yUnits, showBar, showLine, showLabel);
		}
		else
		{
			// Any other analyzer throws ClassCastException here.
			ReportAnalyzer rAnalyzer = ((ReportAnalyzer)analyzer);
			// One x position per analyzed row, so one per day in the logged range.
			graph = new ReportGraph(logListener, name, analyzer.getAnalyzedData().length, yUnits, 
					rAnalyzer.getFirstLogged(), rAnalyzer.getLastLogged(), 
					showBar, showLine, showLabel);
		}

		pane = new JScrollPane(graph);
		pane.setBorder(BorderFactory.createTitledBorder(""));

		view = pane.getViewport();

		// Every resize of this panel reloads the graph at the graph's current size.
		this.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e)
			{
				graphComponentResized();
			}
		});

		// Listeners sit on the graph, so event coordinates are in graph space, not panel space.
		graph.addMouseMotionListener(this);
		graph.addMouseListener(this);
		this.add(pane, BorderLayout.CENTER);
	}

	public void mouseEntered(MouseEvent e)
	{
		graph.setShowCross(true);
		graph.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void mouseExited(MouseEvent e)
	{
		graph.setShowCross(false);
		graph.redraw();
	}

	public void mousePressed(MouseEvent e)
	{
		/*
		 * 비율이 1 이하일 때는 이벤트를 무시한다.
		 */
		if (graph.getRatio() > 1) 
		{
			// Records the press point; mouseReleased pans by the distance from it.
			posX = e.getX();
			posY = e.getY();

			graph.setCursor(new Cursor(Cursor.HAND_CURSOR), e);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		/*
		 * 비율이 1 이하일 때는 이벤트를 무시한다.
		 */
		if (graph.getRatio() > 1)
		{
			int cX = e.getX();
			int cY = e.getY();

			// Moving the pointer right by 30 pixels takes topX from 100 to 70, so the content
			// follows the pointer.
			int dx = cX - posX;
			int dy = cY - posY;

			if (debug)
			{
				System.out.println("ReportGraphComponent: mouseReleased: top x; " + topX);
				System.out.println("ReportGraphComponent: mouseReleased: top y; " + topY);
				System.out.println("ReportGraphComponent: mouseReleased: position x; " + posX);
				System.out.println("ReportGraphComponent: mouseReleased: position y; " + posY);	
			}

			posX = cX;
			posY = cY;

			if (debug)
			{
				System.out.println("ReportGraphComponent: mouseReleased: current x; " + posX);
				System.out.println("ReportGraphComponent: mouseReleased: current y; " + posY);
			}

			// topX and topY accumulate across drags and are not limited to the graph size here.
			topX -= dx;
			topY -= dy;

			if (debug)
			{
				System.out.println("ReportGraphComponent: mouseReleased: top x; " + topX);
				System.out.println("ReportGraphComponent: mouseReleased: top y; " + topY);
				System.out.println();
			}

			/*
			 * 현재의 값으로 view position을 변경한다.
			 */
			view.setViewPosition(new Point(topX, topY));

			graph.setCursor(new Cursor(Cursor.DEFAULT_CURSOR), e);
		}
	}

	/**
	 * top값들을 초기화한다.
	 */
	public void initViewPosition()
	{
		// Resets the stored offsets as well, so the next drag starts from the origin.
		topX = 0; 
		topY = 0;

		view.setViewPosition(new Point(topX, topY));
	}

	/**
	 * 뷰 위치를 파라미터로 설정한다.
	 * @param p point
	 */
	public void setViewPosition(Point p)
	{
		// topX and topY are not updated, so the next drag pans from the last dragged position, not
		// from p.
		view.setViewPosition(p);
	}

	public void mouseClicked(MouseEvent e)
	{
		// Swing delivers a click count of 1 before the count of 2, so a double-click first marks a
		// value.
		if (e.getClickCount() == 2) //더블클릭시만 리스너에 이벤트를 전달한다.
		{
			/*
			 * 현재 컴포넌트의 크기로 스크롤 팬의 크기를 변경한다.
			 */
			pane.setSize(getWidth(), getHeight());

			/*
			 * 크기가 변경된 스크롤 팬만큼 변경된 크기로 변경한다. 
			 * 마진값만 제외한다.
			 */
			graph.setSize(getWidth()-graph.getXMargin(), getHeight()-graph.getYMargin());

			/*
			 * 더블 클릭하면 팬의 크기에 맞게 그래프가 로드되어야 한다.
			 */
			graph.loadGraph(graph.getWidth(), graph.getHeight());

			// Fired only after the graph is refitted and reloaded; graphListener must be non-null
			// here.
			graphListener.graphDoubleClicked(e);
		}
		else if (e.getClickCount() == 1)
		{
			/*
			 * 클릭된 위치의 값을 나타낸다.
			 */
			graph.setClicked(e.getX(), e.getY(), true);
			// Redraw so the marked value appears right away.
			graph.redraw();
		}
	}

	/**
	 * 마우스 드래그 이벤트를 감지한다.
	 * @param e
	 */
	public void mouseDragged(MouseEvent e)
	{
		/*
		 * 비율이 1 이하일 때는 이벤트를 무시한다.
		 */
		if (graph.getRatio() > 1)
		{
			/*
			 * 위치가 변화되었음을 알린다.
			 */
			graph.markChangedPointerPosition(e);
		}
	}

	/**
	 * 마우스 커서 이동 이벤트를 감지한다.
	 * @param e
	 */
	public void mouseMoved(MouseEvent e)
	{
		/*
		 * 현재위치를 마킹한다.
		 */
		graph.markCurrentPointerPosition(e);
	}

	public void graphComponentResized()
	{
		// Reloads at the graph's own size, not the panel's; only a double-click fits it to the
		// panel.
		graph.loadGraph(graph.getWidth(), graph.getHeight());
	}

	/**
	 * 통계 그래프를 반환합니다. 
	 * 
	 * @return 통계 그래프
	 */
	public StatisticalGraph getGraph()
	{
		return graph;
	}

	/**
	 * 통계 그래프를 설정합니다. 
	 * 
	 * @param graph 통계 그래프
	 */
	public void setGraph(StatisticalGraph graph)
	{
		// The new graph is not put into the scroll pane and gets none of this component's mouse
		// listeners.
		this.graph = graph;
	}

	/**
	 * 그래프의 이름을 반환합니다. 
	 * 
	 * @return 그래프의 이름
	 */
	public String getName()
	{
		// Overrides Component.getName and returns the graph name kept in this class.
		return name;
	}

	/**
	 * 그래프의 이름을 설정합니다. 
	 * 
	 * @param name 그래프 이름
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * 선택된 질의문을 반환합니다. 
	 * 
	 * @return 선택된 질의문
	 */
	public String getQuery()
	{
		return query;
	}

	/**
	 * 선택된 쿼리를 설정합니다. 
	 * 
	 * @param queryString 선택된 쿼리
	 */
	public void setQuery(String queryString)
	{
		this.query = queryString;
	}

	/**
	 * 스크롤팬을 반환합니다. 
	 * 
	 * @return 스크롤팬
	 */
	public JScrollPane getPane()
	{
		return pane;
	}

	/**
	 * 스크롤팬을 설정합니다. 
	 * 
	 * @param pane 스크롤팬
	 */
	public void setPane(JScrollPane pane)
	{
		this.pane = pane;
	}

	/**
	 * 스크롤 팬의 뷰포트를 반환합니다. 
	 * 
	 * @return 스크롤 팬의 뷰포트
	 */
	public JViewport getView()
	{
		return view;
	}

	/**
	 * 스크롤 팬의 뷰포트를 설정합니다. 
	 * 
	 * @param view 스크롤 팬의 뷰포트
	 */
	public void setView(JViewport view)
	{
		this.view = view;
	}

	/**
	 * 사용자가 포함되었는지 아닌지의 여부를 반환합니다. 
	 * 
	 * @return 사용자가 on되었을 시, true를 반환하며, 그렇지 않을 경우, false를 반환합니다. 
	 */
	public boolean isUserOn()
	{
		return userOn;
	}

	/**
	 * 사용자가 포함되었으면 true, 아니면 false입니다. 
	 * 
	 * @param userListClicked 사용자가 on되었을 시, true값을 가지며, 그렇지 않은 경우, false의 값을 가집니다. 
	 */
	public void setUserOn(boolean userListClicked)
	{
		this.userOn = userListClicked;
	}

	/**
	 * 보고서가 포함되었는지 아닌지의 여부를 반환합니다. 
	 * 
	 * @return 보고서가 on되었을 시, true를 반환하며, 그렇지 않을 시에는 false를 반환합니다. 
	 */
	public boolean isReportOn()
	{
		return !userOn;
	}

	/**
	 * 보고서가 on되었는지 아닌지를 설정합니다.  
	 * 
	 * @param reportListClicked 보고서가 on된 상태일 시, true값을 가지며, 그렇지 않은 경우, false의 값을 가집니다.  
	 */
	public void setReportOn(boolean reportListClicked)
	{
		// User mode and report mode are one flag: setReportOn(true) sets userOn to false.
		this.userOn = !reportListClicked;
	}

	/**
	 * 분석기를 반환합니다. 
	 * 
	 * @return 분석기
	 */
	public StatisticalAnalyzer getAnalyzer()
	{
		return analyzer;
	}

	/**
	 * 분석기를 설정합니다. 
	 * 
	 * @param analyzer 분석기
	 */
	public void setAnalyzer(StatisticalAnalyzer analyzer)
	{
		// The graph built from the previous analyzer is not rebuilt.
		this.analyzer = analyzer;
	}
}
