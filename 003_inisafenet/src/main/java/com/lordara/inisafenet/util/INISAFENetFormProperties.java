package com.lordara.inisafenet.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 지정한 구분자로 키와 값을 나누는 설정 파일을 읽는다. 빈 줄과 '#'으로 시작하는 줄은 건너뛴다.
 */
public class INISAFENetFormProperties extends Properties {

    public INISAFENetFormProperties() {
    }

    public void load(InputStream in, String separator) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            int pos = line.indexOf(separator);
            if (line.length() == 0 || line.startsWith("#") || pos < 0) continue;
            put(line.substring(0, pos).trim(), line.substring(pos + separator.length()).trim());
        }
    }
}
