/*
 * Builds the 2D-code matrix and a watermark image for a report with the MaMakeData and MaMakeCode
 * classes, working in a per-report folder named by rdID under the web and report paths. getMatrix
 * first writes original.mtx from xsldata and base64data, then converts it into result.mtx, reads
 * that file into matrixBytes, and only then calls getWaterMark. Each step stops at the first
 * nonzero return code and puts a message in errMsg instead of throwing.
 */
package m2soft.rdsystem.server.core.rddbagent.cert;

import com.talsara.EPageSafer.MaMakeCode;
import com.talsara.EPageSafer.MaMakeData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import m2soft.rdsystem.server.RDHttpRequest;
import m2soft.rdsystem.server.RDHttpResponse;
import m2soft.rdsystem.server.RDOutputStream;
import m2soft.rdsystem.server.core.rddbagent.util.RDUtil;
import m2soft.rdsystem.server.log.l.RdLog;

/**
 * <p>Description: Certificate plugin (Talsara)</p>
 */

public class ExtendTalsaraAgent extends TalsaraAgent {


    public ExtendTalsaraAgent(RDOutputStream out, RDHttpResponse response, RDHttpRequest request, boolean iencoding, boolean oencoding) {
        super(out, response, request, iencoding, oencoding);
    }

    /**
     * Both intermediate files live in one folder per rdID, so repeated requests with the same rdID
     * reuse the same original.mtx and result.mtx names.
     */
    void getMatrix() throws Exception {
        String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
        String tempMrdPath = reportAbsPath + "/talsara/" + this.rdID ;
        // The folder must exist before the library writes original.mtx into it.
        RDUtil.checkingMakeDirectory(tempMrdPath);

        String originalFilePath = tempMrdPath + "/" + "original.mtx";
        String resultFilePath = tempMrdPath + "/" + "result.mtx";
        String configPath = "DUMMY";

        // Original Data File 생성
        MaMakeData clMaMakeData = new MaMakeData();

        // In debug mode the full xsldata and base64data contents are logged, not just their sizes.
        if(debug){
            RdLog.Log("","","[DEBUG ExtTalsaRa] originalFilePath=" + originalFilePath,0);
            RdLog.Log("","","[DEBUG ExtTalsaRa] xsldata=" + xsldata,0);
            RdLog.Log("","","[DEBUG ExtTalsaRa] base64data=" + base64data,0);
        }
        // Lengths are byte counts in the default charset; xsldata is passed as bytes, while
        // base64data is passed as the string itself.
        int iRet = clMaMakeData.iGenMaOrgFile(originalFilePath, xsldata.getBytes().length, xsldata.getBytes(),
                                              base64data.getBytes().length, base64data);

        // A nonzero code stops here, so no result file is made, matrixBytes is not set and
        // getWaterMark is not called.
        if (iRet != 0) { // 정상처리가 되지 않음.
            errMsg = "[Talsara] 바코드 메타데이터 생성에 실패하였습니다. 에러코드:[" + iRet + "]";
        } else {

            // Get Matrix - 바코드생성
            MaMakeCode clMaMakeCode = new MaMakeCode();

            // 위에서 생성된 Original Data File과 Talsara 라이센스 파일을 가지고 매트릭스 데이터 파일 생성
            iRet = clMaMakeCode.insert2DCodeDataFileMulti(originalFilePath, resultFilePath,
                    3, configPath, width, height);

            // result.mtx was requested with width and height; known codes map to specific
            // messages, 4531 and 4642 share one text, and any unlisted code falls to the generic
            // message.
            if (iRet != 0) { // 정상처리가 되지 않음.
                if (iRet == 1331) {
                    errMsg = "[Talsara] 라이센스 파일이 없습니다. 에러코드:[" + iRet + "]";
                } else if (iRet == 1332) {
                    errMsg = "[Talsara] 파일 열기 실패(read). 에러코드:[" + iRet + "]";
                } else if (iRet == 1340) {
                    errMsg = "[Talsara] 파일 열기 실패(write). 에러코드:[" + iRet + "]";
                } else if (iRet == 1341) {
                    errMsg = "[Talsara] 파일 저장 실패(write). 에러코드:[" + iRet + "]";
                } else if (iRet == 4524) {
                    errMsg = "[Talsara] 잘못된 라이센스 파일입니다. 에러코드:[" + iRet + "]";
                } else if (iRet == 4531) {
                    errMsg = "[Talsara] 소스 데이터 체크 실패. 에러코드:[" + iRet + "]";
                } else if (iRet == 4602) {
                    errMsg = "[Talsara] HTML 소스에 스크립트 포지션 마크가 없음. 에러코드:[" + iRet + "]";
                } else if (iRet == 4603) {
                    errMsg = "[Talsara] HTML 소스에 헤더 포지션 마크가 없음. 에러코드:[" + iRet + "]";
                } else if (iRet == 4616) {
                    errMsg = "[Talsara] HTML 소스에 HTML 종료 태그가 없음. 에러코드:[" + iRet + "]";
                } else if (iRet == 4632) {
                    errMsg = "[Talsara] 전자서명 실패. 에러코드:[" + iRet + "]";
                } else if (iRet == 4637) {
                    errMsg = "[Talsara] 바코드에 들어갈 수 없는 크기의 대량 데이터. 에러코드:[" + iRet + "]";
                } else if (iRet == 4642) {
                    errMsg = "[Talsara] 소스 데이터 체크 실패. 에러코드:[" + iRet + "]";
                } else if (iRet == -451) {
                    // -451 is the one negative code with its own text, which asks the user to
                    // retry later.
                    errMsg = "[Talsara] 증명발급 고객이 많은 관계로 잠시 후 재발급 받으시기 바랍니다. :[" + iRet + "]";
                } else {
                    errMsg = "[Talsara] 바코드 데이터 생성에 실패하였습니다. 에러코드:[" + iRet + "]";
                }
            } else {
                File matrixFile = new File(resultFilePath);

                // Sized from the result file length cast to int, so the loop below stops once that
                // many bytes are in place.
                matrixBytes = new byte[(int) matrixFile.length()];

                FileInputStream fis = new FileInputStream(resultFilePath);

                // Example for 25 bytes: requests of 10, 10 and then 5 bring pos to 25, size
                // becomes 0, and the zero-length read returns 0 to end the loop; a short read also
                // shrinks later requests, since size takes the count actually read.
                int pos = 0;
                int size = Math.min(10, matrixBytes.length);
                while ((size = fis.read(matrixBytes, pos, size)) > 0) {
                    pos = pos + size;
                    int temp = matrixBytes.length - pos;
                    if (temp < 10)
                        size = temp;
                }

                fis.close();
                // Runs only after the matrix was read, so a watermark failure can set errMsg even
                // though matrixBytes is already filled.
                getWaterMark();
            }
        }

    }

