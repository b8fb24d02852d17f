/*
 * Maps a numeric opcode to a newly built RDService that handles one agent request, and picks
 * between two SAP JCo implementations by probing the classpath. getService is the only entry
 * point: it switches on the opcode, passes the same seven request and stream arguments to the
 * chosen service's constructor, and returns the object without running it. The SAP opcodes call
 * findVersion30, which probes for the JCo 2.0 and 3.0 classes once and caches the result in the
 * two public static flags. Every later SAP request reuses that cached answer. Opcodes with no
 * matching case yield null.
 */
package m2soft.rdsystem.server.core.rddbagent.jdbc;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.RDOutputStreamWriter;
import m2soft.rdsystem.server.core.rddbagent.RDService;
import m2soft.rdsystem.server.core.rddbagent.anyframe.ServiceAnyframeExecute;
import m2soft.rdsystem.server.core.rddbagent.banking.ServiceTrBlockItemList;
import m2soft.rdsystem.server.core.rddbagent.banking.ServiceTrFetch;
import m2soft.rdsystem.server.core.rddbagent.banking.ServiceTrList;
import m2soft.rdsystem.server.core.rddbagent.cert.ServiceBcqreGetMatrix;
import m2soft.rdsystem.server.core.rddbagent.cert.ServiceBcqreGetMrdData;
import m2soft.rdsystem.server.core.rddbagent.cert.ServiceTalsaraGetMatrix;
import m2soft.rdsystem.server.core.rddbagent.cert.ServiceTalsaraGetMrdData;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceAliveMsg;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceBlobFetch;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceColumnInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceColumnList;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceColumnsInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceConnect;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceDivQuery;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceExecPlsql;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceExportLicense;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceFetch;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceIsSigngate;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServicePrint;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSelectQueryInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSigngate;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSpFetch;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSpList;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSpParamInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSpSelectedInfo;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceSubFetch;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceTable;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceUpdate;
import m2soft.rdsystem.server.core.rddbagent.dbconn.ServiceUserCount;
import m2soft.rdsystem.server.core.rddbagent.dongbu.ServicePrinterList;
import m2soft.rdsystem.server.core.rddbagent.dongbu.ServiceSignImage;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbFetch;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbList;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbMethodList;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbMethodParamInfo;
import m2soft.rdsystem.server.core.rddbagent.ejb.ServiceEjbSelectInfo;
import m2soft.rdsystem.server.core.rddbagent.innorules.ServiceInnorulesFetch;
import m2soft.rdsystem.server.core.rddbagent.innorules.ServiceInnorulesList;
import m2soft.rdsystem.server.core.rddbagent.innorules.ServiceInnorulesParamInfo;
import m2soft.rdsystem.server.core.rddbagent.innorules.ServiceInnorulesSelectedInfo;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.ServiceMsgData;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.ServiceMsgDefinition;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.ServiceMsgId;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.ServiceNHConnect;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.ServiceNHIsSigngate;
import m2soft.rdsystem.server.core.rddbagent.nonghyup.ServiceNHSigngate;
import m2soft.rdsystem.server.core.rddbagent.proworks.ServiceProworksExecute;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3Connect;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3RfcFetch;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3RfcInfo;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3RfcList;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3TableFetch;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3TableInfo;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3TableJoinFetch;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSap3TableList;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapConnect;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapRfcFetch;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapRfcInfo;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapRfcList;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapSigngate;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapTableFetch;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapTableInfo;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapTableJoinFetch;
import m2soft.rdsystem.server.core.rddbagent.sap.ServiceSapTableList;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeDBIOFetch;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeDBIOList;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeDBIOParamInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeDBIOSelectedInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeFnCodeList;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeServiceFetch;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeServiceList;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeServiceParamInfo;
import m2soft.rdsystem.server.core.rddbagent.tpmonitor.proframe.ServiceProframeServiceSelectedInfo;
import m2soft.rdsystem.server.log.report.ServiceReportLog;
import m2soft.rdsystem.server.repository.doc.ServiceRepository;
import m2soft.rdsystem.server.webservice.ServiceWebserviceFetch;
import m2soft.rdsystem.server.webservice.ServiceWebserviceList;
import m2soft.rdsystem.server.webservice.ServiceWebserviceMethodList;
import m2soft.rdsystem.server.webservice.ServiceWebserviceMethodParamInfo;
import m2soft.rdsystem.server.webservice.ServiceWebserviceSelectInfo;

