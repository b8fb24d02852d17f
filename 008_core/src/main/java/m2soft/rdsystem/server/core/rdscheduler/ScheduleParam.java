package m2soft.rdsystem.server.core.rdscheduler;

/**
 * What a schedule run hands to GenOcxTemplete: the report and data files it produced, where the
 * preview page goes and how the page opens the report.
 */
class ScheduleParam {

	String scname;				// schedule name
	String reportfilename;		// report (mrd) file
	String tmpdatapath1;		// data file of the run
	String abstmpocxhtmname;	// absolute path of the preview page
	String webmrdPath;			// web path of the report folder
	String webmrdDataPath;		// web path of the data folder
	String webabspath;			// absolute path of the web root
	String schedule_disabletoolbar;
	int docservicetype;
	boolean wasencoding;
}