    /**
     * Extracts the watermark from base64data into waterMarkBytes and, in debug mode, also saves it
     * as image.bmp in the rdID folder.
     */
    void getWaterMark() throws Exception{
        MaMakeData clMaMakeData = new MaMakeData();
        waterMarkBytes = clMaMakeData.byteGetWaterMark(base64data.length(),base64data);

        // A result shorter than 5 bytes is treated as an error code, and its bytes appear as text
        // in errMsg; waterMarkBytes keeps that short array.
        if(waterMarkBytes.length < 5){
            errMsg="[Talsara] Water mark 이미지 추출에 실패하였습니다. 에러코드:["+new String(waterMarkBytes)+"]";
            return;
        }else if(debug){

            // Rebuilds the same folder path as getMatrix and makes sure it exists before writing.
            String reportAbsPath = rp.getProperty("server.webpath") + "/" + rp.getProperty("server.mrdpath");
            String tempMrdPath = reportAbsPath + "/talsara/" + this.rdID ;
            RDUtil.checkingMakeDirectory(tempMrdPath);
            String imageFilePath = tempMrdPath + "/" + "image.bmp";

            File FileResult = new File(imageFilePath);
            // A failed image write is only logged; it does not set errMsg or stop the request.
            try
            {
             BufferedOutputStream outs = new BufferedOutputStream(new FileOutputStream(FileResult));
             outs.write(waterMarkBytes,0,waterMarkBytes.length);
             outs.close();
            }
            catch (Exception e){
                RdLog.Log(getClass().getName(), "getWaterMark", e,0);
            }
        }
    }
}
