package com.lordara.inisafenet;

import com.lordara.inisafenet.exception.INISAFENetException;

public interface NetManagerIF {
    
    // 암호화 후 지정한 포맷으로 변환
    public byte[] encrypt(String format, byte[] msg) throws INISAFENetException;
    // 지정한 포맷에서 변환 후 복호화
    public byte[] decrypt(String format, byte[] msg) throws INISAFENetException;

    public byte[] encrypt(byte[] msg) throws INISAFENetException;

    public byte[] decrypt(byte[] encData) throws INISAFENetException;    
}
