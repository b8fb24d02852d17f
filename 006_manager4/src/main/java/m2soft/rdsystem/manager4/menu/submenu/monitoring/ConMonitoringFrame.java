/*
 * Internal frame that charts connection counts per service. It starts with one placeholder graph.
 * The first setData with a service name discards the placeholder and switches the content to a
 * tabbed pane with one tab and graph per service. A non-null initConGraph marks placeholder mode,
 * and moveAllGraph, setEnlargementFactor and setExtraInfo each branch on it. The services vector
 * and the tab pane are kept in step, so a service's index in one is its tab index in the other,
 * and ConGraphThread calls moveAllGraph once a second.
 */
package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import m2soft.rdsystem.manager4.menu.submenu.monitoring.graph.DiscreteConnectionGraph;

public class ConMonitoringFrame extends JInternalFrame {
	private static final long serialVersionUID = -6350515580120804827L;
	
	public static boolean debug = false;
	
    private JPanel initConPanel;
    /**
     * Placeholder graph. It is set to null for good once a service reports data and is never
     * recreated.
     */
    private DiscreteConnectionGraph initConGraph;
    
    private JTabbedPane servicePane = null;
    /**
     * Holds RServiceComponent entries in tab order. setData adds to this list and creates the tab
     * together, and removeServiceComponent removes from both together.
     */
    private Vector services = null;
    
    private JPanel mainConnectionPanel = null;
    
    private String name = null;
    private String topLabel = null;
    private String unitLabel = null;
    private String ones = null;
    private String tens = null;
    
    public ConMonitoringFrame(String title, 
    						  boolean resizable, 
    						  boolean closable, 
    						  boolean maximizable, 
    						  boolean iconifiable, 
    						  String name, 
    						  String topLabel, 
    						  String unitLabel, 
    						  String ones, 
    						  String tens) {
    	super(title, resizable, closable, maximizable, iconifiable);
        this.name = name;
        this.topLabel = topLabel;
        this.unitLabel = unitLabel;
        this.ones = ones;
        this.tens = tens;
        this.initComponents();        
    }
       
    public void initComponents() {
        //initialize the "(Initial) Connection Count"
        initConGraph = createDiscreteConnectionGraph();
        initConPanel = createConnectionPanel(initConGraph);
        
        mainConnectionPanel = new JPanel(new BorderLayout()); 
        mainConnectionPanel.add(initConPanel, BorderLayout.CENTER);
        this.getContentPane().add(mainConnectionPanel);
        
        services = new Vector();
        // The tab pane is built here but added to the frame only on the first named setData.
        servicePane = new JTabbedPane();
        ImprovedTabbedPaneUI ui = new ImprovedTabbedPaneUI(); 
        servicePane.setUI(ui); 
    }
    
    public DiscreteConnectionGraph createDiscreteConnectionGraph(){
    	DiscreteConnectionGraph graph = new DiscreteConnectionGraph(name, topLabel, unitLabel, ones, tens);        	 
         // Every graph, placeholder or per-service, gets an empty "maxConns" entry at this spot,
         // ready for setExtraInfo to fill.
         graph.addExtraInfo("maxConns", "", 220, 27);
    	return graph;
    }
    
    public JPanel createConnectionPanel(DiscreteConnectionGraph graph){
    	JPanel connectionPanel = new JPanel(new BorderLayout());
    	connectionPanel.setBorder(BorderFactory.createEtchedBorder());
    	connectionPanel.add(graph, BorderLayout.CENTER);
    	return connectionPanel;    	
    }
    
    public JPanel getInitConPanel(){
    	return initConPanel;
    }
    
    public DiscreteConnectionGraph getInitConGraph(){
    	return initConGraph;
    }
    
    /**
     * This only appends to the list. The caller must add the matching tab right after to keep
     * indexes aligned, as setData does.
     */
    public void addServiceComponent(RServiceComponent service) {
    	services.addElement(service);
    }
    
    public void removeServiceComponent(String serviceName) {
    	int index = getServiceIndex(serviceName);
    	// An unknown name gives -1 and nothing changes. Otherwise the same index removes both the
    	// entry and its tab.
    	if(index >= 0){
    		services.removeElementAt(index);
    		servicePane.removeTabAt(index);
    	}
    }
    
    public void moveAllGraph(){
    	// The local copy means the null test and the call use the same value, even if setData
    	// clears the field in between.
    	DiscreteConnectionGraph initGraph = initConGraph;
    	if(initGraph != null){
    		initGraph.moveGraph();
    	} else {
    		RServiceComponent service = null;    		
    		DiscreteConnectionGraph graph = null;
    		for(int i = 0; i < services.size(); i++){
    			service = (RServiceComponent) services.elementAt(i);
    			graph = service.getConnectionGraph();
    			// Each service graph is advanced in place; the placeholder no longer exists in
    			// this branch.
    			graph.moveGraph();
    		}
    	}
    }
     
