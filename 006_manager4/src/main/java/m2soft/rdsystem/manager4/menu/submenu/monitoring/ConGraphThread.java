/*
 * Advances the connection graphs by asking a ConMonitoringFrame to shift all of them once a
 * second, for as long as the inherited running flag stays true.
 */
package m2soft.rdsystem.manager4.menu.submenu.monitoring;

import m2soft.rdsystem.manager4.menu.submenu.monitoring.graph.DiscreteGraph;

public class ConGraphThread extends GraphThread {
    private ConMonitoringFrame conFrame = null;

    /**
     * With this constructor conFrame stays null, so run only sleeps.
     */
    public ConGraphThread(DiscreteGraph canvas) {
        super(canvas);
    }

    public ConGraphThread(ConMonitoringFrame conFrame) {
        super(null);
        this.conFrame = conFrame;
    }

    public void run(){
        while (running) {
            try {
                sleep(1000);
                if(conFrame != null){
                    conFrame.moveAllGraph();
                }
            } catch (InterruptedException e) {
                    e.printStackTrace();
            }
         }
    }
}