/**
 * Call 받은 opcode에 따른 서비스 객체를 생성한다. SAP 서비스는 Rfc Call Engine(JCo)
 * Version에 따라 분기한다.
 */
public class ServiceFactory {

  // SAP Call Engine 클래스 확인 여부.
  public static boolean sapClassChecked = false;
  // SAP에서 Call Engine의 버전을 담고 있는 변수.
  public static boolean isVersion30 = true;

  // com.sap.mw.jco.JCO -> SAP Version 2.0
  private final static String JCO_VERSION_20_PATH = "com.sap.mw.jco.JCO";
  // com.sap.conn.jco.JCo -> SAP Version 3.0
  private final static String JCO_VERSION_30_PATH = "com.sap.conn.jco.JCo";

  /**
   * Builds the service for one request. The factory never reads out, writer, res, req or the three
   * flags itself; it hands them unchanged to the constructor of the chosen class. Any exception a
   * constructor throws passes straight to the caller, and no service is returned in that case.
   */
  public static RDService getService(int opcode, RDOutputStream out,
      RDOutputStreamWriter writer, RDHttpResponse res, RDHttpRequest req,
      boolean inEncoding, boolean outEncoding, boolean zipCompress)
      throws Exception {
    // Stays null when no case matches, so the caller gets null for any opcode not listed, for
    // example 115, 302 or 409, and must check for it before using the result.
    RDService rdSvc = null;

    // Cases are grouped by numeric range rather than by one scheme. Most opcodes map one-to-one to
    // a class. The 190–201 range shares one class. Opcodes 300–309 depend on the detected JCo
    // version.
    switch (opcode) {
    // Opcode 88 sits apart from the 99–121 block. Adding a new opcode means only adding a case
    // here, because nothing else in this file lists the valid values.
    case 88:
      // Connection Check 기능.
      rdSvc = new ServiceAliveMsg(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 99:
      // Every constructor in this switch takes the same argument list in the same order: out,
      // writer, res, req, inEncoding, outEncoding, zipCompress. A new service class must accept
      // that signature to be wired in the same way.
      rdSvc = new ServiceUserCount(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 100:
      rdSvc = new ServiceConnect(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 101:
      rdSvc = new ServiceTable(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 102:
      rdSvc = new ServiceColumnList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 103:
      rdSvc = new ServiceColumnInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 104:
      rdSvc = new ServiceColumnsInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 105:
      rdSvc = new ServiceSelectQueryInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 106:
      rdSvc = new ServiceFetch(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 107:
      rdSvc = new ServiceBlobFetch(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 108:
      rdSvc = new ServiceSubFetch(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 109:
      rdSvc = new ServiceSpList(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 110:
      rdSvc = new ServiceSpParamInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 111:
      rdSvc = new ServiceSpSelectedInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 112:
      rdSvc = new ServiceSpFetch(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 113:
      rdSvc = new ServiceDivQuery(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 114:
      rdSvc = new ServicePrint(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    // The 116–120 block covers the five EJB-package services in list, method list, parameter info,
    // select info and fetch order. The same five-step pattern recurs for web services in 216–220
    // and for the Proframe DBIO and service sets in 400–407.
    case 116:
      rdSvc = new ServiceEjbList(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 117:
      rdSvc = new ServiceEjbMethodList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 118:
      rdSvc = new ServiceEjbMethodParamInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 119:
      rdSvc = new ServiceEjbSelectInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 120:
      rdSvc = new ServiceEjbFetch(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 121:
      rdSvc = new ServiceExecPlsql(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 130:
      rdSvc = new ServiceInnorulesList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 131:
      rdSvc = new ServiceInnorulesParamInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 132:
      rdSvc = new ServiceInnorulesSelectedInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 133:
      rdSvc = new ServiceInnorulesFetch(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 140:
      rdSvc = new ServiceUpdate(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 150:
      rdSvc = new ServiceSigngate(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 151:
      rdSvc = new ServiceIsSigngate(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    // Opcodes 160–165 build the classes from the nonghyup package. These are separate classes from
    // the 150/151 signgate services, even though their names are similar.
    case 160:
      rdSvc = new ServiceNHSigngate(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 161:
      rdSvc = new ServiceNHIsSigngate(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 162:
      rdSvc = new ServiceMsgId(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 163:
      rdSvc = new ServiceMsgDefinition(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 164:
      rdSvc = new ServiceMsgData(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 165:
      rdSvc = new ServiceNHConnect(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 170:
      // Bcqre Server Module
      rdSvc = new ServiceBcqreGetMrdData(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 171:
      // Bcqre Server Module
      rdSvc = new ServiceBcqreGetMatrix(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 175:
      // Talsara Server Module
      rdSvc = new ServiceTalsaraGetMrdData(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 176:
      // Talsara Server Module
      rdSvc = new ServiceTalsaraGetMatrix(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 180:
      /**
       * 리포트 생성 기록 Log 남기기 기능.
       */
      rdSvc = new ServiceReportLog(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    // All twelve opcodes 190 through 201 fall through to the same constructor. ServiceRepository
    // therefore gets no sign here of which one was sent. Any distinction between them has to be
    // read from the request inside that class.
    case 190:
    case 191:
    case 192:
    case 193:
    case 194:
    case 195:
    case 196:
    case 197:
    case 198:
    case 199:
    case 200:
    case 201:
      // Document Control 기능.
      rdSvc = new ServiceRepository(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 210:
      // 라이센스 관리 기능.
      rdSvc = new ServiceExportLicense(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 216:
      rdSvc = new ServiceWebserviceList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 217:
      rdSvc = new ServiceWebserviceMethodList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 218:
      rdSvc = new ServiceWebserviceMethodParamInfo(out, writer, res, req,
          inEncoding, outEncoding, zipCompress);
      break;
    case 219:
      rdSvc = new ServiceWebserviceSelectInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 220:
      rdSvc = new ServiceWebserviceFetch(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    // Each SAP case asks findVersion30 which JCo generation to use. Only the first such call, from
    // any of these cases, actually touches the classpath. For example, if the first request is
    // opcode 301 and only the 3.0 class is present, it gets ServiceSap3TableList. A later opcode
    // 306 then gets ServiceSap3RfcFetch from the cached flag.
    case 300:
      /**
       * JCo Version 2.0/3.0에 따라 Rfc Call Engine 버전을 선택.
       */
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3Connect(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapConnect(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;
    case 301:
      // The check runs per request, but it reads only the cached flag after the first probe.
      // Setting the public fields sapClassChecked and isVersion30 from outside before any SAP
      // request therefore fixes the choice without probing.
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3TableList(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapTableList(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;
    // Opcode 302 has no case, so the SAP range goes 300, 301, then 303–309. A request with 302
    // returns null.
    case 303:
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3TableFetch(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapTableFetch(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;
    case 304:
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3RfcList(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapRfcList(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;

    case 305:
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3RfcInfo(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapRfcInfo(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;

    case 306:
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3RfcFetch(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapRfcFetch(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;

    case 307:
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3TableJoinFetch(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapTableJoinFetch(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;
    // findVersion30 is still called here even though both branches build ServiceSapSigngate. If
    // 308 is the first SAP opcode seen, this call is the one that probes the classpath and fills
    // the cached flags for later SAP requests.
    case 308:
      /**
       * JCo Version 2.0/3.0 모두 같은 서비스를 사용.
       */
      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSapSigngate(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapSigngate(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;

    // Opcode 309, table info, is the last version-dependent case. Opcodes 310–312, which follow,
    // use the banking package and do not consult the JCo version.
    case 309:
      /**
       * JCo Version 2.0/3.0에 따라 Rfc Call Engine 버전을 선택.
       */

      if (findVersion30()) {
        // 3.0
        rdSvc = new ServiceSap3TableInfo(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      } else {
        // 2.0
        rdSvc = new ServiceSapTableInfo(out, writer, res, req, inEncoding,
            outEncoding, zipCompress);
      }
      break;
    // Opcodes 310–312 come right after the SAP range but always build the same classes, whatever
    // JCo is present.
    case 310:
      rdSvc = new ServiceTrList(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 311:
      rdSvc = new ServiceTrBlockItemList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 312:
      rdSvc = new ServiceTrFetch(out, writer, res, req, inEncoding, outEncoding,
          zipCompress);
      break;
    case 330:
      /**
       * Anyframe 연계 기능.
       */
      rdSvc = new ServiceAnyframeExecute(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 340:
      /**
       * Proworks 연계 기능.
       */
      rdSvc = new ServiceProworksExecute(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 350:
      /**
       * <Printer List Service>
       */
      rdSvc = new ServicePrinterList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 351:
      /**
       * <Sign Image Fetch Service>
       */
      rdSvc = new ServiceSignImage(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    /********************************************************
     * ProFrame 프레임work를 위한 서비스
     ********************************************************/
    case 400:
      // Opcodes 400–408 build the tpmonitor.proframe services. 400–403 form the DBIO set and
      // 404–407 the service set, each in list, parameter info, selected info and fetch order. 408
      // is the function code list.
      rdSvc = new ServiceProframeDBIOList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 401:
      rdSvc = new ServiceProframeDBIOParamInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 402:
      rdSvc = new ServiceProframeDBIOSelectedInfo(out, writer, res, req,
          inEncoding, outEncoding, zipCompress);
      break;
    case 403:
      rdSvc = new ServiceProframeDBIOFetch(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 404:
      rdSvc = new ServiceProframeServiceList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 405:
      rdSvc = new ServiceProframeServiceParamInfo(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 406:
      rdSvc = new ServiceProframeServiceSelectedInfo(out, writer, res, req,
          inEncoding, outEncoding, zipCompress);
      break;
    case 407:
      rdSvc = new ServiceProframeServiceFetch(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    case 408:
      rdSvc = new ServiceProframeFnCodeList(out, writer, res, req, inEncoding,
          outEncoding, zipCompress);
      break;
    }
    // The returned object is only constructed, not executed. Running it is left to the caller,
    // which can also get null here.
    return rdSvc;
  } // end getService
  
  /**
   * 사용 가능한 JCo 클래스를 찾아 Rfc Call Engine이 3.0 버전인지 확인한다.
   * 2.0 클래스가 있으면 2.0을 우선 사용한다.
   */
  private static synchronized boolean findVersion30() {
    // 확인이 있는 경우 재확인 하지 않는다.

    if (sapClassChecked) {
      // Once the flag is set, every caller gets the stored answer. The classpath is not consulted
      // again for the life of the class, even if JCo jars are added or removed later.
      return isVersion30;
    }
    // The flag is set before probing. If Class.forName throws something other than
    // ClassNotFoundException, such as a LinkageError, that error escapes this call. Later calls
    // then skip the probe and return isVersion30's initial value, true. Two threads arriving
    // together are serialized by the method lock, so only one probes.
    sapClassChecked = true;

    // find to class version(to check class list)
    try {
      // Class.forName with just a name both loads and initializes the class, so any static setup
      // in the 2.0 JCo class runs here. If this lookup succeeds, the 3.0 lookup is never tried.
      Class.forName(JCO_VERSION_20_PATH);
      // Reaching this line means the 2.0 class exists, so 2.0 wins even when the 3.0 class is also
      // present. For example, with both jars on the classpath the result is false, and SAP opcodes
      // build the ServiceSap* 2.0 classes.
      isVersion30 = false;
    } catch (ClassNotFoundException soe) {
      // The 3.0 class is probed only after the 2.0 lookup has failed with ClassNotFoundException.
      try {
        Class.forName(JCO_VERSION_30_PATH);
        // Only the 3.0 class was found, so SAP requests will build the ServiceSap3* classes.
        isVersion30 = true;
      } catch (ClassNotFoundException soe30) {
        // Neither class was found, and the result falls back to false. SAP opcodes then still
        // construct the 2.0 service classes rather than returning null.
        isVersion30 = false;
      }
    }
    // The value returned here is the one cached for all later calls, since sapClassChecked was
    // already set above.
    return isVersion30;
  } // end findVersion30
} // end class
