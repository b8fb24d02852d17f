package m2soft.rdsystem.server.core.rddbagent.util.serverexport;

/**
 * What to export: the report (mrd), its parameters and data, the export type (1 MRR ... 5 PDF ...
 * 16 DOC), the file to make, and how the fields are encoded on the way (enc type, charset).
 */
public class ExportInfo {

	private String encType;
	private String reportFilePath;
	private String reportParameters;
	private String reportData = null;
	private String exportType;
	private String exportFileName;
	private String charSet = "UTF-8";

	public ExportInfo(String encType, String reportFilePath, String reportParameters, String exportType,
			String exportFileName) {
		this.encType = encType;
		this.reportFilePath = reportFilePath;
		this.reportParameters = reportParameters;
		this.exportType = exportType;
		this.exportFileName = exportFileName;
	}

	public String getEncType() {
		return encType;
	}

	public void setEncType(String encType) {
		this.encType = encType;
	}

	public String getReportFilePath() {
		return reportFilePath;
	}

	public String getReportParameters() {
		return reportParameters;
	}

	public String getReportData() {
		return reportData;
	}

	public String getExportType() {
		return exportType;
	}

	public String getExportFileName() {
		return exportFileName;
	}

	public String getCharSet() {
		return charSet;
	}
}
