package com.lordara.inisafenet.exception;

/**
 * 이니세이프넷 처리 중 발생한 오류. 메시지와 함께 오류 코드(예: "503" 라이센스 실패)를 가진다.
 */
public class INISAFENetException extends Exception {

    private String errorCode = null;

    public INISAFENetException() {
        super("INISAFENetException");
    }

    public INISAFENetException(String msg) {
        super(msg);
    }

    public INISAFENetException(String msg, String errorCode) {
        super(msg);
        this.errorCode = errorCode;
    }

    public INISAFENetException(String msg, String errorCode, Throwable cause) {
        super(msg, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