    public void setData(String serviceName, int connections, long eventTime, boolean connected) {
        // Null or empty names are dropped before any state changes, so the placeholder stays up.
        if(serviceName == null || serviceName.equals("")) return;
        // if the initial graph exists, then change the view to servicePane.
        if(initConGraph != null){
        	// On the first named update only, the placeholder panel is swapped for the tab pane
        	// and the field is cleared. That flips every mode check to the per-service branch.
        	mainConnectionPanel.removeAll();
        	initConGraph = null;        	
        	mainConnectionPanel.add(servicePane);        	
       	}
        
        DiscreteConnectionGraph graph = getDiscreteConnectionGraph(serviceName);
        // An unknown service gets a new graph, panel and tab, appended at the same index in
        // services and in servicePane.
        if(graph == null){
        	graph = createDiscreteConnectionGraph();
        	JPanel connectionPanel = createConnectionPanel(graph);
        	RServiceComponent service = new RServiceComponent(serviceName, graph, connectionPanel);
        	addServiceComponent(service);
            servicePane.addTab(serviceName, connectionPanel);           
        }
        graph.setData(connections, eventTime, connected);
        // Brings the just-updated service's tab to the front, so the visible tab follows the
        // latest data.
        servicePane.setSelectedIndex(getServiceIndex(serviceName));
        updateGraph(graph);
    }
    
    /**
     * Linear search by exact name; the first match wins and -1 means none. A null serviceName
     * throws NullPointerException.
     */
    public int getServiceIndex(String serviceName){
    	RServiceComponent service = null;
		for(int i = 0; i < services.size(); i++){
			service = (RServiceComponent) services.elementAt(i);
			if(serviceName.equals(service.getServiceName())){
				return i;
			}
		}
		return -1;
    }
    
    public void updateGraph(DiscreteConnectionGraph graph){
    	graph.updateGraph();
    }
    
    public void updateGraph(String serviceName){
    	// The service must already exist. For an unknown name the lookup returns null and the next
    	// call throws NullPointerException.
    	DiscreteConnectionGraph graph = getDiscreteConnectionGraph(serviceName);    	
    	graph.updateGraph();
    }
                
    public void setEnlargementFactor(int eFactor){
    	if(initConGraph != null){
    		initConGraph.setEnlargementFactor(eFactor);
    	} else {    		
    		RServiceComponent service = null;    		
    		DiscreteConnectionGraph graph = null;
    		for(int i = 0; i < services.size(); i++){
    			service = (RServiceComponent) services.elementAt(i);
    			graph = service.getConnectionGraph();
    			graph.setEnlargementFactor(eFactor);
    		}
    	}    
    }
            
    /**
     * While the initial graph is shown, the info goes to it and serviceName is ignored;
     * otherwise the info goes to the graph of the given service.
     */
    public void setExtraInfo(String serviceName, String infoKey, String info, int x, int y, boolean rdPool) {            	
    	// In placeholder mode a "poolType" label chosen by rdPool is written at (10, 10) first,
    	// then the given info at (x, y). The per-service branch ignores rdPool.
    	if(initConGraph != null){
    		//set up the pool type label
    		int innerX = 10;
    		int innerY = 10;
    		String rdLabel = "Report Designer Connection Pool";
    		String wasLabel = "WAS Connection Pool";
    		
    		String poolType = "poolType";    		
    		if(rdPool){
    			if(debug){
    				System.out.println("ConMonitoringFrame: setExtraInfo: rdPool is true");    				
    			}
    			initConGraph.setExtraInfo(poolType, rdLabel, innerX, innerY);
    		}else{
    			if(debug){
    				System.out.println("ConMonitoringFrame: setExtraInfo: rdPool is false");
    				System.out.println("ConMonitoringFrame: setExtraInfo: initConGraph: "+initConGraph.toString());
    				System.out.println("ConMonitoringFrame: setExtraInfo: poolType: "+poolType);
    				System.out.println("ConMonitoringFrame: setExtraInfo: wasLabel: "+wasLabel);    				
    			}    			
    			initConGraph.setExtraInfo(poolType, wasLabel, innerX, innerY);     			
    		}    		
    		initConGraph.setExtraInfo(infoKey, info, x, y);     		
    	} else {    		
    		// As with updateGraph(String), the service must exist, or graph is null.
    		DiscreteConnectionGraph graph = getDiscreteConnectionGraph(serviceName);
    		graph.setExtraInfo(infoKey, info, x, y);
    	}              
    }
        
    public DiscreteConnectionGraph getDiscreteConnectionGraph(String serviceName){
    	RServiceComponent service = getServiceComponent(serviceName);
    	if(service == null) return null;
    	DiscreteConnectionGraph graph =  service.getConnectionGraph(); 
    	return graph;    	
    }
    
    /**
     * Same scan as getServiceIndex, but it returns the entry instead of its position.
     */
    public RServiceComponent getServiceComponent(String serviceName){
    	RServiceComponent service = null;    	
		for(int i = 0; i < services.size(); i++){			
			service = (RServiceComponent) services.elementAt(i);
			if(serviceName.equals(service.getServiceName())){
				return service;
			}
		}    	
    	return null;
    }
    
    /**
     * Bundles a service's name, its graph and the bordered panel shown as its tab.
     */
    private class RServiceComponent {        
        private String serviceName = null;
        private JPanel connectionPanel;
        private DiscreteConnectionGraph connectionGraph;
        
        public RServiceComponent(String serviceName, DiscreteConnectionGraph connectionGraph, JPanel connectionPanel) {
        	this.serviceName = serviceName;
        	this.connectionGraph = connectionGraph;
        	this.connectionPanel = connectionPanel;
        }
        
        
        public DiscreteConnectionGraph getConnectionGraph() {
			return connectionGraph;
		}

		public void setConnectionGraph(DiscreteConnectionGraph connectionGraph) {
			this.connectionGraph = connectionGraph;
		}

		public JPanel getConnectionPanel() {
			return connectionPanel;
		}

		public void setConnectionPanel(JPanel connectionPanel) {
			this.connectionPanel = connectionPanel;
		}

		public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }
    }
}
