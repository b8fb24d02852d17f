/*
 * Produces the 2D-code matrix bytes for a report by running one EPSJava4 instance through a single
 * sequence: load profile, create matrix, free profile. getMatrix takes a profile path and appends
 * any request parameter to the data file. It then builds a $-delimited source descriptor from
 * either the report URL or the report path, plus the data path, and loads the resulting matrix
 * file into matrixBytes. Failures are reported through errMsg instead of being thrown. A library
 * result counts as failed when its text contains FAIL.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import fenbeFen.EPSJava4;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * <p>Title:BCQRE 연동 확장 클래스</p>
 */

public class ExtendBcqreAgent extends BcqreAgent {

    public ExtendBcqreAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding) {
        super(out, response, request, iencoding, oencoding);

    }

    /**
     * Overrides the agent's matrix step: on success matrixBytes holds the whole matrix file, and
     * on failure errMsg is set while matrixBytes keeps whatever value it had before.
     */
    void getMatrix() throws Exception {

        String strXmlFilePath = rp.getProperty("bcqre.xmlpath");

        EPSJava4 objEPS = new EPSJava4();
        String retVal = null;
        String strResultMsg = null;
        retVal = objEPS.CQILoadProfile(strXmlFilePath);
        // Cleared before any check so that, after this call, errMsg is non-null only when one of
        // the two failure branches below ran.
        errMsg = null;
        if (debug) {
            System.out.println("LoadProfile1 : " + retVal);
            RdLog.Log("", "", "LoadProfile1 : " + retVal, 0);
        }

        if (debug && isSaveUrl) {
            System.out.println("[DEBUG BcqreAgent] mrdUrl= " + mrdUrl);

            RdLog.Log("", "", "[DEBUG BcqreAgent] mrdUrl= " + mrdUrl, 0);
        }
        // A load result counts as success only when it lacks the substring FAIL; any other
        // returned text takes this branch.
        if (retVal.indexOf("FAIL") == -1) {
            if (param != null && !param.trim().equals("")) {
                // Opened in append mode, so the parameter line goes after the existing data
                // instead of replacing it, and the blank line written first keeps it off the
                // data's last line.
                FileWriter fw = new FileWriter(dataPath, true);
                BufferedWriter bw = new BufferedWriter(fw);
                PrintWriter fout = new PrintWriter(bw);
                fout.println("");
                fout.println("//PARAM//" + param);
                fout.close();
            }
            String source = null;
            // Example: with mrdPath r.mrd and dataPath d.txt the descriptor is
            // M2F%r.mrd$M2D%d.txt$; the URL form only swaps the M2F prefix for M2U and the path
            // for mrdUrl.
            if (isSaveUrl) {
                source = "M2U%" + this.mrdUrl + "$M2D%" + this.dataPath + "$";
            } else {
                source = "M2F%" + this.mrdPath + "$M2D%" + this.dataPath + "$";
            }
            if (debug) {
                System.out.println("");

                System.out.println(source);
                RdLog.Log(getClass().getName(), "getMatrix()", source, 0);
            }

            // The output descriptor ends with the same $ terminator used after each source entry.
            String result = this.matrixPath + "$";
            if (debug) {
                System.out.println("");
                System.out.println("[DEBUG BcqreAgent] source = " + source);
                System.out.println("[DEBUG BcqreAgent] result = " + result);
                RdLog.Log("", "", "[DEBUG BcqreAgent] source = " + source, 0);
                RdLog.Log("", "", "[DEBUG BcqreAgent] result = " + result, 0);
            }

            strResultMsg = objEPS.CQICreateMatrix("default", "default", "default$", source, result);
            if (debug) {
                System.out.println("CreateMatrix1 : " + strResultMsg);
                RdLog.Log(getClass().getName(), "getMatrix()", "CreateMatrix1 : " + strResultMsg, 0);
            }

            // On failure the profile is freed and any open socket closed before returning, so no
            // matrix file is read.
            if (strResultMsg.indexOf("FAIL") != -1) {
                errMsg = "ERROR CQICreateMatrix: " + strResultMsg;

                RdLog.Log(getClass().getName(), "getMatrix()", "ERROR CQICreateMatrix: " + strResultMsg, 0);
                if (debug) {
                    System.out.println("ERROR CQICreateMatrix: " + strResultMsg);
                }

                objEPS.CQIFreeProfile();
                if (objEPS.m_socket != null) {
                    objEPS.endSockClose();
                }
                return;
            }
            File matrixFile = new File(this.matrixPath);

            // Sized from the file length cast to int, so the buffer is full once the loop below
            // has read that many bytes.
            matrixBytes = new byte[(int) matrixFile.length()];

            FileInputStream fis = new FileInputStream(this.matrixPath);

            // Reads in chunks of at most 10 bytes and takes size from the count actually read, so
            // a short read also shrinks later requests. Example for 23 bytes: reads of 10, 10 and
            // 3 bring pos to 23, temp becomes 0, and the zero-length read returns 0, which ends
            // the loop.
            int pos = 0;
            int size = Math.min(10, matrixBytes.length);
            while ((size = fis.read(matrixBytes, pos, size)) > 0) {
                pos = pos + size;
                int temp = matrixBytes.length - pos;
                if (temp < 10) {
                    size = temp;
                }
            }
            fis.close();

            if (debug) {
                System.out.println("OK CQICreateMatrix 결과값 ==> " + strResultMsg);
            }

            // Same cleanup as the failure path: free the profile, then close the socket only if
            // the library left one open.
            objEPS.CQIFreeProfile();
            if (objEPS.m_socket != null) {
                objEPS.endSockClose();
            }
        } else {
            // The profile did not load, so only the socket is closed here; no matrix is created
            // and matrixBytes is untouched.
            errMsg = "ERROR CQILoadProfile: " + retVal;
            RdLog.Log(getClass().getName(), "getMatrix()", "ERROR CQILoadProfile: " + retVal, 0);

            if (debug) {
                System.out.println("ERROR CQILoadProfile : " + retVal);
            }
            if (objEPS.m_socket != null) {
                objEPS.endSockClose();
            }
        }
    }
}
