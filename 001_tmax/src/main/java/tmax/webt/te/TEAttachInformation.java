/*
 * Describes one attachment and moves its bytes between a local file and message buffers.
 * getAttachFileSize resolves attachPath to a File and caches it in attachFile, and readAttachData
 * then copies that file into a caller's array, so the size call has to come first. writeAttachData
 * goes the other way, saving a slice of a received WebtBufferImpl to a file at attachPath.
 */
package tmax.webt.te;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import tmax.webt.io.WebtBufferImpl;
import tmax.webt.io.WebtHeader;

public class TEAttachInformation {

    private TEAttachId attachId;
    private long attachFlags;
    private long attachType;
    private long attachSize;
    private String attachPath;
    private long reserved1;
    private long reserved2;
    /**
     * Set by getAttachFileSize or writeAttachData; if readAttachData runs while this is still
     * null, the stream cannot be opened and a TP_SYSTEM TEException is thrown.
     */
    private File attachFile;

    public TEAttachInformation (TEAttachId attachId, long attachFlags,
                                long attachType, long attachSize, String attachPath){
        this.attachId = attachId;
        this.attachFlags = attachFlags;
        this.attachType = attachType;
        this.attachSize = attachSize;
        this.attachPath = attachPath;
    }
    
    public TEAttachId getAttachId(){ return attachId; }
    public long getAttachFlags(){ return attachFlags; }
    public long getAttachType(){ return attachType;}
    public long getAttachSize(){ return attachSize;}

    public void setAttachId(TEAttachId attachId){ this.attachId = attachId; }
    public void setAttachFlags(long attachFlags){ this.attachFlags = attachFlags; }
    public void setAttachType(long attachType){ this.attachType = attachType;}
    public void setAttachSize(long attachSize){ this.attachSize = attachSize;}
    public void setAttachPath(String attachPath) { this.attachPath = attachPath; }

    // 첨부할 데이터의 Path는 attachPath를 통해서 알 수 있지만
    // 첨부할 데이터의 Length는 attachSize를 통해서는 알 수 없다.
    int getAttachFileSize(){
        // A null path, a missing file or any exception all return TP_PARAMERR (-22) in place of a
        // length.
        if (attachPath == null)
            return TEException.TP_PARAMERR;
        try {
            attachFile = new File(attachPath);
            if (!attachFile.exists())
                return TEException.TP_PARAMERR;
            else
                return (int) attachFile.length();
        }catch (Exception e){
            return TEException.TP_PARAMERR;
        }
    }
    void readAttachData(byte[] message, int off) throws TEException{
        // 첨부 데이터를 message에 담는다.
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(attachFile)));
            try {
                // message must have room for the whole file starting at off; otherwise readFully
                // fails and the error surfaces as TP_SYSTEM.
                dis.readFully(message, off, (int)attachFile.length());
            } finally {
                dis.close();
            }
        }catch (Exception e){
            throw new TEException(TEException.TP_SYSTEM, e);
        }
    }
    int writeAttachData(WebtBufferImpl buf, int flags){
        // 첨부 데이터의 크기는 attachBuffer(WebtBufferImpl의 instance) 헤더의 etc에 담겨 있으며
        // 첨부 데이터는 buffer[svciLen-etc] 부터 담겨 있다.
        if (flags == 2)
            return TEException.TP_ATTACH_RECEIVED;
        try {
            attachFile = new File(attachPath);
            // createNewFile keeps an existing file, but the FileOutputStream opened below
            // truncates it before writing, so old content is not kept.
            attachFile.createNewFile();
            WebtHeader header = buf.getHeader();
            int bufferSize = header.getEtc();
            // The attachment is the last etc bytes of the svciLen payload: with svciLen 100 and
            // etc 30, offset is 70 and bytes 70 to 99 of getBytes() are written.
            int offset = header.getSvciLen() - bufferSize;
            byte[] tempBuf = buf.getBytes();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(attachFile));
            try {
                bos.write(tempBuf, offset, bufferSize);
                bos.flush();
            } finally {
                bos.close();
            }
        }catch (Exception e){
            throw new TEException(TEException.TP_ATTACH_FAILED, e);
        }
        // Both this line and the flags == 2 shortcut, which writes nothing, return
        // TP_ATTACH_RECEIVED; failures, including a null attachPath, are thrown as
        // TP_ATTACH_FAILED instead.
        return TEException.TP_ATTACH_RECEIVED;
    }
}
