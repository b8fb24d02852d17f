package tmax.webt.te;

import tmax.webt.io.WebtBufferImpl;

// Webt Client와 Webt Server 간의 메시지 교환을 위한 클래스
public class TEDialogue {
    public int userId;	    // 사용자 ID
    public int systemId;    // Dialogue를 위한 system ID
    public int messageId;   // Dialogue를 위한 message ID
    public int spri;	// Dialogue에 대한 Service Priority
    public int status;	    // Dialogue에 대한 완료상태
    public int flags;	    // Dialogue에 대한 완료 flag
    public WebtBufferImpl buffer;// Dialogue의 송/수신 데이터
    
    /**
     * -1 marks the ids and the priority as not yet assigned. status and flags start at 0 and
     * buffer at null.
     */
    public TEDialogue() {
        userId    = -1;
        systemId  = -1;
        messageId = -1;
        spri      = -1;
        status    = 0;
        flags     = 0;
        buffer    = null;
    }
}
